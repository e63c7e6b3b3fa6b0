package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.data.condition.AbstractCondition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.Widget;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * STAND-IN for the cell-expansion engine (see the README). It computes a template sheet into boxes:
 * each template cell is copied into a box; a data column (DSColumn) that expands down (across)
 * gives a box per group of equal values of its column, over the rows that its left (up) parent
 * box binds of the same data set, else over all rows of its data set, those that its condition
 * keeps (an AbstractCondition's evalTableData); the cells beside it that
 * have it as their parent follow, copied once per box, and a parent box spans the boxes of its
 * sons. A cell's left parent is the one its expand attributes name, else the nearest cell to its
 * left in its row that expands down; its up parent the one named, else the nearest cell above
 * that expands across. Rows are expanded first, then columns (so a cell that expands down under a
 * cell that expands across is expanded over the rows of its own data set). A data column that
 * does not expand shows the distinct values of its rows, joined by ",". Formulas are computed per
 * box: a reference to a cell stands for the boxes of that cell related to the current box (those
 * that share its parent boxes): one box gives its value, several an array; $$son_range_indexlist
 * gives the rows of the boxes under the current one. When the actor builds relations, the cells a
 * formula refers to are noted in the ExTool; when it has widgets, the boxes get the widgets of
 * their cells, with the cells their dictionaries refer to. The parameter formulas of a box's
 * hyperlinks (its own copies) are computed for the box. Each box is shown through its cell's
 * present (the actor's present). The result has the template's repeated rows and columns (at the
 * rows and columns they were computed into) and its floats. A sheet with a WorkSheetAttr is folded
 * into layers after it is computed (page results).
 */
public class SE extends SheetExecuter {

    private TemplateElementCase template;
    private List<Node> nodes = new ArrayList<Node>();
    private Map<TemplateCellElement, List<Node>> nodesByCell = new IdentityHashMap<TemplateCellElement, List<Node>>();
    private Map<ColumnRow, Node> nodesByPlace = new HashMap<ColumnRow, Node>();
    private int[] rowMapping = new int[0];
    private int[] columnMapping = new int[0];
    private final List<Node> computing = new ArrayList<Node>();
    private final ExTool exTool = new ExTool();
    private Box2DCase boxCase;

    public SE(TemplateElementCase sheet, Map parameterMap, SequenceExecuter sequenceExecuter, TableDataSource tableDataSource) {
        super(parameterMap);
        this.template = sheet;
        calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, tableDataSource);
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
        // Cell references are answered from this SE's boxes; before execute4Expand there are none,
        // so every reference gives null.
        calculator.pushNameSpace(new BoxNameSpace());
        calculator.pushNameSpace(new Tool4ExecutedNameSpace(this));
    }

    /**
     * Must run before execute4ECReport, which reads the nodes and the mappings made here. Returns
     * the start time, not the duration.
     */
    public long execute4Expand(Actor actor) {
        long start = System.currentTimeMillis();
        BoxFactory boxFactory = actor.createBoxFactory();
        // Keyed by identity: the first node of each template cell, before any copies; parent
        // lookups below go through it.
        Map<TemplateCellElement, Node> first = new IdentityHashMap<TemplateCellElement, Node>();
        for (Iterator it = template.cellIterator(); it.hasNext(); ) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            try {
                Node node = new Node(cell, boxFactory.createBox(cell));
                nodes.add(node);
                first.put(cell, node);
            } catch (CloneNotSupportedException e) {
                // A cell that cannot be cloned stops the whole computation.
                throw new RuntimeException(e);
            }
        }
        // Every box gets its BE in a pass of its own, so all exist before the parent links below
        // read them.
        for (Node node : nodes) {
            node.box.setBeFrom(new BE(node.cell));
        }
        for (Node node : nodes) {
            TemplateCellElement left = parentCell(node.cell, true);
            TemplateCellElement up = parentCell(node.cell, false);
            // Only the left parent is kept as a node here; the up parent box is found per copy in
            // the column pass.
            node.vParent = first.get(left);
            node.box.getBeFrom().leftPE = left == null ? null : new PE(first.get(left).box.getBeFrom());
            node.box.getBeFrom().upPE = up == null ? null : new PE(first.get(up).box.getBeFrom());
        }
        // Rows first, then columns: the column pass copies the nodes the row pass made, keeping
        // their row places and bindings. Each pass returns, per result unit, the template unit it
        // comes from.
        rowMapping = expand(true);
        columnMapping = expand(false);
        // Indexed only after both passes, so lookups see the final boxes at their final places.
        for (Node node : nodes) {
            List<Node> list = nodesByCell.get(node.cell);
            if (list == null) {
                nodesByCell.put(node.cell, list = new ArrayList<Node>());
            }
            list.add(node);
            // Keyed by the box's top-left place; a later box at the same place replaces an earlier
            // one.
            nodesByPlace.put(ColumnRow.valueOf(node.box.getColumn(), node.box.getRow()), node);
            // Expanded copies already hold a group value, so a DSColumn still here expands in
            // neither direction; it shows the distinct values of its bound rows.
            if (node.box.getValue() instanceof DSColumn) {
                node.box.setValue(unexpandedValue(node));
            }
        }
        List<BoxCE> boxes = new ArrayList<BoxCE>();
        for (Node node : nodes) {
            boxes.add(node.box);
        }
        boxCase = new Box2DCase(boxes, rowMapping, columnMapping);
        return start;
    }

    public ResultReport execute4ECReport(Actor actor, long startTime) {
        AbstractResECWorkSheet sheet = actor.createResultECWorkSheet(this);
        ReportSettingsProvider settings = template.getReportSettings();
        try {
            // A clone, so the result sheet can change its settings without changing the
            // template's; a template with none gets defaults.
            sheet.setReportSettings(settings == null ? new ReportSettings() : (ReportSettingsProvider) settings.clone());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // Each result row takes the height of its template row; e.g. rowMapping {0,1,1,1,2} gives
        // three rows the height of template row 1.
        for (int r = 0; r < rowMapping.length; r++) {
            sheet.setRowHeight(r, template.getRowHeight(rowMapping[r]));
        }
        for (int c = 0; c < columnMapping.length; c++) {
            sheet.setColumnWidth(c, template.getColumnWidth(columnMapping[c]));
        }
        // Reads rowMapping and columnMapping, so it must follow the expansion.
        pageAttrAndFloats(sheet);
        for (Node node : nodes) {
            if (node.box.getValue() instanceof BaseChartCollection) {
                node.box.setValue(((BaseChartCollection) node.box.getValue()).createResultChartPainter(calculator));
            }
            // Boxes are computed in order, but a referenced box is computed on demand first, and a
            // formula with a result is not computed again.
            if (node.box.getValue() instanceof Formula) {
                compute(node);
                // Relations are built only for boxes whose template value is a formula.
                if (actor.considerBuildRelation() && node.cell.getValue() instanceof Formula) {
                    actor.buildRelation(exTool, calculator, (Formula) node.box.getValue(), (Formula) node.cell.getValue(), node.box);
                }
            }
            // Only a box that is a WriteCellElement can take a widget; that depends on the actor's
            // box factory.
            if (actor.hasWidget() && node.box instanceof WriteCellElement && node.cell.getWidget() != null) {
                widget(node);
            }
            hyperlinks(node.box);
            sheet.addCellElement(node.box);
        }
        // After every box is added, so each present sees computed values.
        present(actor);
        // Set before folding; fold clears them on a sheet it replaced.
        sheet.setRowMappingArray(rowMapping);
        sheet.setColumnMappingArray(columnMapping);
        sheet = fold(sheet);
        if (!actor.shouldNotBeScale()) {
            sheet.shrinkToFitPaper(calculator);
        }
        // Called last, once the sheet no longer reads the boxes or the template.
        actor.release(this);
        FRLogger.getLogger().log(Level.FINE, "Sheet " + sheetIndex + " computed in " + (System.currentTimeMillis() - startTime) + " ms");
        return sheet;
    }

    /**
     * Frees the rows of the data sets; unless keepBoxes, forgets the boxes and the template too,
     * after which no reference can be resolved.
     */
    public void releaseSE(boolean keepBoxes) {
        releaseTableData();
        if (!keepBoxes) {
            // With the template null, resolve finds nothing, so references then give null.
            template = null;
            boxCase = null;
            nodes = new ArrayList<Node>();
            nodesByCell = new IdentityHashMap<TemplateCellElement, List<Node>>();
            nodesByPlace = new HashMap<ColumnRow, Node>();
        }
    }

    /**
     * The boxes as they were placed by the expansion, with the template rows and columns they come
     * from.
     */
    public Box2DCase getBoxCase() {
        return boxCase;
    }

    /**
     * The relations noted while formulas were computed.
     */
    public ExTool getExTool() {
        return exTool;
    }

    /**
     * Runs the action on each box directly under the box: those whose left or up parent it is.
     */
    public void iterateFamilyMembers(BoxCE box, FamilyMemberEachAction action) {
        Node node = null;
        // Found by identity of the box; a box not from this computation runs no action.
        for (int i = 0; i < nodes.size() && node == null; i++) {
            node = nodes.get(i).box == box ? nodes.get(i) : null;
        }
        for (int i = 0; node != null && i < nodes.size(); i++) {
            Node son = nodes.get(i);
            // The son must also agree with the box on every other parent cell they share, so
            // copies under other parent boxes are skipped.
            if (son != node && (isParent(son.vParent, node) || isParent(son.hParent, node)) && related(son, node)) {
                action.run(son.box);
            }
        }
    }

    private static boolean isParent(Node parent, Node node) {
        // A copy made in the column pass counts as the box it was copied from.
        return parent != null && sameBox(parent, node);
    }

    /**
     * The boxes computed from the template cells of the range that are related to the current
     * box (the one at the calculation's ColumnRow attribute), in their order; all of them when
     * there is no current box.
     */
    public BoxCE[] resolveColumnRowRange(ColumnRowRange range) {
        List<Node> found = resolve(range);
        BoxCE[] boxes = new BoxCE[found.size()];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = found.get(i).box;
        }
        return boxes;
    }

    private List<Node> resolve(ColumnRowRange range) {
        List<Node> found = new ArrayList<Node>();
        // After releaseSE without keeping boxes every range resolves to nothing.
        if (template == null) {
            return found;
        }
        // compute sets this attribute to the place of the box being computed.
        Object cr = calculator.getAttribute(ColumnRow.class);
        Node current = cr == null ? null : nodesByPlace.get(cr);
        ColumnRow from = range.getFrom().getTargetColumnRow();
        // A single cell is a range from the cell to itself.
        ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
        List<TemplateCellElement> cells = new ArrayList<TemplateCellElement>();
        // Min and max let the range be given in either order, e.g. B3:A1; a cell taking several
        // places is listed once, row by row.
        for (int r = Math.min(from.row, to.row); r <= Math.max(from.row, to.row); r++) {
            for (int c = Math.min(from.column, to.column); c <= Math.max(from.column, to.column); c++) {
                TemplateCellElement cell = template.getTemplateCellElement(c, r);
                if (cell != null && !cells.contains(cell)) {
                    cells.add(cell);
                }
            }
        }
        for (TemplateCellElement cell : cells) {
            List<Node> list = nodesByCell.get(cell);
            for (int i = 0; list != null && i < list.size(); i++) {
                // With no current box every box of the cell counts.
                if (current == null || related(list.get(i), current)) {
                    found.add(list.get(i));
                }
            }
        }
        return found;
    }

    // ---- parents

    private static int direction(TemplateCellElement cell) {
        CellExpandAttr attr = cell.getCellExpandAttr();
        // 2 when there is no attribute, so such a cell matches neither 0 nor 1.
        return attr == null ? 2 : attr.getDirection();
    }

    // The left (vertical) or up parent of a template cell; null when it has none.
    private TemplateCellElement parentCell(TemplateCellElement cell, boolean vertical) {
        CellExpandAttr attr = cell.getCellExpandAttr();
        ColumnRow named = attr == null ? null : vertical ? attr.getLeftParentColumnRow() : attr.getUpParentColumnRow();
        // A named parent is used even if it does not expand; a cell naming itself has no parent.
        if (named != null) {
            TemplateCellElement parent = template.getTemplateCellElement(named.column, named.row);
            return parent == cell ? null : parent;
        }
        // Else the nearest cell before it in its row (column) with direction 0 (1); the first
        // match going toward 0 is the nearest.
        for (int i = (vertical ? cell.getColumn() : cell.getRow()) - 1; i >= 0; i--) {
            TemplateCellElement parent = vertical ? template.getTemplateCellElement(i, cell.getRow())
                    : template.getTemplateCellElement(cell.getColumn(), i);
            if (parent != null && parent != cell && direction(parent) == (vertical ? 0 : 1)) {
                return parent;
            }
        }
        return null;
    }

    // ---- expansion along one direction (rows when vertical)

    private int[] expand(boolean vertical) {
        // Up parent boxes are found only in the column pass, once the row pass has made the
        // copies; each node gets a copy of its up parent cell under the same row parents.
        if (!vertical) {
            Map<TemplateCellElement, List<Node>> byCell = new IdentityHashMap<TemplateCellElement, List<Node>>();
            for (Node node : nodes) {
                if (!byCell.containsKey(node.cell)) {
                    byCell.put(node.cell, new ArrayList<Node>());
                }
                byCell.get(node.cell).add(node);
            }
            for (Node node : nodes) {
                node.hParent = horizontalParent(node, byCell.get(parentCell(node.cell, false)));
            }
        }
        for (Node node : nodes) {
            // Before a pass moves it, a box's place in that direction is still its template place.
            node.index = vertical ? node.box.getRow() : node.box.getColumn();
            node.span = vertical ? node.box.getRowSpan() : node.box.getColumnSpan();
        }
        Map<Node, List<Node>> sons = new IdentityHashMap<Node, List<Node>>();
        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodes) {
            // A parent chain that loops is cut at this node, which then becomes a root.
            Node parent = cutCycle(node, vertical);
            if (parent == null) {
                roots.add(node);
            } else {
                if (!sons.containsKey(parent)) {
                    sons.put(parent, new ArrayList<Node>());
                }
                sons.get(parent).add(node);
            }
        }
        Map<Node, int[]> blocks = new IdentityHashMap<Node, int[]>();
        Inst root = new Inst(null);
        int end = 0;
        // Roots are placed in this order; end is the last template index any root's block reaches,
        // and the root block starts at 0.
        for (Node node : roots) {
            root.sons.add(instantiate(node, null, null, sons, vertical));
            end = Math.max(end, block(node, sons, blocks)[1]);
        }
        List<Integer> mapping = new ArrayList<Integer>();
        List<Node> expanded = new ArrayList<Node>();
        // measure must run before place, which reads the sizes and heights it sets.
        measure(root, new int[]{0, end}, blocks);
        place(root, 0, new int[]{0, end}, blocks, vertical, mapping, expanded);
        // From here nodes holds only the copies, in the order they were placed; each copy's source
        // is the node it came from.
        nodes = expanded;
        int[] result = new int[mapping.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mapping.get(i);
        }
        // result[k] is the template index of result unit k; e.g. template row 1 expanding into 3
        // among rows 0 to 2 gives {0,1,1,1,2}.
        return result;
    }

    // The up parent box: the first box of the up parent cell whose row parents are the node's;
    // null when there is none.
    private static Node horizontalParent(Node node, List<Node> candidates) {
        for (int i = 0; candidates != null && i < candidates.size(); i++) {
            Node candidate = candidates.get(i);
            if (candidate != node) {
                boolean fits = true;
                // A candidate fits when every row parent box above it is also a row ancestor of
                // the node; one with no row parent always fits.
                for (Node p = candidate.vParent; p != null && fits; p = p.vParent) {
                    fits = isVerticalAncestor(p, node);
                }
                // The first fitting candidate wins, in the order the row pass placed them.
                if (fits) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static boolean isVerticalAncestor(Node ancestor, Node node) {
        // Starts from the node's parent, so a node is not its own ancestor.
        for (Node p = node.vParent; p != null; p = p.vParent) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    // The node's parent in the direction, dropped when following the parents leads back to it.
    private static Node cutCycle(Node node, boolean vertical) {
        List<Node> seen = new ArrayList<Node>();
        for (Node p = node.parent(vertical); p != null; p = p.parent(vertical)) {
            // seen also catches a loop further up that never comes back to the node, which would
            // otherwise never end; the node is cut loose either way.
            if (p == node || seen.contains(p)) {
                node.setParent(vertical, null);
                return null;
            }
            seen.add(p);
        }
        return node.parent(vertical);
    }

    // The first and last index the node and its sons take in the template.
    private static int[] block(Node node, Map<Node, List<Node>> sons, Map<Node, int[]> blocks) {
        // Kept in blocks, so each node's block is worked out once per pass.
        int[] b = blocks.get(node);
        if (b == null) {
            // Alone a node covers index to index + span - 1, e.g. index 2, span 3 gives {2,4};
            // sons outside widen it.
            b = new int[]{node.index, node.index + node.span - 1};
            List<Node> list = sons.get(node);
            for (int i = 0; list != null && i < list.size(); i++) {
                int[] s = block(list.get(i), sons, blocks);
                b[0] = Math.min(b[0], s[0]);
                b[1] = Math.max(b[1], s[1]);
            }
            blocks.put(node, b);
        }
        return b;
    }

    // The copies of a node under a parent box: one per group when it expands in the direction.
    private List<Inst> instantiate(Node node, Node parentCopy, Map<String, int[]> parentBinding,
                                   Map<Node, List<Node>> sons, boolean vertical) {
        // The node's own binding narrowed by the parent copy's: a data set bound by both keeps
        // only the rows both bind.
        Map<String, int[]> binding = merge(node.binding, parentBinding);
        Object value = node.box.getValue();
        // Only a data column expanding in this pass's direction is split; in the other pass it is
        // copied once with its value.
        boolean expands = value instanceof DSColumn && direction(node.cell) == (vertical ? 0 : 1);
        List<Object[]> groups = new ArrayList<Object[]>();
        if (expands) {
            groups = groups((DSColumn) value, binding);
        } else {
            groups.add(new Object[]{value, binding});
        }
        List<Inst> insts = new ArrayList<Inst>();
        for (Object[] group : groups) {
            // Every copy, even the only one of a node that does not expand, is a new clone whose
            // source is the node.
            Node copy = node.copy();
            if (expands) {
                copy.box.setValue(group[0]);
            }
            // The group's rows, which its sons receive as parentBinding.
            copy.binding = (Map<String, int[]>) group[1];
            // Replaces the parent copy() took from the node with the copy of the parent made in
            // this pass.
            copy.setParent(vertical, parentCopy);
            Inst inst = new Inst(copy);
            List<Node> list = sons.get(node);
            for (int i = 0; list != null && i < list.size(); i++) {
                inst.sons.add(instantiate(list.get(i), copy, copy.binding, sons, vertical));
            }
            insts.add(inst);
        }
        return insts;
    }

    // The groups of equal values of the column over the rows bound, in the order they first come:
    // {value, binding}; one empty group when there are none.
    private List<Object[]> groups(DSColumn column, Map<String, int[]> binding) {
        List<Object[]> groups = new ArrayList<Object[]>();
        // Groups keep the order their values first come; e.g. values A, B, A in rows 0 to 2 give A
        // {0,2} and B {1}. Values are matched by equals, and null is a value of its own.
        Map<Object, List<Integer>> byValue = new LinkedHashMap<Object, List<Integer>>();
        try {
            DataModel model = __us_name2ResultSet(column.getDSName());
            // A missing data set or column is logged, not thrown; the cell then gets one empty
            // group.
            if (model == null) {
                throw new TableDataException("No data set named " + column.getDSName());
            }
            int col = columnIndex(model, column.getColumnName());
            for (int row : rows(model, column, col, binding)) {
                Object value = DataCoreUtils.getTableDataValue(model, row, col);
                List<Integer> list = byValue.get(value);
                if (list == null) {
                    byValue.put(value, list = new ArrayList<Integer>());
                }
                list.add(Integer.valueOf(row));
            }
        } catch (TableDataException e) {
            FRLogger.getLogger().error(column + ": " + e.getMessage(), e);
        }
        for (Map.Entry<Object, List<Integer>> e : byValue.entrySet()) {
            int[] rows = new int[e.getValue().size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = e.getValue().get(i).intValue();
            }
            // Each group gets its own map, so groups do not share rows.
            Map<String, int[]> b = new HashMap<String, int[]>(binding);
            b.put(column.getDSName(), rows);
            groups.add(new Object[]{e.getKey(), b});
        }
        // With no rows, one group with a null value keeps the cell and its sons in the result; its
        // empty rows leave sons of the same data set empty too.
        if (groups.isEmpty()) {
            Map<String, int[]> b = new HashMap<String, int[]>(binding);
            b.put(column.getDSName(), new int[0]);
            groups.add(new Object[]{null, b});
        }
        return groups;
    }

    // The rows bound of the column's data set (all when none are), those its condition keeps.
    private int[] rows(DataModel model, DSColumn column, int col, Map<String, int[]> binding) throws TableDataException {
        int[] rows = binding.get(column.getDSName());
        // A data set not yet bound gives all its rows, 0 to rowCount - 1.
        if (rows == null) {
            rows = new int[model.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i;
            }
        }
        Condition condition = column.getCondition();
        // Only an AbstractCondition filters; any other condition keeps every row.
        return condition instanceof AbstractCondition ? ((AbstractCondition) condition).evalTableData(model, rows, col, calculator) : rows;
    }

    private static int columnIndex(DataModel model, String name) throws TableDataException {
        for (int i = 0; i < model.getColumnCount(); i++) {
            // Names match ignoring case; the first match wins, and no match throws.
            if (model.getColumnName(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new TableDataException("No column " + name);
    }

    // The bindings of both: the rows of a data set bound by both are those bound by each.
    private static Map<String, int[]> merge(Map<String, int[]> a, Map<String, int[]> b) {
        // Neither map is changed; b may be null.
        Map<String, int[]> merged = new HashMap<String, int[]>(a);
        if (b != null) {
            for (Map.Entry<String, int[]> e : b.entrySet()) {
                int[] mine = merged.get(e.getKey());
                if (mine == null) {
                    merged.put(e.getKey(), e.getValue());
                } else {
                    int[] both = new int[Math.min(mine.length, e.getValue().length)];
                    int n = 0;
                    for (int row : mine) {
                        // binarySearch needs the parent's rows for the data set in ascending
                        // order; e.g. {1,3,5} with {3,4,5} gives {3,5}, in the order of a.
                        if (Arrays.binarySearch(e.getValue(), row) >= 0) {
                            both[n++] = row;
                        }
                    }
                    merged.put(e.getKey(), Arrays.copyOf(both, n));
                }
            }
        }
        return merged;
    }

    // The sizes of the template indexes of a box's block: at least one each, and as many as the
    // copies of each son take, added at the son's last index.
    private void measure(Inst inst, int[] block, Map<Node, int[]> blocks) {
        // One size per template index of the block, each at least 1, so a unit with no copies
        // still takes one result unit.
        inst.sizes = new int[block[1] - block[0] + 1];
        Arrays.fill(inst.sizes, 1);
        for (List<Inst> copies : inst.sons) {
            int total = 0;
            for (Inst son : copies) {
                measure(son, blocks.get(son.source), blocks);
                total += son.height;
            }
            // All copies of a son share its template block, read from the first; there is always
            // one, since groups never returns an empty list.
            int[] b = blocks.get(copies.get(0).source);
            int taken = 0;
            for (int i = b[0]; i <= b[1]; i++) {
                taken += inst.sizes[i - block[0]];
            }
            // Room the copies need beyond what their indexes take goes to the son's last index;
            // e.g. 3 copies of height 1 on an index of size 1 make it 3.
            if (total > taken) {
                inst.sizes[b[1] - block[0]] += total - taken;
            }
        }
        for (int size : inst.sizes) {
            // The units the whole block takes, used to stack the next copy.
            inst.height += size;
        }
    }

    private void place(Inst inst, int base, int[] block, Map<Node, int[]> blocks, boolean vertical,
                       List<Integer> mapping, List<Node> expanded) {
        // offsets[i] is where template index block[0] + i starts; the extra entry gives the end of
        // the last one.
        int[] offsets = new int[inst.sizes.length + 1];
        offsets[0] = base;
        for (int i = 0; i < inst.sizes.length; i++) {
            offsets[i + 1] = offsets[i] + inst.sizes[i];
            for (int k = offsets[i]; k < offsets[i + 1]; k++) {
                // mapping grows to reach k; a son placed later writes over the units it takes with
                // its own template indexes.
                while (mapping.size() <= k) {
                    mapping.add(Integer.valueOf(0));
                }
                mapping.set(k, Integer.valueOf(block[0] + i));
            }
        }
        if (inst.node != null) {
            // From the start of its template index to the start of the index after its span; e.g.
            // offsets {0,1,4,5}, index 1, span 1 give place 1, span 3.
            int from = offsets[inst.node.index - block[0]];
            int span = offsets[inst.node.index + inst.node.span - block[0]] - from;
            if (vertical) {
                inst.node.box.setRow(from);
                inst.node.box.setRowSpan(span);
            } else {
                inst.node.box.setColumn(from);
                inst.node.box.setColumnSpan(span);
            }
            expanded.add(inst.node);
        }
        for (List<Inst> copies : inst.sons) {
            int[] b = blocks.get(copies.get(0).source);
            // Copies of a son are stacked one after another from the start of the son's block.
            int at = offsets[b[0] - block[0]];
            for (Inst son : copies) {
                place(son, at, b, blocks, vertical, mapping, expanded);
                at += son.height;
            }
        }
    }

    // The value of a data column that did not expand: the distinct values of its rows.
    private Object unexpandedValue(Node node) {
        DSColumn column = (DSColumn) node.box.getValue();
        List<Object> values = new ArrayList<Object>();
        try {
            DataModel model = __us_name2ResultSet(column.getDSName());
            if (model != null) {
                int col = columnIndex(model, column.getColumnName());
                // The rows bound by its parents, so it shows only the values of its group.
                for (int row : rows(model, column, col, node.binding)) {
                    Object value = DataCoreUtils.getTableDataValue(model, row, col);
                    if (!values.contains(value)) {
                        values.add(value);
                    }
                }
            }
        } catch (TableDataException e) {
            FRLogger.getLogger().error(column + ": " + e.getMessage(), e);
        }
        // No rows give null; a single value stays as it is, not a string.
        if (values.size() <= 1) {
            return values.isEmpty() ? null : values.get(0);
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // Joined by ",", e.g. 1 and 2 give "1,2"; a null value is written as "null".
            sb.append(sb.length() == 0 ? "" : ",").append(value);
        }
        return sb.toString();
    }

    // The widget of the cell, copied into its box; the cells its dictionary formulas refer to are
    // noted by their names as the box sees them.
    private void widget(Node node) {
        Widget widget;
        try {
            // Each box gets its own clone, so dependence maps are not shared between boxes.
            widget = (Widget) node.cell.getWidget().clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        ((WriteCellElement) node.box).setWidget(widget);
        if (widget instanceof DictionaryContainer && ((DictionaryContainer) widget).getDictionary() instanceof FormulaDictionary) {
            FormulaDictionary dictionary = (FormulaDictionary) ((DictionaryContainer) widget).getDictionary();
            // References are resolved from the box's place, so they name the boxes related to it.
            ColumnRow at = ColumnRow.valueOf(node.box.getColumn(), node.box.getRow());
            for (String formula : new String[]{dictionary.getProduceFormula(), dictionary.getExcuteFormula()}) {
                try {
                    // An empty formula refers to nothing; one that does not parse is logged and
                    // the other is still read.
                    for (ColumnRow cr : StringUtils.isEmpty(formula) ? new ColumnRow[0] : CalculatorUtils.relatedColumnRowArray(formula)) {
                        ((DictionaryContainer) widget).getDependenceMap().put(cr.toString(), calculator.exStatement(at, cr.toString()));
                    }
                } catch (ANTLRException e) {
                    FRLogger.getLogger().error(formula + ": " + e.getMessage(), e);
                }
            }
        }
    }

    // Each box shown through its cell's present, once every formula is computed; a copy of the
    // present per cell and computation, so that a dictionary reads its data set once each time.
    private void present(Actor actor) {
        // One clone per template cell, shared by that cell's boxes in this call.
        Map<TemplateCellElement, Present> presents = new IdentityHashMap<TemplateCellElement, Present>();
        for (Node node : nodes) {
            Present present = presents.get(node.cell);
            try {
                if (present == null && node.cell.getPresent() != null) {
                    presents.put(node.cell, present = (Present) node.cell.getPresent().clone());
                }
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            if (present != null) {
                // value computes a formula not yet computed, so the present gets its result.
                actor.present(node.box, present, present.present(value(node), calculator));
            }
        }
    }

    // The template's repeated rows and columns, at the first and last of the rows and columns they
    // were computed into, and its floats.
    private void pageAttrAndFloats(AbstractResECWorkSheet sheet) {
        try {
            ReportPageAttrProvider attr = template.getReportPageAttr();
            if (attr != null) {
                // A clone, so remapping leaves the template's attribute unchanged.
                attr = (ReportPageAttrProvider) attr.clone();
                // A start maps to the first result unit, an end to the last; e.g. template rows 1
                // to 1 with rowMapping {0,1,1,2} give 1 to 2.
                attr.setRepeatHeaderRowFrom(mapped(rowMapping, attr.getRepeatHeaderRowFrom(), false));
                attr.setRepeatHeaderRowTo(mapped(rowMapping, attr.getRepeatHeaderRowTo(), true));
                attr.setRepeatFooterRowFrom(mapped(rowMapping, attr.getRepeatFooterRowFrom(), false));
                attr.setRepeatFooterRowTo(mapped(rowMapping, attr.getRepeatFooterRowTo(), true));
                attr.setRepeatHeaderColumnFrom(mapped(columnMapping, attr.getRepeatHeaderColumnFrom(), false));
                attr.setRepeatHeaderColumnTo(mapped(columnMapping, attr.getRepeatHeaderColumnTo(), true));
                attr.setRepeatFooterColumnFrom(mapped(columnMapping, attr.getRepeatFooterColumnFrom(), false));
                attr.setRepeatFooterColumnTo(mapped(columnMapping, attr.getRepeatFooterColumnTo(), true));
                sheet.setReportPageAttr(attr);
            }
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        for (Iterator it = template.floatIterator(); it.hasNext(); ) {
            sheet.addFloatElement(((FloatElement) it.next()).clone());
        }
    }

    // The first (last) index computed from the template index; -1 (none) and indexes past the
    // template stay.
    private static int mapped(int[] mapping, int index, boolean last) {
        int found = -1;
        // With last it scans to the end and keeps the last match, else stops at the first; e.g.
        // {0,1,1,2} and 1 give 1 first, 2 last. A negative or unmatched index is returned as it
        // is.
        for (int i = 0; index >= 0 && i < mapping.length && (last || found < 0); i++) {
            found = mapping[i] == index ? i : found;
        }
        return found < 0 ? index : found;
    }

    // A page result of a sheet with a WorkSheetAttr folded into layers; it no longer maps onto the
    // template rows and columns.
    private AbstractResECWorkSheet fold(AbstractResECWorkSheet sheet) {
        WorkSheetAttr attr = template instanceof WorkSheet ? ((WorkSheet) template).getWorkSheetAttr() : null;
        // Only a page result of a WorkSheet whose attribute has a direction other than 2 is
        // folded; direction 0 folds along rows, any other along columns.
        if (attr == null || attr.getDirection() == 2 || !(sheet instanceof PageRWorkSheet)) {
            return sheet;
        }
        PageRWorkSheet folded = new ColumnRowBreak().generateNewSheet((PageRWorkSheet) sheet, attr, boxCase,
                attr.getDirection() == 0 ? Helper.ROW : Helper.COLUMN, template);
        // A new sheet's rows and columns no longer follow the template, so its mappings are
        // cleared.
        if (folded != sheet) {
            folded.setRowMappingArray(null);
            folded.setColumnMappingArray(null);
        }
        return folded;
    }

    // ---- formulas

    // Two boxes are related when the parent boxes they have of the same cells are the same.
    private static boolean related(Node a, Node b) {
        // Only cells in both lineages are compared, so boxes with no parent cell in common are
        // related; boxes under different copies of one parent are not.
        Map<TemplateCellElement, Node> lineage = b.lineage();
        for (Map.Entry<TemplateCellElement, Node> e : a.lineage().entrySet()) {
            Node other = lineage.get(e.getKey());
            if (other != null && !sameBox(other, e.getValue())) {
                return false;
            }
        }
        return true;
    }

    // The same box, or one of them copied from the other when the columns were expanded.
    private static boolean sameBox(Node a, Node b) {
        // Only one step of source is followed: a copy of a copy is not the same box as the
        // original.
        return a == b || a.source == b || b.source == a;
    }

    private void compute(Node node) {
        Formula formula = (Formula) node.box.getValue();
        // A box being computed is skipped, so a formula that refers back to itself ends and sees
        // no result yet.
        if (formula.getResult() != null || computing.contains(node)) {
            return;
        }
        computing.add(node);
        try {
            compute(formula, node.box);
        } finally {
            // Removed even when evaluation throws, so the box can be computed again.
            computing.remove(node);
        }
    }

    // The formula's result for the box: its references give the boxes related to it.
    private void compute(Formula formula, BoxCE box) {
        Object old = calculator.getAttribute(ColumnRow.class);
        // References are resolved from this place; the old place is restored after, so a nested
        // computation leaves its caller's box current.
        calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(box.getColumn(), box.getRow()));
        try {
            formula.setResult(calculator.eval(formula));
        } catch (UtilEvalError e) {
            // An evaluation error is logged and the result is left as it was.
            FRLogger.getLogger().error(formula + ": " + e.getMessage(), e);
        } finally {
            calculator.setAttribute(ColumnRow.class, old);
        }
    }

    // The parameter formulas of the box's links (a copy of its cell's), computed for the box.
    private void hyperlinks(BoxCE box) {
        NameJavaScriptGroup group = box.getNameHyperlinkGroup();
        for (int i = 0; group != null && i < group.size(); i++) {
            ParameterProvider[] parameters = group.getNameHyperlink(i).getJavaScript().getParameters();
            for (int p = 0; parameters != null && p < parameters.length; p++) {
                if (parameters[p].getValue() instanceof Formula) {
                    // Computed at the box's place, for each box in turn.
                    compute((Formula) parameters[p].getValue(), box);
                }
            }
        }
    }

    private Object value(Node node) {
        Object value = node.box.getValue();
        if (value instanceof Formula) {
            compute(node);
            return ((Formula) value).getResult();
        }
        return value;
    }

    // Cell references: the values of the related boxes.
    private class BoxNameSpace extends AbstractNameSpace {

        public Object getVariable(Object var, CalculatorProvider c) {
            // Only cell references are answered; any other name gives null.
            if (!(var instanceof ColumnRowRange)) {
                return null;
            }
            ColumnRowRange range = (ColumnRowRange) var;
            List<Node> found = resolve(range);
            // A single cell with one related box gives its value; a range gives an array even with
            // one box, and nothing found gives null.
            if (found.size() == 1 && range.getTo() == null) {
                return value(found.get(0));
            }
            if (found.isEmpty()) {
                return null;
            }
            FArray<Object> array = new FArray<Object>();
            for (Node node : found) {
                array.add(value(node));
            }
            return array;
        }

        public ColumnRow[] locate(ColumnRowRange range, CalculatorProvider c) {
            List<Node> found = resolve(range);
            ColumnRow[] places = new ColumnRow[found.size()];
            BoxCE[] boxes = new BoxCE[found.size()];
            for (int i = 0; i < places.length; i++) {
                places[i] = ColumnRow.valueOf(found.get(i).box.getColumn(), found.get(i).box.getRow());
                boxes[i] = found.get(i).box;
            }
            Node current = nodesByPlace.get(c.getAttribute(ColumnRow.class));
            // Relations go from the box being computed to every box found.
            if (exTool.isCreateRelation() && current != null) {
                exTool.addRelation(current.box, boxes);
            }
            // Null rather than an empty array when nothing is found.
            return places.length == 0 ? null : places;
        }
    }

    // A box with its template cell, its parent boxes (left, up), the rows of the data sets it is
    // bound to and the box it was copied from.
    private static class Node {
        private final TemplateCellElement cell;
        private final BoxCE box;
        private Node vParent;
        private Node hParent;
        private Node source;
        /**
         * Empty until instantiate sets it; merge and groups copy it, so the shared empty map is
         * never written to.
         */
        private Map<String, int[]> binding = Collections.emptyMap();
        private int index;
        private int span;
        /**
         * Cached on first use, so it should be read only once both passes have set the parents.
         */
        private Map<TemplateCellElement, Node> lineage;

        Node(TemplateCellElement cell, BoxCE box) {
            this.cell = cell;
            this.box = box;
        }

        Node parent(boolean vertical) {
            return vertical ? vParent : hParent;
        }

        void setParent(boolean vertical, Node parent) {
            if (vertical) {
                vParent = parent;
            } else {
                hParent = parent;
            }
        }

        /**
         * The copy keeps the node's parents and template place but not its binding or lineage;
         * instantiate sets the binding and this pass's parent.
         */
        Node copy() {
            try {
                Node copy = new Node(cell, (BoxCE) box.clone());
                copy.vParent = vParent;
                copy.hParent = hParent;
                copy.source = this;
                copy.index = index;
                copy.span = span;
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        // The box and its parent boxes, by their cells.
        Map<TemplateCellElement, Node> lineage() {
            if (lineage == null) {
                lineage = new IdentityHashMap<TemplateCellElement, Node>();
                lineage.put(cell, this);
                // Stops at a cell already in the map, so a loop of parents ends; a cell met in
                // both chains keeps its left box.
                for (Node p = vParent; p != null && !lineage.containsKey(p.cell); p = p.vParent) {
                    lineage.put(p.cell, p);
                }
                for (Node p = hParent; p != null && !lineage.containsKey(p.cell); p = p.hParent) {
                    lineage.put(p.cell, p);
                }
            }
            return lineage;
        }
    }

    // A copy of a node placed in a pass, with the copies of its sons (a list per son).
    private static class Inst {
        private final Node node;
        private final Node source;
        private final List<List<Inst>> sons = new ArrayList<List<Inst>>();
        private int[] sizes;
        private int height;

        /**
         * The root Inst has no node or source; it only holds the copies of the roots.
         */
        Inst(Node node) {
            this.node = node;
            this.source = node == null ? null : node.source;
        }
    }

    /**
     * The boxes of a computation by the rows and columns they take, with the template row and
     * column ("oi") each row and column comes from.
     */
    public static class Box2DCase {
        final int[] rowOi;
        final int[] columnOi;
        private final BoxCE[][] grid;

        Box2DCase(List<BoxCE> boxes, int[] rowOi, int[] columnOi) {
            this.rowOi = rowOi;
            this.columnOi = columnOi;
            grid = new BoxCE[rowOi.length][columnOi.length];
            for (BoxCE box : boxes) {
                // A box fills every place it spans, cut at the grid's edge; where boxes overlap,
                // the later one stays.
                for (int r = box.getRow(); r < Math.min(box.getRow() + box.getRowSpan(), rowOi.length); r++) {
                    for (int c = box.getColumn(); c < Math.min(box.getColumn() + box.getColumnSpan(), columnOi.length); c++) {
                        grid[r][c] = box;
                    }
                }
            }
        }

        /**
         * The box that takes the place; null when none does.
         */
        public BoxCE getBox(int row, int column) {
            return row >= 0 && row < grid.length && column >= 0 && column < columnOi.length ? grid[row][column] : null;
        }

        public int getRowCount() {
            return rowOi.length;
        }
    }

    /**
     * The helpers that see a computed sheet along its rows (ROW) or its columns (COLUMN).
     */
    public static class Helper {
        public static final Helper ROW = new Helper(true);
        public static final Helper COLUMN = new Helper(false);

        private final boolean row;

        private Helper(boolean row) {
            this.row = row;
        }

        public Box2DCaseHelper getBox2DCaseHelper() {
            return row ? Box2DCaseHelper.ROW : Box2DCaseHelper.COLUMN;
        }

        public CellElementCaseHelper getCellElementCaseHelper() {
            return row ? CellElementCaseHelper.ROW : CellElementCaseHelper.COLUMN;
        }

        public CellHelper getCellHelper() {
            return row ? CellHelper.ROW : CellHelper.COLUMN;
        }

        /**
         * The cell of the sheet that takes the unit end at the opposite unit.
         */
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet sheet, int end, int oppo) {
            // end is the row for ROW and the column for COLUMN; oppo is the other.
            return row ? sheet.getResultCellElement(oppo, end) : sheet.getResultCellElement(end, oppo);
        }
    }
}
