/*
 * Renders the session's shown workbook as one HTML document. HTMLOutlet writes each page of each
 * sheet into its own div, and the divs are collected under a body tag. The head is written first:
 * a UTF-8 meta tag, the book path as the title, and the style block cut from the view's page
 * resource. The body follows it. Only the repository overload works; the other two throw.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.stable.html.Tag;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the view of a computed template as an HTML page: every page of every sheet as the view
 * shows it (a table per page, in a div of its own), with the view's style classes.
 */
public class HTMLExporter implements AppExporter {

    public void export(OutputStream out, ReportRepositoryDeal repo) throws Exception {
        // The cast assumes the repository's session is a ReportSessionIDInfor; both the shown book
        // and each sheet's page set come from it.
        ReportSessionIDInfor session = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        ResultWorkBook book = session.getWorkBook2Show();
        Tag body = new Tag("body");
        for (int i = 0; i < book.getReportCount(); i++) {
            PageSetProvider pages = session.getReportPageSet(i);
            for (int p = 0; p < pages.size(); p++) {
                PageCellWriter cellWriter = new PageCellWriter(repo, i, book.getResultReport(i).getReportSettings(), false);
                Tag div = new Tag("div").cls("pageContentDIV");
                // Each page is derived at the repository's resolution before HTMLOutlet writes it
                // into the div.
                new HTMLOutlet(pages.getPage(p).deriveResolution(repo.getResolution()), cellWriter, repo).out(div);
                body.sub(div);
            }
        }
        // The writer is flushed, not closed, so the caller's stream stays open. Without the flush,
        // encoded characters still buffered in the writer would be lost.
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("<!DOCTYPE html>\n<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
        writer.write(new Tag("title").text(session.getBookPath()).toString());
        writer.write(viewStyle());
        writer.write("</head>");
        writer.write(body.toString());
        writer.write("</html>");
        writer.flush();
    }

    /**
     * The style element of the view's page.
     */
    private static String viewStyle() throws Exception {
        String page = BaseUtils.readResourceAsString("/com/fr/web/core/page.html");
        int start = page.indexOf("<style");
        int end = page.indexOf("</style>");
        // Takes from the first "<style" to the end of the first "</style>", e.g.
        // "x<style>a{}</style>y" gives "<style>a{}</style>". If either marker is missing, no style
        // is written.
        return start < 0 || end < 0 ? "" : page.substring(start, end + "</style>".length());
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        throw new UnsupportedOperationException("The HTML of a view is written from its repository");
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        throw new UnsupportedOperationException("The HTML of a view is written from its repository");
    }
}
