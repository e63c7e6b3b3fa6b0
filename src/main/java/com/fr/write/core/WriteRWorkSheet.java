package com.fr.write.core;

import com.fr.base.Formula;
import com.fr.form.ui.DictionaryContainer;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.SE;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.write.AppendRowData;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The result sheet of a write computation (made as "WB"): write cells, whose rows are appended
 * and deleted. A block is the cell that expands down at the place given, with the cells in its
 * rows that expand under it (its left sons, kept by the BEs they come from). An append puts copies
 * of the block after it, valued by the insert policy of each cell (copy, default value or
 * nothing), their widgets referring to the cells of their own copy; a delete removes the rows of
 * the block, and the rows deleted last are put back first. Only rows are appended and deleted;
 * the sheet is shown as one page, so the paging and search flags change nothing.
 */
public class WriteRWorkSheet extends AbstractResECWorkSheet implements WriteECReport, WBProvider {

    /**
     * Transient: the computation is not serialized, so after deserialization se is null until set
     * again, and the methods that use it give empty or null.
     */
    private transient SE se;
    /**
     * Newest first: deleteData adds at the head and unDeleteData takes from it, so deletes are
     * undone in reverse order.
     */
    private final LinkedList<Deleted> deleted = new LinkedList<Deleted>();

    public void setSE(SE se) {
        this.se = se;
    }

    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return new WriteCellCreator();
    }

    public WriteCellElement getWriteCellElement(int column, int row) {
        CellElement cell = getCellElement(column, row);
        // Null for an empty place or a cell that is not a write cell.
        return cell instanceof WriteCellElement ? (WriteCellElement) cell : null;
    }

    /**
     * The template cells of the boxes that expand down or across, and of the boxes whose left
     * parent expands down (its left sons), in the template's order.
     */
    public List findUnCertainWriteExpandRect() {
        List<TemplateCellElement> list = new ArrayList<TemplateCellElement>();
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            Object o = it.next();
            BE be = o instanceof BoxCE ? ((BoxCE) o).getBeFrom() : null;
            TemplateCellElement cell = be != null ? be.get_ce_from() : null;
            CellExpandAttr attr = cell == null ? null : cell.getCellExpandAttr();
            // The expand attribute of the template cell of the left parent box; null when there is
            // no left parent.
            CellExpandAttr left = be == null || be.getLeftPE() == null ? null : be.getLeftPE().getBE().get_ce_from().getCellExpandAttr();
            // Direction 0 is down and 1 across. A template cell is listed once, however many boxes
            // come from it.
            if ((attr != null && (attr.getDirection() == 0 || attr.getDirection() == 1) || left != null && left.getDirection() == 0)
                    && !list.contains(cell)) {
                list.add(cell);
            }
        }
        // Sorted by row, then by column: B1 before A2 before B2.
        Collections.sort(list, new Comparator<TemplateCellElement>() {
            public int compare(TemplateCellElement a, TemplateCellElement b) {
                return a.getRow() != b.getRow() ? a.getRow() - b.getRow() : a.getColumn() - b.getColumn();
            }
        });
        return list;
    }

    /**
     * The rows (vertical) or columns that the boxes of the template cell at the place start in.
     */
    public int getBoxExpandSize(int column, int row, boolean vertical) {
        // A set, so boxes starting in the same row or column count once; boxes of a cell starting
        // in rows 0, 0 and 3 give 2.
        Set<Integer> starts = new HashSet<Integer>();
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            Object o = it.next();
            BE be = o instanceof BoxCE ? ((BoxCE) o).getBeFrom() : null;
            if (be != null && be.get_ce_from().getColumn() == column && be.get_ce_from().getRow() == row) {
                starts.add(Integer.valueOf(vertical ? ((BoxCE) o).getRow() : ((BoxCE) o).getColumn()));
            }
        }
        return starts.size();
    }

    /**
     * Appends count copies of the block of the write cell at cr right under it, and answers the
     * new rows across the block's columns. The flags change nothing.
     */
    public AppendRowData simpleAppendData(ColumnRow cr, boolean isNoneCurrent, int count, boolean everyPageReset, boolean isCurrentSearch) throws WriteException {
        WriteCellElement anchor = anchor(cr);
        List<WriteCellElement> block = block(anchor);
        int top = anchor.getRow();
        int h = anchor.getRowSpan();
        // Rows are made first, with the block's heights and template rows, so the copies land in
        // empty rows and the cells below move down. A block at row 4 of height 2 with count 3
        // inserts 6 rows at row 6.
        insertRows(top + h, count * h, top);
        for (int k = 1; k <= count; k++) {
            for (WriteCellElement cell : block) {
                WriteCellElement copy;
                try {
                    copy = (WriteCellElement) cell.clone();
                } catch (CloneNotSupportedException e) {
                    throw new WriteException(e.getMessage());
                }
                // Copy k goes k block heights below its source: with a 2-row block, row 5 gives
                // rows 7, 9 and 11.
                copy.setRow(cell.getRow() + k * h);
                copy.setValue(insertValue(copy));
                // Marks that no original value is taken yet; importStashData takes the value it
                // finds as the original.
                copy.setOriValue(Constants.INIT_NULL);
                if (copy.getWidget() instanceof DictionaryContainer) {
                    // Only names into the block's own rows move, by k*h, so the copy's widget
                    // refers to its own copy. Names below the block were already moved by
                    // insertRows.
                    moveNames(((DictionaryContainer) copy.getWidget()).getDependenceMap(), top, top + h - 1, k * h);
                }
                addCellElement(copy);
            }
        }
        Rectangle rect = bounds(block);
        // The new rows start just under the block and are count*h high.
        return new AppendRowData(new Rectangle(rect.x, top + h, rect.width, count * h));
    }

    public AppendRowData appendData(ColumnRow cr, boolean isNoneCurrent, int count, boolean everyPageReset) throws WriteException {
        return simpleAppendData(cr, isNoneCurrent, count, everyPageReset, false);
    }

    /**
     * Removes the rows of the anchor at cr with all cells in them, keeps them for unDeleteData,
     * and answers those rows across the block's columns.
     */
    public Rectangle deleteData(ColumnRow cr) throws WriteException {
        WriteCellElement anchor = anchor(cr);
        Rectangle rect = bounds(block(anchor));
        Deleted d = new Deleted(anchor.getRow(), anchor.getRowSpan());
        for (Iterator it = intersect(0, d.top, getColumnCount(), d.height); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            // Only cells lying wholly inside the rows are kept to be put back.
            if (cell.getRow() >= d.top && cell.getRow() + cell.getRowSpan() <= d.top + d.height) {
                d.cells.add(cell);
                d.rows.add(Integer.valueOf(cell.getRow()));
            }
        }
        int[] mapping = getRowMappingArray();
        for (int i = 0; i < d.height; i++) {
            d.heights[i] = getRowHeight(d.top + i);
            // Template rows come from the array read before any row is removed; rows past its end
            // get 0.
            d.mapping[i] = mapping == null || d.top + i >= mapping.length ? 0 : mapping[d.top + i];
            removeRow(d.top);
        }
        if (mapping != null) {
            // The array without the deleted rows, the rows below moved up: length 10, top 2,
            // height 3 give 7 entries, 0-1 then 5-9.
            int[] rest = new int[Math.max(mapping.length - d.height, 0)];
            for (int i = 0; i < rest.length; i++) {
                rest[i] = mapping[i < d.top ? i : i + d.height];
            }
            setRowMappingArray(rest);
        }
        // Names below the deleted rows move up by their count.
        moveAllNames(d.top + d.height, -d.height);
        // At the head, so unDeleteData puts back the latest delete first.
        deleted.addFirst(d);
        return new Rectangle(rect.x, d.top, rect.width, d.height);
    }

    /**
     * Puts back the rows deleted last, where they were.
     */
    public void unDeleteData(ColumnRow cr) throws WriteException {
        // Throws when no delete is left to put back.
        if (deleted.isEmpty()) {
            throw new WriteException("No deleted rows to put back");
        }
        Deleted d = deleted.removeFirst();
        // A from of -1 gives the rows no copied heights or template rows, because the saved ones
        // are set below. Names from d.top on move down by d.height, undoing deleteData's move.
        insertRows(d.top, d.height, -1);
        int[] mapping = getRowMappingArray();
        for (int i = 0; i < d.height; i++) {
            setRowHeight(d.top + i, d.heights[i]);
            if (mapping != null && d.top + i < mapping.length) {
                mapping[d.top + i] = d.mapping[i];
            }
        }
        for (int i = 0; i < d.cells.size(); i++) {
            // Each cell goes back to the row it had when deleted.
            d.cells.get(i).setRow(d.rows.get(i).intValue());
            addCellElement(d.cells.get(i));
        }
    }

    public void simpleDeleteData(ColumnRow cr) throws WriteException {
        deleteData(cr);
    }

    /**
     * The places of the cells computed from the changed cell, directly or through others, as the
     * relations noted when the sheet was computed tell; the lines shown change nothing, the sheet
     * being one page.
     */
    public List getExtendedColumnRowList(ColumnRow[] clineList, ColumnRow changedCR) {
        List<ColumnRow> list = new ArrayList<ColumnRow>();
        CellElement changed = getCellElement(changedCR.column, changedCR.row);
        // No computation (never set, or lost in serialization) or no cell at the place gives an
        // empty list.
        if (changed == null || se == null) {
            return list;
        }
        for (Object o : se.getExTool().getDependents(changed)) {
            CellElement cell = (CellElement) o;
            // Keeps only dependents still at their place in this sheet; a cell that was removed or
            // replaced there is left out.
            if (getCellElement(cell.getColumn(), cell.getRow()) == cell) {
                list.add(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
            }
        }
        return list;
    }

    /**
     * Runs the action with each line in turn as the calculator's current cell, on the page given
     * (numbered from 1); answers the number of runs.
     */
    public int setCurrentColumnRow(ColumnRow[] lineList, ColumnRow currentPageNumber, Calculator c, Action action, int pageIndex) throws Exception {
        // The calculator's current cell is put back in finally, even when an action throws.
        Object old = c.getAttribute(ColumnRow.class);
        try {
            for (ColumnRow line : lineList) {
                c.setAttribute(ColumnRow.class, line);
                // The action gets pages numbered from 1, so pageIndex 0 runs as page 1.
                action.run(pageIndex + 1, c, pageIndex);
            }
        } finally {
            c.setAttribute(ColumnRow.class, old);
        }
        return lineList.length;
    }

    /**
     * The values of the cells of the (template) range that go with the cell clineForRun, as the
     * computation relates them: one value, or an array for a range or several cells; a formula
     * gives its result. Null when the sheet has no computation.
     */
    public Object resolveColumnRowRange(ColumnRowRange columnRowRange, ColumnRow clineForRun) {
        if (se == null) {
            return null;
        }
        // The range is resolved with clineForRun as the current cell; the old current cell is put
        // back even on failure.
        Object old = se.calculator.getAttribute(ColumnRow.class);
        BoxCE[] boxes;
        se.calculator.setAttribute(ColumnRow.class, clineForRun);
        try {
            boxes = se.resolveColumnRowRange(columnRowRange);
        } finally {
            se.calculator.setAttribute(ColumnRow.class, old);
        }
        // A single-cell reference (no end) with one box gives the bare value; anything else gives
        // an array, even one box of a range, and no boxes give an empty array.
        if (boxes.length == 1 && columnRowRange.getTo() == null) {
            return valueOf(boxes[0]);
        }
        FArray<Object> values = new FArray<Object>();
        for (BoxCE box : boxes) {
            values.add(valueOf(box));
        }
        return values;
    }

    /**
     * Fills the sheet as the browser stashed it: the blocks appended after the cells named in
     * extendDataRegion, then the values of dataRegion (cell name to value; a cell keeps its
     * original value), then the blocks of the cells named in uselessColumnRow deleted, the last
     * first. Styles and conditions are the browser's own and stay there.
     */
    public void importStashData(JSONObject dataRegion, JSONArray extendDataRegion, JSONArray extendCellsStyle,
                                JSONArray uselessColumnRow, JSONObject conditionAttributes) {
        try {
            for (int i = 0; extendDataRegion != null && i < extendDataRegion.length(); i++) {
                // Appends come first so the names in dataRegion refer to the rows they make; a
                // name listed twice appends twice.
                simpleAppendData(ColumnRow.valueOf(extendDataRegion.getString(i)), false, 1, true, false);
            }
            // A null dataRegion sets no values.
            for (Iterator<String> it = dataRegion == null ? null : dataRegion.keys(); it != null && it.hasNext(); ) {
                String name = it.next();
                ColumnRow cr = ColumnRow.valueOf(name);
                WriteCellElement cell = getWriteCellElement(cr.column, cr.row);
                if (cell != null) {
                    // Only the first stash sets the original value, so a cell changed twice keeps
                    // the value it had before any change.
                    if (cell.getOriValue() == Constants.INIT_NULL) {
                        cell.setOriValue(cell.getValue());
                    }
                    Object value = dataRegion.get(name);
                    // JSON null becomes Java null.
                    cell.setValue(value == JSONObject.NULL ? null : value);
                }
            }
            // From last to first: with names listed top down, deleting a lower block first leaves
            // the rows of the blocks above unmoved.
            for (int i = uselessColumnRow == null ? -1 : uselessColumnRow.length() - 1; i >= 0; i--) {
                simpleDeleteData(ColumnRow.valueOf(uselessColumnRow.getString(i)));
            }
        } catch (WriteException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    // The cell that expands down at the place.
    private WriteCellElement anchor(ColumnRow cr) throws WriteException {
        // A null place, or a place with no write cell, throws.
        WriteCellElement cell = cr == null ? null : getWriteCellElement(cr.column, cr.row);
        if (cell == null) {
            throw new WriteException("No write cell at " + cr);
        }
        CellExpandAttr attr = cell.getCellExpandAttr();
        // Direction 0 is down; a cell with no expand attribute or expanding another way can't have
        // rows appended or deleted.
        if (attr == null || attr.getDirection() != 0) {
            throw new WriteException(cr + " does not expand down: only rows are appended and deleted");
        }
        return cell;
    }

    // The anchor and its left sons in its rows.
    private List<WriteCellElement> block(WriteCellElement anchor) {
        List<WriteCellElement> block = new ArrayList<WriteCellElement>();
        int top = anchor.getRow();
        for (Iterator it = intersect(0, top, getColumnCount(), anchor.getRowSpan()); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof WriteCellElement) {
                WriteCellElement cell = (WriteCellElement) o;
                // Only cells lying wholly inside the anchor's rows, and of those only the anchor
                // and the cells whose left ancestors include it.
                if (cell.getRow() >= top && cell.getRow() + cell.getRowSpan() <= top + anchor.getRowSpan()
                        && (cell == anchor || isLeftSon(cell.getBeFrom(), anchor.getBeFrom()))) {
                    block.add(cell);
                }
            }
        }
        return block;
    }

    private static boolean isLeftSon(BE be, BE parent) {
        // A box is not its own left son.
        return be != null && parent != null && be != parent && be.leftAncestors().contains(parent);
    }

    /**
     * Measures only columns; y and height are 0 and the callers set them. Cells at B (span 2) and
     * E give x 1 and width 4.
     */
    private static Rectangle bounds(List<WriteCellElement> block) {
        int left = Integer.MAX_VALUE;
        int right = 0;
        for (WriteCellElement cell : block) {
            left = Math.min(left, cell.getColumn());
            right = Math.max(right, cell.getColumn() + cell.getColumnSpan());
        }
        return new Rectangle(left, 0, right - left, 0);
    }

    // The value a copy takes by the insert policy of its cell; a cell without one keeps a formula.
    private static Object insertValue(WriteCellElement copy) {
        CellInsertPolicyAttr policy = copy.getCellInsertPolicyAttr();
        // With no policy, a value that is not a formula gives null.
        String kind = policy != null ? policy.getInsertPolicy() : copy.getValue() instanceof Formula
                ? CellInsertPolicyAttr.INSERT_POLICY_COPY : CellInsertPolicyAttr.INSERT_POLICY_NULL;
        if (CellInsertPolicyAttr.INSERT_POLICY_COPY.equals(kind)) {
            return copy.getValue();
        }
        if (CellInsertPolicyAttr.INSERT_POLICY_DEFAULT.equals(kind)) {
            Object value = policy.getDefaultInsertValue();
            try {
                // A default formula is cloned, so each copy gets its own formula; if cloning
                // fails, the same object is used.
                return value instanceof Formula ? ((Formula) value).clone() : value;
            } catch (CloneNotSupportedException e) {
                return value;
            }
        }
        // Any other kind gives no value.
        return null;
    }

    private static Object valueOf(BoxCE box) {
        Object value = box.getValue();
        return value instanceof Formula ? ((Formula) value).getResult() : value;
    }

    // Inserts n rows at the row; they take the heights and template rows of the rows from `from`
    // on (none when from < 0), and the cells below refer to the cells as they moved.
    private void insertRows(int at, int n, int from) {
        int[] mapping = getRowMappingArray();
        // h is the height of the block being repeated, at least 1 so i % h never divides by zero.
        // With at 6 and from 4, h is 2 and new rows take the heights of rows 4, 5, 4, 5.
        int h = Math.max(at - from, 1);
        for (int i = 0; i < n; i++) {
            FU height = from < 0 ? null : getRowHeight(from + i % h);
            insertRow(at + i);
            if (height != null) {
                setRowHeight(at + i, height);
            }
        }
        if (mapping != null) {
            int[] more = new int[mapping.length + n];
            for (int i = 0; i < more.length; i++) {
                // Rows above at keep their entries, rows below shift by n, and new rows repeat the
                // block's entries (0 when from < 0). Length 8, at 6, n 4, from 4 give 12 entries:
                // m0-m5, m4, m5, m4, m5, m6, m7.
                more[i] = i < at ? mapping[i] : i >= at + n ? mapping[i - n] : from < 0 ? 0 : mapping[from + (i - at) % h];
            }
            setRowMappingArray(more);
        }
        // Names at or below at move down by n; the block's own rows are above at and keep their
        // names.
        moveAllNames(at, n);
    }

    // The cell names the widgets refer to, from the row on, moved by the rows.
    private void moveAllNames(int fromRow, int by) {
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            Object cell = it.next();
            if (cell instanceof WriteCellElement && ((WriteCellElement) cell).getWidget() instanceof DictionaryContainer) {
                // No upper row limit: every name from fromRow on moves.
                moveNames(((DictionaryContainer) ((WriteCellElement) cell).getWidget()).getDependenceMap(), fromRow, Integer.MAX_VALUE, by);
            }
        }
    }

    // The names ("C3", or several joined by ",") in the rows fromRow..toRow moved by the rows.
    private static void moveNames(Map map, int fromRow, int toRow, int by) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            StringBuilder sb = new StringBuilder();
            // A moved name is rewritten from its parsed place; any other name, including text that
            // is not a valid cell name, is kept as written.
            for (String name : String.valueOf(e.getValue()).split(",")) {
                ColumnRow cr = ColumnRow.valueOf(name.trim());
                if (cr.isValid() && cr.row >= fromRow && cr.row <= toRow) {
                    name = ColumnRow.valueOf(cr.column, cr.row + by).toString();
                }
                // The names are joined again by "," with no space.
                sb.append(sb.length() == 0 ? "" : ",").append(name);
            }
            e.setValue(sb.toString());
        }
    }

    // Rows deleted: their cells (with the rows they were in), heights and template rows.
    private static class Deleted implements Serializable {
        private final int top;
        private final int height;
        private final List<CellElement> cells = new ArrayList<CellElement>();
        private final List<Integer> rows = new ArrayList<Integer>();
        private final FU[] heights;
        private final int[] mapping;

        Deleted(int top, int height) {
            this.top = top;
            this.height = height;
            this.heights = new FU[height];
            this.mapping = new int[height];
        }
    }

    private static class WriteCellCreator implements CellElementCaseCreator, Serializable {
        /**
         * Empty places are made as write cells, so the cells this sheet makes by default are write
         * cells.
         */
        public CellElement createDefaultCellElementCase() {
            return new WriteCellElement();
        }
    }
}
