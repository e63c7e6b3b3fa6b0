package com.fr.data;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers for the data layer.
 */
public class DataUtils {

    private DataUtils() {
    }

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return WebUtils.getHTTPRequestParameter(req, name);
    }

    /**
     * The address of the report servlet: the context path and the servlet path.
     */
    public static String createServletURL(HttpServletRequest req) {
        return req.getContextPath() + req.getServletPath();
    }
}
