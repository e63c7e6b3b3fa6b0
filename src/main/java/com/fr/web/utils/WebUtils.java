package com.fr.web.utils;

import javax.servlet.http.HttpServletRequest;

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
}
