package com.fr.web.output.html.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes the cells of a page as HTML table cells, for a sheet of a view: a td with the border and
 * content classes of the cell's style (what has no class as inline CSS), its background, and the
 * value's text (a painter or an image as an img; a chart as the JSON config of its widget, with
 * the id it is kept under for the view's session, chartID). A cell of the sheet (a template or write cell)
 * that has a widget (it can be filled in) carries its place in the sheet (cr) and the widget's
 * kind; a cell with hyperlinks carries them (links).
 */
public class PageCellWriter {

    private final Repository repo;
    private final int reportIndex;
    private final ReportSettingsProvider reportSettings;
    private final boolean hasSubmit;
    private boolean quickModel;

    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean hasSubmit) {
        this.repo = repo;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
        this.hasSubmit = hasSubmit;
    }

    /**
     * Whether the browser is in quirks mode, which sizes cells differently.
     */
    public void setQuickModel(boolean quickModel) {
        this.quickModel = quickModel;
    }

    /**
     * The td of a cell of the page, of the given size in pixels.
     */
    public Tag writeCell(PageExportCellElement cell, int width, int height) {
        Tag td = new Tag("td");
        // A span of 1 writes no attribute, which is the HTML default.
        if (cell.getColumnSpan() > 1) {
            td.attr("colspan", String.valueOf(cell.getColumnSpan()));
        }
        if (cell.getRowSpan() > 1) {
            td.attr("rowspan", String.valueOf(cell.getRowSpan()));
        }
        // A cell without a style is written with the default style.
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        Object value = cell.getShowValue();
        // A formula is shown by its result, so the classes and type checks below see the result
        // and not the formula.
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        Dimension size = new Dimension(width, height);
        td.cls(style.getBorderClsCss()).cls(style.getContentClsCss(value));
        css(td, style.getBorderStyleCssMap());
        css(td, style.getContentStyleCssMap());
        BaseHTMLWriterUtils.writeBackground(td, style.getBackground(), size, false, repo);
        if (value instanceof Painter) {
            PaintUtils.paintTag((Painter) value, repo, width, height, style, td);
            if (value instanceof BaseChartPainter) {
                // The chart is kept in the repository, and its id goes on the td so the browser
                // can ask for that chart.
                td.attr("chartID", repo.checkoutObject(value, "chart"));
            }
        } else if (value instanceof Image) {
            td.sub(BaseHTMLWriterUtils.createImageTag4RepoWithoutCheckVml((Image) value, size, repo));
        } else {
            CellGUIAttr gui = cell.getCellGUIAttr();
            String text = Style.valueToText(value, style.getFormat());
            // Only a cell marked to show HTML has its text written as markup; any other cell gets
            // plain text.
            if (gui != null && gui.isShowAsHTML()) {
                td.html(text);
            } else {
                td.text(text);
            }
        }
        CellElement sheetCell = cell.getOldCell();
        // Only template and write cells carry a widget; any other cell, or none, gives null.
        Widget widget = sheetCell instanceof TemplateCellElement ? ((TemplateCellElement) sheetCell).getWidget()
                : sheetCell instanceof WriteCellElement ? ((WriteCellElement) sheetCell).getWidget() : null;
        if (widget != null) {
            // cr is the place of the sheet cell, which can differ from the page cell's place;
            // widget is the lower-case simple class name, e.g. "texteditor" for a TextEditor.
            td.attr("cr", ColumnRow.valueOf(sheetCell.getColumn(), sheetCell.getRow()).toString())
                    .attr("widget", widget.getClass().getSimpleName().toLowerCase());
        }
        // A cell with hyperlinks carries them as JSON (links), the first opened by a click.
        if (cell.getNameHyperlinkGroup() != null && cell.getNameHyperlinkGroup().size() > 0) {
            td.attr("links", BaseUtils.writeJSLinkContent(cell.getNameHyperlinkGroup(), repo));
        }
        // A cell of a write result carries its own value as JSON text (cv), which ShowCellValue
        // shows, whatever its present shows.
        Object own = cell.getValue() instanceof Formula ? ((Formula) cell.getValue()).getResult() : cell.getValue();
        // A null own value writes no cv.
        if (sheetCell instanceof WriteCellElement && own != null) {
            td.attr("cv", JSONObject.valueToString(own));
        }
        return td;
    }

    /**
     * Keys and values are written as their string forms.
     */
    private static void css(Tag tag, Map map) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            tag.css(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
    }
}
