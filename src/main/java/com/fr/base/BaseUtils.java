package com.fr.base;

import com.fr.general.FRFont;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Reads the program's own resources; lays out and draws the text of cells.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * The image at the given class path; null (logged) when it is missing or unreadable.
     */
    public static BufferedImage readImage(String resourcePath) {
        try {
            // Paths are resolved against this class, so a path without a leading "/" is relative
            // to com/fr/base.
            InputStream in = BaseUtils.class.getResourceAsStream(resourcePath);
            if (in == null) {
                FRContext.getLogger().error("Missing image: " + resourcePath);
                return null;
            }
            try {
                // ImageIO.read gives null when no reader knows the format; that null is returned
                // without a log.
                return ImageIO.read(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The image the stream holds (PNG, JPEG, GIF, BMP); null when it holds none Java can read.
     */
    public static BufferedImage readImage(InputStream in) throws IOException {
        return ImageIO.read(in);
    }

    /**
     * The text (UTF-8) at the given class path; null when it is missing.
     */
    public static String readResourceAsString(String resourcePath) throws IOException {
        InputStream in = BaseUtils.class.getResourceAsStream(resourcePath);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read gives -1 at the end, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            // Decoded only once all bytes are in, so a multi-byte character split across two reads
            // stays whole.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The horizontal alignment of a style, with "auto" (-1) resolved for no value: left (2).
     */
    public static int getAlignment4Horizontal(Style style) {
        return getAlignment4Horizontal(style, null);
    }

    /**
     * The horizontal alignment of a style (0 centre, 2 left, 4 right, 6 distributed); "auto" (-1)
     * puts numbers on the right and everything else on the left.
     */
    public static int getAlignment4Horizontal(Style style, Object value) {
        int alignment = style == null ? -1 : style.getHorizontalAlignment();
        if (alignment != -1) {
            return alignment;
        }
        // Codes 4 (right) and 2 (left); any non-Number, a numeric string included, goes left.
        return value instanceof Number ? 4 : 2;
    }

    /**
     * The width in pixels of a border of the style (see GraphHelper for the codes).
     */
    public static int getBorderWidth(int borderStyle) {
        return GraphHelper.getLineStyleSize(borderStyle);
    }

    public static boolean isNumOrLetter(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Whether a character may not begin a line: closing marks and sentence punctuation.
     */
    public static boolean isPunctuation(char c) {
        return ",.;:!?)]}'\"%\u3001\u3002\uff0c\uff1b\uff1a\uff01\uff1f\uff09\u300b\u201d\u2019".indexOf(c) >= 0;
    }

    /**
     * Sets the graphics' font (the style's, for the resolution) and colour, and gives the font.
     */
    public static Font getStyleFont(Graphics2D g2d, Style style, int resolution) {
        // The font is scaled for the resolution; the colour comes from the unscaled font.
        FRFont font = style.getFRFont().applyResolutionNP(resolution);
        g2d.setFont(font);
        // With no foreground the graphics keep their current paint.
        if (style.getFRFont().getForeground() != null) {
            g2d.setPaint(style.getFRFont().getForeground());
        }
        return font;
    }

    public static List getLineTextList(String text, Style style, Font font, int paintHeight, int paintWidth) {
        // The height plays no part in breaking lines.
        return getLineTextList(text, style, font, paintWidth);
    }

    /**
     * The lines a text is shown in: it breaks at "\n" (or the two characters backslash and n);
     * with the wrapping text style, lines longer than the width (less the paddings) also break,
     * between words where they can. A null font is the style's.
     */
    public static List getLineTextList(String text, Style style, Font font, double paintWidth) {
        List<String> lines = new ArrayList<String>();
        if (text == null) {
            return lines;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        if (font == null) {
            font = style.getFRFont();
        }
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        double width = paintWidth - style.getPaddingLeft() - style.getPaddingRight();
        // Rotated text never wraps, even with the wrapping style.
        boolean wrap = style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT && style.getRotation() == 0;
        // The two characters backslash-n become a real break first. Limit -1 keeps trailing empty
        // lines: "a\n" gives "a" and "".
        for (String paragraph : text.replace("\\n", "\n").split("\n", -1)) {
            if (!wrap || fm.stringWidth(paragraph) <= width) {
                lines.add(paragraph);
                continue;
            }
            int start = 0;
            while (start < paragraph.length()) {
                // Each line takes at least one character, even one wider than the width, so start
                // always moves forward.
                int end = start + 1;
                // Grows the line while one more character still fits in the width.
                while (end < paragraph.length() && fm.stringWidth(paragraph.substring(start, end + 1)) <= width) {
                    end++;
                }
                if (end < paragraph.length()) {
                    int wordStart = end;
                    // Steps back to the start of the word cut at the width, never below start + 1.
                    // Example: "hello world" with room for "hello wo" steps back to the "w" at 6.
                    while (wordStart > start + 1 && isNumOrLetter(paragraph.charAt(wordStart - 1)) && isNumOrLetter(paragraph.charAt(wordStart))) {
                        wordStart--;
                    }
                    // A word that fills the whole line is cut at the width rather than moved down
                    // whole.
                    if (wordStart > start + 1 || !isNumOrLetter(paragraph.charAt(wordStart))) {
                        end = wordStart;
                    }
                    // Moves back so a closing or sentence mark does not begin the next line; the
                    // character before it goes down with it.
                    while (end < paragraph.length() && end > start + 1 && isPunctuation(paragraph.charAt(end))) {
                        end--;
                    }
                    // One whitespace at the break stays at the end of this line; the "hello world"
                    // example gives "hello " and "world".
                    if (Character.isWhitespace(paragraph.charAt(end))) {
                        end++;
                    }
                }
                lines.add(paragraph.substring(start, end));
                start = end;
            }
        }
        return lines;
    }

    /**
     * Draws a text in a width x height cell in its style: its lines, aligned, padded and spaced,
     * turned about the cell's centre when the style has a rotation.
     */
    public static void drawStringStyleInRotation(Graphics2D g2d, int width, int height, String text, Style style, int resolution) {
        Font font = getStyleFont(g2d, style, resolution);
        FontMetrics fm = g2d.getFontMetrics(font);
        int rotation = style.getRotation();
        java.awt.geom.AffineTransform old = g2d.getTransform();
        int w = width;
        int h = height;
        if (rotation != 0) {
            // Rotates about the cell's centre, then shifts so the one-line text box is centred on
            // it.
            g2d.translate(width / 2.0, height / 2.0);
            // Negated because the y axis points down, so a positive rotation turns the text
            // counter-clockwise on screen.
            g2d.rotate(Math.toRadians(-rotation));
            int textWidth = fm.stringWidth(text) + style.getPaddingLeft() + style.getPaddingRight();
            g2d.translate(-textWidth / 2.0, -fm.getHeight() / 2.0);
            w = textWidth;
            h = fm.getHeight();
        }
        // Rotated text is drawn as a single line, without breaking.
        List lines = rotation != 0 ? java.util.Collections.singletonList(text) : getLineTextList(text, style, font, w);
        double lineSpacing = com.fr.stable.unit.PT.pt2pix(style.getLineSpacing(), resolution);
        double lineHeight = fm.getHeight() + lineSpacing;
        double total = lineHeight * lines.size() + com.fr.stable.unit.PT.pt2pix(style.getSpacingBefore() + style.getSpacingAfter(), resolution);
        double y = com.fr.stable.unit.PT.pt2pix(style.getSpacingBefore(), resolution);
        // 0 centres only when the text fits; taller text starts at the top. With 3 (bottom) taller
        // text starts above the cell.
        if (style.getVerticalAlignment() == 0 && total < h) {
            y += (h - total) / 2;
        } else if (style.getVerticalAlignment() == 3) {
            y += h - total;
        }
        // The value is a String, so "auto" alignment resolves to left here.
        int alignment = getAlignment4Horizontal(style, text);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            int lineWidth = fm.stringWidth(line);
            double x = style.getPaddingLeft();
            if (alignment == 0) {
                // Centring ignores both paddings.
                x = (w - lineWidth) / 2.0;
            } else if (alignment == 4) {
                x = w - style.getPaddingRight() - lineWidth;
            }
            // The line spacing is added above each line, before its ascent, to get the baseline.
            GraphHelper.drawString(g2d, line, x, y + lineSpacing + fm.getAscent());
            y += lineHeight;
        }
        // Only the transform is restored; the font and paint set above stay on the graphics.
        g2d.setTransform(old);
    }

    /**
     * The links of a group as the browser runs them: a JSON array of each link's script object,
     * with the link's name under "name".
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repo) throws JSONException {
        JSONArray links = new JSONArray();
        // A null group gives "[]".
        for (int i = 0; group != null && i < group.size(); i++) {
            NameJavaScript link = group.getNameHyperlink(i);
            JSONObject jo = link.getJavaScript().createJSONObject(repo);
            // Replaces any "name" key the script object already holds.
            jo.put("name", link.getName());
            links.put(jo);
        }
        return links.toString();
    }
}
