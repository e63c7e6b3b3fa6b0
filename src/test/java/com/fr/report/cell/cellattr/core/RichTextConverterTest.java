package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.general.FRFont;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RichTextConverterTest {

    /**
     * Lists each chunk as its text (with a newline shown as \n), font family, size and a bold
     * flag.
     */
    private static String describe(Chunk[] chunks) {
        StringBuilder sb = new StringBuilder();
        for (Chunk c : chunks) {
            Font f = c.getFont();
            sb.append('[').append(c.getContent().replace("\n", "\\n")).append(' ').append(f.getFamilyname());
            // A line break keeps the undefined size and style of a new chunk.
            if (!"\n".equals(c.getContent())) {
                sb.append(' ').append(f.getSize()).append((f.getStyle() & Font.BOLD) != 0 ? " bold" : "");
            }
            sb.append(']');
        }
        return sb.toString();
    }

    // Paragraphs become chunks in the cell's font, a bold run bold, a line break between the
    // paragraphs; the rich text holds the same characters.
    @Test
    public void turnsHtmlIntoChunksAndRichText() {
        Style style = Style.getInstance(FRFont.getInstance("Serif", java.awt.Font.PLAIN, 10));
        String html = "<p>a<b>b</b></p><p>c</p>";
        assertEquals("[a Serif 10.0][b Serif 10.0 bold][\\n Serif][c Serif 10.0]",
                describe(RichTextConverter.html2ChunkArray(html, style)));
        assertEquals("ab\nc", RichTextConverter.html2RichText(html, style).toString());
        // With false, the rich text prints back the original HTML unchanged.
        assertEquals(html, RichTextConverter.converHtmlToRichText(false, html, style).toString());
        // a later conversion's line break takes its own cell's font
        Style other = Style.getInstance(FRFont.getInstance("Dialog", java.awt.Font.PLAIN, 10));
        assertEquals("[a Dialog 10.0][b Dialog 10.0 bold][\\n Dialog][c Dialog 10.0]",
                describe(RichTextConverter.html2ChunkArray(html, other)));
    }

    // Sizes in pixels are turned into points (12px is 9pt), a family of the HTML's own is kept, and
    // an explicit 12pt is taken for "no size" and given the cell's size.
    @Test
    public void keepsTheHtmlsOwnFontsAndSizes() {
        Style style = Style.getInstance(FRFont.getInstance("Serif", java.awt.Font.PLAIN, 10));
        // The pixel size is scaled by 72/96, so 12px gives 9pt. An explicit 12pt z falls back to
        // the style's 10.
        assertEquals("[x Serif 9.0][y Courier 14.0][z Serif 10.0]", describe(RichTextConverter.html2ChunkArray(
                "<span style='font-size:12px'>x</span><span style='font-family:Courier;font-size:14pt'>y</span>"
                        + "<span style='font-size:12pt'>z</span>", style)));
    }
}
