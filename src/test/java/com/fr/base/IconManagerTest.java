/*
 * Exercises the shared icon manager from IconManager.getIconManager(). It covers CSS class
 * lookups, the stylesheet generated for each browser, and how adding and removing a custom icon
 * changes the sprite image, the XML form and name lookups. The second test changes the shared
 * instance, so it removes its icon in a finally block to leave the built-in set as it found it.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.web.Browser;
import com.fr.web.TestRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IconManagerTest {

    private static final String URL = "/ReportServer";

    /**
     * The shared instance, so an icon added here is seen by every later use of the manager.
     */
    private final IconManager manager = IconManager.getIconManager();

    /**
     * The request carries only the user-agent header, so the browser branch taken depends on that
     * string alone.
     */
    private static Browser browser(String userAgent) {
        return Browser.resolve(TestRequest.of(Collections.singletonMap("user-agent", userAgent)));
    }

    /**
     * Decodes the combined sprite PNG and reports its height; the second test expects a
     * 16-pixel-high icon to add 18 to it.
     */
    private int spriteHeight() throws Exception {
        return ImageIO.read(new ByteArrayInputStream(manager.getAllInOneImageBytes(URL))).getHeight();
    }

    @Test
    public void cssForSpriteOrSingleIcons() {
        assertEquals("css:x-emb-print", manager.getCssInfo("PRINT", URL));
        assertEquals("", manager.getCssInfo("nothing", URL));
        assertEquals("", manager.getCssInfo(null, URL));

        String css = manager.getCssFile(URL, browser("Mozilla/5.0 AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0"));
        assertTrue(css.contains(".x-emb-print{background-image:url(/ReportServer?op=toolbar_icon&id=toolbar-image.png) !important;"));
        // Icons are stacked in one column of the sprite, so positions are negative y offsets:
        // submit at 0, submitall 18 pixels down.
        assertTrue(css.matches("(?s).*\\.x-emb-submit\\{[^}]*background-position:0px -0px.*"));
        assertTrue(css.matches("(?s).*\\.x-emb-submitall\\{[^}]*background-position:0px -18px.*"));

        // For an IE 6 user agent the rule uses the AlphaImageLoader filter on the single icon by
        // name rather than the sprite.
        String ie6 = manager.getCssFile(URL, browser("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)"));
        assertTrue(ie6.contains(".x-emb-print{\nfilter: progid:DXImageTransform.Microsoft.AlphaImageLoader(src='/ReportServer?op=toolbar_icon&id=icon_name_print') !important;"));
    }

    @Test
    public void customIconsJoinTheSpriteAndTheXML() throws Exception {
        int height = spriteHeight();
        Icon icon = new Icon("Foo", null);
        // An icon with no image is refused even with the second argument true.
        assertFalse(manager.addIcon(icon, true));
        icon.setImage(new BufferedImage(20, 16, BufferedImage.TYPE_INT_ARGB));
        // Captured before adding, so the check below only needs the timestamp not to go backwards.
        long modified = IconManager.getLastModified();
        try {
            assertTrue(manager.addIcon(icon, false));
            // Adding the same icon a second time returns false.
            assertFalse(manager.addIcon(icon, false));
            assertTrue(IconManager.getLastModified() >= modified);
            assertEquals("css:x-emb-foo", manager.getCssInfo("FOO", URL));
            // the css is built again, not appended to
            String css = manager.getCssFile(URL, browser("Mozilla/5.0 AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0"));
            // indexOf equals lastIndexOf only when the print selector occurs once.
            assertEquals(css.indexOf(".x-emb-print{"), css.lastIndexOf(".x-emb-print{"));
            assertEquals(height + 18, spriteHeight());
            // After adding, the sprite is as wide as the 20-pixel custom icon.
            assertEquals(20, ImageIO.read(new ByteArrayInputStream(manager.getAllInOneImageBytes(URL))).getWidth());
            assertEquals(20, ImageIO.read(new ByteArrayInputStream(manager.getIconImage4Web(URL, "icon_name_foo"))).getWidth());

            StringWriter out = new StringWriter();
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            manager.writeXML(writer);
            writer.flush();
            String xml = out.toString();
            // Only custom icons are written, under a lower-case name; built-in ones such as print
            // are left out.
            assertTrue(xml.startsWith("<IM><Icon name=\"foo\">"));
            assertFalse(xml.contains("\"print\""));

            assertTrue(manager.removeIcon("foo"));
            assertFalse(manager.contains("foo"));
            assertEquals(height, spriteHeight());
            // Reading the saved XML back registers the removed icon again, and getIconImage then
            // finds it by the upper-case name.
            XMLTools.readInputStreamXML(manager, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            assertEquals(20, manager.getIconImage("FOO").getWidth(null));
        } finally {
            // Runs even when an assertion fails, so the shared manager loses the custom icon;
            // after it, a further removal reports false.
            manager.removeIcon("foo");
        }
        assertFalse(manager.removeIcon("foo"));
    }
}
