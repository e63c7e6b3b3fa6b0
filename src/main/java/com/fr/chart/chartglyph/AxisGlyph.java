package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * An axis of a plot. It lies on one side of the plot (position 1 top, 2 left, 3 bottom, 4 right)
 * and maps values from minValue to maxValue onto its length, from its origin (the end of the
 * minimum; the other end when reversed). Axes are laid out in the coordinates of their plot.
 * Drawing it draws its line, then its ticks and labels, then its title; the grid is drawn apart,
 * under the series.
 */
public abstract class AxisGlyph extends RectangleGlyph {

    /**
     * This gap separates the axis from its labels, and the labels from the title.
     */
    protected static final double LABEL_GAP = 4;
    /**
     * This is the length of each side of the arrow head.
     */
    private static final double ARROW = 6;

    protected Point2D originPoint = new Point2D.Double();
    protected double axisLength;
    /**
     * This is the length per unit of value, set by calculateAxisLengthUnit; it is 0 when minValue
     * equals maxValue.
     */
    protected double unitLength;
    protected Color lineColor = Color.gray;
    protected boolean isShowAxisLabel = true;
    protected double minValue;
    protected double maxValue;
    protected int position;
    protected double axisLabelWidth;
    protected double axisGridLength;
    /**
     * 0 means the axis has no main grid lines.
     */
    protected int mainGridStyle = 0;

    private int lineStyle = 1;
    private boolean arrowShow = false;
    private boolean axisReversed = false;
    private TextAttr textAttr = new TextAttr();
    private Color mainGridColor = Color.lightGray;
    private int tickMarkType = 2;
    private int secTickMarkType = 0;
    private int labelNumber = 0;
    private double crossValue = 0;
    private TextGlyph title;
    private Dimension2D titleDim = new java.awt.Dimension();

