package com.fr.web.core;

import com.fr.general.GeneralUtils;
import com.fr.stable.fun.Service;

import java.awt.Image;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers op=fr_attach with an object a view's pages link to, kept by the view's session under
 * the id parameter (ReportRepositoryDeal.checkoutObject): an image as PNG, bytes as they are,
 * anything else as its text; 404 when there is none.
 */
public class AttachmentService implements Service {

    public String actionOP() {
        return "fr_attach";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        String id = req.getParameter("id");
        // A non-numeric id makes parseInt throw NumberFormatException, which the servlet answers
        // with 500.
        Object object = session == null || id == null ? null : session.getCheckedOutObject(Integer.parseInt(id));
        if (object == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such object");
            return;
        }
        // The content type is still set before anything is written to the stream.
        OutputStream out = res.getOutputStream();
        if (object instanceof Image) {
            res.setContentType("image/png");
            GeneralUtils.writeImage((Image) object, "png", out);
        } else if (object instanceof byte[]) {
            res.setContentType("application/octet-stream");
            out.write((byte[]) object);
        } else {
            // Objects that are neither images nor bytes are sent as their toString text, encoded
            // as UTF-8.
            res.setContentType("text/plain;charset=UTF-8");
            out.write(object.toString().getBytes("UTF-8"));
        }
        out.flush();
    }
}
