package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.io.Serializable;

/**
 * What every cell holds. In XML a cell is a C element: c, r, cs and rs attributes (spans only
 * when above 1), s the index of its style in the SynchronizedStyleList, its value as an O child
 * and its attributes (its hyperlinks a NameJavaScriptGroup) as children of their own.
 */
public abstract class AbstractCellElement implements CellElement, Serializable {

    private int column;
    private int row;
    /**
     * Spans start at 1, so a cell covers at least its own column and row. writeXML leaves spans of
     * 1 out.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private Object value;
    private Style style;
    private CellGUIAttr cellGUIAttr;
    private CellPageAttr cellPageAttr;
    private NameJavaScriptGroup nameHyperlinkGroup;

    protected AbstractCellElement() {
    }

    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Here the shown value is the value itself.
     */
    public Object getShowValue() {
        return value;
    }

    // A cell without a style of its own has the default style.
    public Style getStyle() {
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public CellGUIAttr getCellGUIAttr() {
        return cellGUIAttr;
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        this.cellGUIAttr = cellGUIAttr;
    }

    public CellPageAttr getCellPageAttr() {
        return cellPageAttr;
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        this.cellPageAttr = cellPageAttr;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        this.nameHyperlinkGroup = group;
    }

    public CellExpandAttr getCellExpandAttr() {
        // Null here, since a base cell does not expand. A template cell gives its own.
        return null;
    }

    public boolean isExist() {
        return true;
    }

    /**
     * The report files its cells again at the places and spans they have now, so the merged cell
     * covers its area (a cell it covers gives way to it). The place is the one the cell was given.
     */
    public void doExcelImportWithLeftSon(ResultECReport curReport, CellElement ce, int curCol, int curRow, int prnWidIndex) {
        // ce, curCol, curRow and prnWidIndex are not used here. The whole cell case is
        // recalculated from what the cells now hold.
        curReport.recalculateCellCase();
    }

    public void doExcelImportWithUpSon(ResultECReport curReport, CellElement cell, int curCol, int topRow, int prnWidIndex) {
        // As doExcelImportWithLeftSon: the arguments are not used.
        curReport.recalculateCellCase();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing places read as 0 and missing spans as 1, which matches writeXML leaving
            // spans of 1 out.
            column = reader.getAttrAsInt("c", 0);
            row = reader.getAttrAsInt("r", 0);
            columnSpan = reader.getAttrAsInt("cs", 1);
            rowSpan = reader.getAttrAsInt("rs", 1);
            int s = reader.getAttrAsInt("s", -1);
            // A missing or negative s means no style of its own, so getStyle gives the default.
            style = s < 0 ? null : SynchronizedStyleList.getSynchronizedStyleList().getStyle(s);
            // On the attribute call nothing but the attributes is read.
            return;
        }
        String tag = reader.getTagName();
        if ("O".equals(tag)) {
            value = GeneralXMLTools.readObject(reader);
        } else if ("CellGUIAttr".equals(tag)) {
            cellGUIAttr = new CellGUIAttr();
            reader.readXMLObject(cellGUIAttr);
        } else if ("CellPageAttr".equals(tag)) {
            cellPageAttr = new CellPageAttr();
            reader.readXMLObject(cellPageAttr);
        } else if ("NameJavaScriptGroup".equals(tag)) {
            nameHyperlinkGroup = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("c", column).attr("r", row);
        // Spans of 1 are not written. readXML reads a missing span as 1.
        if (columnSpan > 1) {
            writer.attr("cs", columnSpan);
        }
        if (rowSpan > 1) {
            writer.attr("rs", rowSpan);
        }
        // A cell without a style of its own writes no s and reads back with none.
        if (style != null) {
            // The index means something only with the same SynchronizedStyleList that readXML
            // looks it up in.
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
        }
        if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
        writeAttr(writer, "CellGUIAttr", cellGUIAttr);
        writeAttr(writer, "CellPageAttr", cellPageAttr);
        writeAttr(writer, "NameJavaScriptGroup", nameHyperlinkGroup);
    }

    /**
     * Writes an attribute of the cell as an element of the tag.
     */
    protected static void writeAttr(XMLPrintWriter writer, String tag, XMLable attr) {
        // A null attribute writes no element at all.
        if (attr != null) {
            writer.startTAG(tag);
            attr.writeXML(writer);
            writer.end();
        }
    }

    /**
     * A deep copy: the value and the attributes are copied too (a style is shared, as styles are
     * never changed).
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement cloned = (AbstractCellElement) super.clone();
        // The style stays shared. The value and the attributes are copied only where cloneObject
        // can copy them.
        cloned.value = cloneObject(value);
        cloned.cellGUIAttr = (CellGUIAttr) cloneObject(cellGUIAttr);
        cloned.cellPageAttr = (CellPageAttr) cloneObject(cellPageAttr);
        cloned.nameHyperlinkGroup = (NameJavaScriptGroup) cloneObject(nameHyperlinkGroup);
        return cloned;
    }

    /**
     * A copy of an object through its public clone(); the object itself when it has none.
     */
    protected static Object cloneObject(Object o) throws CloneNotSupportedException {
        // An object that is not Cloneable, null among them, comes back as it is.
        if (!(o instanceof Cloneable)) {
            return o;
        }
        try {
            // getMethod finds only a public clone(). Object's protected clone is not found, so
            // such objects are shared.
            return o.getClass().getMethod("clone").invoke(o);
        } catch (NoSuchMethodException e) {
            return o;
        } catch (Exception e) {
            // Any other failure, such as an exception thrown inside clone, becomes
            // CloneNotSupportedException with its message.
            throw new CloneNotSupportedException(e.getMessage());
        }
    }

    public boolean equals(Object o) {
        // The classes must match exactly, so a page cell never equals a template cell with the
        // same content.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AbstractCellElement c = (AbstractCellElement) o;
        return column == c.column && row == c.row && columnSpan == c.columnSpan && rowSpan == c.rowSpan
                && ComparatorUtils.equals(value, c.value) && ComparatorUtils.equals(style, c.style)
                && ComparatorUtils.equals(cellGUIAttr, c.cellGUIAttr) && ComparatorUtils.equals(cellPageAttr, c.cellPageAttr)
                && ComparatorUtils.equals(nameHyperlinkGroup, c.nameHyperlinkGroup);
    }

    public int hashCode() {
        // The place alone, which equals also compares. For example, column 2 and row 3 give 2 * 31
        // + 3 = 65.
        return column * 31 + row;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + column + "," + row + "," + columnSpan + "," + rowSpan + "]=" + value;
    }
}
