package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the requests of a service whose cmd parameter is getCMD().
 */
public interface ActionCMD {

    String getCMD();

    /**
     * Declared to throw any Exception, so callers must handle checked failures.
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
