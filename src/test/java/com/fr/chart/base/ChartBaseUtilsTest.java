/*
 * Checks ChartBaseUtils against a LocalEnv whose resources folder holds a chartPreStyle.xml with
 * one preset, P1, set as current. Fill colour arrays come from the preset when no style is given,
 * from the style's own colours as a gradient, or from ChartConstants when the environment has no
 * preset file. Other tests cover path conversion for Android and JavaScript, date format export,
 * image encoding for desktop, mobile and IE, and turning formula results into numbers. The
 * repository helper builds dynamic proxies that answer by method name.
 */
package com.fr.chart.base;

import com.fr.base.Formula;
import com.fr.base.LocalEnv;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLTools;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart utilities: the fill colours of the preset in use, paths and images as JSON.
 */
public class ChartBaseUtilsTest {

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    @Before
    public void presetP1() throws Exception {
        // The preset file goes at resources/chartPreStyle.xml under the env root; P1 holds the two
        // colours the first assertion expects, red then blue.
        File resources = env.newFolder("resources");
        Files.write(new File(resources, "chartPreStyle.xml").toPath(), ("<ChartPreStyleManager currentStyle=\"P1\">"
                + "<ChartPreStyle name=\"P1\"><AttrFillStyle colorStyle=\"1\">"
                + "<FillColor color=\"-65536\"/><FillColor color=\"-16776961\"/></AttrFillStyle></ChartPreStyle>"
                + "</ChartPreStyleManager>").getBytes(StandardCharsets.UTF_8));
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
    }

    /**
     * Fills a new AttrFillStyle from XML text through its own readXML.
     */
    private static AttrFillStyle fill(String xml) throws Exception {
        AttrFillStyle style = new AttrFillStyle();
        XMLTools.readInputStreamXML(style, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return style;
    }

    @Test
    public void fillColoursOfThePresetInUseAndOfTheStyles() throws Exception {
        // With no style, the current preset's colours repeat to fill the count: red, blue, red for
        // 3.
        assertArrayEquals(new Color[]{Color.red, Color.blue, Color.red}, ChartBaseUtils.createFillColorArray(null, 3));
        // colorStyle 2 spreads the two colours as a gradient over 3 entries; only the two ends are
        // checked.
        Color[] gradient = ChartBaseUtils.createFillColorArray(
                fill("<AttrFillStyle colorStyle=\"2\"><FillColor color=\"-65536\"/><FillColor color=\"-16776961\"/></AttrFillStyle>"), 3);
        assertEquals(Color.red, gradient[0]);
        assertEquals(Color.blue, gradient[2]);
        // Pointing at a folder with no preset file makes colorStyle 0 fall back to the first
        // entries of CHART_COLOR_ARRAY.
        GeneralContext.setEnvProvider(new LocalEnv(new File(env.getRoot(), "none").getAbsolutePath()));
        Color[] palette = ChartBaseUtils.createFillColorArray(fill("<AttrFillStyle colorStyle=\"0\"/>"), 2);
        assertArrayEquals(new Color[]{ChartConstants.CHART_COLOR_ARRAY[0], ChartConstants.CHART_COLOR_ARRAY[1]}, palette);
    }

    @Test
    public void pathsAndFormatsForTheBrowser() throws Exception {
        GeneralPath path = new GeneralPath();
        path.moveTo(1, 2);
        path.lineTo(3, 4);
        path.closePath();
        // The x values, the y values and the segment types each end with __pt_. The close segment
        // adds a 0 coordinate, and the types are the PathIterator codes 0 for moveTo, 1 for lineTo
        // and 4 for close.
        assertEquals("1.0_3.0_0__pt_2.0_4.0_0__pt_0_1_4__pt_ _ __", ChartBaseUtils.generalPath2Android(path));
        JSONObject js = ChartBaseUtils.generalPath2JS(path);
        // The JS form lists the same segment types as a JSON array.
        assertEquals("[0,1,4]", js.get("type").toString());
        // A date format is exported as its pattern after a D prefix; a null format gives null.
        assertEquals("Dyyyy-MM-dd", ChartBaseUtils.format2JS(new SimpleDateFormat("yyyy-MM-dd"), repository(false, false)));
        assertNull(ChartBaseUtils.format2JS(null, repository(false, false)));
    }

    @Test
    public void imagesAsDataUriBase64OrAttachment() throws Exception {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        JSONObject desktop = new JSONObject();
        ChartBaseUtils.image2JS(repository(false, false), desktop, image);
        // For a desktop browser the image goes under src as a PNG data URI.
        assertTrue(desktop.getString("src").startsWith("data:image/png;base64,iVBOR"));
        JSONObject mobile = new JSONObject();
        ChartBaseUtils.image2JS(repository(true, false), mobile, image);
        // A mobile device gets the base64 text without the data-URI prefix.
        assertTrue(mobile.getString("src").startsWith("iVBOR"));
        JSONObject ie = new JSONObject();
        ChartBaseUtils.image2JS(repository(false, true), ie, image);
        // For IE the image goes under iesrc as a 36-character string instead of inline data.
        assertEquals(36, ie.getString("iesrc").length());
    }

    @Test
    public void formulaResultsAsNumbersOrDates() {
        Formula number = new Formula("=A1");
        number.setResult("12.5");
        // A numeric string result parses to its number.
        assertEquals(12.5, ChartBaseUtils.formula2Number(number).doubleValue(), 0);
        Formula date = new Formula("=A1");
        date.setResult("1970-01-02");
        // A date string becomes a count of seconds: one day after 1970-01-01 gives 86400.
        assertEquals(86400, ChartBaseUtils.formula2Number(date).doubleValue(), 0);
        // With no result set, the formula =7 still gives 7.
        assertEquals(7, ChartBaseUtils.formula2Number(new Formula("=7")).intValue());
    }

    /**
     * Both proxies answer by method name. isIE returns the ie flag, and any other browser method
     * returns false. getBrowser returns the browser proxy, getDevice a Device whose single method
     * returns mobile, getResolution 96, and any other repository method null.
     */
    static Repository repository(final boolean mobile, final boolean ie) {
        final BrowserProvider browser = (BrowserProvider) Proxy.newProxyInstance(ChartBaseUtilsTest.class.getClassLoader(),
                new Class[]{BrowserProvider.class}, (p, m, a) -> "isIE".equals(m.getName()) ? ie : false);
        return (Repository) Proxy.newProxyInstance(ChartBaseUtilsTest.class.getClassLoader(), new Class[]{Repository.class},
                (p, m, a) -> "getBrowser".equals(m.getName()) ? browser
                        : "getDevice".equals(m.getName()) ? (Device) () -> mobile
                        : "getResolution".equals(m.getName()) ? (Object) 96 : null);
    }
}
