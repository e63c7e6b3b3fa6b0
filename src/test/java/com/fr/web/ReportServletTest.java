/*
 * Runs the report servlet on a test server over a temporary environment and checks it over HTTP.
 * The checks cover error codes, the plug-in service and script from the XML files, toolbar icons,
 * the page and write views of the samples with their loading scripts and content, writing cells,
 * appending and deleting rows, the shell's request order, backgrounds with image attachments, and
 * hyperlinks. The environment and server are set up once and shared by every test. Tests that need
 * their own data first write a template and an in-memory database through the template helper.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.base.ModuleContext;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.json.JSONObject;
import com.fr.module.BaseModule;
import com.fr.record.DBRecordManager;
import com.fr.report.module.EngineModule;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.web.TestServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The servlet as the server runs it: an environment folder with resources/extra.xml, the built-in
 * services and the plug-in ones, on Jetty at 127.0.0.1.
 */
public class ReportServletTest {

    /**
     * A class rule, so one folder serves all the tests and the server started on it.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    /**
     * Created in start and stopped in stop; each test reaches it through get or text.
     */
    private static TestServer server;

    /**
     * A plug-in service named in extra.xml.
     */
    public static class HelloService implements Service {
        public String actionOP() {
            return "hello";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            // Answers with the request's name parameter, so op=hello&name=web gives "hello web".
            res.getWriter().print("hello " + req.getParameter("name"));
        }
    }

    /**
     * A plug-in of report.xml adding a script file to the view: the write view's, a file of the
     * class path.
     */
    public static class Scripts implements JavaScriptFileHandler {
        public String[] pathsForFiles() {
            // A class path file; the page view test finds its FR.changeRows after the actor's
            // script in the loading answer.
            return new String[]{"/com/fr/write/web/js/write.js"};
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        File resources = env.newFolder("resources");
        Files.write(new File(resources, "report.xml").toPath(), ("<ExtraReportClassManager><JavaScriptFileHandler class=\""
                + Scripts.class.getName() + "\"/></ExtraReportClassManager>").getBytes(StandardCharsets.UTF_8));
        // The second entry names a class that doesn't exist, yet the hello service still answers.
        Files.write(new File(resources, "extra.xml").toPath(), ("<ExtraClassManager>"
                + "<WebService class=\"com.fr.web.ReportServletTest$HelloService\"/>"
                + "<WebService class=\"no.such.Service\"/>"
                + "</ExtraClassManager>").getBytes(StandardCharsets.UTF_8));
        File reportlets = env.newFolder("reportlets");
        // Templates are copied from the web application's folder by relative path, so the tests
        // run from the project root.
        Files.copy(Paths.get("src/main/webapp/WEB-INF/reportlets/sales.cpt"), new File(reportlets, "sales.cpt").toPath());
        Files.copy(Paths.get("src/main/webapp/WEB-INF/reportlets/order.cpt"), new File(reportlets, "order.cpt").toPath());
        // Made only after all the files are written into the root it serves.
        server = new TestServer(env.getRoot());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection get(String query) throws Exception {
        return server.open(query);
    }

    @Test
    public void unknownOrMissingOpIsAnError() throws Exception {
        // An op that no service answers, and a request with neither op nor reportlet, both give
        // 404.
        assertEquals(404, get("op=nothing_here").getResponseCode());
        assertEquals(404, get("id=1").getResponseCode());
    }

    @Test
    public void startSetsTheLogDatabaseRecords() {
        assertTrue(FRContext.getLogger().getRecordManager() instanceof DBRecordManager);
    }

    @Test
    public void startRunsTheEngineModule() {
        boolean started = false;
        for (BaseModule module : ModuleContext.getStartedModules()) {
            // Set if any of the started modules is the engine module.
            started |= module instanceof EngineModule;
        }
        assertTrue(started);
    }

    @Test
    public void pluginServiceFromExtraXmlAnswersItsOp() throws Exception {
        assertEquals("hello web", new String(body(get("op=hello&name=web")), StandardCharsets.UTF_8));
    }

    @Test
    public void toolbarIconSpriteAndSingleIcons() throws Exception {
        HttpURLConnection conn = get("op=toolbar_icon&id=toolbar-image.png");
        assertEquals("image/png", conn.getContentType());
        BufferedImage sprite = ImageIO.read(new ByteArrayInputStream(body(conn)));
        assertNotNull(sprite);
        assertEquals(16, sprite.getWidth());
        // The sprite is one column of 16 px icons, 18 px high per icon, covering every icon of the
        // icon manager.
        assertEquals(IconManager.getIconManager().getIconCount() * 18, sprite.getHeight());

        BufferedImage print = ImageIO.read(new ByteArrayInputStream(body(get("op=toolbar_icon&id=icon_name_print"))));
        assertEquals(16, print.getWidth());
        // An unknown icon id gives an empty body.
        assertEquals(0, body(get("op=toolbar_icon&id=x")).length);
    }

    private static String text(String query) throws Exception {
        // The body of the answer read as UTF-8 text.
        return new String(body(get(query)), StandardCharsets.UTF_8);
    }

    // A template of one sheet with the cells given, and a data set ds: the query, over an HSQLDB
    // in memory of the template's name, made by the statements.
    private static void template(String name, String statements, String query, String cells) throws Exception {
        // Loads the HSQLDB driver and runs the statements on an in-memory database named after the
        // template. HSQLDB keeps such a database while the JVM runs unless it is shut down, so the
        // template's data set still finds the tables after this connection closes.
        Class.forName("org.hsqldb.jdbcDriver");
        java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "sa", "");
        con.createStatement().execute(statements);
        con.close();
        // The template is written under reportlets with the given name, its data set ds pointing
        // at the same in-memory URL.
        Files.write(new File(env.getRoot(), "reportlets/" + name + ".cpt").toPath(), ("<WorkBook xmlVersion=\"8.0.0\"><TableDataMap>"
                + "<TableData name=\"ds\" class=\"com.fr.data.impl.DBTableData\"><Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:" + name + "\" user=\"sa\" password=\"\"/>"
                + "</Connection><Query>" + query + "</Query></TableData></TableDataMap><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
                + "<CellElementList>" + cells + "</CellElementList></Report></WorkBook>").getBytes(StandardCharsets.UTF_8));
    }

