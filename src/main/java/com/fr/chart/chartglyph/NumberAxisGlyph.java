package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.BasicStroke;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;


/**
 * An axis of numbers. Its ticks and grid lines are at every main unit from the minimum (a round
 * step of the range unless one is set), its minor ticks at every fifth of that; its labels are
 * the values, divided by the unit shown when there is one. It keeps its alert lines, and takes
 * room beside the plot for their labels.
 */
public class NumberAxisGlyph extends AxisGlyph {

    private double mainUnit;
    /**
     * Until setMainUnit is called, the unit follows the range and is worked out afresh from
     * minValue and maxValue on each call.
     */
    private boolean customMainUnit = false;
    private double secUnit;
    private boolean customSecUnit = false;
    private String showUnit;
    private Format format;
    private List<ChartAlertValueGlyph> alertValues = new ArrayList<ChartAlertValueGlyph>();
    private double maxLeftAlert;
    private double maxRightAlert;
    private Rectangle2D plotZeroBounds = new Rectangle2D.Double();
    private Rectangle2D plotLastBounds = new Rectangle2D.Double();

    public NumberAxisGlyph() {
        this(2);
    }

    public NumberAxisGlyph(int position) {
        super(position);
        mainGridStyle = 1;
    }

    /**
     * Sets the main unit, which the axis then keeps.
     */
    public void setMainUnit(double mainUnit) {
        this.mainUnit = mainUnit;
        this.customMainUnit = true;
    }

    public double getMainUnit() {
        return customMainUnit ? mainUnit : AxisHelper.calculateIncrement(minValue, maxValue).doubleValue();
    }

    public BigDecimal getBigDecimalMainUnit() {
        // The double goes through Double.toString, so 0.1 becomes the decimal 0.1 rather than the
        // long binary expansion new BigDecimal(0.1) would hold.
        return customMainUnit ? new BigDecimal(Double.toString(mainUnit)) : AxisHelper.calculateIncrement(minValue, maxValue);
    }

    public boolean isCustomMainUnit() {
        return customMainUnit;
    }

    public boolean isCustomSecUnit() {
        return customSecUnit;
    }

    public double getSecUnit() {
        // Without a set minor unit it is a fifth of the main unit. Example: main unit 10 gives
        // minor ticks every 2.
        return customSecUnit ? secUnit : getMainUnit() / 5;
    }

    /**
     * The key of the unit the values are shown in (see ChartConstants); null for none.
     */
    public String getShowUnit() {
        return showUnit;
    }

    public String value2String(double value) {
        return format == null ? Utils.doubleToString(value) : format.format(new Double(value));
    }

    public ChartAlertValueGlyph[] getAlertValues() {
        return alertValues.toArray(new ChartAlertValueGlyph[alertValues.size()]);
    }

    public void addAlertValue(ChartAlertValueGlyph alert) {
        alertValues.add(alert);
        alert.setValuAxisGlyph(this);
    }

    /**
     * The room kept left of (or below) the plot for the labels of alert lines at position 2.
     */
    public double getMaxLeftAlert() {
        return maxLeftAlert;
    }

    /**
     * The room kept right of (or above) the plot for the labels of the other alert lines.
     */
    public double getMaxRightAlert() {
        return maxRightAlert;
    }

    /**
     * The plot bounds before this axis took its room from them.
     */
    public Rectangle2D getPlotZeroBounds() {
        return plotZeroBounds;
    }

    /**
     * The plot bounds after this axis took its room from them.
     */
    public Rectangle2D getPlotLastBounds() {
        return plotLastBounds;
    }

