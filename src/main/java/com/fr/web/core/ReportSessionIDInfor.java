package com.fr.web.core;

import com.fr.general.LogDuaration;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;

/**
 * What the server keeps for the view of a template: the template and its path, the result shown
 * and its pages; the visit it belongs to is what its records are written for.
 */
public abstract class ReportSessionIDInfor extends SessionIDInfor implements ReportSession, LogDuaration {

    protected ReportSessionIDInfor(String sessionID) {
        super(sessionID);
    }

    /**
     * The path of the template, under the environment's reportlets.
     */
    public abstract String getBookPath();

    /**
     * The template shown.
     */
    public abstract TemplateWorkBook getContextBook();

    /**
     * The result shown.
     */
    public abstract ResultWorkBook getWorkBook2Show();

    /**
     * The pages of the result as they are printed, walked through one after the other.
     */
    public abstract PageSetProvider getPrintPreviewPageSet4Traversing();
}
