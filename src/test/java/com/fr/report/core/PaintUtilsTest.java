/*
 * Paints onto white RGB images and checks pixels to test several painting routines: cell
 * background, border and text, float elements, HTML content, barcodes and template-cell marks. It
 * also tests preferred cell sizes and the clipping of multi-line text by a page. white() prepares
 * a canvas, dark() counts pixels whose channels are all below 100 in a rectangle, and runs()
 * counts dark stretches along one pixel row. Every paint call uses 96 dpi.
 */
package com.fr.report.core;

import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BarcodeAttr;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.stable.unit.FU;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PaintUtilsTest {

    /**
     * The image type has no alpha channel, so getRGB returns opaque values that compare directly
     * with Color.getRGB.
     */
    private static BufferedImage white(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    /**
     * The number of dark pixels (all channels under 100) in the rectangle.
     */
    public static int dark(BufferedImage image, int x, int y, int w, int h) {
        // The rectangle must lie inside the image, since getRGB outside its bounds throws. A zero
        // width or height gives 0.
        int n = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                Color c = new Color(image.getRGB(i, j));
                n += c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() < 100 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The number of dark runs along a line of the image.
     */
    private static int runs(BufferedImage image, int y) {
        // A run is counted at its left edge: a dark pixel at x 0 or after a light one. For
        // example, the row light, dark, dark, light, dark gives 2.
        int runs = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            if (dark(image, x, y, 1, 1) == 1 && (x == 0 || dark(image, x - 1, y, 1, 1) == 0)) {
                runs++;
            }
        }
        return runs;
    }

    // A yellow cell with a thin black frame and centred text; a float element and an HTML
    // cell paint within their bounds; preferred sizes grow with the text.
    @Test
    public void paintsCellsFloatsAndHtml() {
        BufferedImage image = white(120, 30);
        Graphics2D g = image.createGraphics();
        Style style = Style.getInstance().deriveBackground(ColorBackground.getInstance(Color.yellow))
                .deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black).deriveHorizontalAlignment(0);
        // Painting 119 by 29 on a 120 by 30 image puts the frame on the outermost pixels, which
        // the asserts on x 0 and 119 and on y 0 and 29 check.
        Style.paintBackground(g, style, 119, 29);
        Style.paintContent(g, "Hello", style, 119, 29, 96);
        Style.paintBorder(g, style, 119, 29);
        assertEquals(Color.yellow.getRGB(), image.getRGB(10, 15));
        assertEquals(Color.black.getRGB(), image.getRGB(0, 15));
        assertEquals(Color.black.getRGB(), image.getRGB(119, 15));
        assertEquals(Color.black.getRGB(), image.getRGB(60, 0));
        assertEquals(Color.black.getRGB(), image.getRGB(60, 29));
        // The centred text darkens the middle, while the left and right margins (columns 2 to 31
        // and 88 to 117, inside the frame) stay free of dark pixels.
        assertTrue(dark(image, 40, 5, 40, 20) > 10);
        assertEquals(0, dark(image, 2, 2, 30, 26) + dark(image, 88, 2, 30, 26));

        image = white(120, 30);
        g = image.createGraphics();
        FloatElement flot = new FloatElement("f", "X");
        flot.setStyle(Style.getInstance(ColorBackground.getInstance(Color.blue)));
        // The float is placed at x 30 with width 40. Pixel 32,7 lies inside it and 71,15 lies just
        // past its right edge at 70, so it must stay white.
        PaintUtils.paintFloatElement(g, flot, new Rectangle(30, 5, 40, 20), new Rectangle(0, 0, 40, 20), 96);
        assertEquals(Color.blue.getRGB(), image.getRGB(32, 7));
        assertEquals(Color.white.getRGB(), image.getRGB(71, 15));
        // The HTML is painted into the rightmost 40 pixels; the check below shows the left 30
        // columns stay clear.
        PaintUtils.paintHTMLContent(g, "<b>HTML</b>", 96, Style.getInstance(), new Rectangle(80, 0, 40, 30), new Rectangle(0, 0, 40, 30));
        assertTrue(dark(image, 80, 0, 40, 30) > 10);
        assertEquals(0, dark(image, 0, 0, 30, 30));

        String text = "A text that is far too long for one line of a narrow column";
        DefaultTemplateCellElement shortCell = new DefaultTemplateCellElement(0, 0);
        shortCell.setValue("A text");
        DefaultTemplateCellElement longCell = new DefaultTemplateCellElement(0, 1);
        longCell.setValue(text);
        longCell.setStyle(Style.getInstance());
        shortCell.setStyle(Style.getInstance());
        FU height = FU.valueOfPix(20, 96);
        // The preferred width at a fixed height of 20 pixels grows with the text: the long text
        // must need more than three times the width of the short one.
        assertTrue(PaintUtils.getPreferredWidth(longCell, height).toFU() > 3 * PaintUtils.getPreferredWidth(shortCell, height).toFU());
        FU width = FU.valueOfPix(60, 96);
        long shortHeight = PaintUtils.analyzeCellElementPreferredHeight(shortCell, width).toFU();
        // At a narrow 60-pixel width the long text wraps onto several lines, so its preferred
        // height exceeds three times that of the short text. The same must hold when the text is
        // shown as HTML.
        assertTrue(PaintUtils.analyzeCellElementPreferredHeight(longCell, width).toFU() > 3 * shortHeight);
        CellGUIAttr html = new CellGUIAttr();
        html.setShowAsHTML(true);
        longCell.setCellGUIAttr(html);
        assertTrue(PaintUtils.analyzeCellElementPreferredHeight(longCell, width).toFU() > 3 * shortHeight);
    }

    // A barcode is drawn in the middle of the cell, one dark run per bar (five a character, with
    // the start and stop characters); a text Code 39 can't show gives the empty barcode.
    @Test
    public void paintsBarcodesOrTheEmptyOne() {
        BufferedImage image = white(300, 80);
        // ABC-12 has six characters; with the start and stop characters that makes 8, and at five
        // bars each that gives 40 runs on row 30.
        PaintUtils.paintBarcode(image.createGraphics(), 300, 80, "ABC-12", Style.getInstance(), new BarcodeAttr());
        assertEquals(40, runs(image, 30));
        // Both 90-pixel margins are empty, so the barcode lies within the middle 120 pixels.
        assertEquals(0, dark(image, 0, 0, 90, 80) + dark(image, 210, 0, 90, 80));

        image = white(300, 80);
        // The single character here is outside Code 39, so only the empty barcode's start and stop
        // characters are drawn: 2 times 5 gives 10 runs.
        PaintUtils.paintBarcode(image.createGraphics(), 300, 80, "\u4e2d", Style.getInstance(), new BarcodeAttr());
        assertEquals(10, runs(image, 30));
    }

    // A template cell shows a mark for its page break and an arrow for its expansion besides its
    // value; the lines of a text cut by a page are those at least half on it.
    @Test
    public void marksTemplateCellsAndClipsBlocks() {
        BufferedImage image = white(100, 20);
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0);
        CellPageAttr page = new CellPageAttr();
        page.setPageAfterRow(true);
        cell.setCellPageAttr(page);
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 0);
        cell.setCellExpandAttr(expand);
        cell.setValue("x");
        cell.setStyle(Style.getInstance());
        PaintUtils.paintGridCellContent(image.createGraphics(), cell, 100, 20, 96);
        // The pagination mark is near the top-right corner at 98,1, the gray expansion arrow is at
        // the left at 2,3, and the value is drawn to the right of the arrow.
        assertEquals(PaintUtils.CELL_PAGINATION_MARK_COLOR.getRGB(), image.getRGB(98, 1));
        assertEquals(Color.gray.getRGB(), image.getRGB(2, 3));
        assertTrue(dark(image, 4, 2, 20, 16) > 0);

        Style style = Style.getInstance();
        // The rectangles below are built from the font's line height at 96 dpi, so the checks hold
        // whatever the default font measures.
        int line = GraphHelper.getFontMetrics(style.getFRFont().applyResolutionNP(96)).getHeight();
        Rectangle whole = new Rectangle(0, 0, 100, 4 * line);
        // The clip starts 2 pixels above the end of line a, so a is less than half inside; b is
        // fully inside; c is inside by line minus 2 pixels, which is at least half; d is outside.
        // The result is bc.
        assertEquals("bc", PaintUtils.clipBlockValue("a\nb\nc\nd", style, whole, new Rectangle(0, line - 2, 100, 2 * line), 96));
        // The clip from -5 covers a and b fully and all but 5 pixels of c, so it gives abc. A clip
        // wholly below the text gives null.
        assertEquals("abc", PaintUtils.clipBlockValue("a\nb\nc\nd", style, whole, new Rectangle(0, -5, 100, 3 * line), 96));
        assertEquals(null, PaintUtils.clipBlockValue("a", style, whole, new Rectangle(0, 4 * line, 100, line), 96));
    }
}
