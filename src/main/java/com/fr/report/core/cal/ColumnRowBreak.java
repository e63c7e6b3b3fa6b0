/*
 * Folds a range of units (rows when the direction is 0, columns otherwise) of a computed sheet
 * into layers of divideCount units, placing the layers one after another along the opposite axis.
 * generateNewSheet maps the template bounds through Box2DCaseHelper, strips zero-size units inside
 * the area with generateNoHiddenColumnRowReport, derives divideCount, and hands off to startBreak.
 * startBreak builds a fresh sheet, copies the band's sizes into every extra layer, and routes each
 * cell to a placement method by whether it lies before, inside or after the area. fullFillBlank
 * then pads the short last layer. CellHelper's index/opposite-index accessors let one code path
 * serve both directions, and a ColumnRowGroupBreak shifts positions group by group when group
 * breaking is on. generateNewSheet_old runs the same steps through ColumnRowBreakFT, iteratorCell,
 * the process*Part methods and fillEmptyCell, using the whole opposite size instead of a band.
 */
package com.fr.report.core.cal;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds no fields of its own; every method works only on its arguments and the sheets they
 * reference, so results depend on call arguments alone.
 */
public class ColumnRowBreak {
    /**
     * Returns units per layer: a positive maxCount is used as is, otherwise count is read as the
     * number of layers, e.g. start 0, end 9, count 3 gives 9/3+1 = 4 units per layer; -1 when
     * neither is set tells the caller not to break.
     */
    private int initBreakCount(WorkSheetAttr workSheetAttr,int endIndex,int startIndex){
        if (workSheetAttr.getMaxCount() > 0) {
            return workSheetAttr.getMaxCount();
        } else if (workSheetAttr.getCount() > 0) {
            return (endIndex - startIndex) / workSheetAttr.getCount() + 1;
        } else {
            return -1;
        }
    }

    public PageRWorkSheet generateNewSheet(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr, SE.Box2DCase boxer2D,
                                           SE.Helper helper,TemplateElementCase elementCase) {
        // Box2DCaseHelper maps template indexes onto the computed sheet and exposes the unit
        // tables used for copy and group lookups.
        Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper();
        helper.getCellElementCaseHelper();
        CellHelper cHelper = helper.getCellHelper();
        
        byte dir = workSheetAttr.getDirection();
        // 方向为0时按行组页
        boolean isRowBreak = dir == 0;
        // The unit table along the break axis, used to turn the copy list in WorkSheetAttr into
        // concrete indexes of the computed sheet.
        int[] oi_cr = box2DCaseHelper.getOiUnits(boxer2D);
        IntList copyInts = initIndexToCopy(workSheetAttr, oi_cr);
        int divideCount = 0;
        // These four bounds are still template indexes here; they are mapped below, except for the
        // group check which needs them unmapped.
        int startIndex = workSheetAttr.getStartIndex();
        int endIndex = workSheetAttr.getEndIndex();
        int oppoStartIndex = workSheetAttr.getOppoStartIndex();
        int oppoEndIndex = workSheetAttr.getOppoEndIndex();
        //查看之间有没组页的
        boolean isOpenGroupBreak = isOpenGroupBreak(elementCase, dir, isRowBreak, oppoStartIndex, oppoEndIndex);
        
        // The boolean picks start or end handling of the mapping, so the area's first and last
        // units are resolved separately.
        startIndex = box2DCaseHelper.fresh(boxer2D, startIndex, true);
        endIndex = box2DCaseHelper.fresh(boxer2D, endIndex, false);
        // An area that maps to a single index has nothing to fold, so the sheet is returned
        // untouched.
        if (startIndex == endIndex) {
            return res_report;
        }
        
        // Band bounds on the opposite axis are mapped the same way, after the early return so they
        // are only computed when needed.
        oppoStartIndex = box2DCaseHelper.freshOppo(boxer2D, oppoStartIndex, true);
        oppoEndIndex = box2DCaseHelper.freshOppo(boxer2D, oppoEndIndex, false);

        // Zero-size units inside the area are removed before breaking, and the ends of the area
        // and of the band move back over them, so divideCount applies to visible units only.
        int rowsBefore = res_report.getRowHeightList_DEC().size(), columnsBefore = res_report.getColumnWidthList_DEC().size();
        res_report = generateNoHiddenColumnRowReport(res_report, cHelper, startIndex, endIndex, oppoStartIndex, oppoEndIndex, isRowBreak);
        // Units removed = size-list length before minus after, e.g. 10 rows before and 8 after
        // give 2, so endIndex moves back by 2.
        int removedRows = rowsBefore - res_report.getRowHeightList_DEC().size();
        int removedColumns = columnsBefore - res_report.getColumnWidthList_DEC().size();
        // The break axis and the band axis swap roles between row and column breaking, so each end
        // loses the count from its own axis.
        endIndex -= isRowBreak ? removedRows : removedColumns;
        oppoEndIndex -= isRowBreak ? removedColumns : removedRows;
        // Width of the band after removal; dealWithCenter shifts cells right of the band by
        // (length - 1) times this value.
        int oppoExpandDistance = oppoEndIndex - oppoStartIndex + 1;
        // Computed on the shrunk bounds so divideCount covers visible units only.
        divideCount = initBreakCount(workSheetAttr, endIndex, startIndex);
        
        // With -1 from initBreakCount the stripped sheet is returned without folding.
        if (divideCount > 0) {
            res_report = startBreak(startIndex, endIndex, divideCount, oppoEndIndex, oppoStartIndex, res_report, isOpenGroupBreak,
                                     boxer2D, isRowBreak, copyInts, oppoExpandDistance,workSheetAttr,helper);
        }
        return res_report;
    }

