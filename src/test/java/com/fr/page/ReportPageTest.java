package com.fr.page;

import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.ModuleContext;
import com.fr.base.PaperSize;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.PaintUtilsTest;
import com.fr.report.stable.PaperSetting;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLTools;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReportPageTest {

    @BeforeClass
    public static void startEngine() {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    private static UNIT px(int px) {
        // Everything is at 96 dpi, the resolution the images are rendered at, so these px equal
        // image pixels.
        return FU.valueOfPix(px, 96);
    }

    /**
     * A computed sheet of 6 rows of 20 px and 2 columns of 100 px, each cell holding text.
     */
    private static PageRWorkSheet sheet() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        for (int r = 0; r < 6; r++) {
            sheet.setRowHeight(r, px(20));
            for (int c = 0; c < 2; c++) {
                sheet.setColumnWidth(c, px(100));
                // Column 0 holds empty text and paints nothing dark; column 1 holds "r0" to "r5".
                sheet.setCellValue(c, r, c == 0 ? "" : "r" + r);
            }
        }
        return sheet;
    }

    private static PaperSetting paper(int width, int height, int margin) {
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(new PaperSize(px(width), px(height)));
        paper.setMargin(new Margin(px(margin), px(margin), px(margin), px(margin)));
        return paper;
    }

    private static BufferedImage image(PageSetProvider pages, int index) {
        // Rendered at 96 dpi so one image pixel is one px of the sizes above.
        return (BufferedImage) pages.getPage(index).deriveResolution(96).toImage(false, false);
    }

    // The first page of a computed sheet is painted on its paper, the cells within the margins
    // (the way FormElementCase.toImage draws its first page).
    @Test
    public void paintsThePageOnItsPaper() {
        PageRWorkSheet sheet = sheet();
        sheet.getCellElement(0, 0).setStyle(Style.getInstance(ColorBackground.getInstance(Color.yellow)));
        BufferedImage image = image(sheet.generateReportPageSet(paper(300, 200, 10)), 0);
        assertEquals(300, image.getWidth());
        assertEquals(200, image.getHeight());
        // Inside the 10 px margin, where nothing is painted.
        assertEquals(Color.white.getRGB(), image.getRGB(5, 5));
        // The first cell spans x 10 to 110 and y 10 to 30 on the paper.
        assertEquals(Color.yellow.getRGB(), image.getRGB(15, 15));
        assertEquals(Color.white.getRGB(), image.getRGB(115, 15));
        // The text "r0" of the second cell, which starts at x 110.
        assertTrue(PaintUtilsTest.dark(image, 110, 10, 100, 20) > 5);
    }

    // The sample template, computed by the page actor, gives a page painted to a PNG: "Hello" and
    // its length on the default paper.
    @Test
    public void paintsAComputedSampleTemplate() throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/hello.cpt")) {
            XMLTools.readInputStreamXML(book, in);
        }
        PageRWorkSheet result = (PageRWorkSheet) book.execute(new HashMap(), ActorFactory.getActor("page")).getReport(0);
        // The length of "Hello".
        assertEquals(5, ((Formula) result.getCellValue(1, 0)).getResult());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write((BufferedImage) result.generateReportPageSet(paper(400, 300, 20)).getPage(0).deriveResolution(96).toImage(false, false), "png", png);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        assertEquals(400, image.getWidth());
        // The first row, which starts at the 20 px margin.
        assertTrue(PaintUtilsTest.dark(image, 20, 20, 200, 30) > 5);
    }

    // A cell cut by a page break shows on each page the part of its content that falls there,
    // or its whole value on each when its page attribute repeats it; a float element is painted on
    // the page paging put it on, at its place there.
    @Test
    public void cutsCellsAtPageEdgesAndPlacesFloats() {
        PageRWorkSheet sheet = sheet();
        // Rows 1 to 4 of column 0: 4 × 20 = 80 px, from y 20 to 100.
        sheet.merge(1, 4, 0, 0);
        CellElement merged = sheet.getCellElement(0, 1);
        merged.setValue("Cut");
        merged.setStyle(Style.getInstance().deriveHorizontalAlignment(0));
        FloatElement flot = new FloatElement("f", null);
        flot.setStyle(Style.getInstance(ColorBackground.getInstance(Color.red)));
        // At y 65 the float lies in row 3, just past the 60 px where the first page ends.
        flot.setBounds(px(110), px(65), px(30), px(10));
        sheet.addFloatElement(flot);
        // Paging by computed rows reads these mappings; here every row and column maps to itself.
        sheet.setRowMappingArray(new int[]{0, 1, 2, 3, 4, 5});
        sheet.setColumnMappingArray(new int[]{0, 1});

        // 70 px of paper holds 3 rows of 20, so 6 rows make 2 pages.
        PageSetProvider pages = sheet.generateReportPageSet(paper(200, 70, 0));
        assertEquals(2, pages.size());
        BufferedImage first = image(pages, 0);
        BufferedImage second = image(pages, 1);
        // The whole cell is 80 px high from y 20 with its text in the middle (y 60), where the
        // first page ends and the second begins.
        assertTrue(PaintUtilsTest.dark(first, 0, 50, 100, 10) > 5);
        // Above the cut, on the first page, the merged cell shows no text.
        assertEquals(0, PaintUtilsTest.dark(first, 0, 21, 100, 25));
        assertTrue(PaintUtilsTest.dark(second, 0, 0, 100, 10) > 5);
        assertEquals(0, PaintUtilsTest.dark(second, 0, 14, 100, 25));

        // Row 3 starts the second page at y 0, so the float sits at y 5 to 15 and x 110 to 140
        // there.
        assertEquals(Color.red.getRGB(), second.getRGB(120, 10));
        // The float is not painted on the first page, though it would reach y 65 there.
        assertEquals(Color.white.getRGB(), first.getRGB(120, 66));
        assertEquals(Color.white.getRGB(), second.getRGB(120, 3));

        CellPageAttr repeat = new CellPageAttr();
        repeat.setRepeat(true);
        merged.setCellPageAttr(repeat);
        pages = sheet.generateReportPageSet(paper(200, 70, 0));
        // Repeated, the text is centred in each part: y 20 to 60 on the first page, 0 to 40 on the
        // second.
        assertTrue(PaintUtilsTest.dark(image(pages, 0), 0, 30, 100, 20) > 5);
        assertTrue(PaintUtilsTest.dark(image(pages, 1), 0, 5, 100, 30) > 5);
    }
}