    private static String find(String regex, String text) {
        // First group of the first match; the test fails, with the pattern as message, if there is
        // none.
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    // The page view: the shell of the sample, its loading data (the sheets' tabs, the second
    // title a formula; no parameter panel, as the licence check refuses it; the browser
    // background; the page actor's script) and the first page of each sheet as a table.
    @Test
    public void reportViewOfTheSampleTemplate() throws Exception {
        String shell = text("reportlet=sales.cpt");
        String sessionID = find("sessionID: \"(\\w+)\"", shell);
        // The shell's script holds the session ID, and the shell also holds the loading address
        // with that ID, written with &amp; as it sits in HTML.
        assertTrue(shell.contains("op=fr_view&amp;cmd=loading&amp;sessionID=" + sessionID));

        String loading = text("op=fr_view&cmd=loading&sessionID=" + sessionID);
        // The loading script sets FR.loading to a JSON object on one line, and the pattern takes
        // it from brace to brace.
        JSONObject data = new JSONObject(find("FR.loading = (\\{.*\\});", loading));
        assertEquals("page", data.getString("rtype"));
        org.json.JSONArray sheets = data.getJSONArray("sheets");
        assertEquals(2, sheets.length());
        assertEquals("Sales0", sheets.getJSONObject(0).getString("id"));
        assertEquals("Summary 2", sheets.getJSONObject(1).getString("title"));
        assertEquals(0, data.getJSONObject("param").length());
        assertEquals("rgb(238,243,248)", data.getJSONObject("browserbg").getString("background"));
        assertEquals("", data.getString("singleSheet"));
        assertTrue(loading.contains("FR.start();"));
        // report.xml's script after the actor's
        assertTrue(loading.indexOf("FR.changeRows = function") > loading.indexOf("FR.afterPage"));

        // Page 1 of sheet 0 as JSON, with the page count and the page's HTML.
        JSONObject page = new JSONObject(text("op=fr_view&cmd=content&sessionID=" + sessionID + "&reportIndex=0&pn=1"));
        assertEquals(1, page.getInt("totalPage"));
        String html = page.getString("html");
        assertTrue(html, html.contains("<table") && html.contains(">North</td>"));
        // The header cell's style comes as a list of short CSS classes.
        assertTrue(html, html.contains(">200</td>") && html.contains("class=\"b1 fh tac bw fwb f10-0 pl2\""));
        // Page 1 of the second sheet holds a computed value shown with two decimals.
        assertTrue(new JSONObject(text("op=fr_view&cmd=content&sessionID=" + sessionID + "&reportIndex=1&pn=1"))
                .getString("html").contains(">66.67</td>"));
    }

    // The write view: the write sample's loading data: the default write toolbar (append and
    // delete row buttons, their icons' classes, and the icons' CSS); its cells with widgets, each
    // cell's value as JSON (cv); a value written, a row appended after and a row deleted at the
    // expanding cell show in the next content; a cell without a widget takes no value, one that
    // doesn't expand down appends nothing.
    @Test
    public void writeViewOfTheWriteSample() throws Exception {
        // op=write opens the write view; the later requests go through fr_view with the session
        // ID.
        String sessionID = find("sessionID: \"(\\w+)\"", text("reportlet=order.cpt&op=write"));
        String loading = text("op=fr_view&cmd=loading&sessionID=" + sessionID);
        assertEquals("write", new JSONObject(find("FR.loading = (\\{.*\\});", loading)).getString("rtype"));
        org.json.JSONArray toolbar = new org.json.JSONArray(find("FR.loading.toolbar = (.*);", loading));
        // The default write toolbar: append row, then delete row, each with an icon class and an
        // action calling FR.changeRows.
        assertEquals(2, toolbar.length());
        assertEquals("css:x-emb-appendrow", toolbar.getJSONObject(0).getString("iconCls"));
        assertEquals("FR.changeRows('append_row')", toolbar.getJSONObject(0).getJSONArray("listeners").getJSONObject(0)
                .getJSONObject("action").getString("content"));
        assertEquals("css:x-emb-deleterow", toolbar.getJSONObject(1).getString("iconCls"));
        // The icon classes take their picture from the toolbar sprite served by op=toolbar_icon.
        assertTrue(find("FR.loading.iconCss = (.*);", loading).contains(".x-emb-deleterow{background-image:url(/ReportServer?op=toolbar_icon&id=toolbar-image.png)"));
        // Every command below goes to sheet 0 of this session.
        String view = "op=fr_view&sessionID=" + sessionID + "&reportIndex=0&cmd=";
        String html = new JSONObject(text(view + "content")).getString("html");
        // cv holds the value as JSON, HTML-escaped: a number bare, and a text in quotes written as
        // &quot;.
        assertTrue(html, html.contains("cr=\"B2\" widget=\"combobox\" cv=\"3\">3</td>") && html.contains(" cv=\"&quot;Product&quot;\""));

        assertTrue(new JSONObject(text(view + "write_cell&cr=B2&value=7")).getBoolean("success"));
        // B2 has a widget and takes 7; A1 has none, so success is false.
        assertEquals(false, new JSONObject(text(view + "write_cell&cr=A1&value=x")).getBoolean("success"));
        // Appending at A2 adds row 3 below it, filled with the new row's values: "New product", 1
        // and 2.5.
        assertTrue(new JSONObject(text(view + "append_row&cr=A2")).getBoolean("success"));
        html = new JSONObject(text(view + "content")).getString("html");
        assertTrue(html, html.contains("cr=\"B2\" widget=\"combobox\" cv=\"7\">7</td>")
                && html.contains("cr=\"A3\" widget=\"combobox\" cv=\"&quot;New product&quot;\">New product</td>")
                && html.contains("cr=\"B3\" widget=\"combobox\" cv=\"1\">1</td>") && html.contains("cr=\"C3\" widget=\"combobox\" cv=\"2.5\">2.5</td>"));
        // B2 doesn't expand down, so the append is refused with this message.
        JSONObject refused = new JSONObject(text(view + "append_row&cr=B2"));
        assertEquals("B2 does not expand down: only rows are appended and deleted", refused.getString("message"));

        // Deleting row 2 moves the appended row up into it and leaves no row 3.
        assertTrue(new JSONObject(text(view + "delete_row&cr=A2")).getBoolean("success"));
        html = new JSONObject(text(view + "content")).getString("html");
        assertTrue(html, html.contains("cr=\"A2\" widget=\"combobox\" cv=\"&quot;New product&quot;\">New product</td>") && !html.contains("cr=\"A3\""));
    }

    // The shell asks the view one thing after another: a delete asked while a write
    // waits for its answer is sent after that answer (the shell's script run by Rhino, with an
    // XMLHttpRequest that keeps what is sent).
    @Test
    public void shellAsksOneAfterAnother() throws Exception {
        String shell = text("reportlet=order.cpt&op=write");
        // The shell's request function is cut out from between two marker comments in its script.
        String ask = shell.substring(shell.indexOf("// Asks the view"), shell.indexOf("// Shows a page"));
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // A stub XMLHttpRequest keeps each request sent; answer(i) completes the i-th one with
            // status 200 and an empty JSON object and runs its onload.
            Object result = cx.evaluateString(cx.initStandardObjects(), "var FR = {}, sent = [], answers = [];"
                    + "function XMLHttpRequest() {}"
                    + "XMLHttpRequest.prototype.open = function (method, url) { this.url = url; };"
                    + "XMLHttpRequest.prototype.send = function () { sent.push(this); };"
                    + "function answer(i) { sent[i].status = 200; sent[i].responseText = '{}'; sent[i].onload(); }"
                    + ask + "FR.ask('write_cell', '', function () { answers.push('write'); });"
                    + "FR.ask('delete_row', '', function () { answers.push('delete'); });"
                    + "var before = sent.length; answer(0); before + ' ' + sent.length + ' ' + (answer(1), answers.join(' '))", "shell", 1, null);
            // One request is sent before the first answer and the second once that answer comes,
            // and the callbacks run in the order asked.
            assertEquals("1 2 write delete", org.mozilla.javascript.Context.toString(result));
        } finally {
            // Each Context.enter is paired with an exit, here in finally.
            org.mozilla.javascript.Context.exit();
        }
    }

