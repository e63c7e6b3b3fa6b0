package com.fr.report.cell.cellattr;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * A result cell element that wraps a covered cell for page export,
 * with its own position, span and optionally its own value and page attributes.
 */
public  class PageExportCellElement implements ResultCellElement
{
    /**
     * This sentinel tells "no own value" apart from an own value of null. Only the sentinel falls
     * back to the covered cell, so setValue(null) gives a null value rather than the covered
     * cell's.
     */
    private static final Object NULL = new Object();//表示未设置值的标记
    /**
     * Like NULL, this marks "no own page attributes" and is compared by identity. A separately
     * built empty CellPageAttr counts as an own value.
     */
    private static final CellPageAttr C_NULL = new CellPageAttr();
    protected  CellElement  cell;
    private int row = 0;
    private int column = 0;
    private int rowspan = 1;
    private int columnspan = 1;
    private Object value = NULL;
    private CellPageAttr cellPageAttr = C_NULL;
    public static final String CELL_XML_TAG = "C";
    // 折断单元样式
    private BrokenCellInfo info = null;

    /**
     * 获取单元格折断数据.
     *
     * @return 单元格折断信息
     *
     */
    public BrokenCellInfo getBrokenCellInfo() {
        return this.info;
    }

    /**
     * 设置折断样式.
     *
     * @param info 单元格折断信息
     */
    public void setBrokenCellInfo(BrokenCellInfo info) {
        this.info = info;
    }

    /**
     * Init the PageExportcellElement, row and column are 0, spans are 1
     */
    public PageExportCellElement() {
    }

    /**
     * init the PageExportCellElement by passing in CellElement object
     * @param cell  the covered cell, its position and span are taken over
     */
    public PageExportCellElement(CellElement cell) {
        this.cell = cell;
        // The check comes before any field is read from the cell, so a null cell fails here rather
        // than on getColumn().
        if(this.cell == null){
        	throw new NullPointerException("Covered cell can not be null");
        }
        this.column = cell.getColumn();
        this.row = cell.getRow();
        this.columnspan = cell.getColumnSpan();
        this.rowspan = cell.getRowSpan();
    }

    /**
     * init the PageExportCellElement by passing in CellElement object
     * @param cell  the covered cell
     * @param column
     * @param row
     * @param columnspan
     * @param rowspan
     */
    public PageExportCellElement(CellElement cell, int column, int row, int columnspan, int rowspan) {
        this.cell = cell;
        if(this.cell == null){
        	throw new NullPointerException("Covered cell can not be null");
        }
        this.column = column;
        this.row = row;
        this.columnspan = columnspan;
        this.rowspan = rowspan;
    }

    /**
     * init the PageExportcellElement by passing in CellElement ,row,column,span and it's value
     * @param cell
     * @param column
     * @param row
     * @param columnspan
     * @param rowspan
     * @param value
     */
    protected PageExportCellElement(CellElement cell , int column , int row , int columnspan , int rowspan , Object value) {
        // Chaining keeps the null check. The value may be the NULL sentinel, which keeps the
        // fallback to the covered cell.
        this(cell , column , row , columnspan , rowspan);
        this.value = value;
    }

    /**
     * Generates a copy of this cell element
     */
    public CellElement clone(int column, int row, int columnSpan, int rowSpan)
            throws CloneNotSupportedException {
        // clone() already deep-copies own value and page attributes. Only position and span are
        // overwritten here.
        PageExportCellElement n_ce = (PageExportCellElement) this.clone();// 新建一个单元格对象
        // 设置位置和跨度
        n_ce.setColumn(column);
        n_ce.setRow(row);
        n_ce.setColumnSpan(columnSpan);
        n_ce.setRowSpan(rowSpan);

        return n_ce;
    }

	public void doExcelImportWithLeftSon(ResultECReport curReport, CellElement ce, int curCol, int curRow, int prnWidIndex) {

	}


    public void doExcelImportWithUpSon(ResultECReport curReport, CellElement cell, int curCol, int topRow, int prnWidIndex) {

	}

    /**
     * Returns false as default.
     * @return false
     */
    public boolean isReadyToDelete() {
        return false;
    }

