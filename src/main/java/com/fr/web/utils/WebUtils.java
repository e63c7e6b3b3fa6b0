package com.fr.web.utils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request helpers for the web layer.
 */
public class WebUtils {

    private WebUtils() {
    }

    /**
     * The request parameter of the given name; null when it is absent.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    /**
     * A writer of the response's body in UTF-8.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        res.setCharacterEncoding("UTF-8");
        return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
    }
}
