/*
 * Paints report pages into a PDF through iText. Both export overloads flatten their pages into one
 * list. write then gives each entry a PDF page sized to its paper, translated by the paper margins
 * and clipped to the paintable area. On that page every clipped part paints itself at 72 dots per
 * inch. The print flag is only reported by isPrint; writing is the same either way.
 */
package com.fr.io.exporter;

import com.fr.base.Margin;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.report.ReportHelper;
import com.fr.stable.unit.UNIT;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a computed template as a PDF document: each page of each sheet a PDF page of its paper,
 * painted as the page is (the text as PDF text). The print variant writes the pages of the
 * page set it is given (the print preview's pages).
 */
public class PDFExporter implements AppExporter {

    // PDF sizes are in points: pixels at 72 dots per inch.
    private static final int RESOLUTION = 72;

    private final boolean print;

    public PDFExporter() {
        this(false);
    }

    public PDFExporter(boolean print) {
        this.print = print;
    }

    public boolean isPrint() {
        return print;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        for (int i = 0; i < book.getReportCount(); i++) {
            PageSetProvider set = ExporterUtils.pageSet(book.getResultReport(i));
            for (int p = 0; p < set.size(); p++) {
                pages.add(set.getPage(p));
            }
        }
        write(out, pages);
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        for (int p = 0; p < pageSet.size(); p++) {
            pages.add(pageSet.getPage(p));
        }
        write(out, pages);
    }

    private static void write(OutputStream out, List<ReportPageProvider> pages) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        // Closing the document then leaves the caller's stream open.
        writer.setCloseStream(false);
        DefaultFontMapper fonts = new DefaultFontMapper();
        for (int i = 0; i < pages.size(); i++) {
            // Only a ReportPage yields clipped parts; any other page gets none and so becomes a
            // blank page.
            List<ClippedPageProvider> parts = pages.get(i) instanceof ReportPage
                    ? ((ReportPage) pages.get(i)).getClippedPages() : new ArrayList<ClippedPageProvider>();
            PaperSettingProvider paper = parts.isEmpty() ? null : parts.get(0).getPaperSetting();
            // Without a paper, the page falls back to 595 by 842 points.
            float width = paper == null ? 595 : (float) paper.getPaperSize().getWidth().toPixD(RESOLUTION);
            float height = paper == null ? 842 : (float) paper.getPaperSize().getHeight().toPixD(RESOLUTION);
            // The size must be set before open or newPage, since it applies to the page those
            // begin.
            document.setPageSize(new Rectangle(width, height));
            if (i == 0) {
                document.open();
            } else {
                document.newPage();
            }
            PdfContentByte cb = writer.getDirectContent();
            Graphics2D g = cb.createGraphics(width, height, fonts);
            if (paper != null) {
                Margin margin = paper.getMargin();
                UNIT[] paint = ReportHelper.getPaperPaintWidthAndHeight(paper);
                g.translate(margin.getLeft().toPixD(RESOLUTION), margin.getTop().toPixD(RESOLUTION));
                // The clip is one pixel wider and taller than the paint area, so lines drawn on
                // its right and bottom edges are kept.
                g.clipRect(0, 0, paint[0].toPixI(RESOLUTION) + 1, paint[1].toPixI(RESOLUTION) + 1);
                for (ClippedPageProvider part : parts) {
                    part.paint(g, RESOLUTION);
                }
            }
            // Disposing the graphics writes what was painted into the page's content.
            g.dispose();
            // a blank page is a page too
            writer.setPageEmpty(false);
        }
        // With no pages at all, the document is opened and marked non-empty, so closing still
        // produces one blank page of the Document's default size.
        if (pages.isEmpty()) {
            document.open();
            writer.setPageEmpty(false);
        }
        document.close();
    }
}
