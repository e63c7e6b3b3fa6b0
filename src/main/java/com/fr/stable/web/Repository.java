package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the output of a request needs from where it goes: the client's browser and device, the
 * resolution to paint at, and a place to put images and other objects the page links to; and the
 * request itself with the parameters and a calculation of the view it belongs to.
 */
public interface Repository {

    BrowserProvider getBrowser();

    Device getDevice();

    int getResolution();

    /**
     * Keeps the object for the client to fetch and gives the address it is fetched from (for a
     * chart painter of the type "chart", the id the chart ops fetch it by).
     */
    String checkoutObject(Object object, String type);

    HttpServletRequest getHttpServletRequest();

    /**
     * A calculation that knows the parameters and the data sets of the view.
     */
    CalculatorProvider getCalculator();

    /**
     * The parameters of the view by name: a copy of them, which the caller may change.
     */
    Map getReportParameterMap();
}
