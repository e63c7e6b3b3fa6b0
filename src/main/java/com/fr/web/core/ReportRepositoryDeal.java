package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.ChartWebSource;
import com.fr.data.DataUtils;
import com.fr.data.TableDataSource;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Where the output of a request goes: the request's browser, a resolution, and the view's
 * session, which keeps what the pages link to (fetched with op=fr_attach and the index) and the
 * parameters of the view.
 */
public class ReportRepositoryDeal implements Repository {

    private final HttpServletRequest req;
    private final SessionIDInfor session;
    private final int resolution;
    private final Browser browser;

    /**
     * At the screen's resolution, 96 dpi.
     */
    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor session) {
        this(req, session, 96);
    }

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor session, int resolution) {
        this.req = req;
        this.session = session;
        this.resolution = resolution;
        // The browser is resolved once, when this object is made.
        this.browser = Browser.resolve(req);
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public SessionIDInfor getSessionIDInfor() {
        return session;
    }

    public BrowserProvider getBrowser() {
        return browser;
    }

    public Device getDevice() {
        // Each call returns a new Device that reads the browser resolved at construction.
        return new Device() {
            public boolean isMobile() {
                return browser.isMobile();
            }
        };
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * Keeps the object and gives the URL of op=fr_attach for it; a "chart" (a chart painter) is
     * kept for the chart ops of the session (ChartWebSource), and its id is given instead.
     */
    public String checkoutObject(Object object, String type) {
        int index = session.checkoutObject(object);
        if ("chart".equals(type)) {
            // The painter is keyed by the session id and the index as text; only the index goes
            // back to the caller.
            ChartWebSource.putChartSource(session.getSessionID(), String.valueOf(index), object);
            return String.valueOf(index);
        }
        // AttachmentService picks the content type from the object itself and doesn't read the
        // type parameter.
        return DataUtils.createServletURL(req) + "?op=fr_attach&sessionID=" + session.getSessionID() + "&id=" + index + "&type=" + type;
    }

    public CalculatorProvider getCalculator() {
        Calculator calculator = Calculator.createCalculator();
        // Each call makes a new calculator that sees the session's current parameters as names.
        calculator.pushNameSpace(ParameterMapNameSpace.create(session.getParameterMap4Execute()));
        calculator.setAttribute(TableDataSource.class, session.getTableDataSource());
        return calculator;
    }

    public Map getReportParameterMap() {
        // A copy, so callers can't change the session's parameters through it.
        return new HashMap<String, Object>(session.getParameterMap4Execute());
    }
}
