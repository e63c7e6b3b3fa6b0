package com.fr.chart.web;

import com.fr.base.chart.BaseChartPainter;
import com.fr.general.GeneralUtils;
import com.fr.stable.fun.Service;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers op=chart_bitmap with the PNG of the chart painter kept for the session under the
 * chartID parameter, width x height (400 x 300 when not given) at 96 dpi; 404 when there is none.
 */
public class ChartBitMapInitService implements Service {

    public String actionOP() {
        return "chart_bitmap";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Uses the same lookup and size parsing as Chart4BSService, so both services answer a
        // chartID and its sizes alike.
        BaseChartPainter painter = Chart4BSService.findPainter(req, sessionID);
        if (painter == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No chart");
            return;
        }
        int width = Chart4BSService.size(req, "width", 400);
        int height = Chart4BSService.size(req, "height", 300);
        // Both sizes are positive here because size() never returns 0 or less, and BufferedImage
        // refuses sizes that are not positive.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        painter.paint(g, width, height, 96, null);
        // Released once painting is done; the image keeps the pixels.
        g.dispose();
        res.setContentType("image/png");
        OutputStream out = res.getOutputStream();
        GeneralUtils.writeImage(image, "png", out);
        out.flush();
    }
}
