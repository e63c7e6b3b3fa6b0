/*
 * Holds a template's sheets as two parallel lists of names and reports, kept in step by addReport,
 * which also points each sheet back at this book. Data sets live in an insertion-ordered map, so
 * they are written in the order they were read or added. readXML acts on the reader's position:
 * reading the WorkBook element's attributes resets every field and the shared style list, and the
 * child elements then fill them again. writeXML first rebuilds the style list from the cells'
 * styles, so that it can be written ahead of the sheets that refer to it.
 */
package com.fr.main.impl;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.GeneralUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.sheet.SheetSequenceExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.web.attr.ReportWebAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A template: named sheets in order, its data sets by name (it is the data set source of its
 * sheets) and its web attributes. In XML (a .cpt file) it is a WorkBook element (xmlVersion
 * attribute) holding the StyleList its cells refer to, a TableDataMap element of TableData
 * elements (name, class), a ReportWebAttr element, a ReportParameterAttr element and a Report
 * element (class, name) per sheet.
 */
public class WorkBook implements TemplateWorkBook, TableDataSource, XMLable {

    /**
     * names.get(i) is the name of reports.get(i). Every add goes through addReport(String,
     * TemplateReport), and readXML clears both lists together, so the two lists always have the
     * same length.
     */
    private List<String> names = new ArrayList<String>();
    private List<TemplateReport> reports = new ArrayList<TemplateReport>();
    /**
     * A LinkedHashMap keeps insertion order, which writeXML follows. Putting a name that is
     * already present replaces its data set but keeps its place.
     */
    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private ReportWebAttr reportWebAttr;
    private ReportParameterAttr reportParameterAttr;

    public WorkBook() {
    }

    /**
     * A workbook of one sheet, named sheet1.
     */
    public WorkBook(TemplateReport report) {
        addReport(report);
    }

    /**
     * Adds a sheet named sheet1, sheet2... after its place.
     */
    public void addReport(TemplateReport report) {
        // The default name counts from the current number of sheets; with two sheets present, the
        // next one is named sheet3.
        addReport("sheet" + (reports.size() + 1), report);
    }

