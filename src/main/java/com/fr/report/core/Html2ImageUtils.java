package com.fr.report.core;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;

/**
 * HTML cell content laid out by Swing's HTML view (at 96 dpi) and painted into images.
 */
public class Html2ImageUtils {

    private static final int RESOLUTION = 96;

    private Html2ImageUtils() {
    }

    /**
     * A number with an optional fraction followed by px in any case, such as "12.5PX".
     */
    private static final Pattern PX = Pattern.compile("(\\d+(?:\\.\\d+)?)px", Pattern.CASE_INSENSITIVE);

    /**
     * The HTML with its sizes in pixels (at 96 dpi) given in points instead: "16px" becomes
     * "12pt".
     */
    public static String convertPx2Pt(String html) {
        if (html == null) {
            return null;
        }
        Matcher m = PX.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // 72 points make an inch, as do 96 pixels, so 16px gives 12pt and 10px gives 7.5pt.
            float pt = Float.parseFloat(m.group(1)) * 72 / RESOLUTION;
            // Whole values are written without ".0". The replacement holds only digits, a dot and
            // "pt", so appendReplacement reads it literally.
            m.appendReplacement(sb, (pt == (int) pt ? String.valueOf((int) pt) : String.valueOf(pt)) + "pt");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static JEditorPane pane(String html) {
        // A null HTML is laid out as an empty one.
        JEditorPane pane = new JEditorPane("text/html", html == null ? "" : html);
        // Not opaque, so only the content is painted and the rest of the ARGB image stays
        // transparent.
        pane.setOpaque(false);
        return pane;
    }

    /**
     * The HTML laid out in the rectangle's width and painted into an image of its size, shifted
     * by x and y.
     */
    public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle rect, int x, int y) {
        // At least 1 x 1, because BufferedImage rejects a zero width or height.
        BufferedImage image = new BufferedImage(Math.max(rect.width, 1), Math.max(rect.height, 1), BufferedImage.TYPE_INT_ARGB);
        JEditorPane pane = pane(html);
        // A very tall first size makes the view wrap at the rectangle's width, so the preferred
        // height that follows fits that width.
        pane.setSize(rect.width, Integer.MAX_VALUE / 2);
        // The pane is never shorter than the rectangle.
        pane.setSize(rect.width, Math.max(pane.getPreferredSize().height, rect.height));
        Graphics2D g = image.createGraphics();
        // The content at (x, y) lands at the image's top left corner, so the image shows that part
        // of the content.
        g.translate(-x, -y);
        pane.paint(g);
        g.dispose();
        return image;
    }

    /**
     * The width the HTML takes on one line.
     */
    public static UNIT getHtmlWidth(String html, UNIT height) {
        // The height is unused. With no width set, the preferred width is the unwrapped width.
        return FU.valueOfPix(pane(html).getPreferredSize().width, RESOLUTION);
    }

    /**
     * The height the HTML takes laid out in the width.
     */
    public static UNIT getHtmlHeight(String html, UNIT width) {
        JEditorPane pane = pane(html);
        // The width is turned into pixels at 96 dpi, so the wrapping matches what is painted into
        // images.
        pane.setSize(new Dimension(width.toPixI(RESOLUTION), Integer.MAX_VALUE / 2));
        return FU.valueOfPix(pane.getPreferredSize().height, RESOLUTION);
    }
}
