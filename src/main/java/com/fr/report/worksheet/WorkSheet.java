package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A sheet of a template: a grid of template cells, its data sets found in its workbook. In XML
 * it is its grid's elements and, when it has print settings of its own, a ReportSettings
 * element; a layer report has a LayerReportAttr element, a sheet folded into layers a
 * WorkSheetAttr element.
 */
public class WorkSheet extends AbstractECReport implements TemplateElementCase, TemplateReport {

    /**
     * One creator serves every sheet's block. It holds no state, so sharing it is harmless.
     */
    private static final CellElementCaseCreator TEMPLATE_CELLS = new TemplateCellCreator();

    private LayerReportAttr layerReportAttr;
    private WorkSheetAttr workSheetAttr;
    /**
     * Made with the sheet and never replaced, so the getter never returns null.
     */
    private WorkSheetPrivilegeControl workSheetPrivilegeControl = new WorkSheetPrivilegeControl();

    protected ElementCaseBlockImplement createElementCaseBlockImplement() {
        return new TemplateBlock();
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // The cast holds because this sheet's block creates template cells and the adders below
        // take only template cells.
        return (TemplateCellElement) getCellElement(column, row);
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        return (TemplateCellElement) removeCellElement(column, row);
    }

    public void addCellElement(TemplateCellElement cell) {
        super.addCellElement(cell);
    }

    public void addCellElement(TemplateCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    /**
     * The workbook the sheet is in, where its data sets are; null before it is in one.
     */
    public TableDataSource getTableDataSource() {
        // The book is checked against each interface separately, so this and getTemplateWorkBook
        // can be null independently.
        return getBook() instanceof TableDataSource ? (TableDataSource) getBook() : null;
    }

    public boolean isElementCaseReport() {
        return true;
    }

    /**
     * The layer report settings; null when the sheet is not a layer report.
     */
    public LayerReportAttr getLayerReportAttr() {
        return layerReportAttr;
    }

    public void setLayerReportAttr(LayerReportAttr layerReportAttr) {
        this.layerReportAttr = layerReportAttr;
    }

    /**
     * The workbook the sheet is in; null before it is in one.
     */
    public TemplateWorkBook getTemplateWorkBook() {
        return getBook() instanceof TemplateWorkBook ? (TemplateWorkBook) getBook() : null;
    }

    /**
     * How the computed sheet is folded into layers; null when it is not.
     */
    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    /**
     * The roles the whole sheet is hidden from.
     */
    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return workSheetPrivilegeControl;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Runs for every child node after super has had it. Only these three tags are handled
        // here; any other node is left to super.
        if (reader.isChildNode() && "ReportSettings".equals(reader.getTagName())) {
            ReportSettingsProvider settings = new ReportSettings();
            reader.readXMLObject(settings);
            // Without a ReportSettings element the sheet keeps the settings it already had.
            setReportSettings(settings);
        } else if (reader.isChildNode() && "LayerReportAttr".equals(reader.getTagName())) {
            layerReportAttr = new LayerReportAttr();
            reader.readXMLObject(layerReportAttr);
        } else if (reader.isChildNode() && "WorkSheetAttr".equals(reader.getTagName())) {
            workSheetAttr = new WorkSheetAttr();
            reader.readXMLObject(workSheetAttr);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (getReportSettings() != null) {
            // Only the settings are wrapped in a tag here. The two attrs are written as they are,
            // and readXML finds them only by the element names LayerReportAttr and WorkSheetAttr.
            writer.startTAG("ReportSettings");
            getReportSettings().writeXML(writer);
            writer.end();
        }
        if (layerReportAttr != null) {
            layerReportAttr.writeXML(writer);
        }
        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
    }

    public boolean equals(Object o) {
        // ComparatorUtils treats two nulls as equal. The privilege control takes no part in
        // equality.
        return super.equals(o) && ComparatorUtils.equals(((WorkSheet) o).layerReportAttr, layerReportAttr)
                && ComparatorUtils.equals(((WorkSheet) o).workSheetAttr, workSheetAttr);
    }

    public int hashCode() {
        // Equal sheets are equal in super first, so hashing by super alone keeps equal sheets'
        // hashes equal.
        return super.hashCode();
    }

    private static class TemplateBlock extends ElementCaseBlockImplement {
        TemplateBlock() {
            super(TEMPLATE_CELLS);
        }
    }

    private static class TemplateCellCreator implements CellElementCaseCreator, Serializable {
        public CellElement createDefaultCellElementCase() {
            return new DefaultTemplateCellElement();
        }
    }
}
