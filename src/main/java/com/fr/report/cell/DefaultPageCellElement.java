package com.fr.report.cell;

/**
 * The cell of a page result.
 */
public class DefaultPageCellElement extends AbstractCellElement implements ResultCellElement {

    public DefaultPageCellElement() {
    }

    /**
     * A page cell holding what the given cell holds: its place, spans, value, style and
     * attributes.
     */
    public DefaultPageCellElement(CellElement cell) {
        super(cell.getColumn(), cell.getRow(), cell.getColumnSpan(), cell.getRowSpan(), cell.getValue());
        // getStyle gives the default style to a cell without one, so this cell then holds the
        // default as a style of its own. The style and attributes are shared, not copied.
        setStyle(cell.getStyle());
        setCellGUIAttr(cell.getCellGUIAttr());
        setCellPageAttr(cell.getCellPageAttr());
        setNameHyperlinkGroup(cell.getNameHyperlinkGroup());
    }

    public DefaultPageCellElement(int column, int row, Object value) {
        super(column, row, 1, 1, value);
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
