package com.fr.page;

import com.fr.base.Margin;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.output.html.HTMLOutlet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a sheet: a sheet of its paper with the sheet's parts on it, painted at a resolution
 * (96 dots per inch unless derived). Its number counts from 1; its column and row are its place
 * in the grid of the sheet's pages.
 */
public class ReportPage implements ReportPageProvider, Cloneable {

    private final ResultReport report;
    private int pageNumber;
    private final int pageColumnIndex;
    private final int pageRowIndex;
    /**
     * The dots per inch the image is painted at. Only deriveResolution changes it.
     */
    private int resolution = 96;
    /**
     * Shared with the pages deriveResolution makes: a part added to one shows on all of them.
     */
    private List<ClippedPageProvider> clippedPages = new ArrayList<ClippedPageProvider>();

    public ReportPage(ResultReport report, int pageNumber, int pageColumnIndex, int pageRowIndex) {
        this.report = report;
        this.pageNumber = pageNumber;
        this.pageColumnIndex = pageColumnIndex;
        this.pageRowIndex = pageRowIndex;
    }

    public void addClippedPage(ClippedPageProvider clipped) {
        clippedPages.add(clipped);
    }

    /**
     * The parts of the sheet on the page, in order.
     */
    public List<ClippedPageProvider> getClippedPages() {
        return clippedPages;
    }

    public void setCurrentPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * A shallow copy. The report and the list of parts stay shared, and only the resolution
     * differs.
     */
    public ReportPageProvider deriveResolution(int resolution) {
        try {
            ReportPage page = (ReportPage) super.clone();
            page.resolution = resolution;
            return page;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The place of the page in the grid of the sheet's pages: its page column and page row.
     */
    public int getPageColumnIndex() {
        return pageColumnIndex;
    }

    public int getPageRowIndex() {
        return pageRowIndex;
    }

    public ReportSettingsProvider getReportSettings() {
        return report.getReportSettings();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        // Only a computed grid sheet has paging attributes. Any other sheet gives null.
        return report instanceof ResultECReport ? ((ResultECReport) report).getReportPageAttr() : null;
    }

    private PaperSettingProvider paper() {
        // The first part's paper stands for the whole page. Null when the page has no parts.
        return clippedPages.isEmpty() ? null : clippedPages.get(0).getPaperSetting();
    }

    /**
     * The page's number, place and size in pixels at the repository's resolution, and its HTML
     * (as the view's content gives it).
     */
    public JSONObject toJSONObject(Repository repo) throws Exception {
        PaperSettingProvider paper = paper();
        JSONObject jo = new JSONObject();
        jo.put("pageNumber", pageNumber).put("column", pageColumnIndex).put("row", pageRowIndex);
        if (paper != null) {
            // Sized at the repository's resolution, not at the page's own.
            jo.put("width", paper.getPaperSize().getWidth().toPixI(repo.getResolution()));
            jo.put("height", paper.getPaperSize().getHeight().toPixI(repo.getResolution()));
        }
        // Number, column and row are always put. Width and height are put only when the page has
        // paper.
        return jo.put("html", HTMLOutlet.pageHTML(this, repo, 0));
    }

    /**
     * The page painted on a white image of its paper, each part within the paper's margins. The
     * image is a raster whether it is for print or asked as SVG.
     */
    public Object toImage(boolean isPrint, boolean isSVG) {
        PaperSettingProvider paper = paper();
        if (paper == null) {
            // A page with no parts is one black pixel, since a new TYPE_INT_RGB image starts at
            // zero.
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        }
        Margin margin = paper.getMargin();
        int width = paper.getPaperSize().getWidth().toPixI(resolution);
        int height = paper.getPaperSize().getHeight().toPixI(resolution);
        // At least one pixel each way, as BufferedImage refuses a zero size. The fill below still
        // uses the raw sizes.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        UNIT[] paint = ReportHelper.getPaperPaintWidthAndHeight(paper);
        // From here, 0,0 is the top left of the paintable area, which paint expects as its origin.
        g.translate(margin.getLeft().toPixI(resolution), margin.getTop().toPixI(resolution));
        // A pixel more, for the borders on the right and bottom edges of the last cells.
        g.clipRect(0, 0, paint[0].toPixI(resolution) + 1, paint[1].toPixI(resolution) + 1);
        for (ClippedPageProvider clipped : clippedPages) {
            clipped.paint(g, resolution);
        }
        g.dispose();
        return image;
    }
}
