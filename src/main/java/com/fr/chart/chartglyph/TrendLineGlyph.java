package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.LineStyleInfo;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The trend line of a series: the straight line fitted by least squares through the series'
 * points (in plot coordinates), drawn across the plot. Only the linear equation is fitted; the
 * equation, degree and period are kept for the browser.
 */
public class TrendLineGlyph extends SpecialGlyph {

    private int equation;
    private int square;
    private int average;
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();
    private double intercept;
    private double slope;
    private Line2D line;

    public void setEquation(int equation) {
        this.equation = equation;
    }

    public void setSquare(int square) {
        this.square = square;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
        this.lineStyleInfo = lineStyleInfo;
    }

    /**
     * Fits y = intercept + slope * x through the points; one point (or points of one x) gives a
     * level line through their mean.
     */
    public void fitting(double[] xVal, double[] yVal) {
        // With arrays of different lengths, the extra values of the longer one are left out.
        int n = Math.min(xVal.length, yVal.length);
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 0; i < n; i++) {
            sx += xVal[i];
            sy += yVal[i];
            sxx += xVal[i] * xVal[i];
            sxy += xVal[i] * yVal[i];
        }
        // D is zero when all x are equal, including for one point or none. A slope of 0 then gives
        // a level line at the mean of y.
        double d = n * sxx - sx * sx;
        // Example: (0, 1), (1, 3), (2, 5) give n 3, sx 3, sy 9, sxx 5, sxy 13 and d 6. So slope =
        // (39 - 27) / 6 = 2 and intercept = (9 - 6) / 3 = 1.
        slope = d == 0 ? 0 : (n * sxy - sx * sy) / d;
        // With no points, intercept and slope are both 0.
        intercept = n == 0 ? 0 : (sy - slope * sx) / n;
    }

    /**
     * Lays the fitted line across the width of the bounds.
     */
    public void drawShape(Rectangle2D bounds) {
        double x1 = bounds.getMinX();
        double x2 = bounds.getMaxX();
        // Only the x range of the bounds is used. The ends may lie above or below the bounds.
        line = new Line2D.Double(x1, intercept + slope * x1, x2, intercept + slope * x2);
    }

    public Shape getShape() {
        return line;
    }

    public void draw(Graphics g, int resolution) {
        // Nothing is drawn before drawShape has laid the line, or when there is no line colour.
        if (line == null || lineStyleInfo == null || lineStyleInfo.getLineColor() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(lineStyleInfo.getLineColor());
        g2d.setStroke(GraphHelper.getStroke(lineStyleInfo.getLineStyle()));
        g2d.draw(line);
        // Stroke and paint are restored so later glyphs are not drawn in the trend line's style.
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo).put("equation", equation).put("square", square)
                .put("average", average);
        // The ends are sent only once drawShape has laid the line.
        if (line != null) {
            js.put("x1", line.getX1()).put("y1", line.getY1()).put("x2", line.getX2()).put("y2", line.getY2());
        }
        return js;
    }
}
