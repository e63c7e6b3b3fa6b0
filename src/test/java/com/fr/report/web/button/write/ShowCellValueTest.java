/*
 * Serves a copy of the order.cpt sample whose write toolbar holds a ShowCellValue label and the
 * append and delete row buttons, then opens its write view. It checks that the loading script
 * lists the three widgets in that order with their JSON (the label's cellselect listener, the
 * buttons' icon class and action) and that the config turns unloadCheck off.
 */
package com.fr.report.web.button.write;

import com.fr.web.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.web.TestServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShowCellValueTest {

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    /**
     * Returns the first group of the first match, and fails the test with the pattern as message
     * if nothing matches.
     */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    // A template's write toolbar (its WebWrite element) holding the label and the row buttons
    // gives them to the write view's page: the label listens to the content pane's cellselect and
    // shows the cell's cv attribute; the write settings' config reaches the page too.
    @Test
    public void showsTheSelectedCellsValue() throws Exception {
        String order = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/reportlets/order.cpt")), StandardCharsets.UTF_8);
        String toolbar = "<ReportWebAttr><WebWrite><Widget class=\"" + ShowCellValue.class.getName() + "\"/><Widget class=\""
                + AppendRowButton.class.getName() + "\"/><Widget class=\"" + DeleteRowButton.class.getName() + "\"/></WebWrite></ReportWebAttr>";
        // The toolbar is put just before the template's Report element, and the result is written
        // as toolbar.cpt under a reportlets folder of the temporary root the server is given.
        Files.write(new File(env.newFolder("reportlets"), "toolbar.cpt").toPath(), order.replace("<Report ", toolbar + "<Report ").getBytes(StandardCharsets.UTF_8));
        TestServer server = new TestServer(env.getRoot());
        try {
            // The shell page carries the session ID in a script line, and the loading script is
            // then requested with it.
            String sessionID = find("sessionID: \"(\\w+)\"", new String(body(server.open("reportlet=toolbar.cpt&op=write")), StandardCharsets.UTF_8));
            String loading = new String(body(server.open("op=fr_view&cmd=loading&sessionID=" + sessionID)), StandardCharsets.UTF_8);
            JSONArray widgets = new JSONArray(find("FR.loading.toolbar = (.*);", loading));
            assertEquals(3, widgets.length());
            assertEquals("label", widgets.getJSONObject(0).getString("type"));
            JSONObject listener = widgets.getJSONObject(0).getJSONArray("listeners").getJSONObject(0);
            assertEquals("cellselect", listener.getString("eventName"));
            assertEquals("contentPane", listener.getString("target"));
            String js = listener.getJSONObject("action").getString("content");
            // A cell's cv attribute holds its value as JSON, so the label parses it, and it shows
            // an empty string for a cell without one.
            assertTrue(js.contains("this.setValue($(e).attr('cv') ? JSON.parse($(e).attr('cv')) : '')"));
            assertEquals("css:x-emb-appendrow", widgets.getJSONObject(1).getString("iconCls"));
            assertEquals("FR.changeRows('delete_row')", widgets.getJSONObject(2).getJSONArray("listeners").getJSONObject(0)
                    .getJSONObject("action").getString("content"));
            assertFalse(new JSONObject(find("FR.loading.config = (.*);", loading)).getBoolean("unloadCheck"));
        } finally {
            // Stopped in finally so that a failed assertion doesn't leave the server running.
            server.stop();
        }
    }
}
