package com.fr.web.output.html;

import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.output.html.chwriter.PageCellWriter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * Writes a page as HTML: each part of a grid on it as a table of fixed column widths and row
 * heights, its cells written by a cell writer, and its floating elements as images over it. The frozen cell and the header and footer are
 * kept for the browser's view; the table itself shows neither frozen panes nor header and footer.
 */
public class HTMLOutlet {

    private final ReportPageProvider page;
    private final PageCellWriter cellWriter;
    private final Repository repo;
    private ColumnRow frozenColumnRow;
    private boolean showHeaderAndFooter;

    public HTMLOutlet(ReportPageProvider page, PageCellWriter cellWriter, Repository repo) {
        this.page = page;
        this.cellWriter = cellWriter;
        this.repo = repo;
    }

    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    /**
     * The HTML of a page of a view's sheet: its tables in a div, cells by a cell writer of the
     * sheet's settings, the sheet's frozen cell kept.
     */
    public static String pageHTML(ReportPageProvider page, Repository repo, int reportIndex) {
        PageCellWriter cellWriter = new PageCellWriter(repo, reportIndex, page.getReportSettings(), false);
        // Quirks mode sizes cells differently, so the cell writer must know it before any cell is
        // written.
        cellWriter.setQuickModel(repo.getBrowser().isQuirksModel());
        HTMLOutlet outlet = new HTMLOutlet(page, cellWriter, repo);
        // A page with no page attributes has no frozen cell.
        outlet.setFrozenColumnRow(page.getReportPageAttr() == null ? null : page.getReportPageAttr().getFreezeColumnRow());
        Tag tag = new Tag("div").cls("pageContentDIV");
        outlet.out(tag);
        return tag.toString();
    }

    /**
     * Adds the page's tables to the tag.
     */
    public void out(Tag tag) {
        // Only a ReportPage has clipped parts; any other page adds nothing to the tag.
        if (!(page instanceof ReportPage)) {
            return;
        }
        for (ClippedPageProvider clipped : ((ReportPage) page).getClippedPages()) {
            // Parts that are not grid parts are skipped.
            if (clipped instanceof ClippedECPage) {
                tag.sub(table((ClippedECPage) clipped));
                // Floats go into the same tag after the table, so they are placed against the
                // table's corner.
                floats(tag, (ClippedECPage) clipped);
            }
        }
    }

    // The floating elements of the part, each painted as an image over the grid at its place.
    private void floats(Tag tag, ClippedECPage part) {
        for (Iterator it = part.floatIterator(); it.hasNext(); ) {
            FloatElement f = (FloatElement) it.next();
            Rectangle bounds = part.getFloatBounds(f, repo.getResolution());
            // An image needs a width and height of at least 1, so an empty float gets a 1x1 image;
            // painting still uses the real bounds.
            BufferedImage image = new BufferedImage(Math.max(bounds.width, 1), Math.max(bounds.height, 1), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            PaintUtils.paintFloatElement(g, f, bounds.width, bounds.height, repo.getResolution());
            g.dispose();
            // The tag is made relative so the absolute images are placed from its top-left corner;
            // setting it again for each float changes nothing.
            tag.css("position", "relative").sub(BaseHTMLWriterUtils.createImageTag4RepoWithoutCheckVml(image, bounds.getSize(), repo)
                    .css("position", "absolute").css("left", bounds.x + "px").css("top", bounds.y + "px"));
        }
    }

    private Tag table(ClippedECPage part) {
        int[] widths = part.getSizes(true, repo.getResolution());
        int[] heights = part.getSizes(false, repo.getResolution());
        // The cell starting at each place, and the places covered by spans.
        PageExportCellElement[][] starts = new PageExportCellElement[heights.length][widths.length];
        boolean[][] covered = new boolean[heights.length][widths.length];
        for (PageExportCellElement cell : part.getCells()) {
            starts[cell.getRow()][cell.getColumn()] = cell;
            // Every place a span reaches is marked, its start included, so the row loop writes the
            // start cell once and skips the rest.
            for (int r = cell.getRow(); r < cell.getRow() + cell.getRowSpan(); r++) {
                for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
                    covered[r][c] = true;
                }
            }
        }
        int total = 0;
        Tag colgroup = new Tag("colgroup");
        for (int width : widths) {
            colgroup.sub(new Tag("col").css("width", width + "px"));
            total += width;
        }
        // A fixed layout with a colgroup makes the browser use the given widths; the table width
        // is their sum, e.g. columns of 80 and 120 give 200px.
        Tag table = new Tag("table").cls("x-table").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("width", total + "px").css("table-layout", "fixed").css("border-collapse", "collapse").sub(colgroup);
        for (int r = 0; r < heights.length; r++) {
            Tag tr = new Tag("tr").css("height", heights[r] + "px");
            for (int c = 0; c < widths.length; c++) {
                PageExportCellElement cell = starts[r][c];
                if (cell != null) {
                    tr.sub(cellWriter.writeCell(cell, span(widths, c, cell.getColumnSpan()), span(heights, r, cell.getRowSpan())));
                } else if (!covered[r][c]) {
                    tr.sub(new Tag("td"));
                }
            }
            table.sub(tr);
        }
        return table;
    }

    /**
     * Sums count sizes from `from`, stopping at the array's end, so a span past the edge counts
     * only what is there: sizes {20,30,40}, from 1, count 5 give 70.
     */
    private static int span(int[] sizes, int from, int count) {
        int sum = 0;
        for (int i = from; i < from + count && i < sizes.length; i++) {
            sum += sizes[i];
        }
        return sum;
    }
}
