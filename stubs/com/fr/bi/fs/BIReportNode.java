/*
 * Stand-in for the outside user/BI platform: its record of a user's BI report, kept by the
 * project's DAO (see FSConfig). Only the members that the server calls.
 */
package com.fr.bi.fs;

import com.fr.data.dao.DAOBean;

import java.util.Date;

public class BIReportNode extends DAOBean {

    private long userId;
    private String reportName;
    private String path;
    private String description;
    private Date lastModifyTime;

    /**
     * For the DAO, which sets the fields of what it reads.
     */
    public BIReportNode() {
    }

    /**
     * A new report of the user, its file at the path within the user's folder.
     */
    public BIReportNode(long userId, String reportName, String path) {
        this.userId = userId;
        this.reportName = reportName;
        this.path = path;
        updateLastModifyTime();
    }

    public String getPath() {
        return path;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void updateLastModifyTime() {
        lastModifyTime = new Date();
    }
}
