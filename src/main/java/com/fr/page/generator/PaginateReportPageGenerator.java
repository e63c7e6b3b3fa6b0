/*
 * Splits a result report into pages along columns and rows. It first turns the column widths and
 * row heights into lists of page-start indices, then turns those into index ranges for each page.
 * calcPageCount takes one of two paths. The first is a plain fill-until-full pass
 * (dealWithColumnBreak, dealWithRowBreak) that honours manual breaks and runs of unbreakable
 * items. The second is paginate_according_to_repeat, which also reserves room on each page for
 * repeated header and footer rows or columns. Both paths append IdxHeaderFooter boundaries to the
 * two shared lists, from 0 up to the count, then move float elements so their offsets are measured
 * from the page they land on; get_page_column_ft_LL and get_page_row_ft_LL read those lists, so
 * calcPageCount has to run first.
 */
package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PaginateReportPageGenerator extends PageGenerator {
    /**
     * Page boundaries for each axis: each entry's index is the first column (or row) of a page,
     * paired with the positions repeated around that page. A list opens with 0 and closes with the
     * count, so n entries mean n - 1 pages.
     */
    private List pageColumnIndexList = new ArrayList();
    private List pageRowIndexList = new ArrayList();

    public PaginateReportPageGenerator(ResultECReport showReport, PaperSettingProvider setting) {
        super(showReport, setting);
    }

    @Override
    protected void calcPageCount(int rowCount, int columnCount, UNIT paperPaintHeight, UNIT paperPaintWidth) {

        IntList breakColumnIndexList = new IntList();
        IntList breakRowIndexList = new IntList();
        IntList cannotBreakOnRowPage = new IntList();
        IntList cannotBreakOnColPage = new IntList();
        // The lists filled here are used below: a break index forces a new page at that position,
        // and a cannot-break index is never picked as a page start.
        collectBreaks(breakColumnIndexList, breakRowIndexList, cannotBreakOnRowPage, cannotBreakOnColPage);

        ReportPageAttrProvider attribute = showReport.getReportPageAttr();
        long paperPaintWidth_fu = paperPaintWidth.toFU();
        long paperPaintHeight_fu = paperPaintHeight.toFU();
        // 有重复行列设置时按重复行列分页，否则按分页符分页
        if (attribute != null && !attribute.isUnUsed()) {
            paginate_according_to_repeat(columnCount, paperPaintWidth, breakColumnIndexList,
                    cannotBreakOnColPage, true);
            paginate_according_to_repeat(rowCount, paperPaintHeight, breakRowIndexList,
                    cannotBreakOnRowPage, false);
        } else {
            dealWithColumnBreak(columnCount, cannotBreakOnColPage, paperPaintWidth_fu, breakColumnIndexList);

            dealWithRowBreak(rowCount, cannotBreakOnRowPage, paperPaintHeight_fu, breakRowIndexList);
        }
        // Each list holds one more boundary than pages, so column boundaries [0, 2, 3] and row
        // boundaries [0, 10, 20, 25] give 2 × 3 = 6 pages.
        pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }

    /**
     * Greedy left-to-right fill: widths are summed in FU until the sum passes the paper width or a
     * manual break is met, and that column then starts the next page. Example: paper 100 and
     * widths 40, 40, 40 reach 120 at column 2, so a boundary goes at 2 and the sum restarts at 40;
     * the result is [0, 2, 3].
     */
    private void dealWithColumnBreak(int columnCount, IntList cannotBreakOnColPage,
                                     long paperPaintWidth_fu, IntList breakColumnIndexList) {
        pageColumnIndexList.add(new IdxHeaderFooter(0));
        long content_width = 0L, column_width = 0l;
        ArrayList columnBreaksList = new ArrayList();
        for (int i = 0; i < columnCount; i++) {
            content_width += (column_width = columnWidthList.get(i).toFU());

            if (!cannotBreakOnColPage.contain(i)) {
                if (cannotBreakOnColPage.contain(i + 1) && i < columnCount - 1) {//连续但非全部不可分,当前减去下一格 大于一页 手动分页 
                    // Looks ahead over the run of unbreakable columns right after i; if the
                    // current page can't also hold that run, column i opens a new page so the run
                    // stays together with it.
                    long nextWidth = getNextCannotBreak(i, cannotBreakOnColPage, columnWidthList);
                    if (content_width + nextWidth > paperPaintWidth_fu) {
                        pageColumnIndexList.add(new IdxHeaderFooter(i));
                        columnBreaksList.add(new Integer(i));
                        // The new page already holds column i, so its width seeds the sum, and
                        // continue skips the overflow test for this column.
                        content_width = column_width;
                        continue;
                    }
                }

                if (content_width > paperPaintWidth_fu || breakColumnIndexList.contain(i)) {
                    // Throws when the break would land where the current page already began, which
                    // would give a page with no progress, or when a single column is wider than
                    // the paper, since no split could make it fit.
                    if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i ||
                            column_width > paperPaintWidth_fu) {
                        throw new DeathCycleException(Inter.getLocText("NS_exception_ps") + " " + Inter.getLocText("Column") + (i + 1));
                    }

                    pageColumnIndexList.add(new IdxHeaderFooter(i));
                    columnBreaksList.add(new Integer(i));
                    content_width = column_width;
                }
            }
        }

        // Column break entries are the first column of each new page; dealWithFloatElement relies
        // on that when it subtracts widths.
        dealWithFloatElement(columnBreaksList, false);
        pageColumnIndexList.add(new IdxHeaderFooter(columnCount));
    }

    /**
     * Moves each float element's left (or top) offset onto the page where it lands. The float's
     * pixel offset is mapped to a column or row index, the last break at or before that index is
     * found, and the size of everything before that page is subtracted. The comparison is done in
     * pixels, but the stored result is in FU. With no breaks the loop never runs, and floats keep
     * their offsets.
     */
    private void dealWithFloatElement(ArrayList breaksList, boolean isRow) {
        //排序
        Collections.sort(breaksList);

        // Builds a fresh size list from the report instead of using the generator's own
        // columnWidthList or rowHeightList.
        DynamicUnitList width_height_List = isRow ? ReportHelper.createRowHeightList(showReport) : ReportHelper.createColumnWidthList(showReport);
        Iterator flotIt = showReport.floatIterator();
        // Both the float offset and the cumulative sizes are converted at this same resolution, so
        // their comparison stays consistent.
        int resolution = 96;
        long float_top_left = 0;
        while (flotIt.hasNext() && breaksList.size() > 0) {
            FloatElement tmpFloatElement = (FloatElement) flotIt.next();
            float_top_left = isRow ? tmpFloatElement.getTopDistance().toPixI(resolution) : tmpFloatElement.getLeftDistance().toPixI(resolution);
            int from = 0;
            int to = 0;
            long temp = 0;
            int len = width_height_List.size();
            // Walks the cumulative sizes until the float's offset lies less than one default size
            // past the end of item i, which makes i the landing index. Example: with rows of 20
            // px, and taking the default as 20 px, a float at 50 px leaves 30 after row 0 (not
            // less) and 10 after row 1, so to = 1.
            for (int i = 0; i < len; i++) {
                temp += width_height_List.get(i).toPixI(resolution);
                UNIT default_width_height = isRow ? UNITConstants.DEFAULT_ROW_HEIGHT : UNITConstants.DEFAULT_COL_WIDTH;
                if (float_top_left - temp < default_width_height.toPixD(resolution)) {
                    to = i;
                    break;
                }
                // A float beyond the last item is placed by extrapolating with default sizes: 45
                // px past the end with a 20 px default gives to = len - 1 + 2.
                if (i == len - 1 && temp < float_top_left) {
                    to = i + (int)((float_top_left - temp) / default_width_height.toPixD(resolution));
                }
            }
            // Breaks are sorted, so the first and last entries bound the search. A landing index
            // before the first break sets from to -1.
            int firstColRow = Integer.parseInt(breaksList.get(0).toString());
            int lastColRow = Integer.parseInt(breaksList.get(breaksList.size() - 1).toString());
            if (to >= lastColRow) {
                from = lastColRow;
            } else if (to >= firstColRow) {
                // Finds the break interval that holds to. The loop exits before reading past the
                // end, because to is below the last break in this branch.
                for (int i = 0, len1 = breaksList.size(); i < len1; i++) {
                    int iColRow = Integer.parseInt(breaksList.get(i).toString());
                    int iPlusColRow = Integer.parseInt(breaksList.get(i + 1).toString());
                    if (to >= iColRow && to < iPlusColRow) {
                        from = iColRow;
                        break;
                    }
                }
            } else {
                from = -1;
            }
            if (isRow) {
                // Row breaks store the last row before a page, so rows 0 through from are
                // subtracted. With row heights 30, 30, 30 and a break at 1, a float at top 70
                // becomes 10 on the second page.
                FU top = FU.getInstance(tmpFloatElement.getTopDistance().toFU() - width_height_List.getRangeValue(0, from + 1).toFU());//从0到from的height
                tmpFloatElement.setTopDistance_inClippedPage(top);
            } else {
                // Column breaks store the first column of a page, so only the columns before from
                // are subtracted.
                FU left = FU.getInstance(tmpFloatElement.getLeftDistance().toFU() - width_height_List.getRangeValue(0, from).toFU());//从0到from的weith
                tmpFloatElement.setLeftDistance_inClippedPage(left);
            }


        }

    }

    /**
     * Same greedy fill as dealWithColumnBreak, applied to rows, except that the break list records
     * i - 1, the last row still on the previous page.
     */
    private void dealWithRowBreak(int rowCount, IntList canotBreakOnRowPage,
                                  long paperPaintHeight_fu, IntList breakRowIndexList) {
        pageRowIndexList.add(new IdxHeaderFooter(0));
        long content_height = 0L, row_height = 0l;
        ArrayList rowBreaksList = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            content_height += (row_height = rowHeightList.get(i).toFU());

            if (!canotBreakOnRowPage.contain(i)) {
                if (canotBreakOnRowPage.contain(i + 1) && i < rowCount - 1) {//连续但非全部不可分,当前减去下一格 大于一页 手动分页 
                    long nextHeight = getNextCannotBreak(i, canotBreakOnRowPage, rowHeightList);
                    if (content_height + nextHeight > paperPaintHeight_fu) {
                        pageRowIndexList.add(new IdxHeaderFooter(i));
                        rowBreaksList.add(new Integer(i - 1));
                        content_height = row_height;
                        continue;
                    }
                }

                if (content_height > paperPaintHeight_fu || breakRowIndexList.contain(i)) {
                    if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i ||
                            row_height > paperPaintHeight_fu) {
                        throw new DeathCycleException(Inter.getLocText("NS_exception_ps") + " " + Inter.getLocText("Row") + (i + 1));
                    }

                    pageRowIndexList.add(new IdxHeaderFooter(i));
                    rowBreaksList.add(new Integer(i - 1));
                    content_height = row_height;
                }
            }
        }

        dealWithFloatElement(rowBreaksList, true);
        pageRowIndexList.add(new IdxHeaderFooter(rowCount));
    }

    /**
     * Sums the sizes of the unbreakable run directly after i (positions i + 1 to i + len). It
     * returns 0 when i is 0 or when no run follows.
     */
    private long getNextCannotBreak(int i, IntList cannotBreakOnRowPage, DynamicUnitList list) {
        long next = 0l;
        int len = calCannotBreakLength(i, cannotBreakOnRowPage);
        for (int j = 1; j <= len; j++) {
            next += list.get(i + j).toFU();
        }
        return next;
    }

    /**
     * Counts how many consecutive indices i + 1, i + 2, ... appear in cannotBreakPage. It scans
     * the list in stored order and stops at the first gap, so it expects ascending entries.
     * Example: entries 2, 5, 6, 7, 9 with i = 4 skip 2, count 5, 6 and 7, stop at 9, and give 3.
     */
    private int calCannotBreakLength(int i, IntList cannotBreakPage) {
        if (i == 0) {
            return i;
        }

        int len = 0;
        int temp = i;
        for (int j = 0; j < cannotBreakPage.size(); j++) {
            int num = cannotBreakPage.get(j);
            if (num >= i) {
                if (num - temp == 1) {
                    len++;
                    temp = num;
                } else {
                    break;
                }
            }
        }
        return len;
    }

    /**
     * Repeat-aware pagination for one axis. Each page reserves room for its footer positions, and
     * each page after a break is given the header positions that come before it and the next
     * footer positions after it. These positions are stored on the page's IdxHeaderFooter so that
     * calc_FT_each_page can place them around the body range. Header and footer ranges are
     * compared with the mapping array's values, while the stored lists hold result positions.
     */
    private void paginate_according_to_repeat(int colrowCount, UNIT paper_paint_length,
                                              IntList break_page_colrow_indices,
                                              IntList cannotBreakPage, boolean isColumn) {

        ReportPageAttrProvider attribute = showReport.getReportPageAttr();
        List<IdxHeaderFooter> colrow_page_index_list;
        int[] or_colrow_indices;
        DynamicUnitList current_colrow_length_list;
        int header_repeat_colrow_from, header_repeat_colrow_to,
                footer_repeat_colrow_from, footer_repeat_colrow_to;
        String errorInfo;
        if (isColumn) {
            colrow_page_index_list = pageColumnIndexList;
            // Maps each result position to the value that the repeat ranges are written in;
            // neighbouring positions can share one value, which the run searches below rely on.
            or_colrow_indices = showReport.getColumnMappingArray();
            current_colrow_length_list = columnWidthList;
            header_repeat_colrow_from = attribute.getRepeatHeaderColumnFrom();
            header_repeat_colrow_to = attribute.getRepeatHeaderColumnTo();
            footer_repeat_colrow_from = attribute.getRepeatFooterColumnFrom();
            footer_repeat_colrow_to = attribute.getRepeatFooterColumnTo();
            errorInfo = Inter.getLocText(new String[]{"NS_exception_ps", "Column"});
        } else {
            colrow_page_index_list = pageRowIndexList;
            or_colrow_indices = showReport.getRowMappingArray();
            current_colrow_length_list = rowHeightList;
            header_repeat_colrow_from = attribute.getRepeatHeaderRowFrom();
            header_repeat_colrow_to = attribute.getRepeatHeaderRowTo();
            footer_repeat_colrow_from = attribute.getRepeatFooterRowFrom();
            footer_repeat_colrow_to = attribute.getRepeatFooterRowTo();
            errorInfo = Inter.getLocText(new String[]{"NS_exception_ps", "Row"});
        }
        // These two lists hold mapped values for the current page, while the lists stored on
        // boundaries hold result positions.
        IntList headerIndexList = new IntList();
        IntList footerIndexList = new IntList();
        long content_width_height = 0L, row_height = 0l;
        long paper_paint_length_fu = paper_paint_length.toFU();

        // The first page gets the footer as well: its size seeds the running sum, and its
        // positions become the footer list of boundary 0.
        IntList zeroFooterList = new IntList();
        content_width_height = plusRepeatFooter(footer_repeat_colrow_from, footer_repeat_colrow_to,
                colrowCount, or_colrow_indices, content_width_height, current_colrow_length_list, zeroFooterList, footerIndexList);
        colrow_page_index_list.add(new IdxHeaderFooter(0,
                null, zeroFooterList));
        // A footer that by itself is wider or taller than the paper can never fit, so pagination
        // stops here.
        if (content_width_height > paper_paint_length_fu) {
            throw new RuntimeException(errorInfo);
        }
        ArrayList<Integer> breakList = new ArrayList<Integer>();
        for (int i = 0; i < colrowCount; i++) {
            // Positions that belong to the current footer are not summed again, because their size
            // is already reserved; a manual break at such a position cancels the skip.
            boolean isRepeatFooter = isExistInRepeatFooter(footerIndexList, or_colrow_indices, break_page_colrow_indices, i, colrow_page_index_list);
            if (isRepeatFooter) {
                continue; //footer的不分页
            }

            content_width_height += current_colrow_length_list.get(i).toFU();
            if (!cannotBreakPage.contain(i)) {
                boolean doPainate = false;

                if (cannotBreakPage.contain(i + 1) && i < colrowCount - 1) {//连续但非全部不可分,当前减去下一格 大于一页 手动分页 
                    long nextHeight = getNextCannotBreak(i, cannotBreakPage, (isColumn ? columnWidthList : rowHeightList));
                    if (content_width_height + nextHeight > paper_paint_length_fu) {
                        // row_height is never assigned after its declaration, so this resets the
                        // sum to 0; the sum is rebuilt from the headers further down in any case.
                        content_width_height = row_height;
                        doPainate = true;
                    }
                }

                if (!doPainate && (content_width_height > paper_paint_length_fu || break_page_colrow_indices.contain(i))) {
                    // A break at the index where the current page began would open an empty page.
                    if (colrow_page_index_list.get(colrow_page_index_list.size() - 1).getIndex() == i) {
                        throw new DeathCycleException(Inter.getLocText("NS_exception_ps") + " " + Inter.getLocText("HF-The_Page_Number") + (i + 1));
                    }
                    doPainate = true;
                }

                if (doPainate) {
                    // When everything left is footer, no new page is opened and the loop ends;
                    // those footers then stay in place instead of repeating.
                    boolean isPaginateOmit = shouldOmitPaginatet(i, colrowCount, footerIndexList, or_colrow_indices, colrow_page_index_list);
                    if (isPaginateOmit) {
                        break;//剩下的就不要分页了
                    }

                    // From here on, the lists describe the new page that starts at currentIdx.
                    headerIndexList.clear();
                    footerIndexList.clear();

                    int currentIdx = i;
                    IntList afterHeaderList = new IntList();
                    IntList afterFooterList = new IntList();
                    content_width_height = 0;
                    // Header positions that sit right at the break stay in place on the new page.
                    // i moves past them, and their sizes and mapped values are recorded so they
                    // are not repeated a second time.
                    for (; i < colrowCount &&
                            (header_repeat_colrow_from <= or_colrow_indices[i]
                                    && or_colrow_indices[i] <= header_repeat_colrow_to); i++) {
                        content_width_height += current_colrow_length_list.get(i).toFU();
                        headerIndexList.add(or_colrow_indices[i]);
                    }
                    // The headers ran to the end, so the last page holds only them and gets empty
                    // repeat lists.
                    if (i >= colrowCount) {
                        if (content_width_height > paper_paint_length_fu) {
                            throw new RuntimeException(errorInfo + (i + 1));
                        }
                        colrow_page_index_list.add(new IdxHeaderFooter(currentIdx,
                                afterHeaderList, afterFooterList));
                        breakList.add(new Integer(isColumn ? i : i - 1));
                        break;
                    }
                    // Adds the headers the new page is missing, copied from positions before
                    // currentIdx, then the footer positions found after i.
                    content_width_height = plusRepeatHeader4NextPage(header_repeat_colrow_from, header_repeat_colrow_to,
                            currentIdx, or_colrow_indices, headerIndexList, content_width_height, current_colrow_length_list, afterHeaderList);
                    content_width_height = plusRepeatFooter4NextPage(footer_repeat_colrow_from, footer_repeat_colrow_to, i,
                            colrowCount, or_colrow_indices, footerIndexList, content_width_height, current_colrow_length_list, afterFooterList);
                    colrow_page_index_list.add(new IdxHeaderFooter(currentIdx,
                            afterHeaderList, afterFooterList));
                    // Position i is the first body item of the new page. It is counted here
                    // because the loop's i++ moves past it. If headers, footers and this one item
                    // already overflow the paper, pagination cannot go on.
                    content_width_height += current_colrow_length_list.get(i).toFU();
                    if (content_width_height > paper_paint_length_fu) {
                        throw new RuntimeException(errorInfo + (i + 1));
                    }
                    // The first column of the new page, as dealWithColumnBreak stores it, or the
                    // last row before it, as dealWithRowBreak does.
                    breakList.add(new Integer(isColumn ? i : i - 1));
                }
            }
        }

        dealWithFloatElement(breakList, !isColumn);
        colrow_page_index_list.add(new IdxHeaderFooter(colrowCount));
    }

    /**
     * For each mapped value f in the footer range, finds the first run of result positions mapped
     * to f, adds their sizes, and records the positions in zeroFooterList and f in
     * footerIndexList. Example: the mapping 0, 1, 2, 2, 3 with footer range 2 to 2 adds positions
     * 2 and 3. A range whose start is above its end adds nothing.
     */
    private long plusRepeatFooter(int footer_repeat_colrow_from, int footer_repeat_colrow_to, int colrowCount, int[] or_colrow_indices, long content_width_height, DynamicUnitList current_colrow_length_list, IntList zeroFooterList, IntList footerIndexList) {
        for (int f = footer_repeat_colrow_from; f <= footer_repeat_colrow_to; f++) {
            for (int c = 0; c < colrowCount; c++) {
                if (or_colrow_indices.length > c && or_colrow_indices[c] == f) {
                    content_width_height += current_colrow_length_list.get(c).toFU();
                    zeroFooterList.add(c);
                    footerIndexList.add(f);
                    if (((c + 1) < or_colrow_indices.length) && (or_colrow_indices[c + 1] == f)) {
                        continue;
                    } else {
                        break;
                    }
                }

            }
        }
        return content_width_height;
    }

    /**
     * Same run search as plusRepeatFooter, but it starts after i, so the footer repeated on a new
     * page is the next occurrence ahead of that page's body.
     */
    private long plusRepeatFooter4NextPage(int footer_repeat_colrow_from, int footer_repeat_colrow_to, int i, int colrowCount, int[] or_colrow_indices, IntList footerIndexList, long content_width_height, DynamicUnitList current_colrow_length_list, IntList afterFooterList) {
        for (int f = footer_repeat_colrow_from; f <= footer_repeat_colrow_to; f++) {
            // 从下一个开始找
            for (int c = i + 1; c < colrowCount; c++) {
                if (or_colrow_indices[c] == f) {
                    content_width_height += current_colrow_length_list.get(c).toFU();
                    afterFooterList.add(c);
                    footerIndexList.add(f);
                    if (((c + 1) < or_colrow_indices.length) && (or_colrow_indices[c + 1] == f)) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
        return content_width_height;
    }

    /**
     * For each header value h, walks back from currentIdx - 1 to the nearest run mapped to h and
     * adds it, unless h already sits at the break. The run is collected backwards and then
     * reversed, so afterHeaderList stays ascending within each h.
     */
    private long plusRepeatHeader4NextPage(int header_repeat_colrow_from, int header_repeat_colrow_to, int currentIdx, int[] or_colrow_indices, IntList headerIndexList, long content_width_height, DynamicUnitList current_colrow_length_list, IntList afterHeaderList) {
        for (int h = header_repeat_colrow_from; h <= header_repeat_colrow_to; h++) {
            IntList tempExpandList = new IntList();
            // 从当前位置往前找
            for (int c = currentIdx - 1; c >= 0; c--) {
                if (or_colrow_indices[c] == h) {
                    if (!headerIndexList.contain(h)) {
                        content_width_height += current_colrow_length_list.get(c).toFU();
                        tempExpandList.add(c);
                    }

                    if (((c - 1) >= 0) && (or_colrow_indices[c - 1] == h)) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            afterHeaderList.addAll(IntList.reverse(tempExpandList));
        }
        return content_width_height;
    }

    /**
     * A position counts as footer when its mapped value is one of the current page's footers and
     * no manual break is set there. It is then removed in place from the last boundary's footer
     * list, since that footer already appears in its own spot on that page.
     */
    private boolean isExistInRepeatFooter(IntList footerIndexList, int[] or_colrow_indices, IntList break_page_colrow_indices, int i, List colrow_page_index_list) {
        if ((or_colrow_indices.length > i) && footerIndexList.contain(or_colrow_indices[i]) && !break_page_colrow_indices.contain(i)) {
            // 剔除之前页中 与 本页相同的 footerList
            IntList footerList = ((IdxHeaderFooter) colrow_page_index_list.get(colrow_page_index_list.size() - 1)).getFooterRepeatList();
            if (footerList != null) {
                int reIndex = footerList.indexOf(i);
                if (reIndex != -1) {
                    footerList.remove(reIndex);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when every position from i onward maps to a current footer value, so the rest
     * can close the current page. Before returning true, it removes those positions from the last
     * boundary's footer list so they are not shown twice.
     */
    private boolean shouldOmitPaginatet(int i, int colrowCount, IntList footerIndexList, int[] or_colrow_indices, List colrow_page_index_list) {
        boolean paginate_omit = true;
        for (int footer_index = i; footer_index < colrowCount; footer_index++) {
            //下一个不是footer,还有内容，那就分页
            if (or_colrow_indices.length > footer_index) {
                if (!footerIndexList.contain(or_colrow_indices[footer_index])) {
                    paginate_omit = false;
                    break;
                }
            }
        }
        if (paginate_omit && colrow_page_index_list.size() > 0) {
            /*不分页前，更新前页中的footerRepeat*/
            for (; i < colrowCount; i++) {
                IntList footerList = ((IdxHeaderFooter) colrow_page_index_list.get(colrow_page_index_list.size() - 1)).getFooterRepeatList();
                if (footerList != null) {
                    int reIndex = footerList.indexOf(i);
                    if (reIndex != -1) {
                        footerList.remove(reIndex);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获得列分割界线
     */
    @Override
    protected List get_page_column_ft_LL() {
        // Turns the column boundaries into per-page ranges; the result is meaningful only after
        // calcPageCount has filled pageColumnIndexList.
        return calc_FT_each_page(pageColumnIndexList);
    }

    /**
     * 获得行分割界限
     */
    @Override
    protected List get_page_row_ft_LL() {
        return calc_FT_each_page(pageRowIndexList);
    }

    /**
     * 计算每一页的FT
     *
     */
    private static List calc_FT_each_page(List page_index_list) {
        // Builds one list per page from each pair of neighbouring boundaries, ordered as header
        // runs, then body, then footer runs. Header and footer positions are compressed into runs
        // with an exclusive end: positions 3, 4, 5, 8 become FT(3, 6) and FT(8, 9). Boundaries 0
        // and 10, with footer positions 20 and 21 on the first, give FT(0, 10) and then FT(20,
        // 22).
        List retList = new ArrayList();
        for (int ci = 1, clen = page_index_list.size(); ci < clen; ci++) {
            int startColumn = ((IdxHeaderFooter) page_index_list.get(ci - 1)).getIndex();
            int endColumn = ((IdxHeaderFooter) page_index_list.get(ci)).getIndex();
            List column_line_list = new ArrayList();
            retList.add(column_line_list);
            if (((IdxHeaderFooter) page_index_list.get(ci - 1)).getHeadRepeatList() != null) {
                IntList columnList = ((IdxHeaderFooter) page_index_list.get(ci - 1)).getHeadRepeatList();
                int count = 0;
                int column = -1;
                for (int i = 0, len = columnList.size(); i < len; i++) {
                    if (i == 0) {
                        column = columnList.get(i);
                        count++;
                    } else {
                        if (columnList.get(i) == column + count) {
                            count++;
                        } else {
                            column_line_list.add(new FT(column, column + count));
                            column = columnList.get(i);
                            count = 1;
                        }
                    }

                }
                if (column != -1 && count > 0) {
                    column_line_list.add(new FT(column, column + count));
                }
            }
            // The body range runs from this page's first index up to the next page's first index,
            // which is excluded.
            if (endColumn > startColumn) {
                column_line_list.add(new FT(startColumn, endColumn));
            }
            if (((IdxHeaderFooter) page_index_list.get(ci - 1)).getFooterRepeatList() != null) {
                IntList columnList = ((IdxHeaderFooter) page_index_list.get(ci - 1)).getFooterRepeatList();
                int count = 0;
                int column = -1;
                for (int i = 0, len = columnList.size(); i < len; i++) {
                    if (i == 0) {
                        column = columnList.get(i);
                        count++;
                    } else {
                        if (columnList.get(i) == column + count) {
                            count++;
                        } else {
                            column_line_list.add(new FT(column, column + count));
                            column = columnList.get(i);
                            count = 1;
                        }
                    }

                }
                if (column != -1 && count > 0) {
                    column_line_list.add(new FT(column, column + count));
                }

            }
        }
        return retList;
    }

    /**
     * Page boundary record: idx is the first column or row of the page, and the two lists are
     * result positions repeated before and after its body, with null meaning none. The footer list
     * is held by reference and may be edited after the record has been stored.
     */
    private static class IdxHeaderFooter {
        private int idx;
        private IntList headerRepeatList;
        private IntList footerRepeatList;

        public IdxHeaderFooter(int index) {
            this(index, null, null);
        }

        public IdxHeaderFooter(int index, IntList header, IntList footer) {
            this.idx = index;
            this.headerRepeatList = header;
            this.footerRepeatList = footer;
        }

        public int getIndex() {
            return idx;
        }

        public IntList getHeadRepeatList() {
            return this.headerRepeatList;
        }

        public IntList getFooterRepeatList() {
            return this.footerRepeatList;
        }
    }


}
