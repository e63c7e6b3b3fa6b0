package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the server's requests whose op parameter is actionOP().
 */
public interface Service {

    /**
     * Requests are routed here when their op parameter equals this value.
     */
    String actionOP();

    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