    /**
     * 原来模板中的空行在循环时，次数不对应空列
     * 
     * @param res_report 循环后的空白模板
     * @param cHelper 单元格帮助类
     * @param startIndex 分页区域的上边界
     * @param endIndex 分页区域的下边界
     * @param oppoStartIndex 分页区域左边界
     * @param oppoEndIndex 分页区域右边界
     * @param isRowBreak 按行组页
     * @return 消除空行空列后的模板
     */
    private PageRWorkSheet generateNoHiddenColumnRowReport(PageRWorkSheet res_report, CellHelper cHelper,
                                                           int startIndex, int endIndex, int oppoStartIndex, int oppoEndIndex, boolean isRowBreak) {
        // The result starts as a cell-less copy; its size lists are the ones trimmed by
        // getColRowHeightIntArray, while the array lengths come from res_report's counts.
        PageRWorkSheet  noHiddenReport = initNewSheet(res_report);
        
        Iterator<ResultCellElement> it = res_report.cellIterator();
        
        // Converts the break-axis and band bounds into row and column bounds, swapping them for
        // column breaking.
        int rowStart = startIndex;
        int rowEnd = endIndex;
        int colStart = oppoStartIndex;
        int colEnd = oppoEndIndex;
        if (!isRowBreak) {
            rowStart = oppoStartIndex;
            rowEnd = oppoEndIndex;
            colStart = startIndex;
            colEnd = endIndex;
        }
        //确定此次的数组中哪些是空行或列
        int[] rowMapArray = getColRowHeightIntArray(noHiddenReport.getRowHeightList_DEC(), res_report.getRowCount(), rowStart, rowEnd);
        int[] colMapArray = getColRowHeightIntArray(noHiddenReport.getColumnWidthList_DEC(), res_report.getColumnCount(), colStart, colEnd);
        while (it.hasNext()) {
            ResultCellElement ce = null;
            try {
                // Cells are cloned so changing their row and column does not touch the cells of
                // res_report.
                ce = (ResultCellElement) it.next().clone();
            } catch (CloneNotSupportedException e) {
                // do nothing
            }
            // Index is along the break axis, opposite index along the band axis, so the area test
            // below works for either direction.
            int coordinateOfCell = cHelper.getIndex(ce);
            int oppoCoordinateOfCell = cHelper.getOppositeIndex(ce);
            // Cells outside the area on either axis move back over the removed units before them,
            // as the sizes do; one on a removed unit is dropped, as in the area.
            if (coordinateOfCell < startIndex || coordinateOfCell > endIndex || oppoCoordinateOfCell > oppoEndIndex || oppoCoordinateOfCell < oppoStartIndex){
                //索引不在循环范围内，减去之前删除的空行空列后copy
                if (rowMapArray[ce.getRow()] != 0 && colMapArray[ce.getColumn()] != 0) {
                    // Example: rowMapArray [1,0,0,1,1] and a cell in row 4 gives two removed rows
                    // before it, so it moves to row 2.
                    ce.setRow(ce.getRow() - getZeroCount(rowMapArray, ce.getRow()));
                    ce.setColumn(ce.getColumn() - getZeroCount(colMapArray, ce.getColumn()));
                    noHiddenReport.addCellElement(ce);
                }
                continue;
            }
            //处理在分页循环索引范围内的单元格
            int row = ce.getRow();
            int col = ce.getColumn();
            // A cell whose row or column was removed has nowhere to go in the trimmed sheet and is
            // left out.
            if (rowMapArray[row] == 0 || colMapArray[col] == 0) {
                //该单元格及所在行或列都是空，不放置该单元格 
            } else {
                //根据之前的预览设置空行、空列处的个数
                //假设在第三～五行放循环单元格A，它First2，则循环时存另两个A0、A1，但是之前的空行或列导致当前行col不等于原来的列数，计算结果就有问题
                //根据之前计算的空行空列个数，调整当前行、列的值
                row -= getZeroCount(rowMapArray, row);
                col -= getZeroCount(colMapArray, col);
                ce.setRow(row);
                ce.setColumn(col);
                noHiddenReport.addCellElement(ce);
            }
        }
        
        return noHiddenReport;
    }

    
    /**
     * 记录某列或行是否是空行或列
     * 
     * @param list 记录列或行的宽高的list
     * @param count 当前区域包含行或列的数量
     * @param start  分页区域的开始下标
     * @param end 分页区域的结束下标
     * @return 标记是否是空行或列的数组，因为不是分页区域，全部置为1
     */
    private int[] getColRowHeightIntArray(DynamicUnitList list, int count, int start, int end) {
        // Only zero-size units between start and end are marked 0; zero-size units outside the
        // area stay 1 and keep their size.
        int[] mapArray = new int[count];
        IntList zeroWidthHeight = new IntList();
        for (int i = 0; i < count; i++) {
            boolean isZero = list.get(i).equal_zero();
            if (isZero && i >= start && i <= end) {
                //如果行高或列宽为0，并且在原来分页循环区域内，是空行或者空列，从数组中删除
                mapArray[i] = 0;
                // Indexes are collected first because removing while scanning would shift the
                // positions still to be read.
                zeroWidthHeight.add(i);
            } else {
                //默认所有行或列都不是分页循环区域内的空行或列
                mapArray[i] = 1;
            }
        }
        
        //因为是空行或列，删除该行或列在之前的循环中设置的宽或者高
        for (int i = zeroWidthHeight.size() - 1; i >= 0; i--) {
            // Removal runs from the highest index down so earlier indexes stay valid, e.g. zeros
            // at 2 and 3: removing 3 then 2 drops both, while ascending order would drop 2 and
            // then the unit that had been 4.
            list.remove(zeroWidthHeight.get(i));
        }
        return mapArray;
    }
    
    
    /**
     * 获取当前行或列在原来的行或列中排第几
     * 
     * @param mapArray 需要处理的row或col
     * @param index 当前行或列的值
     * @return 如果该行或列不是空，index不变；否则index变小
     */
    private int getZeroCount(int[] mapArray, int index) {
        // Counts removed units strictly before index, the unit itself excluded; e.g. [1,0,1,0,1]
        // with index 4 gives 2.
        int count = 0;
        for (int i = 0; i < index; i++) {
            if (mapArray[i] == 0) {
                count++;
            }
        }
        return count;
    }



    /*
     * 分页处理,生成指定分页数的report<br>
     */
    private PageRWorkSheet startBreak(int startIndex, int endIndex, int divideCount, int oppoEndIndex, int oppoStartIndex,
                                      PageRWorkSheet res_report, boolean isOpenGroupBreak, SE.Box2DCase boxer2D, boolean isRowBreak,
                                      IntList copyInts, int oppoExpandDistance, WorkSheetAttr workSheetAttr, SE.Helper helper) {
        // The three helpers supply cell lookups, size lists and unit tables used by the placement
        // methods below.
        CellElementCaseHelper cellElementCaseHelper = helper.getCellElementCaseHelper();
        CellHelper cHelper = helper.getCellHelper();
        Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper();
        
        // Number of layers, e.g. start 0, end 9, divideCount 4 gives 9/4+1 = 3 layers holding 4, 4
        // and 2 units.
        int length = (endIndex - startIndex) / divideCount + 1;
        // A single layer means the area already fits, so the input sheet is returned as is.
        if (length == 1) {
            return res_report;
        }
        // oppoLength and lastOppo hold the same value, the band width, and are passed on under
        // both names.
        int oppoLength = oppoEndIndex - oppoStartIndex + 1;
        int lastOppo = oppoEndIndex - oppoStartIndex + 1;
        // Units in the last partial layer, e.g. 10 units with divideCount 4 gives 2; 0 means the
        // last layer is full.
        int blankCell = (endIndex - startIndex + 1) % divideCount;
        PageRWorkSheet newSheet = initNewSheet(res_report); 

        ColumnRowGroupBreak g_b = null;
        // With group breaking the band is split into groups whose cells are shifted group by
        // group; otherwise an empty group object is passed along.
        if (isOpenGroupBreak) {
            g_b = initGroupBreak(box2DCaseHelper, boxer2D, oppoStartIndex, oppoEndIndex, length, lastOppo);
        } else {
            g_b = new ColumnRowGroupBreak();
        }
        //对于组页情况,这里不能按照lastOppo * (length-1)连续扩容
        //但是lastOppo * (length-1) + g_b.getGroup_move_back_length() * (g_b.getGroup_length()-1)的大小是看不到效果的,代价却很大
        DynamicUnitList fromSizeList = cellElementCaseHelper.getSizeList(res_report);
        //由于redx,e都是copy的，所以行宽和列高都需要两次填充
        DynamicUnitList toSizeList = cellElementCaseHelper.getSizeList(newSheet);
        //数据按照(length - 1) * lastOppo扩容，单独处理orph、tpl明细区域行（尾差部分不处理）
        for (int c = 1; c < length; c++) {
            for (int i = oppoStartIndex; i < lastOppo + oppoStartIndex; i++) {
                toSizeList.set(i + c * lastOppo, fromSizeList.get(i));
            }
        }
        
        // processEachCell consumes exactly one cell per call through ceIt.next(), so this loop
        // must call it once per hasNext.
        Iterator ceIt = res_report.cellIterator();
        while (ceIt.hasNext()) {
            //按行组页，把所有的单元格都循环一遍
            processEachCell(cHelper, lastOppo, divideCount, length, newSheet, startIndex, endIndex, copyInts, isRowBreak, res_report,
                            ceIt, oppoStartIndex, oppoEndIndex, oppoLength, blankCell, isOpenGroupBreak, g_b, oppoExpandDistance);
        }
        // Padding happens only when the last layer is short and the sheet asks for blanks to be
        // shown.
        if (blankCell != 0 && workSheetAttr.isShowBlank()) {
            fullFillBlank(lastOppo, helper, res_report, startIndex, endIndex, oppoStartIndex, blankCell, divideCount, length, newSheet, cHelper,
                          isOpenGroupBreak, g_b);
        }
        // The folded sheet replaces res_report for the caller.
        return newSheet;
    }