    // A write cell with a dictionary present shows the dictionary's view of its value,
    // written values too, and carries its own value (cv).
    @Test
    public void writeViewShowsPresents() throws Exception {
        // Table D gives codes 1 and 3 the titles Sales and Depot; A1 holds 1 with a dictionary
        // present over ds and a combo box.
        template("present", "CREATE TABLE D (CODE INTEGER, TITLE VARCHAR(10)); INSERT INTO D VALUES (1, 'Sales'); INSERT INTO D VALUES (3, 'Depot')",
                "SELECT * FROM D", "<C c=\"0\" r=\"0\"><O t=\"I\">1</O>"
                + "<Present class=\"com.fr.base.present.DictPresent\"><Dictionary class=\"com.fr.data.impl.TableDataDictionary\">"
                + "<FormulaDictAttr kiName=\"CODE\" viName=\"TITLE\"/><TableDataDictAttr name=\"ds\"/></Dictionary></Present>"
                + "<Widget class=\"com.fr.form.ui.ComboBox\"/></C>");
        String view = "op=fr_view&sessionID=" + find("sessionID: \"(\\w+)\"", text("reportlet=present.cpt&op=write")) + "&reportIndex=0&cmd=";
        String html = new JSONObject(text(view + "content")).getString("html");
        // Shown through the dictionary as Sales, with the stored 1 in cv.
        assertTrue(html, html.contains("cv=\"1\">Sales</td>"));
        // A typed number is written as a number (the key 3), a text that is no number as text.
        String[][] typed = {{"3", "cv=\"3\">Depot</td>"}, {"7.5", "cv=\"7.5\">7.5</td>"}, {"Works", "cv=\"&quot;Works&quot;\">Works</td>"}};
        // Each typed text is written to A1 and the page is fetched again: 3 is a key and shows
        // Depot, 7.5 is a number with no key and shows as typed, and Works is kept as text.
        for (String[] write : typed) {
            assertTrue(new JSONObject(text(view + "write_cell&cr=A1&value=" + write[0])).getBoolean("success"));
            html = new JSONObject(text(view + "content")).getString("html");
            assertTrue(html, html.contains(write[1]));
        }
    }

