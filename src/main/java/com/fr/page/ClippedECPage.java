package com.fr.page;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The part of a computed grid on one page: the rows of its row ranges (repeated headers, the
 * body, repeated footers, in order) laid one under the other, the columns of its column ranges
 * side by side, the cells over them and the floating elements that paging put on the page. Each
 * cell is a PageExportCellElement at its place on the page; a cell cut by the page's edges also
 * tells where its whole lies (BrokenCellInfo) and shows the part of its content that falls on the
 * page, unless its page attribute repeats the whole value on every page.
 */
public class ClippedECPage implements ClippedPageProvider {

    private final ResultElementCase ec;
    private final PaperSettingProvider paperSetting;
    /**
     * Ranges in page order; each covers from inclusive to to exclusive. A range whose to is not
     * above its from takes no page rows.
     */
    private final FT[] rowFTs;
    private final FT[] columnFTs;
    // The distance of each page row (column) from the page's top (left), in FU; one more entry
    // than rows (columns) for the end.
    private final long[] rowY;
    private final long[] columnX;
    private final List<PageExportCellElement> cells = new ArrayList<PageExportCellElement>();

    /**
     * The sheet, the number of its pages and the place of this page in the grid of pages are given
     * as the pagers have them; the page is laid out from the grid and the ranges alone.
     */
    public ClippedECPage(ResultReport report, ResultElementCase ec, int totalPages, PaperSettingProvider paperSetting,
                         FT[] rowFTs, FT[] columnFTs, int pageColumnIndex, int pageRowIndex) {
        this.ec = ec;
        this.paperSetting = paperSetting;
        this.rowFTs = rowFTs;
        this.columnFTs = columnFTs;
        this.rowY = offsets(rowFTs, false);
        this.columnX = offsets(columnFTs, true);
        int pageRow = 0;
        // A range's first page row is the sum of the lengths of the ranges before it: with ranges
        // [0,2) and [10,15), row 10 lands on page row 2.
        for (int a = 0; a < rowFTs.length; pageRow += length(rowFTs[a++])) {
            int pageColumn = 0;
            for (int b = 0; b < columnFTs.length; pageColumn += length(columnFTs[b++])) {
                // Every pair of a row range and a column range is clipped, so a cell in both a
                // repeated range and the body appears once per pair.
                clip(rowFTs[a], columnFTs[b], pageRow, pageColumn);
            }
        }
    }

    private static int length(FT ft) {
        // Clamped at 0, so an inverted range adds no page rows here, just as offsets adds no
        // entries for it.
        return Math.max(ft.getTo() - ft.getFrom(), 0);
    }

    private long size(int index, boolean column) {
        return (column ? ec.getColumnWidth(index) : ec.getRowHeight(index)).toFU();
    }

    /**
     * Sizes of from inclusive to to exclusive; 0 when to is not above from.
     */
    private long sum(int from, int to, boolean column) {
        long sum = 0;
        for (int i = from; i < to; i++) {
            sum += size(i, column);
        }
        return sum;
    }

    private long[] offsets(FT[] fts, boolean column) {
        List<Long> list = new ArrayList<Long>();
        long y = 0;
        // The leading 0 gives offsets one more entry than rows, so entry i + 1 is where row i
        // ends.
        list.add(Long.valueOf(0));
        for (FT ft : fts) {
            for (int i = ft.getFrom(); i < ft.getTo(); i++) {
                list.add(Long.valueOf(y += size(i, column)));
            }
        }
        long[] offsets = new long[list.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = list.get(i).longValue();
        }
        return offsets;
    }