    private void processEachCell(CellHelper cHelper, int lastOppo, int divideCount, int length, PageRWorkSheet newSheet, int startIndex, int endIndex,
                                 IntList copyInts, boolean isRowBreak, PageRWorkSheet res_report, Iterator ceIt, int oppoStartIndex, int oppoEndIndex,
                                 int oppoLength, int blankCell, boolean isOpenGroupBreak, ColumnRowGroupBreak g_b, int oppoExpandDistance) {
        // isExpand tells whether the cell may stretch along the band axis: horizontally when
        // breaking rows, vertically when breaking columns.
        boolean isExpand = false;
        ResultCellElement ce = (ResultCellElement) ceIt.next();
        
        CellExpandAttr attr = ce.getCellExpandAttr();
        if (attr != null) {
            if (isRowBreak) {
                //判断单元格的扩展方向是否可以横向 注意attr如果是右方向也是不行的
                isExpand = CellExpandAttr.horizontalExtendable(attr.getExtendable());
            } else {
                //判断单元格的扩展方向是否可以纵向 注意attr如果是右方向也是不行的
                isExpand = CellExpandAttr.verticalExtendable(attr.getExtendable());
            }
        }

        // Coordinates and spans are read through CellHelper so the same arithmetic serves rows and
        // columns.
        int coordinateOfCell = cHelper.getIndex(ce);
        int oppoCoordinateOfCell = cHelper.getOppositeIndex(ce);
        int spanOfCell = cHelper.getSpan(ce);
        int oppoSpanOfCell = cHelper.getOppositeSpan(ce);
        
        // The three ranges below cover every index, so each cell goes to exactly one placement
        // method.
        if (coordinateOfCell < startIndex) {
            //处理需要放在循环区域之前的单元格。默认情况直接放置，但是根据组页、扩展等等不同情况，需要处理
            dealWithUpAndLeft(copyInts, coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex, length, oppoLength, cHelper, ce, spanOfCell,
                              oppoSpanOfCell, lastOppo, isExpand, newSheet, divideCount, blankCell, isOpenGroupBreak, g_b);
        } else if (coordinateOfCell >= startIndex && coordinateOfCell <= endIndex) {
            //要循环的单元格，属于循环区域的单元格，然后根据分组情况重新循环上面的文字，加上了循环尾差参数判断
            dealWithCenter(coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex, divideCount, isOpenGroupBreak, cHelper, spanOfCell,
                           oppoSpanOfCell, lastOppo, g_b, startIndex, endIndex, length, oppoExpandDistance, res_report, newSheet, ce, isRowBreak);
        } else if (coordinateOfCell > endIndex) {
            //在循环区域之后的单元格，根据分组情况重新循环
            dealWithDownAndRight(copyInts, coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex, length, cHelper, ce, startIndex, endIndex,
                                 divideCount, spanOfCell, oppoSpanOfCell, newSheet, oppoLength, lastOppo, isExpand, isOpenGroupBreak);
        }
    }

    private void fullFillBlank(int lastOppo, SE.Helper helper, PageRWorkSheet res_report, int startIndex, int endIndex,
                               int oppoStartIndex, int blankCell, int divideCount, int length, PageRWorkSheet newSheet, CellHelper cHelper,
                               boolean isOpenGroupBreak, ColumnRowGroupBreak g_b) {
        /**
         * 假设differentLength是1.5，有5行，则lastOppo应该是15； 假设复制的列在第1、3、5列，则需要把第1、3、5列都填充空
         */
        //针对start-end之间有多行（列），lastOppo应该是多列（行）
        for (int c = 0; c < lastOppo; c++) {
            // Each unit of the band gets a template cell taken from the last unit of the area at
            // that band position.
            ResultCellElement exampleCell = null;
            try {
                // 根据oppoStartIndex + c 作为列号、以endIndex作为行号
                ResultCellElement fromCell = helper.getExampleCellByEndIndex(res_report, endIndex, c + oppoStartIndex);
                // Band positions with no template cell get no padding.
                if (fromCell == null) {
                    continue;
                }
                // The clone keeps the look of the sample but has no value and spans of 1, so it
                // fills a single empty slot.
                exampleCell = (ResultCellElement) fromCell.clone();
                exampleCell.setValue(null);
                exampleCell.setRowSpan(1);
                exampleCell.setColumnSpan(1);
            } catch (CloneNotSupportedException ce) {
                // On clone failure a default element is used so padding still happens, and the
                // error is logged.
                exampleCell = new DefaultPageCellElement();
                FRContext.getLogger().error(ce.getMessage(), ce);
            }
            
            // Under group breaking the blank moves back by whole groups still to its right, e.g.
            // lastOppo 6, group length 3, move-back 2: c = 0 gives (5/3)*2 = 2, c = 4 gives 0.
            int blank_move_length = isOpenGroupBreak ? (((lastOppo - c - 1) / g_b.getGroup_length()) * g_b.getGroup_move_back_length()) : 0;
            // Fills the slots missing from the last layer, e.g. divideCount 4 and blankCell 2 fill
            // positions 2 and 3.
            for (int i = blankCell; i < divideCount; i++) {
                // The opposite index lands in the last layer, offset (length - 1) * lastOppo from
                // the band start.
                int oppoIndex = oppoStartIndex + c + (length - 1) * lastOppo - blank_move_length;
                int index = i + startIndex;
                // derive takes the opposite index first and the break-axis index second.
                newSheet.addCellElement((ResultCellElement) cHelper.derive(exampleCell, oppoIndex, index));
            }
        }
    }

    private ColumnRowGroupBreak initGroupBreak(Box2DCaseHelper box2DCaseHelper, SE.Box2DCase boxer2D, int oppoStartIndex,
                                               int oppoEndIndex, int length, int lastOppo) {
        //根据不同的行列索引的个数确定使用什么组对象ColumnRowGroupBreak/ColumnRowGroupBreak ,组页处理
        int[] oppo_oi_cr = box2DCaseHelper.getOppoOiUnits(boxer2D);
        // Counts how many band units share each value in the opposite unit table; the number of
        // distinct values is the group count and maxValue the largest group size.
        int maxValue = -1;

        // 按行组页 id为行的组id,查出每个组id中包含几个索引 有多少个组,每个组占多少行;
        // 按列组页 id为列的组id,查出每个组id中包含几个索引 有多少个组，每个组占多少列
        HashMap oppo_cr = new HashMap();

        // 这个变量只起到一个记录最大组的作用，可以用回归来避免.最多是oppo_cr.size行
        for (int i = 0; i < oppo_oi_cr.length; i++) {
            // The whole table is scanned but only entries inside the band are counted.
            if (i >= oppoStartIndex && i <= oppoEndIndex) {
                Integer key = new Integer(oppo_oi_cr[i]);
                int value = 1;
                if (oppo_cr.containsKey(key)) {
                    value = ((Integer) oppo_cr.get(key)).intValue();
                    value++;
                }
                oppo_cr.put(key, new Integer(value));

                // Example: band values [5,5,6,6] give map {5:2, 6:2}, two groups and maxValue 2.
                maxValue = Math.max(maxValue, value);
            }
        }

        // Passes the distinct count times (length - 1), the distinct count, the unit table, the
        // band bounds and the largest group size.
        return new ColumnRowGroupBreak(oppo_cr.size() * (length - 1), oppo_cr.size(), oppo_oi_cr, oppoStartIndex, oppoEndIndex, maxValue);
    }

