/*
 * Keeps a map from command name to action, built once when the service is made, and uses it for
 * each request; process looks up the request's cmd and passes the request, response and session ID
 * to that action.
 */
package com.fr.chart.web;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers op=chart_relate by handing the request to the action of its cmd parameter; a cmd
 * without an action is answered 404.
 */
public class ChartRelateService implements Service {

    private final Map<String, ActionCMD> actions = new HashMap<String, ActionCMD>();

    public ChartRelateService() {
        // Each action is stored under its own getCMD(); a later action with the same name would
        // replace an earlier one in the map.
        ActionCMD[] all = {new ChartGetDefaultFillStyleAction()};
        for (ActionCMD action : all) {
            actions.put(action.getCMD(), action);
        }
    }

    public String actionOP() {
        return "chart_relate";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // A missing cmd skips the lookup, so the 404 message then ends in "null".
        ActionCMD action = cmd == null ? null : actions.get(cmd);
        if (action == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No chart action for cmd: " + cmd);
            return;
        }
        action.actionCMD(req, res, sessionID);
    }
}
