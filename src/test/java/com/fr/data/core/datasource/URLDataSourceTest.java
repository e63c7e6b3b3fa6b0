/*
 * Starts a local JDK HTTP server that echoes the query string, then reads from a URLDataSource
 * whose URL holds ${...} placeholders. The test checks which parameter values are filled in before
 * the request is sent.
 */
package com.fr.data.core.datasource;

import com.fr.general.GeneralUtils;
import com.fr.stable.ParameterProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

public class URLDataSourceTest {

    @Test
    public void readsBodyWithParametersFilledIn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The reply wraps the query in leading spaces and a trailing newline, and the
                // expected text has neither.
                byte[] body = ("  <r>" + exchange.getRequestURI().getQuery() + "</r>\n").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            URLDataSource source = new URLDataSource(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/x?id=${id}&n=${n}", null);
            // The parameter is named ID while the URL says ${id}, so the match ignores case. ${n}
            // has no parameter and becomes empty.
            ParameterProvider id = new ParameterProvider() {
                public String getName() {
                    return "ID";
                }

                public Object getValue() {
                    return Integer.valueOf(7);
                }

                public void setValue(Object value) {
                }
            };
            assertEquals("<r>id=7&n=</r>",
                    GeneralUtils.inputStream2String(source.getSourceStream(new ParameterProvider[]{id}), "UTF-8"));
        } finally {
            // Stopped in finally, with no delay, so a failing assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }
}
