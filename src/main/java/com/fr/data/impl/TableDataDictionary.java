package com.fr.data.impl;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A display dictionary over a data set of the template, by its name: the data set is the one of
 * that name in the calculation's data sets. In XML a TableDataDictAttr element (name attribute)
 * beside the FormulaDictAttr.
 */
public class TableDataDictionary extends FormulaDisplayDictionary {

    private String tableDataName;

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    /**
     * Without a calculation there are no data sets to look in, so the answer is null. Otherwise
     * the data set is found again by name in the calculation's TableDataSource at each call.
     */
    protected TableData asTableData(Calculator c) {
        return c == null ? null
                : SynchronizedLiveDataModelUtils.getSourceTableData((TableDataSource) c.getAttribute(TableDataSource.class), tableDataName);
    }

    public void readXML(XMLableReader reader) {
        // The parent reads first, so FormulaDictAttr and TableDataDictAttr are both taken from the
        // child nodes passed here.
        super.readXML(reader);
        if (reader.isChildNode() && "TableDataDictAttr".equals(reader.getTagName())) {
            tableDataName = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // This is written after the parent's part, so the element sits beside FormulaDictAttr.
        writer.startTAG("TableDataDictAttr").attr("name", tableDataName).end();
    }

    public boolean equals(Object obj) {
        // Both the formulas and the data set name must match.
        return obj instanceof TableDataDictionary && super.equals(obj)
                && ComparatorUtils.equals(tableDataName, ((TableDataDictionary) obj).tableDataName);
    }
}