    /**
     * Adds the parts of the cells within the row range and the column range, the ranges starting
     * at the given page row and column.
     */
    private void clip(FT rows, FT columns, int pageRow, int pageColumn) {
        // An empty range has no cells.
        if (length(rows) == 0 || length(columns) == 0) {
            return;
        }
        // Column before row in intersect's arguments, and width before height.
        Iterator it = ec.intersect(columns.getFrom(), rows.getFrom(), length(columns), length(rows));
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // Keeps only the part of a cell inside the ranges: a cell at row 8 spanning 4 rows, in
            // range [10,15), gives r0 10 and r1 12, so 2 rows.
            int r0 = Math.max(cell.getRow(), rows.getFrom());
            int r1 = Math.min(cell.getRow() + cell.getRowSpan(), rows.getTo());
            int c0 = Math.max(cell.getColumn(), columns.getFrom());
            int c1 = Math.min(cell.getColumn() + cell.getColumnSpan(), columns.getTo());
            // The part's page place is its offset within the ranges, shifted by where the ranges
            // start on the page.
            PageExportCellElement part = new PageExportCellElement(cell, pageColumn + c0 - columns.getFrom(),
                    pageRow + r0 - rows.getFrom(), c1 - c0, r1 - r0);
            // Broken info only when the part is smaller than the cell.
            if (r1 - r0 != cell.getRowSpan() || c1 - c0 != cell.getColumnSpan()) {
                // Left and top are the distances from the cell's start to the part's start, and
                // width and height are the whole cell's size. For rows of 20 FU and the cell
                // above, top is 40 and height is 80.
                part.setBrokenCellInfo(new BrokenCellInfo(FU.getInstance(sum(cell.getColumn(), c0, true)),
                        FU.getInstance(sum(cell.getRow(), r0, false)),
                        FU.getInstance(sum(cell.getColumn(), cell.getColumn() + cell.getColumnSpan(), true)),
                        FU.getInstance(sum(cell.getRow(), cell.getRow() + cell.getRowSpan(), false))));
            }
            cells.add(part);
        }
    }

    /**
     * The cells (parts of cells) on the page, at their places on the page.
     */
    public List<PageExportCellElement> getCells() {
        // The list itself, not a copy.
        return cells;
    }

    /**
     * The widths of the page's columns (heights of its rows, column false) in pixels at the
     * resolution, rounded as they are painted.
     */
    public int[] getSizes(boolean column, int resolution) {
        long[] offsets = column ? columnX : rowY;
        int[] sizes = new int[offsets.length - 1];
        for (int i = 0; i < sizes.length; i++) {
            // Differences of rounded offsets, the same offsets paint uses, so sizes add up to the
            // rounded total without drift and match the painted cells.
            sizes[i] = px(offsets[i + 1], resolution) - px(offsets[i], resolution);
        }
        return sizes;
    }

    public int getColumnCount() {
        // offsets has one entry more than there are columns.
        return columnX.length - 1;
    }

    public int getRowCount() {
        return rowY.length - 1;
    }

    public FU getColumnWidth(int column) {
        // The column runs from 0 to getColumnCount() - 1; any other value throws.
        return FU.getInstance(columnX[column + 1] - columnX[column]);
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowY[row + 1] - rowY[row]);
    }

    public Iterator cellIterator() {
        // -1 means every row.
        return copies(-1).iterator();
    }

    public Iterator getRow(int row) {
        return copies(row).iterator();
    }

    /**
     * Copies of the cells on the page (of those starting in the row, when it is not -1), by row
     * and column.
     */
    private List<CellElement> copies(int row) {
        // Sorted on a copy, so the page's own list keeps its order; clones keep callers from
        // changing the page's cells.
        List<PageExportCellElement> sorted = new ArrayList<PageExportCellElement>(cells);
        Collections.sort(sorted, new Comparator<PageExportCellElement>() {
            public int compare(PageExportCellElement a, PageExportCellElement b) {
                return a.getRow() != b.getRow() ? a.getRow() - b.getRow() : a.getColumn() - b.getColumn();
            }
        });
        List<CellElement> list = new ArrayList<CellElement>();
        try {
            for (PageExportCellElement cell : sorted) {
                if (row < 0 || cell.getRow() == row) {
                    list.add((CellElement) cell.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // A part that can't be cloned becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * The floating elements that lie on the page.
     */
    public Iterator floatIterator() {
        List<FloatElement> list = new ArrayList<FloatElement>();
        // A null iterator from the grid counts as no floating elements.
        for (Iterator it = ec.floatIterator(); it != null && it.hasNext(); ) {
            FloatElement f = (FloatElement) it.next();
            // Whether the bounds are null doesn't depend on the resolution, so any value works for
            // this test.
            if (getFloatBounds(f, 96) != null) {
                list.add(f);
            }
        }
        return list.iterator();
    }

    /**
     * Where a floating element lies on the page, in pixels at the resolution; null when it lies on
     * another page.
     */
    public Rectangle getFloatBounds(FloatElement f, int resolution) {
        long x = place(f.getLeftDistance().toFU(), f.getLeftDistance_inClippedPage().toFU(), columnFTs, columnX, true);
        long y = place(f.getTopDistance().toFU(), f.getTopDistance_inClippedPage().toFU(), rowFTs, rowY, false);
        // The size is the element's own, not cut at the page's edge.
        return x < 0 || y < 0 ? null : new Rectangle(px(x, resolution), px(y, resolution), f.getWidth().toPixI(resolution),
                f.getHeight().toPixI(resolution));
    }

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void paint(Graphics2D g, int resolution) {
        for (PageExportCellElement cell : cells) {
            // Taken from the rounded offsets of the cell's first row and column and of the ones
            // past its end, so neighbouring cells share edges.
            Rectangle rect = new Rectangle(px(columnX[cell.getColumn()], resolution), px(rowY[cell.getRow()], resolution), 0, 0);
            rect.width = px(columnX[cell.getColumn() + cell.getColumnSpan()], resolution) - rect.x;
            rect.height = px(rowY[cell.getRow() + cell.getRowSpan()], resolution) - rect.y;
            // Where rect lies within the whole cell; at 0,0 for a cell that isn't broken.
            Rectangle inCell = new Rectangle(0, 0, rect.width, rect.height);
            // The whole cell, placed so that its part on the page falls on rect.
            Rectangle whole = new Rectangle(rect);
            BrokenCellInfo info = cell.getBrokenCellInfo();
            CellPageAttr pageAttr = cell.getCellPageAttr();
            // A cell that repeats its value paints it whole in each part, as if it were not
            // broken.
            if (info != null && (pageAttr == null || !pageAttr.isRepeat())) {
                // For a part starting 40 FU into the cell, inCell.y is that distance in pixels and
                // the whole cell starts that far above rect.
                inCell.setLocation(px(info.getLeft().toFU(), resolution), px(info.getTop().toFU(), resolution));
                whole.setBounds(rect.x - inCell.x, rect.y - inCell.y, px(info.getWidth().toFU(), resolution),
                        px(info.getHeight().toFU(), resolution));
            }
            Style style = cell.getStyle();
            // Background and border cover only the part, while the content is laid out over the
            // whole cell so that only its page part shows.
            Style.paintBackground(g, style, rect, new Rectangle(0, 0, rect.width, rect.height));
            Object value = cell.getShowValue();
            CellGUIAttr gui = cell.getCellGUIAttr();
            // HTML is painted only for a non-null value, as text in the style's format.
            if (gui != null && gui.isShowAsHTML() && value != null) {
                PaintUtils.paintHTMLContent(g, Style.valueToText(value, style == null ? null : style.getFormat()),
                        resolution, style, whole, inCell);
            } else {
                Style.paintContent(g, value, resolution, style, whole, inCell);
            }
            // The border is drawn last, over the content.
            Style.paintBorder(g, style, rect, null);
        }
        // Floating elements are painted after the cells, so they cover them.
        for (Iterator it = floatIterator(); it.hasNext(); ) {
            FloatElement f = (FloatElement) it.next();
            Rectangle rect = getFloatBounds(f, resolution);
            // rect is not null here: floatIterator keeps only elements that have bounds, and that
            // test doesn't depend on the resolution.
            PaintUtils.paintFloatElement(g, f, rect, new Rectangle(0, 0, rect.width, rect.height), resolution);
        }
    }

    /**
     * Where on the page a floating element lies along one axis, from its distance from the grid's
     * edge and the distance paging gave it from its page's first row (column); -1 when its page
     * is another: the page is the one a range of which starts where paging put the element's page
     * and holds the element's start.
     */
    private long place(long distance, long inPage, FT[] fts, long[] offsets, boolean column) {
        int index = 0;
        for (FT ft : fts) {
            // The range starting where paging put the element's page, with inPage inside its
            // length. Rows of 20 FU, range [5,10) starting at 100, and an element at 130 with
            // inPage 30 give 100 and 30 < 100, so its place is offsets[index] + 30.
            if (sum(0, ft.getFrom(), column) == distance - inPage && inPage >= 0 && inPage < sum(ft.getFrom(), ft.getTo(), column)) {
                return offsets[index] + inPage;
            }
            // index stays at the page row of each range's start, so offsets[index] is that range's
            // top.
            index += length(ft);
        }
        // Offsets are never negative, so -1 can't be taken for a place.
        return -1;
    }

    private static int px(long fu, int resolution) {
        return FU.getInstance(fu).toPixI(resolution);
    }
}