    /*
     * 使用自己的值新建单元格
     * @param column
     * @param row
     * @return CellElement
     */
    public CellElement deriveCellElement(int column, int row) {
        // The derived cell shares the covered cell and keeps the own value or its absence. Own
        // page attributes and broken-cell info are not carried over.
        return new PageExportCellElement(cell, column, row, columnspan, rowspan, value);
    }

    /*
    * 使用自己的值新建单元格
    * @param column
    * @param row
    * param rowspan
    * param columnspan
    * @return CellElement
    */
    public CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan) {
        return new PageExportCellElement(cell, column, row, columnSpan, rowSpan, value);
    }

    /**
     * the col coordinates
     * @return column
     */
    public int getColumn() {
        return this.column;
    }

    /**
     * @return the number of cells the cell expands horizontally .
     */
    public int getColumnSpan() {
        return this.columnspan;
    }

    /**
     * the row coordinates
     *@return row
     */
    public int getRow() {
        return this.row;
    }

    /**
     * @return the number of cells the cell expands vertically
     */
    public int getRowSpan() {
        return this.rowspan;
    }

    /**
     * Set the col coordinates of the cell.
     * @param col the column index of the cell.
     */
    public void setColumn(int col) {
        column = col;
    }

    /**
     * Set the number of horizontal cells the cell expands.
     * @param colSpan int
     */
    public void setColumnSpan(int colSpan) {
        columnspan = colSpan;
    }

    /**
     * Set the row coordinates of the cell.
     * @param row
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * Set the number of vertical cells the cell expands.
     * @param rowSpan
     */
    public void setRowSpan(int rowSpan) {
        this.rowspan = rowSpan;
    }

    /**
     * Returns the GUI attributes of the covered cell.
     * @return
     */
    public CellGUIAttr getCellGUIAttr() {
        return this.cell.getCellGUIAttr();
    }

    /**
     *  Returns the own page attributes if set, otherwise those of the covered cell.
     *  @return
     */

    public CellPageAttr getCellPageAttr() {
        // Identity test against C_NULL, so setCellPageAttr(null) makes this return null instead of
        // falling back.
        return (this.cellPageAttr != C_NULL) ? this.cellPageAttr : this.cell.getCellPageAttr();
    }

    /**
     * @return 1. Hyperlink. 2. JavaScript. 3. Name.
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return this.cell.getNameHyperlinkGroup();
    }

    /**
     * Returns the element style.
     * @return style.
     */
    public Style getStyle() {
        return this.cell.getStyle();
    }

    /**
     * Returns the cell element.
     * @return cell element.
     */
    public CellElement getOldCell() {
        return this.cell;
    }

    /**
     * Returns the own value if set, otherwise the value of the covered cell.
     * @return
     */
    public Object getValue() {
        // Identity test against the sentinel. An own value of null is returned as null.
        return (this.value != NULL) ? value : this.cell.getValue();
    }

    /**
     * Not supported.
     * @param cellGUIAttr
     */
    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        throw new UnsupportedOperationException();
    }

    /**
     * Set the page attributes of this cell.
     * @param cellPageAttr cellPageAttr
     */
    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        this.cellPageAttr = cellPageAttr;
    }

    /**
     * Not supported.
     * @param nameHyperlinkGroup Name, Hyperlink and JavaScript.
     */
    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     * @param style
     */
    public void setStyle(Style style) {
        throw new UnsupportedOperationException();
    }

    /**
     * @param value the own value of this cell
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Privilege state is not kept for export cells. Queries return false and the change methods
     * ignore their arguments.
     */
    public boolean isDoneAuthority(String selectedRole) {
    	return false;
    }

    public boolean isDoneNewValueAuthority(String selectedRole) {
        return false;
    }

    public void changeNewValueAuthorityState(String selectedRole,
			boolean isChooseNewValue,
			Object newValue) {
    }

    public void changeAuthorityState(String selectedRole, boolean isVisible) {
	}

    public void cleanAuthority(String selectedRole) {
	}

    /**
     * Clone the element.
     * @return the cloned cell.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The shallow copy shares the covered cell and the broken-cell info with the original.
        PageExportCellElement cloneCell = (PageExportCellElement) super.clone();

        // With an own value set, getValue() returns this.value. Only FCloneable values are
        // deep-copied; any other value stays shared.
        if (this.value != NULL && this.value != null) {
            if (getValue() instanceof FCloneable) {
            	cloneCell.setValue((((FCloneable) getValue())).clone());
            }
        }

        if (this.cellPageAttr != C_NULL && this.cellPageAttr != null) {
            cloneCell.setCellPageAttr((CellPageAttr) this.cellPageAttr.clone());
        }
        return cloneCell;
    }

    /**
     * Returns the display value of the cell: the covered cell's display value when no own value is set,
     * or the own value when the covered cell's value equals its display value.
     * @return value
     */
    public Object getShowValue() {
        // Without an own value, display falls back fully to the covered cell.
        if (this.value == NULL) {
        	return this.cell.getShowValue();
        } else {
            // The own value is shown only when the covered cell shows its raw value. If the
            // covered cell holds 0.5 but shows "50%", "50%" is shown whatever the own value is.
            return ComparatorUtils.equals(cell.getValue(), cell.getShowValue()) ? this.value : this.cell.getShowValue();
        }
    }

    /**
     * Whether the cell exists.
     * @return whether exists.
     */
    public boolean isExist() {
    	return this.cell.isExist();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes default to 0 and 1. Out-of-range ones are clamped: c="-3" gives
            // column 0, cs="0" gives span 1.
            setColumn(Math.max(reader.getAttrAsInt("c", 0), 0));
            setRow(Math.max(reader.getAttrAsInt("r", 0), 0));
            setColumnSpan(Math.max(reader.getAttrAsInt("cs", 1), 1));
            setRowSpan(Math.max(reader.getAttrAsInt("rs", 1), 1));
        }
        if (reader.isChildNode()) {

            final String tmpName = reader.getTagName();

            // Child tags: "O" own value, "CellPageAttr" page attributes, "C" covered cell, "BCI"
            // broken-cell info. Other tags are ignored.
            if (tmpName.equals( "O")) {
                this.value  = GeneralXMLTools.readObject(reader, true);

            } else if ("CellPageAttr".equals(tmpName)) {
                CellPageAttr cellPageAttr = new CellPageAttr();
                reader.readXMLObject(cellPageAttr);
                this.cellPageAttr = cellPageAttr;
            } else if (CELL_XML_TAG.equals(tmpName)) {
                // The covered cell read from XML is always a DefaultPageCellElement and replaces
                // any cell set before.
                CellElement cell = new DefaultPageCellElement();
                reader.readXMLObject(cell);
                this.cell = cell;
            } else if ("BCI".equals(tmpName)) {
                BrokenCellInfo bci = new BrokenCellInfo();
                reader.readXMLObject(bci);
                this.info = bci;
            }

        }

    }

    // 当前类实际应该输出的XML
    public void writeXML(XMLPrintWriter writer) {
        // A null own value is written as an empty string. This also changes the field, so
        // getValue() returns "" afterwards.
        if (this.value != NULL) {
            if (value == null) {
            	value = "";
            }
            GeneralXMLTools.writeObject(writer, value);
        }
        // Only own page attributes are written, wrapped in the "CellPageAttr" tag readXML expects.
        // Those that fall back to the covered cell are left out.
        if (this.cellPageAttr != C_NULL) {
            writer.startTAG("CellPageAttr");
            this.cellPageAttr.writeXML(writer);
            writer.end();
        }

        // 折断区域
        if (this.info != null) {
            // Wrapped in "BCI" to match the tag readXML expects.
            writer.startTAG("BCI");
            this.info.writeXML(writer);
            writer.end();
        }
        if (this.cell != null) {
        	// The covered cell is written as a DefaultPageCellElement, the same type readXML
        	// builds for a "C" child.
        	DefaultPageCellElement dp = new DefaultPageCellElement(this.cell);
        	ReportXMLUtils.writeCellElement(writer, dp);
        }
    }

    public void writeCommonResultAttrXML(XMLPrintWriter writer) {
    	throw new UnsupportedOperationException();
    }

    public CellElement getCell() {
    	return this.cell;
    }

    public CellPrivilegeControl getCellPrivilegeControl() {
        return null;
    }

    /**
     * A new object on every call, so changes made to it are not kept.
     */
    public CellExpandAttr getCellExpandAttr() {
        return new CellExpandAttr();
    }

    public boolean isWriter() {
        return false;
    }

    public boolean isView() {
        return false;
    }
}
