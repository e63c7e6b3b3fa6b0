/*
 * Starts one server for the whole class over a temporary environment holding a preset-style file
 * and a copied map, then sends HTTP requests and checks the replies of the chart services. Styles
 * come from the written file. Painters are either put straight into the chart source store under a
 * session, or produced by rendering a template that holds a bar chart. Both kinds are then fetched
 * as PNG and as JSON by session and chart id. A last test checks, without HTTP, the objects and
 * script list the chart module registers. The server and folder are shared by all tests and
 * stopped once at the end.
 */
package com.fr.chart.web;

import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartIcon4ADHOC;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartattr.MapPlot;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.module.ChartModule;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.TestServer;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.web.TestServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chart module started by the server, and its services through the servlet on Jetty at
 * 127.0.0.1.
 */
public class ChartServicesTest {

    /**
     * As a class rule the folder exists before start runs and is removed only after stop, so it
     * outlives every test.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The style file is written before the server is created on this root, so it is there from
        // the first request.
        File resources = env.newFolder("resources");
        Files.write(new File(resources, "chartPreStyle.xml").toPath(), ("<ChartPreStyleManager currentStyle=\"P1\">"
                + "<ChartPreStyle name=\"P1\"><AttrFillStyle colorStyle=\"1\">"
                + "<FillColor color=\"-65536\"/><FillColor color=\"-16776961\"/></AttrFillStyle></ChartPreStyle>"
                + "<ChartPreStyle name=\"\u6837\u5f0f\"><AttrFillStyle colorStyle=\"2\"/></ChartPreStyle>"
                + "<ChartPreStyle name=\"Bare\"/>"
                + "</ChartPreStyleManager>").getBytes(StandardCharsets.UTF_8));
        File maps = new File(resources, "map");
        maps.mkdirs();
        // The source path is relative, so the test must run with the project root as working
        // directory.
        Files.copy(new File("src/main/webapp/WEB-INF/resources/map/Sample.xml").toPath(), new File(maps, "Sample.xml").toPath());
        server = new TestServer(env.getRoot());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection get(String query) throws Exception {
        return server.open(query);
    }

    private static String text(String query) throws Exception {
        return new String(body(get(query)), StandardCharsets.UTF_8);
    }

    @Test
    public void presetFillStyleAsJson() throws Exception {
        JSONObject style = new JSONObject(text("op=chart_relate&cmd=chart_get_style&fillStyleName=P1"));
        assertEquals(1, style.getInt("colorStyle"));
        assertEquals("[\"rgb(255,0,0)\",\"rgb(0,0,255)\"]", style.get("colorList").toString());
        // the name comes cjk-encoded
        assertEquals(2, new JSONObject(text("op=chart_relate&cmd=chart_get_style&fillStyleName=[6837,5f0f]")).getInt("colorStyle"));
        // An unknown style name still gets status 200, only with an empty body, and so does a
        // style without fill. Only an unknown cmd gives 404.
        HttpURLConnection unknown = get("op=chart_relate&cmd=chart_get_style&fillStyleName=Nope");
        assertEquals(200, unknown.getResponseCode());
        assertEquals(0, body(unknown).length);
        assertEquals(0, body(get("op=chart_relate&cmd=chart_get_style&fillStyleName=Bare")).length);
        assertEquals(404, get("op=chart_relate&cmd=no_such_cmd").getResponseCode());
    }

    @Test
    public void painterOfASessionAsPngAndJson() throws Exception {
        // The session is registered and the painter stored under its ids before any request,
        // because both services find the chart by sessionID and chartID.
        SessionDealWith.registerSessionIDInfor(new SessionIDInfor("s1"));
        MapPlot plot = new MapPlot();
        plot.setMapName("Sample");
        MapChartData data = new MapChartData();
        data.addMapData("North", new MapAreaValue(new MapTitleValue("Sales", 100)));
        ChartWebSource.putChartSource("s1", "c1", new ChartPainter(new Chart(plot), data));

        // The width and height in the query set the pixel size of the returned PNG.
        HttpURLConnection png = get("op=chart_bitmap&sessionID=s1&chartID=c1&width=200&height=150");
        assertEquals("image/png", png.getContentType());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(body(png)));
        assertEquals(200, image.getWidth());
        assertEquals(150, image.getHeight());

        JSONObject config = new JSONObject(text("op=chart_4bs&sessionID=s1&chartID=c1"));
        // The JSON reports a width of 400, although this request names no width.
        assertEquals(400, config.getInt("width"));
        assertEquals("MapPlotGlyph", config.getString("plotGlyphType"));
        assertEquals("Sample", config.getJSONObject("plotGlyph").getString("mapName"));

        // An unknown chart id and an unknown session both answer 404.
        assertEquals(404, get("op=chart_bitmap&sessionID=s1&chartID=none").getResponseCode());
        assertEquals(404, get("op=chart_4bs&sessionID=s2&chartID=c1").getResponseCode());
    }

    // In the view: a bar chart in a cell over the data columns of the sheet, kept for the
    // view's session under the id its cell gives.
    @Test
    public void barChartOfATemplateCellShownInTheView() throws Exception {
        // The in-memory database keeps its table after this connection closes, so the template's
        // data source, using the same URL, finds the two rows.
        Class.forName("org.hsqldb.jdbcDriver");
        Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:chart_view", "sa", "");
        con.createStatement().execute("CREATE TABLE SALES (REGION VARCHAR(10), AMOUNT INT);"
                + "INSERT INTO SALES VALUES ('North', 120); INSERT INTO SALES VALUES ('South', 80)");
        con.close();
        // Opening of a data-column cell; each use appends the quoted column name and closes the
        // tags.
        String column = "<O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\"><Attributes dsName=\"ds\" columnName=";
        // A1 lists REGION and B1 lists AMOUNT. A2, two columns wide, holds the chart, whose
        // category is =A1 and whose single series, named Sales, takes =B1. The file goes into a
        // reportlets folder under the environment root, where the reportlet=bars.cpt request below
        // looks for it.
        Files.write(new File(env.newFolder("reportlets"), "bars.cpt").toPath(), ("<WorkBook xmlVersion=\"8.0.0\"><TableDataMap>"
                + "<TableData name=\"ds\" class=\"com.fr.data.impl.DBTableData\"><Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:chart_view\" user=\"sa\" password=\"\"/>"
                + "</Connection><Query>SELECT * FROM SALES</Query></TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + "<C c=\"0\" r=\"0\">" + column + "\"REGION\"/></O><Expand dir=\"0\"/></C>"
                + "<C c=\"1\" r=\"0\">" + column + "\"AMOUNT\"/></O><Expand dir=\"0\"/></C>"
                + "<C c=\"0\" r=\"1\" cs=\"2\"><O t=\"XMLable\" class=\"com.fr.chart.chartattr.ChartCollection\"><CC><Chart><Bar3DPlot/>"
                + "<NormalReportDataDefinition category=\"=A1\"><Series name=\"=&quot;Sales&quot;\" value=\"=B1\"/>"
                + "</NormalReportDataDefinition></Chart></CC></O></C></CellElementList></Report></WorkBook>").getBytes(StandardCharsets.UTF_8));
        // The reportlet page carries its session id in a script line. The \w+ pattern expects the
        // id to hold only word characters.
        Matcher m = Pattern.compile("sessionID: \"(\\w+)\"").matcher(text("reportlet=bars.cpt"));
        assertTrue(m.find());
        String sessionID = m.group(1);
        // Page 1 of sheet 0 comes back as JSON, and its html must hold the chart cell with a
        // chartID attribute and a widget parameter.
        String html = new JSONObject(text("op=fr_view&cmd=content&sessionID=" + sessionID + "&reportIndex=0&pn=1")).getString("html");
        Matcher id = Pattern.compile("chartID=\"(\\w+)\"").matcher(html);
        assertTrue(html, id.find() && html.contains("widget="));
        String chart = "sessionID=" + sessionID + "&chartID=" + id.group(1);

        // The id found in the page is then used just like a painter placed by hand: fetched as a
        // 300 wide PNG and as JSON.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(body(get("op=chart_bitmap&width=300&height=200&" + chart))));
        assertEquals(300, image.getWidth());
        JSONObject config = new JSONObject(text("op=chart_4bs&" + chart));
        assertEquals("Bar3DPlotGlyph", config.getString("plotGlyphType"));
        // Each sheet row becomes one point, in row order, so point 1 is South with 80. The series
        // takes its name from the formula.
        org.json.JSONArray points = config.getJSONObject("plotGlyph").getJSONArray("seriesList").getJSONObject(0).getJSONArray("dataPoints");
        assertEquals(2, points.length());
        assertEquals("South", points.getJSONObject(1).getString("categoryName"));
        assertEquals(80, points.getJSONObject(1).getDouble("value"), 0);
        assertEquals("Sales", points.getJSONObject(0).getString("seriesName"));
    }

    @Test
    public void moduleRegistersChartDescriptionsAndScripts() {
        // Each XML tag name resolves through StableFactory to its chart class, with no server
        // request involved.
        assertTrue(StableFactory.createXmlObject("CC") instanceof ChartCollection);
        assertTrue(StableFactory.createXmlObject("CP") instanceof ChartPainter);
        assertTrue(StableFactory.createXmlObject("Chart") instanceof Chart);
        assertTrue(StableFactory.createXmlObject("ChartIcon4ADHOC") instanceof ChartIcon4ADHOC);
        assertTrue(StableFactory.createXmlObject("BaseNormalReportDefinition") instanceof NormalReportDataDefinition);
        assertTrue(StableFactory.createNewObject("MapData") instanceof MapChartData);
        assertTrue(StableFactory.createNewObject("BaseMapTitleValue", new Object[]{"t", Double.valueOf(1)}) instanceof MapTitleValue);
        // The script list for the IE client has sixteen entries and ends with excanvas.js.
        String[] ie = new ChartModule().getChartFiles4IEWebClient();
        assertEquals(16, ie.length);
        assertEquals("/com/fr/web/core/js/excanvas.js", ie[15]);
    }
}
