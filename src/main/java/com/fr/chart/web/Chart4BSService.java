package com.fr.chart.web;

import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.stable.fun.Service;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers op=chart_4bs with the JSON configuration, for the browser to draw it, of the chart
 * painter kept for the session under the chartID parameter, laid out over width x height (400 x
 * 300 when not given); 404 when there is none.
 */
public class Chart4BSService implements Service {

    public String actionOP() {
        return "chart_4bs";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        BaseChartPainter painter = findPainter(req, sessionID);
        if (painter == null) {
            // Returns at once: nothing else is written to the response after the error is sent.
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No chart");
            return;
        }
        // 96 is the same resolution the bitmap service paints at.
        RepositoryDeal repo = new RepositoryDeal(req, SessionDealWith.getSessionIDInfor(sessionID), 96);
        res.setContentType("application/json");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // A missing, zero, negative or non-numeric size falls back to 400 x 300 through size().
        writer.print(painter.createJSONConfig(repo, size(req, "width", 400), size(req, "height", 300)));
        // Flushes the writer but does not close it.
        writer.flush();
    }

    /**
     * The painter kept for the session under the request's chartID; null when there is none.
     */
    static BaseChartPainter findPainter(HttpServletRequest req, String sessionID) {
        String id = WebUtils.getHTTPRequestParameter(req, "chartID");
        // An unknown id gives null, answered 404, before getChartPainter is asked for an id it
        // does not hold.
        if (sessionID == null || id == null || !ChartWebSource.containsChartSource(sessionID, id)) {
            return null;
        }
        return ChartWebSource.getChartPainter(sessionID, id);
    }

    /**
     * A positive size from the request; the default when it is missing or not one.
     */
    static int size(HttpServletRequest req, String name, int defaultSize) {
        try {
            // A missing parameter that comes back null also makes parseInt throw
            // NumberFormatException, so it gets the default too.
            int size = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, name));
            // Zero and negative sizes are refused: width=-5 gives 400.
            return size > 0 ? size : defaultSize;
        } catch (NumberFormatException e) {
            return defaultSize;
        }
    }
}
