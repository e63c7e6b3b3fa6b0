package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot of series over categories, with a category axis (x) and a value axis (y), stacked or
 * side by side. The axes are laid out in the plot's own coordinates, within its bounds. A 3D plot
 * first gives up the room its depth takes, and draws its walls (threeDBase) before its series,
 * and the alert lines of its value axis after them.
 */
public abstract class CategoryPlotGlyph extends PlotGlyph {

    private static final int DEFAULT_DEEP = 100;

    private AxisGlyph xAxisGlyph;
    private AxisGlyph yAxisGlyph;
    private boolean isStacked = false;
    // how far right and up the back of a 3D plot lies
    private double deepX;
    private double deepY;

    protected ThreeDBase threeDBase = new ThreeDBase();

    public AxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    public void setxAxisGlyph(AxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    public AxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    /**
     * The value axis of a series: the plot's one.
     */
    public AxisGlyph getSeriesAxisGlyph(int seriesIndex) {
        // The index is not used: every series shares the one value axis.
        return yAxisGlyph;
    }

    public boolean isStacked() {
        return isStacked;
    }

    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    /**
     * The value a point's bar is drawn for; 0 for a missing point or one without value.
     */
    public double getDataPointPercentValue(int seriesIndex, int categoryIndex) {
        DataPoint point = getSeries(seriesIndex).getDataPoint(categoryIndex);
        // A missing point and a point without value both count as 0 in bars and stacks.
        return point == null || point.isValueIsNull() ? 0 : point.getValue();
    }

    /**
     * The sum of the values of the category in the series before this one: the negative ones, or
     * else the others.
     */
    public double getPreSum4Bar(int seriesIndex, int categoryIndex, boolean negative) {
        double sum = 0;
        for (int i = 0; i < seriesIndex; i++) {
            double value = getDataPointPercentValue(i, categoryIndex);
            // Zero and positive values stack together. With 3, -2 and 4 before the series, the
            // positive sum is 7 and the negative sum is -2.
            if (negative == (value < 0)) {
                sum += value;
            }
        }
        return sum;
    }

    /**
     * Gives up, from the top and the right of the bounds, the room that the depth of a 3D plot
     * takes when projected.
     */
    protected void resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph() {
        // Plots that are not 3D, or not laid out yet, keep their bounds.
        if (!(this instanceof Plot3DGlyph) || getBounds() == null) {
            return;
        }
        Plot3DGlyph plot3D = (Plot3DGlyph) this;
        // The default depth wins. Otherwise the plot's own depth is used when it is 0 or more,
        // else one projected from its depth base.
        int deep = plot3D.isNeedDefaultDeep() ? DEFAULT_DEEP
                : (plot3D.getDeep() >= 0 ? plot3D.getDeep() : plot3D.getProjection().projecteeDeep(plot3D.getDeepBase()));
        Point2D offset = plot3D.getProjection().offset(deep);
        Rectangle2D b = getBounds();
        deepX = offset.getX();
        deepY = offset.getY();
        // The top moves down by deepY and the width loses deepX, never below 0. 400x300 with
        // offset (30, 20) gives y + 20 and 370x280.
        setBounds(new Rectangle2D.Double(b.getX(), b.getY() + deepY, Math.max(0, b.getWidth() - deepX), Math.max(0, b.getHeight() - deepY)));
        // Set again in layoutAxisGlyph4ThreeD once the labels have taken their room.
        threeDBase.setBox(getBounds(), deepX, deepY);
    }

    /**
     * Takes the room of the axes' labels from the bounds, then lays both axes over what is left,
     * in the plot's coordinates.
     */
    protected void layoutAxisGlyph4ThreeD(AxisGlyph xAxis, AxisGlyph yAxis, int resolution) {
        Rectangle2D b = getBounds();
        Rectangle2D.Double local = new Rectangle2D.Double(0, 0, b.getWidth(), b.getHeight());
        // The value axis takes its label room first. The category axis then takes its room from
        // what is left.
        yAxis.dealPlotBoundsWithAxisLabel(local, resolution);
        xAxis.dealPlotBoundsWithAxisLabel(local, resolution);
        // Back from local to absolute coordinates by adding the old origin.
        Rectangle2D plot = new Rectangle2D.Double(b.getX() + local.getX(), b.getY() + local.getY(), local.getWidth(), local.getHeight());
        setBounds(plot);
        Rectangle2D inPlot = new Rectangle2D.Double(0, 0, plot.getWidth(), plot.getHeight());
        xAxis.init(inPlot);
        // A copy, so the two axes never hold the same rectangle object.
        yAxis.init((Rectangle2D) inPlot.clone());
        // deepX and deepY stay 0 unless the 3D reset ran before.
        threeDBase.setBox(plot, deepX, deepY);
    }

    /**
     * Draws the walls and, on the back wall, the grid of the value axis.
     */
    protected void draw3DInfo(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        threeDBase.draw(g2d);
        if (yAxisGlyph != null) {
            g2d.translate(getBounds().getX() + deepX, getBounds().getY() - deepY);
            yAxisGlyph.drawAxisGrid(g);
            g2d.translate(-getBounds().getX() - deepX, -getBounds().getY() + deepY);
        }
    }

    /**
     * Draws an axis of the 3D plot. The category axis is drawn once the graphics is moved to the
     * plot; the value axis goes with the walls, before that, so it is moved here.
     */
    protected void drawAxisGlyph4ThreeD(AxisGlyph axis, Graphics g, int resolution) {
        if (axis == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Only the category axis is drawn in the graphics as given.
        boolean move = axis != xAxisGlyph;
        if (move) {
            g2d.translate(getBounds().getX(), getBounds().getY());
        }
        axis.draw(g, resolution);
        if (move) {
            g2d.translate(-getBounds().getX(), -getBounds().getY());
        }
    }

    /**
     * Draws each alert line of the value axis at the value of its formula (its result, else its
     * content as a number), with its label, the labels kept apart; in the plot's coordinates.
     */
    protected void drawAlertLines(Graphics g, int resolution) {
        // Only number axes carry alert values. Any other value axis draws no alert line.
        if (!(yAxisGlyph instanceof NumberAxisGlyph)) {
            return;
        }
        // One path is shared by every alert of this call, so each alert gets the labels drawn
        // before it.
        GeneralPath labels = new GeneralPath();
        for (ChartAlertValueGlyph alert : ((NumberAxisGlyph) yAxisGlyph).getAlertValues()) {
            Formula formula = alert.getAlertValueFormula();
            Number value = ChartBaseUtils.formula2Number(formula);
            // A result already set is kept. Only a missing one is filled from the parsed number.
            if (formula.getResult() == null && value != null) {
                formula.setResult(value);
            }
            alert.dealWithAlertLine();
            // A formula that gives no number puts its line at 0.
            alert.setIndexValue(value == null ? 0 : value.doubleValue());
            alert.setAlertLabelPaths(labels);
            alert.draw(g, resolution);
        }
    }

    /**
     * The whole box of a 3D plot once laid out.
     */
    public Shape getOutline4Fill() {
        // Meaningful only once setBox has run during layout.
        Point2D base = threeDBase.getBasePoint();
        return new Rectangle2D.Double(base.getX(), base.getY(), threeDBase.getWidth(), threeDBase.getHeight());
    }

    public boolean equals(Object ob) {
        return ob instanceof CategoryPlotGlyph && super.equals(ob)
                && ComparatorUtils.equals(((CategoryPlotGlyph) ob).xAxisGlyph, xAxisGlyph)
                && ComparatorUtils.equals(((CategoryPlotGlyph) ob).yAxisGlyph, yAxisGlyph)
                && ((CategoryPlotGlyph) ob).isStacked == isStacked;
    }

    public int hashCode() {
        // Equal plots are equal in the super class too, so its hash keeps equals and hashCode
        // consistent.
        return super.hashCode();
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // isStacked is always written. The axes are written only when set.
        JSONObject js = super.toJSONObject(repo).put("isStacked", isStacked);
        if (xAxisGlyph != null) {
            js.put("xAxisGlyph", xAxisGlyph.toJSONObject(repo));
        }
        if (yAxisGlyph != null) {
            js.put("yAxisGlyph", yAxisGlyph.toJSONObject(repo));
        }
        return js;
    }
}