    public void addReport(String name, TemplateReport report) {
        names.add(name);
        reports.add(report);
        // Points the sheet back at this book; clone relies on this to attach the copied sheets to
        // the copy.
        report.setBook(this);
    }

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        return names.get(index);
    }

    public TemplateReport getTemplateReport(int index) {
        return reports.get(index);
    }

    public TemplateReport getReport(int index) {
        return getTemplateReport(index);
    }

    public TableData getTableData(String name) {
        // Null when no data set has that name.
        return tableDatas.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    /**
     * Computes the template with the parameters, in the actor's way.
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        return new SheetSequenceExecuter(this, parameterMap).execute(actor);
    }

    public void readXML(XMLableReader reader) {
        // Reading the attributes starts a fresh load, dropping whatever an earlier read or build
        // left in this book.
        if (reader.isAttr()) {
            names.clear();
            reports.clear();
            tableDatas.clear();
            reportWebAttr = null;
            reportParameterAttr = null;
            // The style list comes from a static accessor rather than from this book, so it is
            // emptied here and refilled by the StyleList child.
            SynchronizedStyleList.getSynchronizedStyleList().clear();
        } else if ("StyleList".equals(reader.getTagName())) {
            SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
        } else if ("TableDataMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "TableData".equals(r.getTagName())) {
                        readTableData(r);
                    }
                }
            });
        } else if ("ReportWebAttr".equals(reader.getTagName())) {
            ReportWebAttr attr = new ReportWebAttr();
            reader.readXMLObject(attr);
            setReportWebAttr(attr);
        } else if ("ReportParameterAttr".equals(reader.getTagName())) {
            reportParameterAttr = (ReportParameterAttr) reader.readXMLObject(new ReportParameterAttr());
        } else if ("Report".equals(reader.getTagName())) {
            try {
                // The sheet's class comes from the class attribute and needs a no-argument
                // constructor. Any failure, such as an unknown class, a class that is not a
                // TemplateReport or an error while reading, becomes an IllegalArgumentException
                // that names the sheet.
                TemplateReport report = (TemplateReport) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
                String name = reader.getAttrAsString("name", null);
                reader.readXMLObject(report);
                // A Report element without a name attribute gets the next sheetN name, counted
                // from the sheets read so far.
                if (name == null) {
                    addReport(report);
                } else {
                    addReport(name, report);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Can't read the sheet " + reader.getAttrAsString("name", "") + ": " + e, e);
            }
        }
    }

    private void readTableData(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        try {
            TableData tableData = (TableData) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
            // A data set whose class is not XMLReadable is still kept under its name, with none of
            // its content read.
            if (tableData instanceof XMLReadable) {
                reader.readXMLObject((XMLReadable) tableData);
            }
            putTableData(name, tableData);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't read the data set " + name + ": " + e, e);
        }
    }

    /**
     * Writes the whole WorkBook element; the styles of all the sheets' cells go first.
     */
    public void writeXML(XMLPrintWriter writer) {
        SynchronizedStyleList styles = SynchronizedStyleList.getSynchronizedStyleList();
        // The list is cleared and indexOfStyle is then called for each styled cell of each
        // ElementCase sheet, with the returned index unused, so the list written below reflects
        // only the styles of those cells.
        styles.clear();
        for (TemplateReport report : reports) {
            if (report instanceof ElementCase) {
                for (Iterator it = ((ElementCase) report).cellIterator(); it.hasNext(); ) {
                    CellElement cell = (CellElement) it.next();
                    if (cell.getStyle() != null) {
                        styles.indexOfStyle(cell.getStyle());
                    }
                }
            }
        }
        // The element is always stamped with the current XML version, whatever version it was read
        // from.
        writer.startTAG("WorkBook").attr("xmlVersion", XMLVersion.CURRENT.toString());
        styles.xmlizeStyleList(writer);
        // An empty map writes no TableDataMap element, which readXML reads back as the empty map
        // it cleared to.
        if (!tableDatas.isEmpty()) {
            writer.startTAG("TableDataMap");
            for (Map.Entry<String, TableData> e : tableDatas.entrySet()) {
                // Writing the class name lets readTableData recreate the same class by reflection.
                writer.startTAG("TableData").attr("name", e.getKey()).attr("class", e.getValue().getClass().getName());
                if (e.getValue() instanceof XMLable) {
                    ((XMLable) e.getValue()).writeXML(writer);
                }
                writer.end();
            }
            writer.end();
        }
        // The optional parts are left out when null, which matches readXML resetting them to null.
        if (reportWebAttr != null) {
            writer.startTAG("ReportWebAttr");
            reportWebAttr.writeXML(writer);
            writer.end();
        }
        if (reportParameterAttr != null) {
            writer.startTAG("ReportParameterAttr");
            reportParameterAttr.writeXML(writer);
            writer.end();
        }
        for (int i = 0; i < reports.size(); i++) {
            // Class and name go into attributes so that readXML can instantiate the sheet and keep
            // its name.
            writer.startTAG("Report").attr("class", reports.get(i).getClass().getName()).attr("name", names.get(i));
            reports.get(i).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * A copy holding copies of the sheets.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the lists and the map get fresh instances here.
        // The map holds the same TableData objects, and the web and parameter attributes are the
        // same objects; only the sheets are cloned, and addReport attaches them to the copy.
        WorkBook cloned = (WorkBook) super.clone();
        cloned.names = new ArrayList<String>();
        cloned.reports = new ArrayList<TemplateReport>();
        cloned.tableDatas = new LinkedHashMap<String, TableData>(tableDatas);
        for (int i = 0; i < reports.size(); i++) {
            cloned.addReport(names.get(i), (TemplateReport) reports.get(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Two books are equal when their names and sheets match in order; data sets and attributes
        // are not compared.
        return o instanceof WorkBook && ((WorkBook) o).names.equals(names) && ((WorkBook) o).reports.equals(reports);
    }

    public int hashCode() {
        // Only the names are hashed, which stays consistent with equals because equal books have
        // equal name lists.
        return names.hashCode();
    }
}
