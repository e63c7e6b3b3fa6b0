package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.NoRecordManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The report servlet as the tests ask it over HTTP: on Jetty at 127.0.0.1 (a free port), at
 * /ReportServer, its environment the given folder, with sessions and multipart uploads (kept in
 * that folder). stop() stops it and puts back a log that keeps no records.
 */
public class TestServer {

    /**
     * http://127.0.0.1:port
     */
    public final String host;
    /**
     * http://127.0.0.1:port/ReportServer
     */
    public final String base;

    private final Server server = new Server();

    public TestServer(File env) throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; the one taken is read back only after start.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder holder = context.addServlet(ReportServlet.class, "/ReportServer");
        holder.setInitParameter("env", env.getAbsolutePath());
        // Loads the servlet at start, so its init with the env folder runs, and can fail, inside
        // the constructor.
        holder.setInitOrder(1);
        // Without a multipart config the servlet cannot read uploaded parts; uploads go to the env
        // folder.
        holder.getRegistration().setMultipartConfig(new MultipartConfigElement(env.getAbsolutePath()));
        server.setHandler(context);
        try {
            server.start();
        } catch (Exception e) {
            // Stops a half-started server so its threads and port are let go before the exception
            // goes on.
            stop();
            throw e;
        }
        host = "http://127.0.0.1:" + connector.getLocalPort();
        base = host + "/ReportServer";
    }

    /**
     * A connection (not yet made) to the servlet with the query.
     */
    public HttpURLConnection open(String query) throws IOException {
        return (HttpURLConnection) new URL(base + "?" + query).openConnection();
    }

    /**
     * The body of the answer; of an error (status 400 or more), the error body.
     */
    public static byte[] body(HttpURLConnection conn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For an error without a body the error stream can be null; the loop below allows for it.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    public void stop() throws Exception {
        server.stop();
        // The logger is reached through FRContext, so it outlives this server; its record manager
        // is replaced with one keeping no records.
        FRContext.getLogger().setRecordManager(new NoRecordManager());
    }
}