    @Test
    public void missingTemplateOrViewIsNotFound() throws Exception {
        // A template that isn't in reportlets, and a loading request with an unknown session ID,
        // both give 404.
        assertEquals(404, get("reportlet=none.cpt").getResponseCode());
        assertEquals(404, get("op=fr_view&cmd=loading&sessionID=none").getResponseCode());
    }

    // A colour background as CSS and JSON; an image background as an img whose address the
    // servlet serves, with its layout as CSS (stretched: background-size; in IE: a filter).
    @Test
    public void backgroundsAsCssJsonAndImages() throws Exception {
        SessionIDInfor session = new SessionIDInfor("bg");
        // Registered so that the servlet's fr_attach op can find this session's attachments later
        // in the test.
        SessionDealWith.registerSessionIDInfor(session);
        Map<String, String> values = new HashMap<String, String>();
        // The request parts a repository reads to build addresses and to resolve the browser.
        values.put("getContextPath", "");
        values.put("getServletPath", "/ReportServer");
        values.put("user-agent", "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
        Repository chrome = new ReportRepositoryDeal(TestRequest.of(values), session);
        ColorBackground red = ColorBackground.getInstance(Color.red);
        assertEquals("rgb(255,0,0)", BaseHTMLWriterUtils.jsonBackground(red, chrome).getString("background"));
        com.fr.stable.html.Tag td = new com.fr.stable.html.Tag("td");
        // Writes the colour as an inline style on the td.
        BaseHTMLWriterUtils.writeBackground(td, red, new Dimension(10, 10), false, chrome);
        assertEquals("<td style=\"background-color:rgb(255,0,0);\"></td>", td.toString());

        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
        // The image is kept as attachment 0 of the session and shown at the size given, not at its
        // own 20 by 10.
        String img = BaseHTMLWriterUtils.createImageTag4RepoWithoutCheckVml(image, new Dimension(160, 40), chrome).toString();
        assertTrue(img, img.startsWith("<img src=\"/ReportServer?op=fr_attach&amp;sessionID=bg&amp;id=0&amp;type=image\" style=\"width:160px;height:40px;border:0;\""));
        // The servlet serves it back at its own width of 20 px, and an id the session doesn't hold
        // gives 404.
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(body(get("op=fr_attach&sessionID=bg&id=0"))));
        assertEquals(20, served.getWidth());
        assertEquals(404, get("op=fr_attach&sessionID=bg&id=9").getResponseCode());

        // Each image background made into JSON adds another attachment, so this one gets id 1 and
        // the IE one below gets id 2.
        JSONObject stretched = BaseHTMLWriterUtils.jsonBackground(new ImageBackground(image, 2), chrome);
        assertEquals("100% 100%", stretched.getString("background-size"));
        assertTrue(stretched.getString("background").matches("url\\(/ReportServer\\?op=fr_attach&sessionID=bg&id=1&type=image\\) no-repeat center"));
        // The same map is changed and a new repository built, so the browser is resolved again as
        // IE 8, which gets a filter instead of a background image.
        values.put("user-agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)");
        JSONObject ie = BaseHTMLWriterUtils.jsonBackground(new ImageBackground(image, 2), new ReportRepositoryDeal(TestRequest.of(values), session));
        assertEquals("none", ie.getString("background-image"));
        assertTrue(ie.getString("filter").contains("AlphaImageLoader(src='/ReportServer?op=fr_attach&sessionID=bg&id=2"));
    }

