package com.fr.web;

import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * The Repository of a request and the view of its session, as the services outside the report
 * layer (the chart ones) build it: the same as the report view's ReportRepositoryDeal.
 */
public class RepositoryDeal extends ReportRepositoryDeal {

    /**
     * Every argument goes to ReportRepositoryDeal as given; the resolution is not defaulted to 96
     * here.
     */
    public RepositoryDeal(HttpServletRequest req, SessionIDInfor session, int resolution) {
        super(req, session, resolution);
    }
}