    /**
     * 决定是否拷贝一个单元格
     * 
     * @param copyInts 拷贝的list
     * @param coordinateOfCell 行或列号
     * @param oppoCoordinateOfCell 行或列号
     * @param oppoStartIndex 列或行开始
     * @param oppoEndIndex 列或行结束
     * @return 是否是永久拷贝
     */
    private boolean validCopy(IntList copyInts, int coordinateOfCell, int oppoCoordinateOfCell,
                              int oppoStartIndex, int oppoEndIndex) {
        // A cell is copied into every layer only when its break-axis index is listed and it lies
        // inside the band.
        return copyInts.contain(coordinateOfCell) && oppoCoordinateOfCell >= oppoStartIndex
               && oppoCoordinateOfCell <= oppoEndIndex;
    }

    /*
     * 单元格循环的起点之前的cell, <br>
     */
    private void dealWithUpAndLeft(IntList copyInts, int coordinateOfCell, int oppoCoordinateOfCell,
                                   int oppoStartIndex, int oppoEndIndex, int length, int oppoLength, CellHelper cHelper,
                                   ResultCellElement ce, int spanOfCell, int oppoSpanOfCell, int lastOppo, boolean isExpand,
                                   PageRWorkSheet newSheet, int divideCount, int blankCell, boolean isOpenGroupBreak, ColumnRowGroupBreak g_b) {
        
        ResultCellElement re = null;

        // A permanent copy is placed once per layer by copyTitle, and nothing is added below
        // for it.
        if (validCopy(copyInts, coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex)) {
            //需要永久拷贝
            copyTitle(length, oppoLength, ce, cHelper, re, coordinateOfCell, oppoCoordinateOfCell, spanOfCell, oppoSpanOfCell,
                      newSheet);
        } else {
            // Cells left of the band stay in place; they only widen when they already cover the
            // whole band and may stretch.
            if (oppoCoordinateOfCell < oppoStartIndex) {
                if (oppoCoordinateOfCell + oppoSpanOfCell >= oppoStartIndex + lastOppo && isExpand) {
                    // Extra width = length * oppoLength - lastOppo, e.g. 3 layers of a 4-wide band
                    // add 8 units.
                    re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, coordinateOfCell, oppoSpanOfCell + (length * oppoLength - lastOppo),
                                                            spanOfCell);
                } else {
                    
                    //oppoSpanOfCell的单元格不是循环单元格，所以不需要循环，但是spanOfCell需要往前推乘积个行高。
                    //纵向组页情况下，spanOfCell不变化
                    int toBeCutLength = divideCount * (length - 1);
                    if (spanOfCell > toBeCutLength) {
                        spanOfCell -= toBeCutLength;
                        if (blankCell != 0) {
                            spanOfCell = spanOfCell + divideCount - blankCell;
                        }
                    }
                    //维度改成行列是错误的,数据库列服务器行
                    re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, coordinateOfCell, oppoSpanOfCell, spanOfCell);
                }
            } else if (oppoCoordinateOfCell > oppoEndIndex) {
                //横向组页
                //在列或行循环的右侧的单元格。根据循环次数平移
                //oppoSpanOfCell的单元格不是循环单元格，所以不需要循环，但是spanOfCell需要往前推乘积个行高。
                //纵向组页情况下，spanOfCell不变化
                int toBeCutLength = divideCount * (length - 1);
                if (spanOfCell > toBeCutLength) {
                    spanOfCell -= toBeCutLength;
                    if (blankCell != 0) {
                        spanOfCell = spanOfCell + divideCount - blankCell;
                    }
                }
                //维度改成行列是错误的,数据库列服务器行
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + (length * oppoLength - lastOppo), coordinateOfCell, oppoSpanOfCell,
                                                        spanOfCell);
            } else {
                //处理横向和纵向组页交叉时的特殊单元格：<br>
                // (1)list循环扩展的单元格，包括title和child<br>
                // (2)横向组页时候，从lastOppo中找到位置，并且是可扩展的单元格<br>
                // (3)非以上的横向组页中要拼在一块的cell不处理<br>
                // (4)交叉组页可以按照纵向组页来处理
                re = dealCrossUpAndLeft(copyInts, coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex, length, oppoLength, cHelper, ce,
                                        spanOfCell, oppoSpanOfCell, lastOppo, isExpand, newSheet, divideCount, blankCell, isOpenGroupBreak, g_b);
            }
            // Each non-permanent cell before the area is placed exactly once.
            newSheet.addCellElement(re);
        }
    }

    /**
     * True when the cell has no expand attribute or its expand direction is 2.
     */
    private boolean getExpandAttr(ResultCellElement ce) {//cell没有扩展属性，或者扩展方向为不扩展(2)
        return (ce.getCellExpandAttr() == null || ce.getCellExpandAttr().getDirection() == 2);
    }

    /*
     * 处理横向和纵向组页交叉时的特殊单元格：<br>
     * (1)list循环扩展的单元格，包括title和child<br>
     * (2)横向组页时候，从lastOppo中找到位置，并且是可扩展的单元格<br>
     */
    private ResultCellElement dealCrossUpAndLeft(IntList copyInts, int coordinateOfCell, int oppoCoordinateOfCell,
                                                 int oppoStartIndex, int oppoEndIndex, int length, int oppoLength, CellHelper cHelper,
                                                 ResultCellElement ce, int spanOfCell, int oppoSpanOfCell, int lastOppo, boolean isExpand, PageRWorkSheet newSheet, int divideCount, int blankCell, boolean isOpenGroupBreak, ColumnRowGroupBreak g_b) {
        ResultCellElement re = null;
        // A cell covering the whole band that may stretch widens across all layers, as in
        // dealWithUpAndLeft.
        if (oppoSpanOfCell >= lastOppo && isExpand) {
            //纵向组页
            re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, coordinateOfCell, oppoSpanOfCell + (length * oppoLength - lastOppo),
                                                    spanOfCell);

        } else {
            //List不可以扩展
            boolean noExpandDir = getExpandAttr(ce);
            
            //copy一行的长度为group_length，oppoSpanOfCell肯定被复制多次
            if(isOpenGroupBreak) {
                // Non-expanding cells under group breaking are repeated in every layer; copyTitle
                // adds the copies itself.
                if(noExpandDir) {
                    //不可扩展的单元格永久拷贝
                    copyTitle(length, oppoLength, ce, cHelper, re, coordinateOfCell, oppoCoordinateOfCell, spanOfCell, oppoSpanOfCell,
                              newSheet);
                } else {
                    // The threshold is the average group width, e.g. lastOppo 6 with 2 groups
                    // gives 3.
                    if(oppoSpanOfCell > (lastOppo/g_b.getGroup_count())) {
                        // Example: span 6, group length 3, 2 layers gives (6/3) * (2*3) = 12.
                        int new_oppo_span = (oppoSpanOfCell/g_b.getGroup_length()) * (length * g_b.getGroup_length());
                        // The anchor shifts by group id times the group move-back length, as for
                        // cells inside the area.
                        re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + g_b.getGroupIdByIndex(oppoCoordinateOfCell) * g_b.getGroup_move_back_length(), coordinateOfCell, new_oppo_span, spanOfCell);
                    } else {
                        re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + g_b.getGroupIdByIndex(oppoCoordinateOfCell) * g_b.getGroup_move_back_length(), coordinateOfCell, oppoSpanOfCell + g_b.getGroup_move_back_length(), spanOfCell); 
                    }
                }
            } else {
                // Without group breaking the cell keeps its place and spans.
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, coordinateOfCell, oppoSpanOfCell, spanOfCell);
            }
        }

        return re;
    }

    /**
     * 永久拷贝一个单元格
     * 
     * @param length 明细行长度
     * @param oppoLength  明细列长度
     * @param ce 需要拷贝的CellElement
     * @param cHelper 单元格帮助类
     * @param re 复制生成的CellElement
     * @param coordinateOfCell 此CellElement的行或列
     * @param oppoCoordinateOfCell 此CellElement的列或行
     * @param spanOfCell  此CellElement所占行或列属性
     * @param oppoSpanOfCell 此CellElement所占列或行属性
     * @param newSheet 新的模板
     */
    private void copyTitle(int length, int oppoLength, ResultCellElement ce, CellHelper cHelper, ResultCellElement re,
                           int coordinateOfCell, int oppoCoordinateOfCell, int spanOfCell, int oppoSpanOfCell, PageRWorkSheet newSheet) {
        // The two updates step i by oppoLength per pass, e.g. length 3 and oppoLength 4 give i =
        // 0, 4, 8, one copy at each layer's offset.
        for (int i = 0; i < length * oppoLength; i += oppoLength - 1, i++) {
            re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + i, coordinateOfCell, oppoSpanOfCell, spanOfCell);
            newSheet.addCellElement(re);
        }
    }
    
    /**
     * A cell that starts at or before the area and reaches its end is cut to one layer, e.g. start
     * 2, end 9, divideCount 4 and a cell at 1 with span 9 (1+9 ≥ 9) gets 4; otherwise the span is
     * kept.
     */
    private int getOuterCellSpan(int coordinateOfCell, int startIndex, int spanOfCell, int endIndex, int divideCount){
        //文本再普通扩展或者相交扩展时，需要放置的长度
        if (coordinateOfCell <= startIndex && coordinateOfCell + spanOfCell >= endIndex) {
            //被循环的单元格之上的单元格，要跨循环
            
            //maxCount 和 count在切割之后的单元格大小一定要是count
            //坐标判断可能有问题，跨循环的可以可能需要横向顺序排列
            return divideCount;
            //坐标判断可能有问题，跨循环的可以可能需要纵向垂直排列

        } else {
            //被循环的单元格之上，但是跨度不够一次循环，不用再更改行高
            return spanOfCell;
        } 
    }
    
    /**
     * 处理不是纵向组页，横向长度会增长，列宽要翻倍
     */
    private void dealCenterNoneGroup(int coordinateOfCell, int oppoCoordinateOfCell, int oppoStartIndex,
                                     int oppoEndIndex, int divideCount, boolean isOpenGroupBreak, CellHelper cHelper, int spanOfCell,
                                     int oppoSpanOfCell, int lastOppo, ColumnRowGroupBreak g_b, int startIndex, int endIndex, int length,
                                     int oppoExpandDistance, PageRWorkSheet res_report, PageRWorkSheet newSheet, ResultCellElement ce,
                                     boolean isRowBreak) {
        //进行循环后，被拆分在第几行,开始行和结束行
        //属于循环区域的cell。根据divideCount重新计算并循环
        int beginLayer = (coordinateOfCell - startIndex) / divideCount;
        int endLayer = (coordinateOfCell + spanOfCell - 1 - startIndex) / divideCount;
        //默认简单列组页插入，数据库列服务器行，行长度一直翻倍，则下面是只有列宽一直长的cell
        if (beginLayer >= endLayer) {
            //当前的单元格，在一层里面<br>
            int new_oppo_index = oppoCoordinateOfCell + beginLayer * lastOppo;
            int new_index = startIndex + (coordinateOfCell - startIndex) % divideCount;
            //因为纵向组页，oppoSpanOfCell的宽不变，spanOfCell对应的高不变
            ResultCellElement re = (ResultCellElement) cHelper.derive(ce, new_oppo_index, new_index);
            //前面已经增加列组，对应的column全清空，存储了行索引和列索引对应在re中的行、列索引
            if(isRowBreak) {
                // Several source units fold onto one position, so the position keeps the largest
                // height or width among them.
                long maxRowHeight = Math.max(newSheet.getRowHeight(new_index).toFU(), res_report.getRowHeight(ce.getRow()).toFU());
                newSheet.getRowHeightList_DEC().setToFU(new_index, maxRowHeight);
            } else {
                long maxColumnWidth = Math.max(newSheet.getColumnWidth(new_index).toFU(), res_report.getColumnWidth(ce.getColumn()).toFU());
                newSheet.getColumnWidthList_DEC().setToFU(new_index, maxColumnWidth);
            }
            newSheet.addCellElement(re);
        } else {
            //当前的单元格，在两层及以上，需要处理横向的计算和扩展，这个新的扩展出来的单元格可能和原来的模板中单元格矫正
            int startColumnOrRow = coordinateOfCell;
            int leftSpan = spanOfCell;
            for (int i = beginLayer; i <= endLayer; i++) {
                // Checks whether the cell runs past the end of layer i from the current piece
                // start.
                if (startColumnOrRow + spanOfCell > startIndex + (i + 1) * divideCount) {
                    int new_oppo_co = oppoCoordinateOfCell + i * lastOppo;
                    int new_co = startIndex + (startColumnOrRow - startIndex) % divideCount;
                    
                    //跨页时为blankCell，不跨页时为0
                    int last_span = (spanOfCell > divideCount && leftSpan > 0 && leftSpan <divideCount) ?  divideCount - leftSpan : 0;
                    // Piece span = rest of layer minus last_span; for a cell at 3, span 3,
                    // divideCount 4: layer 0 gets span 1 at 3, then startColumnOrRow becomes 4 and
                    // leftSpan 2.
                    int   new_span =  divideCount
                                                - ((startColumnOrRow - startIndex) % divideCount) - last_span;
                    ResultCellElement re = (ResultCellElement) cHelper.derive(ce, new_oppo_co, new_co, oppoSpanOfCell, new_span);
                    newSheet.addCellElement(re);
                    startColumnOrRow = startIndex + (i + 1) * divideCount;
                    leftSpan -= new_span;
                } else {
                    //最后一个循环
                    int new_oppo_co = oppoCoordinateOfCell + i * lastOppo;
                    // The last piece takes what remains, e.g. 3 + 3 - 4 = 2 at position 0 of layer
                    // 1.
                    int new_co = startIndex + (startColumnOrRow - startIndex) % divideCount;
                    newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, new_oppo_co, new_co, oppoSpanOfCell, coordinateOfCell
                                                                                                                         + spanOfCell - startColumnOrRow));
                }
            }
        }
    }
    
    /*
     * 分页区域的cell. <br>
     * 	大致分为在区域行左侧、区域行中间、区域行右侧 <br>
     */
    private void dealWithCenter(int coordinateOfCell, int oppoCoordinateOfCell, int oppoStartIndex, int oppoEndIndex,
                                int divideCount, boolean isOpenGroupBreak, CellHelper cHelper, int spanOfCell, int oppoSpanOfCell, int lastOppo,
                                ColumnRowGroupBreak g_b, int startIndex, int endIndex, int length, int oppoExpandDistance, PageRWorkSheet res_report,
                                PageRWorkSheet newSheet, ResultCellElement ce,boolean isRowBreak) {

        // Cells left of the band keep their anchor and only their span along the break axis may be
        // cut to one layer.
        if (oppoCoordinateOfCell < oppoStartIndex) {
            // 纵向组页不用考虑横向单元格
            //维度改成行列是错误的,数据库列服务器行
            //上面单元格可能要把文字接到新单元格之后，这部分不需要考虑是否翻倍的问题，因为是文字或者图片，都会被其接在后面，继续翻倍扩展
            //不改变锚点
            int currentSpan = getOuterCellSpan(coordinateOfCell, startIndex, spanOfCell, endIndex, divideCount);
            newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, coordinateOfCell, oppoSpanOfCell, currentSpan));
            
        } else if (oppoCoordinateOfCell >= oppoStartIndex && oppoCoordinateOfCell <= oppoEndIndex) {
            
            if(isOpenGroupBreak) {
                
                //当前的列索引属于哪个组
                int group_id = g_b.getGroupIdByIndex(oppoCoordinateOfCell);
                
                //进行循环后，被拆分在第几行
                //属于循环区域的cell。根据divideCount重新计算并循环
                int beginLayer = (coordinateOfCell - startIndex)/divideCount;
                int endLayer = (coordinateOfCell+spanOfCell-1 - startIndex)/divideCount;
                
                //属于第几个组移动过来的，每个cell都会循环lengh个组，则永久长度应该移动此值
                //对于行组页，列索引的移动值是列组移动之后，第group_id组的长度
                //从一行扩展到group_count，最多宽度增加group_count，是行长度的整数倍
                //beginLayer*lastOppo/g_b.getGroup_count()乘以beginLayer，表示行扩展到beginLayer
                int newColumnIndex = oppoCoordinateOfCell + group_id * g_b.getGroup_move_back_length() + beginLayer*lastOppo/g_b.getGroup_count();
                // Position inside the layer as in the non-group case; the spans are kept by the
                // two-index derive.
                int newRowIndex = startIndex + (coordinateOfCell - startIndex) % divideCount;
                //只循环在小方块中，所以oppoSpanOfCell 和 spanOfCell 不变
                ResultCellElement re = (ResultCellElement) cHelper.derive(ce, newColumnIndex, newRowIndex);
                newSheet.addCellElement(re);
            } else {
                //纵行组页情况下，原来的列宽一次循环之后至divideCount时，spanOfCell之前的都不变化
                dealCenterNoneGroup(coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex, divideCount, isOpenGroupBreak, cHelper,
                                    spanOfCell, oppoSpanOfCell, lastOppo, g_b, startIndex, endIndex, length, oppoExpandDistance, res_report, newSheet, ce, isRowBreak);
            }
            
        } else if (oppoCoordinateOfCell > oppoEndIndex) {
            //维度改成行列是错误的,数据库列服务器行
            int newOppoCoordinate = oppoCoordinateOfCell+(length - 1) * oppoExpandDistance;
            //循环区域中点右侧的单元格，<br>
            //1、根据情况平移(length - 1) * (oppoEndIndex - oppoStartIndex + 1)个单元格<br>
            //2、根据情况重新计算所对应的行索引<br>
            if(spanOfCell<=1){
                // Single-unit cells are repeated down the first layer from their own index, e.g.
                // start 0, divideCount 4 and a cell at 2 give copies at 2 and 3.
                for (int i = 0; i < divideCount; i++) {
                    // Copies whose unit would pass the folded area's end are skipped.
                    if(coordinateOfCell + i > startIndex + divideCount - 1){
                        continue;
                    }
                    //同endIndex一行有spanOfCell个text，一次循环之后已经把这些都放上去了
                    newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, newOppoCoordinate,
                                                                               coordinateOfCell + i,  oppoSpanOfCell, spanOfCell));
                }
            } else {
                    // Longer cells get one copy spanning a full layer.
                    newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, newOppoCoordinate,
                                                                               coordinateOfCell,  oppoSpanOfCell, (divideCount)));
            }
        }
    }
    /*
     * 下方以及右边的cell,对于右边的方格是否被扩展并且group table 过 <br>
     */
    private void dealWithDownAndRight(IntList copyInts, int coordinateOfCell, int oppoCoordinateOfCell,
                                      int oppoStartIndex, int oppoEndIndex, int length, CellHelper cHelper, ResultCellElement ce, int startIndex,
                                      int endIndex, int divideCount, int spanOfCell, int oppoSpanOfCell, PageRWorkSheet newSheet, int oppoLength,
                                      int lastOppo, boolean isExpand, boolean isOpenGroupBreak) {

        // Permanent copies sit right after the folded area, once per layer, e.g. start 0, end 9,
        // divideCount 4 and a cell at 10 go to index 4.
        if (validCopy(copyInts, coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex)) {
            //保证永久拷贝在同一行上
            ResultCellElement re = null;
            //如果长度超过了当前行，则整行都需要复制，即明细行需要复制；否则只复制当前单元格
            //复制一行或者一列的所有的数据，放到新行或者新列中
            for (int i = 0; i < length; i++) {
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + i * oppoLength, startIndex + divideCount
                                                                                                   + (coordinateOfCell - endIndex - 1), oppoSpanOfCell, spanOfCell);
                newSheet.addCellElement(re);
            }

            
        } else {
            
            ResultCellElement re = null;
            // All non-permanent cells after the area move back by the folded units to start at
            // startIndex + divideCount.
            if (oppoCoordinateOfCell < oppoStartIndex) {// 循环区域左侧的行列
                if (oppoCoordinateOfCell + oppoSpanOfCell >= oppoStartIndex + lastOppo && isExpand) {
                    re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, coordinateOfCell - endIndex - 1 + startIndex
                                                                                      + divideCount, oppoSpanOfCell + (length * oppoLength - lastOppo), spanOfCell);

                } else {
                    re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, coordinateOfCell - endIndex - 1 + startIndex
                                                                                      + divideCount, oppoSpanOfCell, spanOfCell);
                }
            } else if (oppoCoordinateOfCell > oppoEndIndex) { // 分页列区域右侧的行列
                // coordinateOfCell - (endIndex - startIndex + 1) + divideCount equals the index
                // used in the other branches; only the opposite index shifts here.
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + (length * oppoLength - lastOppo), coordinateOfCell
                                                                                                                     - (endIndex - startIndex + 1) + divideCount, oppoSpanOfCell, spanOfCell);
                
            } else if (oppoSpanOfCell >= lastOppo && isExpand) {// 循环区域中的可拉伸单元格
                // A band-covering cell that may stretch widens across all added layers.
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, startIndex + divideCount
                                                                                  + (coordinateOfCell - endIndex - 1), oppoSpanOfCell + (length * oppoLength - lastOppo), spanOfCell);

            } else if (isOpenGroupBreak) {// 循环区域中的不可拉伸单元格,但是按纵向组页
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, startIndex + divideCount
                                                                                  + (coordinateOfCell - endIndex - 1), oppoSpanOfCell, spanOfCell);

                
            } else { // 循环区域中的不可拉伸单元格
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell,startIndex + divideCount
                                                                                 + (coordinateOfCell - endIndex - 1), oppoSpanOfCell, spanOfCell);
            }
            newSheet.addCellElement(re);
        }
    }

    /*
     * 是否按纵向组页.不是行列互换的. 右键纵向组页，还是按行折行 <br>
     */
    private boolean isOpenGroupBreak(TemplateElementCase elementCase, byte dir, boolean isRowBreak, int startIndex, int endIndex) {
        // Scans template cells and stops at the first match.
        Iterator cellIt = elementCase.cellIterator();
        while (cellIt.hasNext()) {//只要找到一个合法的单元格就返回了
            TemplateCellElement ce = (TemplateCellElement) cellIt.next();
            // A match has an expand direction set, not 2, and different from the break direction.
            if (ce.getCellExpandAttr() != null && ce.getCellExpandAttr().getDirection() != 2
                && ce.getCellExpandAttr().getDirection() != dir) {
                if (isRowBreak) {// 判断横着几列的cell在不在分页区域内
                    // 过滤掉不在分页区域的cell
                    if (ce.getColumn() == startIndex && (ce.getColumn() + ce.getColumnSpan() - 1) == endIndex) {
                        return true;
                    }
                } else {// 判断竖着几行的cell在不在分页区域内
                    if (ce.getRow() == startIndex && (ce.getRow() + ce.getRowSpan() - 1) == endIndex) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /*
     * get the index which need be copied. parse the param-String <br>
     * the param-String has format 3,4,5,12,43,54 number is the virtual-OI,<br>
     * what have been transfered as index by user. <br>
     */
    private IntList initIndexToCopy(WorkSheetAttr workSheetAttr, int[] oi_cr) {
        //行或者列索引的下标都要-1，如果有合并行为了0下标的cell，最后一行的cell都不会被复制
        IntList copyInts = new IntList();
        // An empty copy list means no unit is repeated in every layer.
        if (workSheetAttr.getIndexsToCopy().length() == 0) {
            return copyInts;
        }

        // The list is a comma-separated list of decimal numbers.
        IntList originList = IntList.toIntListDecimal(workSheetAttr.getIndexsToCopy(), ',');

        for (int i = 0; i < originList.size(); i++) {
            // 对于源序列中大于零的，需要寻找出所有与源序列值相等的元素在目标数组的索引
            if (originList.get(i) > 0) {
                int k = originList.get(i) - 1;
                int len = oi_cr.length;
                // Adds every index from value - 1 on whose table entry equals value - 1, e.g. "3"
                // with oi_cr [0,1,2,2,3] adds 2 and 3; a value listed twice adds its indexes
                // twice.
                for (; k < len; k++) {
                    if (oi_cr[k] == originList.get(i) - 1) {
                        copyInts.add(k);
                    }
                }
            }
        }
        
        return copyInts;
    }

    /**
     * Carries the area bounds and units per layer from freshBreakStartEnd to generateNewSheet_old,
     * which reads the fields directly.
     */
    private class ColumnRowBreakFT {
        int startIndex;
        int endIndex;
        int divideCount;

        public ColumnRowBreakFT() {
        }

        /**
         * 构造函数
         */
        public ColumnRowBreakFT(int startIndex, int endIndex, int divideCount) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.divideCount = divideCount;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public int getDivideCount() {
            return divideCount;
        }

        public void setDivideCount(int divideCount) {
            this.divideCount = divideCount;
        }
    }

    private ColumnRowBreakFT freshBreakStartEnd(WorkSheetAttr workSheetAttr, SE.Helper helper, SE.Box2DCase boxer2D,
                                                PageRWorkSheet res_report) {
        int startIndex, endIndex;
        int divideCount = 0;
        Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper(); 
        CellElementCaseHelper cellElementCaseHelper = helper.getCellElementCaseHelper();
        // A negative start means the area starts at the first unit.
        if (workSheetAttr.getStartIndex() > -1) {
            startIndex = box2DCaseHelper.fresh(boxer2D, workSheetAttr.getStartIndex(), true);
        } else {
            startIndex = 0;
        }

        if (workSheetAttr.getEndIndex() > -1) {
            endIndex = box2DCaseHelper.fresh(boxer2D, workSheetAttr.getEndIndex(), false);
        } else {
            // A negative end means the area runs to the last unit of the sheet.
            endIndex = cellElementCaseHelper.getUnitSize(res_report) - 1;
        }

        // Same rule as initBreakCount, except that divideCount stays 0 when neither count is set.
        if (workSheetAttr.getMaxCount() > 0) {
            divideCount = workSheetAttr.getMaxCount();
        } else if (workSheetAttr.getCount() > 0) {
            divideCount = (endIndex - startIndex) / workSheetAttr.getCount() + 1;
        }
        
        return new ColumnRowBreakFT(startIndex, endIndex, divideCount);
    }

    private void processLeftPart(IntList copyInts, int coordinateOfCell, CellHelper cHelper, int lastOppo, int length,
                                 PageRWorkSheet newSheet, int oppoCoordinateOfCell, ResultCellElement ce) {
        //从循环左边向左边有内容的行或列都需要循环复制
        //把明细区域左侧的（每一个就是单个行或列）都循环一边，但是
        if (copyInts.contain(coordinateOfCell)) {
            for (int k = 0; k < length; k++) {
                //保证copy的单元格都在同一行上。假设有一个纵向循环文本、需要永久拷贝，在各个循坏行都复制
                newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + k * lastOppo, coordinateOfCell));
            }
        } else {
            newSheet.addCellElement(ce);
        }
    }

    private void processCenterPart(int coordinateOfCell, CellHelper cHelper, int lastOppo, int divideCount,
                                   PageRWorkSheet newSheet, int oppoCoordinateOfCell, ResultCellElement ce, int startIndex, int spanOfCell,
                                   int oppoSpanOfCell, boolean isRowBreak, PageRWorkSheet res_report) {
        
        // Layer arithmetic matches dealCenterNoneGroup, without the last_span adjustment.
        int beginLayer = (coordinateOfCell - startIndex) / divideCount;
        int endLayer = (coordinateOfCell + spanOfCell - 1 - startIndex) / divideCount;
        //原来分布在多少行或列的单元格，每个小的扩展区域都复制一边 ，oppoSpanOfCell不变
        if (beginLayer >= endLayer) {
            //当前的单元格，在一层里面<br>
            int new_oppo_index = oppoCoordinateOfCell + beginLayer * lastOppo;
            int new_index = startIndex + (coordinateOfCell - startIndex) % divideCount;
            //因为纵向组页，(lastOppo*(length-1))的宽不变
            ResultCellElement re = (ResultCellElement) cHelper.derive(ce, new_oppo_index, new_index);
            // Keeps the largest size among the units folded onto the same position.
            if(isRowBreak) {
                long maxRowHeight = Math.max(newSheet.getRowHeight(new_index).toFU(), res_report.getRowHeight(ce.getRow()).toFU());
                newSheet.getRowHeightList_DEC().setToFU(new_index, maxRowHeight);
            } else {
                long maxColumnWidth = Math.max(newSheet.getColumnWidth(new_index).toFU(), res_report.getColumnWidth(ce.getColumn()).toFU());
                newSheet.getColumnWidthList_DEC().setToFU(new_index, maxColumnWidth);
            }
            newSheet.addCellElement(re);
        } else {
            //当前的单元格，在两层及以上，需要处理横向的计算和扩展，这个新的扩展出来的单元格可能和原来的模板中单元格矫正
            int startColumnOrRow = coordinateOfCell;
            
            for (int i = beginLayer; i <= endLayer; i++) {
                // Tests the original cell end against the end of layer i; e.g. a cell at 3 with
                // span 3 and divideCount 4 gives a piece of span 1 at 3, then span 2 at 0 of layer
                // 1.
                if (coordinateOfCell + spanOfCell > startIndex + (i + 1) * divideCount) {
                    newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + i * lastOppo, startIndex
                                                                                                                        + (startColumnOrRow - startIndex) % divideCount, oppoSpanOfCell, divideCount
                                                                                                                                                                                          - ((startColumnOrRow - startIndex) % divideCount)));
                    startColumnOrRow = startIndex + (i + 1) * divideCount;
                } else {
                    //最后一个循环 
                    newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + i * lastOppo, startIndex
                                                                                                                        + (startColumnOrRow - startIndex) % divideCount, oppoSpanOfCell, coordinateOfCell + spanOfCell
                                                                                                                                                                                          - startColumnOrRow));
                }
            }
        }
    }

    private void processRightPart(int coordinateOfCell, CellHelper cHelper, int lastOppo, int divideCount,
                                  PageRWorkSheet newSheet, int oppoCoordinateOfCell, ResultCellElement ce, int startIndex, int length, int endIndex,
                                  IntList copyInts) {
        //从循环右边向左边有内容的行或列都需要循环复制
        if (copyInts.contain(coordinateOfCell)) {
            //保证永久拷贝在同一行上
            for (int k = 0; k < length; k++) {
                //如果永久，则必须放在当前行，
                newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + k * lastOppo, coordinateOfCell
                                                                                                                    - endIndex - 1 + startIndex + divideCount));
            }
        } else {
            //如果不永久，则增加一次循环
            newSheet.addCellElement((ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell, coordinateOfCell - endIndex - 1
                                                                                                 + startIndex + divideCount));
        }
    }

    /*
     * fill the empty cell when divideCount can't be divided the length to be break<br>
     */
    private void fillEmptyCell(int lastOppo, SE.Helper helper, PageRWorkSheet res_report, int endIndex, int startIndex,
                               int divideCount, CellHelper cHelper, PageRWorkSheet newSheet, int length) {
        /**
         * 假设differentLength是1.5，有5行，则lastOppo应该是15； 假设复制的列在第1、3、5列，则需要把第1、3、5列都填充空
         */
        //filled by the way of copying the example-cell in newSheet<br>
        //针对start-end之间有多行（列），lastOppo应该是多列（行）
        for (int c = 0; c < lastOppo; c++) {
            ResultCellElement exampleCell = null;

            try {
                // 根据c作为列号、以endIndex作为行号
                ResultCellElement fromCell = helper.getExampleCellByEndIndex(res_report, endIndex, c);
                if (fromCell == null) {
                    continue;
                }
                exampleCell = (ResultCellElement) fromCell.clone();
                
                exampleCell.setValue(null);
                //像文本，示例单元格可以停靠，所以需要设置成1
                exampleCell.setRowSpan(1);
                exampleCell.setColumnSpan(1);
            } catch (CloneNotSupportedException ce) {
                exampleCell = new DefaultPageCellElement();
                FRContext.getLogger().error(ce.getMessage(), ce);
            }

            // Starts at the remainder, e.g. 10 units with divideCount 4 pad positions 2 and 3 of
            // the last layer.
            for (int i = (endIndex - startIndex + 1) % divideCount; i < divideCount; i++) {
                newSheet.addCellElement((ResultCellElement) cHelper.derive(exampleCell, c + (length - 1) * lastOppo, i + startIndex));
            }
        }
    }
    
    public PageRWorkSheet generateNewSheet_old(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr, SE.Box2DCase boxer2D,
                                    SE.Helper helper) {
        Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper(); 
        CellElementCaseHelper cellElementCaseHelper = helper.getCellElementCaseHelper();
        CellHelper cHelper = helper.getCellHelper();
        
        byte dir = workSheetAttr.getDirection();
        // 方向为0时按行组页
        boolean isRowBreak = dir == 0;
        // Same copy-list and bounds resolution as generateNewSheet, without removing zero-size
        // units.
        int[] oi_cr = box2DCaseHelper.getOiUnits(boxer2D);
        IntList copyInts = initIndexToCopy(workSheetAttr, oi_cr);
        ColumnRowBreakFT ft = freshBreakStartEnd(workSheetAttr, helper, boxer2D, res_report);
        int startIndex = ft.startIndex;
        int endIndex = ft.endIndex;
        int divideCount = ft.divideCount;
        if (divideCount > 0) {
            // Layer count as in startBreak.
            int length = (endIndex - startIndex) / divideCount + 1;
            //getOppoUnitSize：数据库为是列的长度，服务器是行的长度
            int lastOppo = cellElementCaseHelper.getOppoUnitSize(res_report);
            PageRWorkSheet newSheet = initNewSheet(res_report);
            
            newSheet.setCellCase(new DefaultCellCase());
             DynamicUnitList fromSizeList = cellElementCaseHelper.getSizeList(res_report);
            //由于redx,e都是copy的，所以行宽和列高都需要两次填充
            DynamicUnitList toSizeList = cellElementCaseHelper.getSizeList(newSheet);
            //数据按照(length - 1) * lastOppo扩容，单独处理orph、tpl明细区域行（尾差部分不处理）
            for (int c = 1; c < length; c++) {
                for (int i = 0; i < lastOppo; i++) {
                    toSizeList.set(i + c * lastOppo, fromSizeList.get(i));
                }
            }

            iteratorCell(cHelper, lastOppo, divideCount, length, newSheet, startIndex, endIndex, copyInts, isRowBreak, res_report);
            // Pads the short last layer when blanks are to be shown.
            if ((endIndex - startIndex + 1) % divideCount != 0 && workSheetAttr.isShowBlank()) {
                fillEmptyCell(lastOppo, helper, res_report, endIndex, startIndex, divideCount, cHelper, newSheet, length);
            }
            // The folded sheet is returned; with divideCount 0 the input is returned.
            res_report = newSheet;
        }
        return res_report;
    }

    /**
     * The new sheet copies the settings of res_report without cells and gets an empty cell case
     * for placed cells.
     */
    private PageRWorkSheet initNewSheet(PageRWorkSheet res_report) {
        PageRWorkSheet newSheet;
        try {
            //copy上一个
            newSheet = res_report.cloneWithoutCell();
            newSheet.setCellCase(new DefaultCellCase());
        } catch (CloneNotSupportedException ce) {
            // If cloning fails, a blank sheet is used and the error is logged, so settings of
            // res_report are not carried over.
            newSheet = new PageRWorkSheet();
            FRContext.getLogger().error(ce.getMessage(), ce);
        }
        return newSheet;
    }

    private void iteratorCell(CellHelper cHelper, int lastOppo, int divideCount, int length, PageRWorkSheet newSheet,
                              int startIndex, int endIndex, IntList copyInts, boolean isRowBreak, PageRWorkSheet res_report) {
        // Same dispatch as processEachCell; the three ranges are disjoint, so at most one branch
        // runs per cell.
        Iterator ceIt = res_report.cellIterator();
        while (ceIt.hasNext()) {
            //按行组页，把所有的单元格都循环一遍
            ResultCellElement ce = (ResultCellElement) ceIt.next();
            
            int coordinateOfCell = cHelper.getIndex(ce);
            int oppoCoordinateOfCell = cHelper.getOppositeIndex(ce);
            int spanOfCell = cHelper.getSpan(ce);
            int oppoSpanOfCell = cHelper.getOppositeSpan(ce);

            if (coordinateOfCell < startIndex) {
                //如果循环行（列）左方，则需要处理
                processLeftPart(copyInts, coordinateOfCell, cHelper, lastOppo, length, newSheet, oppoCoordinateOfCell, ce);

            } 
            
            if (coordinateOfCell >= startIndex && coordinateOfCell <= endIndex) {
                //如果在循环区域，则需要按照分布折行，拆分单元格
                processCenterPart(coordinateOfCell, cHelper, lastOppo, divideCount, newSheet, oppoCoordinateOfCell, ce, startIndex, spanOfCell,
                                  oppoSpanOfCell, isRowBreak, res_report);   

            }

            if (coordinateOfCell > endIndex) {
                //如果循环行（列）右方，ceil也需要循环
                processRightPart(coordinateOfCell, cHelper, lastOppo, divideCount, newSheet, oppoCoordinateOfCell, ce, startIndex, length, endIndex,
                                 copyInts);
            }
        }
    }
    
}