    // A cell's WebHyperlink whose parameter is a formula over a data column gives each
    // expanded cell of the page view its link: the URL, its target and window size, that row's
    // value and the view's parameters.
    @Test
    public void hyperlinksOfExpandedCells() throws Exception {
        // Table P gives Ann and Bob. A1 lists them from ds, one per expanded cell, with a
        // hyperlink whose parameter n is A1 followed by "!".
        template("links", "CREATE TABLE P (NAME VARCHAR(10)); INSERT INTO P VALUES ('Ann'); INSERT INTO P VALUES ('Bob')",
                "SELECT NAME FROM P ORDER BY NAME", "<C c=\"0\" r=\"0\">"
                + "<O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\"><Attributes dsName=\"ds\" columnName=\"NAME\"/></O>"
                + "<Expand dir=\"0\"/><NameJavaScriptGroup><NameJavaScript name=\"who\"><JavaScript class=\"com.fr.js.WebHyperlink\">"
                + "<Parameters><Parameter name=\"n\"><O t=\"XMLable\" class=\"com.fr.base.Formula\"><Attributes>=A1 &amp; \"!\"</Attributes></O>"
                + "</Parameter></Parameters><TargetFrame>people</TargetFrame><Features width=\"400\" height=\"300\"/>"
                + "<URL>http://example.org/p</URL></JavaScript></NameJavaScript></NameJavaScriptGroup></C>");
        // dept=it is a parameter of the view, which each link carries in para.
        String sessionID = find("sessionID: \"(\\w+)\"", text("reportlet=links.cpt&dept=it"));
        String html = new JSONObject(text("op=fr_view&cmd=content&sessionID=" + sessionID + "&reportIndex=0&pn=1")).getString("html");
        // Captures each linked cell's links attribute and its text, in page order.
        Matcher links = Pattern.compile("links=\"([^\"]*)\">(\\w+)</td>").matcher(html);
        for (String name : new String[]{"Ann", "Bob"}) {
            assertTrue(html, links.find());
            assertEquals(name, links.group(2));
            // The attribute is an HTML-escaped JSON array, and its first entry is this link.
            JSONObject link = new JSONObject(new org.json.JSONArray(links.group(1).replace("&quot;", "\"")).getJSONObject(0).toString());
            assertEquals("who", link.getString("name"));
            assertEquals("http://example.org/p", link.getString("url"));
            assertEquals("people", link.getString("target"));
            // Features keep a trailing comma after each part.
            assertEquals("width=400,height=300,", link.getString("features"));
            // In each expanded cell A1 is that cell's own value, so n is "Ann!" and then "Bob!".
            assertEquals(name + "!", link.getJSONObject("para").getString("n"));
            assertEquals("it", link.getJSONObject("para").getString("dept"));
        }
    }
}
