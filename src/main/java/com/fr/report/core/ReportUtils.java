package com.fr.report.core;

import com.fr.base.Formula;
import com.fr.general.Background;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.main.TemplateWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.web.attr.ReportWebAttr;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Helpers of the report layer.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * The mark of a kind of widget in the designer: a 16 x 16 framed square with the initial of
     * the widget's class.
     */
    public static Icon createWidgetIcon(Class widgetClass) {
        // ARGB, so any pixel not painted stays transparent.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(230, 240, 255));
        // The fill stops at pixel 14, and the frame below covers pixels 0 to 15 on each side.
        g.fillRect(0, 0, 15, 15);
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, 15, 15);
        g.setFont(new Font("Dialog", Font.BOLD, 11));
        // The class's simple name must not be empty, or substring throws.
        g.drawString(widgetClass.getSimpleName().substring(0, 1), 4, 12);
        g.dispose();
        return new ImageIcon(image);
    }

    /**
     * The background of the browser window around the template's report view; null for none.
     */
    public static Background getBrowserBackgroundFromWorkBook(TemplateWorkBook book) {
        // A null book or a book without web attributes gives null.
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        return attr == null ? null : attr.getBackground();
    }

    /**
     * The print settings of the sheet, or the default ones when it has none of its own.
     */
    public static ReportSettingsProvider getReportSettings(Report report) {
        ReportSettingsProvider settings = report == null ? null : report.getReportSettings();
        // A null report also gets the default settings.
        return settings == null ? ReportSettings.DEFAULTSETTINGS : settings;
    }

    /**
     * Whether a sheet of the template is a layer report.
     */
    public static boolean hasLayerReport4Template(TemplateWorkBook book) {
        // The book must not be null.
        for (int i = 0; i < book.getReportCount(); i++) {
            TemplateReport report = book.getTemplateReport(i);
            if (report instanceof WorkSheet && ((WorkSheet) report).getLayerReportAttr() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The toolbars the template defines for a kind of view (1: write); null when it defines none.
     */
    public static ToolBarManager[] getToolBarFromWorkBook(TemplateWorkBook book, int type) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        // Any type other than 1 always gives null.
        return type == 1 && attr != null && attr.getWebWrite() != null ? attr.getWebWrite().getToolBarManagers() : null;
    }

    /**
     * Computes the formulas of the cells with the parameters; a reference to a template cell gives
     * the values of the boxes it expanded into (rows appended since included; a cell that is no
     * box stands for its own place), those of the block of the cell computed where both lie in
     * the block of a cell expanding down: one value, or an array for a range or several boxes. A
     * value is the cell's (a formula's result, computed first when it has none yet, reCalRF
     * computing it again). The cells whose formulas were computed are returned.
     */
    public static List recalculate(Report report, final Calculator calculator, Map parameterMap, Iterator ceIt,
                                   final boolean reCalRF) {
        final ElementCase ec = (ElementCase) report;
        // The parameters are set before any formula is computed, each under the String.valueOf of
        // its key.
        for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            calculator.set(String.valueOf(e.getKey()), e.getValue());
        }
        // A cell is computed at most once per call. A formula that reaches back to a cell already
        // being computed gets that cell's current result, so cycles don't recurse.
        final Set<CellElement> computing = new HashSet<CellElement>();
        calculator.pushNameSpace(new AbstractNameSpace() {
            public Object getVariable(Object var, CalculatorProvider c) {
                if (!(var instanceof ColumnRowRange)) {
                    // Any name that is not a cell reference gets null here.
                    return null;
                }
                ColumnRowRange range = (ColumnRowRange) var;
                ColumnRow from = range.getFrom().getTargetColumnRow();
                ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
                // This is the position of the cell being computed, set by compute. It is null when
                // none is being computed.
                ColumnRow here = (ColumnRow) c.getAttribute(ColumnRow.class);
                CellElement self = here == null ? null : ec.getCellElement(here.column, here.row);
                Map<BE, BoxCE> blocks = new HashMap<BE, BoxCE>();
                FArray<Object> values = new FArray<Object>();
                for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
                    CellElement cell = (CellElement) it.next();
                    BE be = cell instanceof BoxCE ? ((BoxCE) cell).getBeFrom() : null;
                    // Boxes are placed at the template cell they expanded from, so a reference to
                    // that cell finds all of them.
                    ColumnRow at = be == null ? ColumnRow.valueOf(cell.getColumn(), cell.getRow()) : be.getColumnRowFrom();
                    // min and max let a range given bottom-right first match the same cells.
                    if (at.row >= Math.min(from.row, to.row) && at.row <= Math.max(from.row, to.row)
                            && at.column >= Math.min(from.column, to.column) && at.column <= Math.max(from.column, to.column)) {
                        // Each block is looked up once per reference, however many boxes share it.
                        if (be != null && !blocks.containsKey(be)) {
                            blocks.put(be, block(ec, self, be));
                        }
                        BoxCE block = be == null ? null : blocks.get(be);
                        // Without a block every box is kept. With a block only the boxes inside
                        // its rows are kept.
                        if (block == null || cell.getRow() >= block.getRow() && cell.getRow() < block.getRow() + block.getRowSpan()) {
                            values.add(value(cell));
                        }
                    }
                }
                // A range always gives an array, even one with no value or a single value. A
                // single cell gives its value, an array for several values, or null for none.
                return range.getTo() != null || values.length() > 1 ? values : values.length() == 1 ? values.elementAt(0) : null;
            }

            private Object value(CellElement cell) {
                if (cell == null) {
                    return null;
                }
                Object v = cell.getValue();
                if (v instanceof Formula) {
                    // A formula is computed only when it has no result yet or reCalRF is set, and
                    // only the first time in this call. Otherwise its current result, possibly
                    // null, is used.
                    if ((((Formula) v).getResult() == null || reCalRF) && computing.add(cell)) {
                        compute(calculator, cell);
                    }
                    return ((Formula) v).getResult();
                }
                return v;
            }
        });
        List<CellElement> done = new ArrayList<CellElement>();
        while (ceIt.hasNext()) {
            CellElement cell = (CellElement) ceIt.next();
            // Cells without a formula are skipped and not returned.
            if (cell.getValue() instanceof Formula) {
                if (computing.add(cell)) {
                    compute(calculator, cell);
                }
                // This also lists cells already computed through a reference.
                done.add(cell);
            }
        }
        return done;
    }

    // The box of the nearest cell expanding down that both the cell computed and be lie under (as
    // left sons, or as the cell itself) whose rows hold the cell computed: the block that a
    // reference from it to be keeps to; null when they lie under none.
    private static BoxCE block(ElementCase ec, CellElement self, BE be) {
        // Only a box with a BE has ancestors to look through. For any other cell there is no
        // block.
        for (BE parent : self instanceof BoxCE && ((BoxCE) self).getBeFrom() != null ? ((BoxCE) self).getBeFrom().leftAncestors() : new ArrayList<BE>()) {
            CellExpandAttr attr = parent.get_ce_from().getCellExpandAttr();
            if (attr != null && attr.getDirection() == 0 && be.leftAncestors().contains(parent)) {
                for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
                    Object o = it.next();
                    if (o instanceof BoxCE && ((BoxCE) o).getBeFrom() == parent && self.getRow() >= ((BoxCE) o).getRow()
                            && self.getRow() < ((BoxCE) o).getRow() + ((BoxCE) o).getRowSpan()) {
                        return (BoxCE) o;
                    }
                }
                // The first shared ancestor expanding down settles the answer, even when none of
                // its boxes holds the cell's row.
                return null;
            }
        }
        return null;
    }

    private static void compute(Calculator calculator, CellElement cell) {
        Formula formula = (Formula) cell.getValue();
        // The position is saved and restored, because a reference can compute another cell in the
        // middle of this one.
        Object old = calculator.getAttribute(ColumnRow.class);
        calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
        try {
            formula.setResult(calculator.eval(formula));
        } catch (UtilEvalError e) {
            // When the formula fails, the error is logged and its result is left as it was.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            calculator.setAttribute(ColumnRow.class, old);
        }
    }
}