    protected AxisGlyph(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Whether the axis runs up and down (on the left or the right of the plot).
     */
    protected boolean isVertical() {
        return position == 2 || position == 4;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public Point2D getOrigin() {
        return originPoint;
    }

    public void setOrigin(Point2D originPoint) {
        this.originPoint = originPoint;
    }

    public void setAxisLength(double axisLength) {
        this.axisLength = axisLength;
    }

    public double getUnitLen() {
        return unitLength;
    }

    public boolean hasAxisReversed() {
        return axisReversed;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public void setTitle(TextGlyph title) {
        this.title = title;
    }

    /**
     * The size of the title as laid out; none when there is no title.
     */
    public Dimension2D getTitleDim() {
        return titleDim;
    }

    /**
     * The room the labels take beside the axis, as laid out.
     */
    public double getAxisLabelWidth() {
        return axisLabelWidth;
    }

    /**
     * The room one label takes beside the axis: its height when shouldBeHeight, else its width.
     */
    public double getAxisLabelWidth(String label, int resolution) {
        // A null text attribute is measured with a default TextAttr.
        Dimension2D d = GlyphUtils.calculateTextDimensionWithRotation(label, getTextAttr() == null ? new TextAttr() : getTextAttr(), resolution);
        return shouldBeHeight() ? d.getHeight() : d.getWidth();
    }

    /**
     * Whether the labels are measured by their height: those of an axis across the plot.
     */
    protected boolean shouldBeHeight() {
        return !isVertical();
    }

    /**
     * How far the grid lines reach across the plot.
     */
    public double getAxisGridLength() {
        return axisGridLength;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public boolean isArrowShow() {
        return arrowShow;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    /**
     * Where the main ticks lie: 0 none, 1 inside, 2 outside, 3 across the axis.
     */
    public int getTickMarkType() {
        return tickMarkType;
    }

    public int getSecTickMarkType() {
        return secTickMarkType;
    }

    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }

    /**
     * Every how many ticks a label is written; 0 leaves it to the axis.
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    public String getJSAxisType() {
        return "AxisGlyph";
    }

    /**
     * The value at which the other axis crosses this one.
     */
    public double getCrossValue() {
        return crossValue;
    }

    /**
     * The cross value kept within the axis.
     */
    public double getCrossValueInPlot() {
        // clamp orders the two bounds first, so this also holds when minValue is above maxValue.
        return clamp(getCrossValue());
    }

    /**
     * The value at the end that carries the arrow.
     */
    public double getArrowValue() {
        // A reversed axis has the maximum at its origin, so the arrow sits at the minimum end.
        return axisReversed ? minValue : maxValue;
    }

    private double clamp(double value) {
        // With min 0 and max 100, the value 150 gives 100 and -5 gives 0.
        return Math.max(Math.min(minValue, maxValue), Math.min(Math.max(minValue, maxValue), value));
    }

    /**
     * Lays the axis along the side of its position of the plot bounds.
     */
    public void init(Rectangle2D plotBounds) {
        // The unit length is computed from minValue and maxValue as they are now. Changing either
        // one later needs calculateAxisLengthUnit again.
        setBounds(plotBounds);
        if (isVertical()) {
            axisLength = plotBounds.getHeight();
            axisGridLength = plotBounds.getWidth();
            // A vertical axis starts at the bottom of the plot, because screen y grows downward. A
            // right axis sits at maxX and a left axis at minX.
            originPoint = new Point2D.Double(position == 4 ? plotBounds.getMaxX() : plotBounds.getMinX(), plotBounds.getMaxY());
        } else {
            axisLength = plotBounds.getWidth();
            axisGridLength = plotBounds.getHeight();
            // A top axis sits at minY; every other horizontal position sits at the bottom.
            originPoint = new Point2D.Double(plotBounds.getMinX(), position == 1 ? plotBounds.getMinY() : plotBounds.getMaxY());
        }
        calculateAxisLengthUnit();
    }

    /**
     * The length of one unit of value; a range of no width maps every value to the origin.
     */
    public void calculateAxisLengthUnit() {
        // A length of 200 over 0 to 50 gives 4 per unit. An empty range gives 0 instead of
        // dividing by zero.
        unitLength = maxValue == minValue ? 0 : axisLength / (maxValue - minValue);
    }

    /**
     * Takes the room of the labels and the title beside the axis from the plot bounds.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        axisLabelWidth = getMaxLabelWidthAndInitStartEndLabelDim(resolution);
        titleDim = title == null ? new java.awt.Dimension() : title.preferredDimension(resolution);
        // With labels 30 wide and no title the room is 30 + 4 = 34. A left axis with a title 12
        // wide takes 30 + 4 + 12 + 4 = 50.
        double room = axisLabelWidth + LABEL_GAP + (title == null ? 0 : (isVertical() ? titleDim.getWidth() : titleDim.getHeight()) + LABEL_GAP);
        double x = plotBounds.getX();
        double y = plotBounds.getY();
        double w = plotBounds.getWidth();
        double h = plotBounds.getHeight();
        // Left and top axes move the start of the plot as well as shrinking it; right and bottom
        // axes only shrink it. Any position other than 1, 2 or 4 is treated as the bottom.
        if (position == 2) {
            x += room;
            w -= room;
        } else if (position == 4) {
            w -= room;
        } else if (position == 1) {
            y += room;
            h -= room;
        } else {
            h -= room;
        }
        // plotBounds is changed in place, and its width and height never go below 0.
        plotBounds.setRect(x, y, Math.max(w, 0), Math.max(h, 0));
    }

    /**
     * The room the widest label takes beside the axis; 0 when labels are not shown.
     */
    protected abstract double getMaxLabelWidthAndInitStartEndLabelDim(int resolution);

    /**
     * The value's place on the axis line.
     */
    public Point2D getPoint2D(double value) {
        // A reversed axis measures from the maximum. A vertical axis subtracts because y grows
        // downward. Over 0 to 50 at 4 per unit, the value 10 lies 40 from the origin, or 160 when
        // reversed.
        double offset = (axisReversed ? maxValue - value : value - minValue) * unitLength;
        return isVertical() ? new Point2D.Double(originPoint.getX(), originPoint.getY() - offset)
                : new Point2D.Double(originPoint.getX() + offset, originPoint.getY());
    }

    /**
     * The value's place on the axis line, a value past an end taken at that end.
     */
    public Point2D getPointInBounds(double value) {
        return getPoint2D(clamp(value));
    }

    /**
     * The length on the axis between two values, both kept within the axis.
     */
    public double get2ValueLength(double value1, double value2) {
        // Over 0 to 100 at 2 per unit, the values -20 and 30 give (30 - 0) * 2 = 60.
        return Math.abs(clamp(value1) - clamp(value2)) * unitLength;
    }

    /**
     * The place of a category's start, in units of the axis: the category's index.
     */
    public double getTickIndex4Value(int index) {
        return index;
    }

    /**
     * The grid line of a value: across the plot from the value's place on the axis.
     */
    public Line2D[] getGridLine(double value) {
        Point2D p = getPoint2D(value);
        Point2D end;
        if (isVertical()) {
            // The line runs into the plot: from a left axis to the right, from a right axis to the
            // left, from a top axis down and from a bottom axis up.
            end = new Point2D.Double(p.getX() + (position == 4 ? -axisGridLength : axisGridLength), p.getY());
        } else {
            end = new Point2D.Double(p.getX(), p.getY() + (position == 1 ? axisGridLength : -axisGridLength));
        }
        return new Line2D[]{new Line2D.Double(p, end)};
    }

    public void draw(Graphics g, int resolution) {
        // The order is line, then ticks, then title. The grid is not drawn here.
        drawAxisLine(g, resolution);
        drawTicks(g, resolution);
        drawAxisTitle(g, resolution);
    }

    /**
     * Draws the grid lines of the axis in the main grid style.
     */
    public abstract void drawAxisGrid(Graphics g);

    /**
     * Draws the grid lines at the values in the main grid style and colour; none when the axis
     * has no main grid.
     */
    protected void drawGridLines(Graphics g, List<Double> values) {
        if (getMainGridStyle() == 0 || getMainGridColor() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The paint and stroke are restored afterwards, so the caller's graphics are left as they
        // were found.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(getMainGridColor());
        g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));
        for (Double v : values) {
            for (Line2D line : getGridLine(v.doubleValue())) {
                g2d.draw(line);
            }
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    protected void drawAxisLine(Graphics g, int resolution) {
        // A null line colour hides both the line and its arrow.
        if (lineColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(lineColor);
        g2d.setStroke(GraphHelper.getStroke(lineStyle));
        // The line runs from the origin end to the arrow end, so the arrow head lands on the
        // correct end.
        Point2D start = getPoint2D(axisReversed ? maxValue : minValue);
        Point2D end = getPoint2D(getArrowValue());
        g2d.draw(new Line2D.Double(start, end));
        drawArrow(g2d, start, end);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * Draws the ticks and the labels.
     */
    protected abstract void drawTicks(Graphics g, int resolution);

    protected void drawAxisTitle(Graphics g, int resolution) {
        if (title == null || getBounds() == null) {
            return;
        }
        Rectangle2D b = getBounds();
        // The title sits beyond the labels at label width + 2 gaps, inside the room
        // dealPlotBoundsWithAxisLabel set aside. It is placed against the bounds given to init.
        double off = axisLabelWidth + 2 * LABEL_GAP;
        double w = titleDim.getWidth();
        double h = titleDim.getHeight();
        if (position == 2) {
            title.setBounds(new Rectangle2D.Double(b.getMinX() - off - w, b.getCenterY() - h / 2, w, h));
        } else if (position == 4) {
            title.setBounds(new Rectangle2D.Double(b.getMaxX() + off, b.getCenterY() - h / 2, w, h));
        } else if (position == 1) {
            title.setBounds(new Rectangle2D.Double(b.getCenterX() - w / 2, b.getMinY() - off - h, w, h));
        } else {
            title.setBounds(new Rectangle2D.Double(b.getCenterX() - w / 2, b.getMaxY() + off, w, h));
        }
        title.draw(g, resolution);
    }

    /**
     * Draws an arrow head at the end of the line when arrows are shown.
     */
    public void drawArrow(Graphics2D g2d, Point2D start, Point2D end) {
        if (!arrowShow) {
            return;
        }
        // The two sides of the head run back from the tip at 30 degrees either side of the line's
        // direction, each ARROW long.
        double angle = Math.atan2(end.getY() - start.getY(), end.getX() - start.getX());
        GeneralPath head = new GeneralPath();
        head.moveTo((float) end.getX(), (float) end.getY());
        head.lineTo((float) (end.getX() - ARROW * Math.cos(angle - Math.PI / 6)), (float) (end.getY() - ARROW * Math.sin(angle - Math.PI / 6)));
        head.lineTo((float) (end.getX() - ARROW * Math.cos(angle + Math.PI / 6)), (float) (end.getY() - ARROW * Math.sin(angle + Math.PI / 6)));
        head.closePath();
        g2d.fill(head);
    }

    /**
     * Draws a tick with the stroke, keeping the graphics' own.
     */
    public void drawTickLine(Graphics2D g2d, Line2D line, Stroke stroke) {
        Stroke old = g2d.getStroke();
        g2d.setStroke(stroke);
        g2d.draw(line);
        g2d.setStroke(old);
    }

    /**
     * The tick of the given length across the axis at a value: type 1 inside, 2 outside, 3 both.
     */
    protected Line2D getTickLine(double value, double length, int type) {
        Point2D p = getPoint2D(value);
        // Type 0 gives a line of no length at the value's place.
        double in = type == 1 || type == 3 ? length : 0;
        double out = type == 2 || type == 3 ? length : 0;
        // inside is towards the plot
        double dir = position == 2 || position == 3 ? 1 : -1;
        if (isVertical()) {
            return new Line2D.Double(p.getX() - dir * out, p.getY(), p.getX() + dir * in, p.getY());
        }
        return new Line2D.Double(p.getX(), p.getY() + dir * out, p.getX(), p.getY() - dir * in);
    }

    /**
     * The bounds of a label written beside the axis at a place on it.
     */
    protected Rectangle2D getLabelBounds(Point2D p, Dimension2D d) {
        // Labels lie outside the plot, LABEL_GAP from the axis, and are centred on the place
        // across the axis.
        double gap = LABEL_GAP;
        if (position == 2) {
            return new Rectangle2D.Double(p.getX() - gap - d.getWidth(), p.getY() - d.getHeight() / 2, d.getWidth(), d.getHeight());
        } else if (position == 4) {
            return new Rectangle2D.Double(p.getX() + gap, p.getY() - d.getHeight() / 2, d.getWidth(), d.getHeight());
        } else if (position == 1) {
            return new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() - gap - d.getHeight(), d.getWidth(), d.getHeight());
        }
        return new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() + gap, d.getWidth(), d.getHeight());
    }

    /**
     * The room the axis takes left of the plot, which a data sheet under it keeps for its titles.
     */
    public double getPreLeftWidth4DataSheet(int resolution) {
        // Only a left axis takes room here.
        return position == 2 ? getMaxLabelWidthAndInitStartEndLabelDim(resolution) + LABEL_GAP : 0;
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof AxisGlyph) || !super.equals(ob)) {
            return false;
        }
        AxisGlyph a = (AxisGlyph) ob;
        // Only settings are compared; layout values such as origin, axisLength and unitLength are
        // left out. The hash uses only position, which equal axes share.
        return a.position == position && a.minValue == minValue && a.maxValue == maxValue
                && ComparatorUtils.equals(a.lineColor, lineColor) && a.lineStyle == lineStyle
                && a.isShowAxisLabel == isShowAxisLabel && a.arrowShow == arrowShow && a.axisReversed == axisReversed
                && ComparatorUtils.equals(a.textAttr, textAttr) && a.mainGridStyle == mainGridStyle
                && ComparatorUtils.equals(a.mainGridColor, mainGridColor) && a.tickMarkType == tickMarkType
                && a.secTickMarkType == secTickMarkType && a.labelNumber == labelNumber && a.crossValue == crossValue
                && ComparatorUtils.equals(a.title, title);
    }

    public int hashCode() {
        return position;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // The layout values come from the last init. A null colour or text attribute is left out
        // rather than written.
        JSONObject js = super.toJSONObject(repo).put("axisType", getJSAxisType()).put("position", position)
                .put("minValue", minValue).put("maxValue", maxValue).put("unitLength", unitLength)
                .put("axisLength", axisLength).put("originX", originPoint.getX()).put("originY", originPoint.getY())
                .put("isShowAxisLabel", isShowAxisLabel).put("isAxisReversed", axisReversed).put("arrowShow", arrowShow)
                .put("lineStyle", lineStyle).put("mainGridStyle", mainGridStyle).put("tickMarkType", tickMarkType)
                .put("secTickMarkType", secTickMarkType).put("labelNumber", labelNumber);
        if (lineColor != null) {
            js.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        }
        if (mainGridColor != null) {
            js.put("mainGridColor", StableUtils.javaColorToCSSColor(mainGridColor));
        }
        if (textAttr != null) {
            js.put("textAttr", textAttr.toJSONObject(repo));
        }
        return js;
    }
}
