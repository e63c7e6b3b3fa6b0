/*
 * Checks Style as a shared, derivable value: building the same settings twice returns one
 * instance, and each style gives content and border CSS class strings, a border CSS map and JSON.
 * Other tests cover value-to-text formatting, word wrapping through BaseUtils, shrink-to-fit
 * sizing, the cell references a formula yields along with its XML round trip, and the per-colour
 * caching of ColorBackground.
 */
package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StyleTest {

    // Derived styles are shared, give their CSS classes and JSON, and format values.
    @Test
    public void derivesSharedStylesWithTheirCssAndJson() throws Exception {
        FRFont arial = FRFont.getInstance("Arial", Font.BOLD, 10.5f);
        Style style = Style.getInstance(arial).deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black);
        // Building the same font and borders again yields the identical object, so styles are
        // cached by their settings.
        assertSame(style, Style.getInstance(FRFont.getInstance("Arial", Font.BOLD, 10.5f))
                .deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black));
        assertEquals("fh bw fwb fnar f10-5 pl2", style.getContentClsCss());
        assertEquals("b1", style.getBorderClsCss());
        // BORDER_STYLE gives the same class as the all-sides width-1 black border built above.
        assertEquals("b1", Style.BORDER_STYLE.getBorderClsCss());

        // Each derive call gives a style that is a different instance from style.
        Style red = style.deriveBackground(ColorBackground.getInstance(Color.red)).deriveHorizontalAlignment(0)
                .deriveBorderTop(2, Color.blue);
        assertNotSame(style, red);
        assertEquals("fh tac bw fwb fnar f10-5 pl2", red.getContentClsCss());
        // Changing only the top border breaks the shared b1 class into per-side classes: right,
        // bottom and left keep width 1 and black, while top gets width 2 and its colour moves to
        // the CSS map.
        assertEquals("br1 brw1 brss brcb bb1 bbw1 bbss bbcb bl1 blw1 blss blcb btw2 btss", red.getBorderClsCss());
        assertEquals("rgb(0,0,255)", red.getBorderStyleCssMap().get("border-top-color"));
        JSONObject jo = red.toJSONObject(null, null);
        // In JSON, horizontal alignment is under ha, the background colour is an rgb() string, and
        // the top border width is under border.t.w.
        assertEquals(0, jo.get("ha"));
        assertEquals("rgb(255,0,0)", ((JSONObject) jo.get("background")).get("color"));
        assertEquals(2, ((JSONObject) ((JSONObject) jo.get("border")).get("t")).get("w"));

        assertEquals("1,234.50", Style.valueToText(Double.valueOf(1234.5), new DecimalFormat("#,##0.00")));
        // The string "2.5" is parsed as a number and the "0" pattern rounds it to 3.
        assertEquals("3", Style.valueToText("2.5", new CoreDecimalFormat(new DecimalFormat("0"), "0")));
        // Text that does not parse as a number comes back unchanged.
        assertEquals("abc", Style.valueToText("abc", new DecimalFormat("0.0")));
        // A date string is parsed and then written again with the given pattern.
        assertEquals("2017/07/20", Style.valueToText("2017-07-20", new SimpleDateFormat("yyyy/MM/dd")));
        // A formula with no result set formats to an empty string.
        assertEquals("", Style.valueToText(new Formula("=A1"), new DecimalFormat("0")));
        assertEquals("Infinity", Style.valueToText(Double.valueOf(1 / 0.0), new DecimalFormat("0")));
        // With a null format the number's own text is used.
        assertEquals("12", Style.valueToText(new BigDecimal("12"), null));
    }

    // Text that is no longer than the width keeps one line; longer text wraps between words.
    @Test
    public void wrapsTextBetweenWords() {
        Style style = Style.getInstance();
        Font font = style.getFRFont();
        // Just wider than "alpha beta", so those two words fit on one line and a third wraps.
        int width = GraphHelper.getFontMetrics(font).stringWidth("alpha beta") + 4;
        assertEquals("[alpha beta]", BaseUtils.getLineTextList("alpha beta", style, font, width).toString());
        // A broken line keeps its trailing space, giving "alpha beta " and then "gamma".
        assertEquals("[alpha beta , gamma]", BaseUtils.getLineTextList("alpha beta gamma", style, font, width).toString());
        // Narrower than both words together, so "beta" moves to a second line.
        width = GraphHelper.getFontMetrics(font).stringWidth("alpha be") + 4;
        assertEquals("[alpha , beta]", BaseUtils.getLineTextList("alpha beta", style, font, width).toString());
        // With the single-line text style, the escaped backslash-n splits the text into lines even
        // at a width of 5.
        assertEquals("[a, b]", BaseUtils.getLineTextList("a\\nb", style.deriveTextStyle(Style.TEXTSTYLE_SINGLELINE), font, 5).toString());
    }

    // Multi-line shrink-to-fit keeps the cell's font and alignment, at the size that fits.
    @Test
    public void shrinkingMultiLineTextKeepsTheCellsFont() {
        Style style = Style.getInstance(FRFont.getInstance("Arial", Font.BOLD, 10)).deriveHorizontalAlignment(0)
                .deriveTextStyle(Style.TEXTSTYLE_MULTILINEADJUSTFONT);
        // Shrinks the text into a 40 by 30 area at 96 dpi; only the size may change, so the name,
        // bold and alignment stay.
        Style shrunk = Style.modCellStyleString(40, 30, "alpha beta gamma delta", style, 96);
        assertEquals("Arial", shrunk.getFRFont().getName());
        assertTrue(shrunk.getFRFont().isBold());
        assertEquals(0, shrunk.getHorizontalAlignment());
    }

    // A formula gives the cells it refers to and keeps its flags and result through XML.
    @Test
    public void formulaRefersToCellsAndSurvivesXml() throws Exception {
        Formula f = new Formula(" =SUM(A1:B2)+$C$3+$p ");
        // A range expands cell by cell, row by row: A1:B2 gives A1, B1, A2, B2. Dollar signs and
        // surrounding spaces drop out, and $p is not a cell, so it appears only in dependence.
        assertEquals("[A1, B1, A2, B2, C3]", java.util.Arrays.toString(f.getRelatedColumnRows()));
        assertEquals("[A1, B1, A2, B2, C3, p]", java.util.Arrays.toString(f.dependence(null)));
        // An unclosed bracket still yields exactly one reference.
        assertEquals(0, new Formula("=SUM(A1").getRelatedColumnRows().length - 1);
        // Inside an unclosed string literal nothing counts as a reference.
        assertEquals(0, new Formula("=\"open").getRelatedColumnRows().length);
        f.setReserveInResult(true);
        f.setResult(Integer.valueOf(7));
        java.io.StringWriter out = new java.io.StringWriter();
        com.fr.stable.xml.XMLPrintWriter w = com.fr.stable.xml.XMLPrintWriter.create(out);
        com.fr.general.xml.GeneralXMLTools.writeObject(w, f);
        w.flush();
        // The anonymous reader stores the object read from the element that carries attributes
        // into back[0].
        final Object[] back = new Object[1];
        com.fr.stable.xml.XMLTools.readInputStreamXML(new com.fr.stable.xml.XMLReadable() {
            public void readXML(com.fr.stable.xml.XMLableReader reader) {
                if (reader.isAttr()) {
                    back[0] = com.fr.general.xml.GeneralXMLTools.readObject(reader);
                }
            }
        }, new java.io.ByteArrayInputStream(out.toString().getBytes("UTF-8")));
        // The formula read back equals the original and keeps the reserve flag and the result 7.
        assertEquals(f, back[0]);
        assertTrue(((Formula) back[0]).isReserveInResult());
        assertEquals(Integer.valueOf(7), ((Formula) back[0]).getResult());
    }

    // One background per colour, with its CSS colour in JSON.
    @Test
    public void colorBackgroundsAreSharedPerColour() throws Exception {
        // Equal colours built in different ways give the same instance.
        assertSame(ColorBackground.getInstance(Color.green), ColorBackground.getInstance(new Color(0, 255, 0)));
        assertFalse(ColorBackground.getInstance(Color.green).equals(ColorBackground.getInstance(Color.blue)));
        JSONObject jo = ColorBackground.getInstance(new Color(10, 20, 30, 128)).toJSONObject();
        assertEquals("ColorBackground", jo.get("name"));
        // Alpha 128 of 255 shows as 0.5 in the rgba string.
        assertEquals("rgba(10,20,30,0.5)", jo.get("color"));
        // The background built with no argument has no color key.
        assertFalse(ColorBackground.getInstance().toJSONObject().has("color"));
    }
}
