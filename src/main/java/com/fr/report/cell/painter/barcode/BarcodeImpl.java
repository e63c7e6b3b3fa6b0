package com.fr.report.cell.painter.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A Code 39 barcode of a text: each character (and the * that starts and ends it) is five bars
 * and four spaces, three of them wide (three times a narrow one), with a narrow space between
 * characters; the text is written under the bars.
 */
public class BarcodeImpl {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";
    private static final String[] PATTERNS = {
            "nnnwwnwnn", "wnnwnnnnw", "nnwwnnnnw", "wnwwnnnnn", "nnnwwnnnw", "wnnwwnnnn", "nnwwwnnnn", "nnnwnnwnw",
            "wnnwnnwnn", "nnwwnnwnn", "wnnnnwnnw", "nnwnnwnnw", "wnwnnwnnn", "nnnnwwnnw", "wnnnwwnnn", "nnwnwwnnn",
            "nnnnnwwnw", "wnnnnwwnn", "nnwnnwwnn", "nnnnwwwnn", "wnnnnnnww", "nnwnnnnww", "wnwnnnnwn", "nnnnwnnww",
            "wnnnwnnwn", "nnwnwnnwn", "nnnnnnwww", "wnnnnnwwn", "nnwnnnwwn", "nnnnwnwwn", "wwnnnnnnw", "nwwnnnnnw",
            "wwwnnnnnn", "nwnnwnnnw", "wwnnwnnnn", "nwwnwnnnn", "nwnnnnwnw", "wwnnnnwnn", "nwwnnnwnn", "nwnnwnwnn",
            "nwnwnwnnn", "nwnwnnnwn", "nwnnnwnwn", "nnnwnwnwn"};

    private final String text;
    private final int barWidth;
    private final int barHeight;
    private Font font = new Font("Dialog", Font.PLAIN, 10);
    private Color foreground = Color.black;
    private Color background = Color.white;

    public BarcodeImpl(String text, int barWidth, int barHeight) throws BarcodeException {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '*' || CHARS.indexOf(Character.toUpperCase(text.charAt(i))) < 0) {
                throw new BarcodeException("Code 39 can't show '" + text.charAt(i) + "'");
            }
        }
        this.text = text.toUpperCase();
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

    private String framed() {
        return "*" + text + "*";
    }

    public int getWidth() {
        // A character is 6 narrow and 3 wide elements plus the gap after it.
        return framed().length() * 16 * barWidth - barWidth;
    }

    public int getHeight() {
        return barHeight + textHeight();
    }

    private int textHeight() {
        return com.fr.base.GraphHelper.getFontMetrics(font).getHeight();
    }

    public void draw(Graphics2D g, int x, int y) {
        if (background != null) {
            g.setColor(background);
            g.fillRect(x, y, getWidth(), getHeight());
        }
        g.setColor(foreground);
        int cx = x;
        String s = framed();
        for (int i = 0; i < s.length(); i++) {
            String pattern = PATTERNS[CHARS.indexOf(s.charAt(i))];
            for (int e = 0; e < 9; e++) {
                int w = (pattern.charAt(e) == 'w' ? 3 : 1) * barWidth;
                if (e % 2 == 0) {
                    g.fillRect(cx, y, w, barHeight);
                }
                cx += w;
            }
            cx += barWidth;
        }
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, x + (getWidth() - fm.stringWidth(text)) / 2, y + barHeight + fm.getAscent());
    }
}
