package com.fr.report.cell.painter.barcode;

import com.google.zxing.oned.Code39Writer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A Code 39 barcode of a text, its bars and spaces laid out by ZXing's Code 39 writer (characters
 * beyond Code 39's own as its full-ASCII pairs); each module is barWidth pixels wide, the bars
 * barHeight high, and the text is written under them.
 */
public class BarcodeImpl {

    private final String text;
    private final boolean[] modules;
    private final int barWidth;
    private final int barHeight;
    private Font font = new Font("Dialog", Font.PLAIN, 10);
    private Color foreground = Color.black;
    private Color background = Color.white;

    public BarcodeImpl(String text, int barWidth, int barHeight) throws BarcodeException {
        try {
            // The encoder throws an unchecked exception for a text it can't encode. It is turned
            // into BarcodeException so callers have to handle it.
            this.modules = new Code39Writer().encode(text);
        } catch (IllegalArgumentException e) {
            throw new BarcodeException(e.getMessage());
        }
        this.text = text;
        this.barWidth = barWidth;
        this.barHeight = barHeight;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public int getWidth() {
        // For example, 100 modules at barWidth 2 give 200 pixels.
        return modules.length * barWidth;
    }

    public int getHeight() {
        // The text takes one line of the font's height under the bars.
        return barHeight + com.fr.base.GraphHelper.getFontMetrics(font).getHeight();
    }

    public void draw(Graphics2D g, int x, int y) {
        // With a null background the area is left unpainted and only bars and text are drawn.
        if (background != null) {
            g.setColor(background);
            g.fillRect(x, y, getWidth(), getHeight());
        }
        g.setColor(foreground);
        for (int i = 0; i < modules.length; i++) {
            if (modules[i]) {
                g.fillRect(x + i * barWidth, y, barWidth, barHeight);
            }
        }
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        // The text is centred under the bars, with its glyph tops at the bars' bottom edge. With
        // width 200 and text 60 wide, it starts at x + 70. A text wider than the bars spills out
        // on both sides.
        g.drawString(text, x + (getWidth() - fm.stringWidth(text)) / 2, y + barHeight + fm.getAscent());
    }
}