    /**
     * Takes the room of the labels and the title, then that of the alert labels on both sides.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        // A copy is kept before super trims plotBounds in place. The caller's rectangle is changed
        // by this method.
        plotZeroBounds = (Rectangle2D) plotBounds.clone();
        super.dealPlotBoundsWithAxisLabel(plotBounds, resolution);
        // Reset on each layout, so room taken for alerts that have since gone or shrunk does not
        // linger.
        maxLeftAlert = 0;
        maxRightAlert = 0;
        for (ChartAlertValueGlyph alert : alertValues) {
            double room = alertLabelRoom(alert, resolution);
            if (alert.getAlertPosition() == 2) {
                maxLeftAlert = Math.max(maxLeftAlert, room);
            } else {
                maxRightAlert = Math.max(maxRightAlert, room);
            }
        }
        // For a vertical axis the alert room comes off the width, with the left part moving x.
        // Otherwise it comes off the height, with the upper part moving y down. The size stays at
        // least 0 when the alerts want more room than there is.
        if (isVertical()) {
            plotBounds.setRect(plotBounds.getX() + maxLeftAlert, plotBounds.getY(),
                    Math.max(0, plotBounds.getWidth() - maxLeftAlert - maxRightAlert), plotBounds.getHeight());
        } else {
            plotBounds.setRect(plotBounds.getX(), plotBounds.getY() + maxRightAlert, plotBounds.getWidth(),
                    Math.max(0, plotBounds.getHeight() - maxLeftAlert - maxRightAlert));
        }
        // Taken after the alert room, so it differs from plotZeroBounds by both the label and the
        // alert room.
        plotLastBounds = (Rectangle2D) plotBounds.clone();
    }

    // The room of the label of an alert line: across the axis, its text with the value it marks.
    private double alertLabelRoom(ChartAlertValueGlyph alert, int resolution) {
        Number value = ChartBaseUtils.formula2Number(alert.getAlertValueFormula());
        // Example: content "Target" with a formula giving 80 reads "Target(" plus 80 as this axis
        // writes it, then ")". A formula giving no number leaves the content alone.
        String text = alert.getAlertContent() + (value == null ? "" : "(" + value2String(value.doubleValue()) + ")");
        TextAttr attr = new TextAttr();
        attr.setFRFont(alert.getAlertFont());
        java.awt.geom.Dimension2D d = GlyphUtils.calculateTextDimensionWithNoRotation(text, attr, resolution);
        // For a vertical axis the labels lie beside the plot, so their width counts; otherwise
        // their height does. LABEL_GAP is added to each.
        return (isVertical() ? d.getWidth() : d.getHeight()) + LABEL_GAP;
    }

    // The values of the main ticks, counted in decimals so that they carry no rounding noise;
    // none when the unit is not positive.
    private List<Double> tickValues(double unit) {
        List<Double> values = new ArrayList<Double>();
        // The negated test also turns away NaN, for which no BigDecimal can be built. A zero or
        // negative unit would never pass maxValue.
        if (!(unit > 0)) {
            return values;
        }
        BigDecimal step = new BigDecimal(Double.toString(unit));
        // Adding in decimals keeps ticks exact. Example: from 0 by 0.1, the third step is 0.3,
        // where adding doubles gives 0.30000000000000004. Both ends count when they fall on a
        // step.
        for (BigDecimal v = new BigDecimal(Double.toString(minValue)); v.doubleValue() <= maxValue; v = v.add(step)) {
            values.add(Double.valueOf(v.doubleValue()));
        }
        return values;
    }

    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        if (!isShowAxisLabel) {
            return 0;
        }
        double width = 0;
        // Labels show values divided by the show unit, so widths are measured on those same texts.
        double divide = showUnit == null ? 1 : AxisHelper.getDivideUnit(showUnit);
        for (Double v : tickValues(getMainUnit())) {
            width = Math.max(width, getAxisLabelWidth(value2String(v.doubleValue() / divide), resolution));
        }
        return width;
    }

    protected void drawTicks(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        if (lineColor != null) {
            g2d.setPaint(lineColor);
        }
        Stroke stroke = new BasicStroke(1);
        // Minor ticks are drawn first, so where one meets a main tick the main tick is drawn over
        // it.
        for (Double v : tickValues(getSecUnit())) {
            drawTickLine(g2d, getTickLine(v.doubleValue(), 3, getSecTickMarkType()), stroke);
        }
        double divide = showUnit == null ? 1 : AxisHelper.getDivideUnit(showUnit);
        List<Double> values = tickValues(getMainUnit());
        // Only every step-th main tick gets a label, counting from the minimum. A label number
        // below 1 labels every tick. Example: step 2 labels ticks 0, 2, 4.
        int step = Math.max(1, getLabelNumber());
        TextAttr attr = getTextAttr() == null ? new TextAttr() : getTextAttr();
        for (int i = 0; i < values.size(); i++) {
            double v = values.get(i).doubleValue();
            drawTickLine(g2d, getTickLine(v, 5, getTickMarkType()), stroke);
            if (isShowAxisLabel && i % step == 0) {
                String text = value2String(v / divide);
                GlyphUtils.drawStrings(g2d, text, attr, getLabelBounds(getPoint2D(v),
                        GlyphUtils.calculateTextDimensionWithRotation(text, attr, resolution)), resolution);
            }
        }
        // The paint is restored so whatever is drawn after the ticks does not take the line
        // colour.
        g2d.setPaint(oldPaint);
    }

    public void drawAxisGrid(Graphics g) {
        drawGridLines(g, tickValues(getMainUnit()));
    }

    public boolean equals(Object ob) {
        return ob instanceof NumberAxisGlyph && super.equals(ob)
                && ((NumberAxisGlyph) ob).customMainUnit == customMainUnit && ((NumberAxisGlyph) ob).mainUnit == mainUnit
                && ((NumberAxisGlyph) ob).customSecUnit == customSecUnit && ((NumberAxisGlyph) ob).secUnit == secUnit;
    }

    public int hashCode() {
        // Kept as the superclass hash, which agrees with equals because equal axes are equal there
        // too.
        return super.hashCode();
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // The units are sent as resolved, whether computed or set, never as the raw stored fields.
        return super.toJSONObject(repo).put("mainUnit", getMainUnit()).put("secUnit", getSecUnit())
                .put("showUnit", showUnit);
    }
}
