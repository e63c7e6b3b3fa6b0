package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.base.ModuleContext;
import com.fr.general.NoRecordManager;
import com.fr.module.BaseModule;
import com.fr.record.DBRecordManager;
import com.fr.report.module.EngineModule;
import com.fr.stable.fun.Service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The servlet as the server runs it: an environment folder with resources/extra.xml, the built-in
 * services and the plug-in ones, on Jetty at 127.0.0.1.
 */
public class ReportServletTest {

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static Server server;
    private static String base;

    /**
     * A plug-in service named in extra.xml.
     */
    public static class HelloService implements Service {
        public String actionOP() {
            return "hello";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            res.getWriter().print("hello " + req.getParameter("name"));
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        File resources = env.newFolder("resources");
        Files.write(new File(resources, "extra.xml").toPath(), ("<ExtraClassManager>"
                + "<WebService class=\"com.fr.web.ReportServletTest$HelloService\"/>"
                + "<WebService class=\"no.such.Service\"/>"
                + "</ExtraClassManager>").getBytes(StandardCharsets.UTF_8));
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = context.addServlet(ReportServlet.class, "/ReportServer");
        holder.setInitParameter("env", env.getRoot().getAbsolutePath());
        holder.setInitOrder(1);
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/ReportServer";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        FRContext.getLogger().setRecordManager(new NoRecordManager());
    }

    private static HttpURLConnection get(String query) throws Exception {
        return (HttpURLConnection) new URL(base + "?" + query).openConnection();
    }

    private static byte[] body(HttpURLConnection conn) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void unknownOrMissingOpIsAnError() throws Exception {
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
        assertEquals(IconManager.getIconManager().getIconCount() * 18, sprite.getHeight());

        BufferedImage print = ImageIO.read(new ByteArrayInputStream(body(get("op=toolbar_icon&id=icon_name_print"))));
        assertEquals(16, print.getWidth());
        assertEquals(0, body(get("op=toolbar_icon&id=x")).length);
    }
}
