/*
 * Draws the value axes of a radar chart: one spoke per category radiating from the plot centre,
 * starting straight up and turning counterclockwise by an equal angle. The category count must be
 * set before init, which derives the centre, radius and angular step from the plot bounds. Every
 * point then comes from getPoint2D, which maps a category index and value onto its spoke using
 * that spoke's own minimum and maximum. When isAllMaxMin holds, all spokes share one scale, so
 * polygon grid rings and alternating background bands are drawn and only the first spoke gets
 * ticks; otherwise each spoke gets its own ticks and no grid is drawn. drawAxisLine paints spokes
 * and category names first, then ticks and value labels, sharing one path of label rectangles so
 * later labels can be skipped where they overlap.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图的坐标轴
 */
public class RadarAxisGlyph extends NumberAxisGlyph {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -2702639014404531055L;
	private static final double LABEL_WIDTH = 8D;   //计算label的默认宽度
	private static final double HEIGHT = 12D;//上部间隔
	private static final double CIR_ANGLE = 360D;
	private static final double ANGLE = 90D;//起点为y轴正方向

	private double diameter = 0D; //直径
	private double radian = 0D; //每份坐标轴之间的弧度
	/**
	 * Number of spokes; init divides the full circle by it, so set it first. drawAxisLine also
	 * expects labelList to hold at least this many entries.
	 */
	private int categoryCount;
	private List labelList = new ArrayList();  //坐标轴上标签值列表
	/**
	 * True when every spoke uses one shared scale; false turns off grid and background and gives
	 * every spoke its own ticks, value labels and a wider category-label offset.
	 */
	private boolean isAllMaxMin = true;
	/**
	 * Per-spoke maxima by index; getCateMax falls back to getMaxValue only past the array end, so
	 * with this one-entry default spoke 0 ends at 100 while the rest use the axis maximum.
	 */
	private double[] radarMax = new double[] { 100 };
	/**
	 * Per-spoke minima; empty by default, so every spoke starts at the cross value until this is
	 * set.
	 */
	private double[] radarMin = new double[0];

	public RadarAxisGlyph() {
	}
	
	public String getJSAxisType(){
		return "RadarAxisGlyph";
	}
	
    /**
     * 设置各个雷达最大值
     */
	public void setRadarMax(double[] radarMax) {
		this.radarMax = radarMax;
	}

    /**
     * 设置各个雷达最小值
     */
	public void setRadarMin(double[] radarMin) {
		this.radarMin = radarMin;
	}

    /**
     * 设置是单一最大最小值还是各个雷达不同最大最小值
     */
	public void setAllMaxMin(boolean isAllMaxMin) {
		this.isAllMaxMin = isAllMaxMin;
	}

	public void setCategoryCount(int categoryCount) {
		this.categoryCount = categoryCount;
	}

	public void setDiameter(double diameter) {
		this.diameter = diameter;
	}

	public void setRadian(double radian) {
		this.radian = radian;
	}

	/**
	 * Joins the spokes as separate subpaths (connect false), so the shape is a star of lines with
	 * no rings.
	 */
	public Shape getShape() {
		GeneralPath path = new GeneralPath();
		Line2D[] lines = getAxisLines();
		for (int i = 0; i < lines.length; i++) {
			path.append(lines[i], false);
		}
		return path;
	}

	/**
	 * 获取交叉值,对于雷达图来说就是最小值
	 *
	 * @return 交叉
	 */
	public double getCrossValue() {
		return this.minValue;
	}

	/**
	 * 返回反向数值.
	 * 对于雷达图,不存在反向数值,就是maxValue
	 *
	 * @return 反向值
	 */
	public double getArrowValue() {
		return this.maxValue;
	}

	public void addCategoryLabel(Object label) {
		labelList.add(label);
	}

	/**
	 * axis轴通过plotBound初始化
	 *
	 * @param plotBounds plotBounds范围
	 */
	public void init(Rectangle2D plotBounds) {
		// Centres the radar in the plot and uses the shorter side as the diameter so the circle
		// fits; with 6 categories the step is 60 degrees, and a 300x200 plot gives a 100-pixel
		// spoke.
		this.setBounds(plotBounds);
		setOrigin(new Point2D.Double(plotBounds.getCenterX(), plotBounds.getCenterY()));
		this.setDiameter(Math.min(plotBounds.getWidth(), plotBounds.getHeight()));
		this.setRadian(Math.toRadians(CIR_ANGLE / categoryCount));
		this.setAxisLength(diameter / 2);
	}

	/**
	 * 最大宽度的标签位于左侧或者在右侧，就需要平衡下绘图区的面积大小
	 *
	 * @param plotBounds   绘图区面积大小
	 * @param resolution   分辨率
	 */
	public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
		// Each side keeps at least LABEL_WIDTH here, and after the loop at least HEIGHT, so a
		// 12-pixel margin remains even without labels.
		double maxLeft = LABEL_WIDTH;
		double maxRight = LABEL_WIDTH;

		int labelLength = labelList.size();
		for(int i = 0; i < labelLength; i++){
			String label = Utils.objectToString(labelList.get(i));
			double labelWidth = GlyphUtils.calculateTextDimensionWithRotation(
					label, new TextAttr(), resolution).getWidth();
			// Axes run counterclockwise from the top, so the first half of the labels sits on the
			// left. With 5 labels, 0 to 2 count left and 3 and 4 count right.
			if (i < ((labelLength + 1) / 2)) {
				maxLeft = Math.max(labelWidth, maxLeft);
			} else {
				maxRight = Math.max(labelWidth, maxRight);
			}
		}

		maxLeft = Math.max(maxLeft, HEIGHT);
		maxRight = Math.max(maxRight, HEIGHT);
		// The plot moves right by the left margin and down by HEIGHT; width loses both side
		// margins, height only the top gap. For example, margins of 40 and 12 turn a 400x300 box
		// at 0,0 into 348x288 at 40,12.
		plotBounds.setRect(plotBounds.getX() + maxLeft, plotBounds.getY() + HEIGHT, plotBounds.getWidth() - maxLeft
				- maxRight, plotBounds.getHeight() - HEIGHT);
	}

	/**
	 * 计算轴某一个刻度的长度
	 */
	public void calculateAxisLengthUnit() {
		// Pixels per value unit on the shared scale; per-spoke drawing uses its own ratio in
		// getPoint2D instead.
		unitLength = axisLength / (getMaxValue() - getMinValue());
	}

	/**
	 * 获取指定坐标轴的最小值，未单独设置时取交叉值
	 */
	private double getCateMin(int cateNumber) {
		// A negative index, a null array or an index past its end falls back to the cross value,
		// which is minValue.
		if (cateNumber >= 0 && radarMin != null && radarMin.length > cateNumber) {
			return radarMin[cateNumber];
		}
		return this.getCrossValue();
	}

	/**
	 * 获取指定坐标轴的最大值，未单独设置时取轴的最大值
	 */
	private double getCateMax(int cateNumber) {
		if (cateNumber >= 0 && radarMax.length > cateNumber) {
			return radarMax[cateNumber];
		}
		return this.getMaxValue();
	}

	/**
	 * 计算轴标签最大的宽度
	 *
	 * @return 最大宽度
	 */
	protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
		if (!isShowAxisLabel) {
			return 0D;
		}
		double labelWidth = LABEL_WIDTH;
		// Walks each spoke's automatic ticks and keeps the widest label text, never below
		// LABEL_WIDTH.
		for (int cateCount = 0; cateCount < categoryCount; cateCount++) {
			// 每部分刻度长
			double cateMin = getCateMin(cateCount);
			double cateMax = getCateMax(cateCount);
			BigDecimal cateTickLength = AxisHelper.calculateIncrement(cateMin, cateMax);
			// A zero or negative increment would never advance the loop, so such spokes are
			// skipped.
			if (cateTickLength.doubleValue() <= 0D) {
				continue;
			}
			// Label values are summed in BigDecimal from cateMin's decimal string, so repeated
			// steps of 0.1 are measured as 0.3 rather than with binary rounding noise; the double
			// only bounds the loop.
			BigDecimal valueBig = new BigDecimal(Double.toString(cateMin));
			for (double value = cateMin; value <= cateMax; value += cateTickLength.doubleValue()) {
				double tmpWidth = getAxisLabelWidth(value2String(valueBig.doubleValue()), resolution);
				labelWidth = tmpWidth < labelWidth ? labelWidth : tmpWidth;
				valueBig = valueBig.add(cateTickLength);
			}
		}
		return labelWidth;
	}

	protected boolean shouldBeHeight() {
		TextAttr textAttr = this.getTextAttr();
		if (textAttr == null) {
			return false;
		}
		// True only when the text attribute's alignText is 1; a missing attribute counts as false.
		return textAttr.getAlignText() == 1;
	}

	/**
	 * 获取指定值，在轴上对应的实际位置，若value超出该轴范围，将其置为边界位置对应新的Point
	 *
	 * @param cateIndex 第几个坐标轴
	 * @param value     要转换成位置的值
	 * @return 该值在轴上的对应位置
	 */
	public Point2D getPointInBounds(int cateIndex, double value) {
		double cateMin = getCateMin(cateIndex);
		double cateMax = getCateMax(cateIndex);
		// Clamping example: on a 0..100 spoke, 130 becomes 100 and lands on the spoke tip, while
		// -5 becomes 0 at the centre.
		if (value < cateMin) {
			value = cateMin;
		}
		if (value > cateMax) {
			value = cateMax;
		}
		return getPoint2D(cateIndex, value);
	}

	/**
	 * 根据分类号和值确定Point
	 *
	 * @param categoryIndex 坐标轴分类号
	 * @param value 坐标值
	 * @return 点坐标
	 */

	private Point2D getPoint2D(int categoryIndex, double value) {
		double cateMin = getCateMin(categoryIndex);
		double cateMax = getCateMax(categoryIndex);
		double cateValue = value - cateMin;
		double cateUnitLength = axisLength / (cateMax - cateMin);

		// Distance from the centre is the value's share of the spoke range times axisLength; the
		// angle is the spoke step plus 90 degrees, and y is subtracted because screen y grows
		// downward. Example: spoke 1 of 4, range 0..100, axisLength 100 and value 50 give 180
		// degrees, a point 50 pixels left of the origin.
		return new Point2D.Double(originPoint.getX() + (Math.cos(radian * categoryIndex + Math.PI / 2)) * cateValue
				* cateUnitLength, originPoint.getY()
				- (Math.sin(radian * categoryIndex + Math.PI / 2)) * cateValue * cateUnitLength);
	}

	/**
	 * 画坐标轴上的格子
	 *
	 * @param g      画笔
	 */
	public void drawAxisGrid(Graphics g) {
		// Rings only line up when every spoke shares one scale, since a value then sits at the
		// same radius on every spoke.
		if(!isAllMaxMin) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		// A grid style of 0, a non-positive unit or no colour means no grid; the unit check also
		// keeps the loop below from running forever.
		if (getMainGridStyle() == 0 || getMainUnit() <= 0D || getMainGridColor() == null) {
			return;
		}
		Stroke oldStoke = g2d.getStroke();
		Paint oldPaint = g2d.getPaint();

		g2d.setPaint(getMainGridColor());
		g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));
		// One polygon ring per main unit from the cross value up to the maximum, for example 0, 20
		// and so on up to 100 for a unit of 20.
		for (double value = getCrossValue(); value <= getMaxValue(); value += getMainUnit()) {
			Line2D[] line = getGridLine(value);
			for (int i = 0; i < line.length; i++) {
				g2d.draw(line[i]);
			}
		}

		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStoke);
	}

	/**
	 * 画雷达背景颜色
	 *
	 * @param g    画笔
	 * @param background 间隔背景颜色
	 */
	public void paintRadarBackground(Graphics g, Color background) {
		if(!isAllMaxMin) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		if (getMainUnit() <= 0D || background == null) {
			return;
		}
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(background);
		// Fills every other band: with cross 0, max 100 and unit 20 the bands are 0-20, 40-60 and
		// 80-100; the bound keeps each band's outer ring within the maximum.
		for (double value = getCrossValue(); value <= getMaxValue() - getMainUnit(); value += getMainUnit() * 2) {
			GeneralPath path = getRadarPath(value, getMainUnit());
			g2d.fill(path);
		}
		g2d.setPaint(oldPaint);
	}

	/**
	 * Each edge joins neighbouring spokes at the same value, and the last spoke wraps back to
	 * spoke 0 to close the polygon.
	 */
	public Line2D[] getGridLine(double value) {
		Line2D[] axis_lines = new Line2D[categoryCount];
		for (int i = 0; i < categoryCount; i++) {
			if (i == categoryCount - 1) {
				axis_lines[i] = new Line2D.Double(getPoint2D(i, value), getPoint2D(0, value));
			} else {
				axis_lines[i] = new Line2D.Double(getPoint2D(i, value), getPoint2D(i + 1, value));
			}
		}
		return axis_lines;
	}

	private GeneralPath getRadarPath(double value, double tmpUnit) {
		// 内外两环之间的区域, 奇偶填充规则只填充环带
		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		// First pass traces and closes the inner ring at value.
		for (int i = 0; i < categoryCount; i++) {
			if (i == 0) {
				path.moveTo((float) getPoint2D(i, value).getX(), (float) getPoint2D(i, value).getY());
			} else {
				path.lineTo((float) getPoint2D(i, value).getX(), (float) getPoint2D(i, value).getY());
			}
			if (i == categoryCount - 1) {
				path.lineTo((float) getPoint2D(0, value).getX(), (float) getPoint2D(0, value).getY());
			}
		}
		// Second pass traces the outer ring at value plus tmpUnit; the connecting segment between
		// the two rings is crossed once each way, so it encloses no area of its own.
		for (int i = 0; i < categoryCount; i++) {
			path.lineTo((float) getPoint2D(i, value + tmpUnit).getX(), (float) getPoint2D(i, value + tmpUnit).getY());
			if (i == categoryCount - 1) {
				path.lineTo((float) getPoint2D(0, value + tmpUnit).getX(), (float) getPoint2D(0, value + tmpUnit).getY());
			}
		}
		path.closePath();
		return path;
	}

	/**
	 * 画雷达坐标轴
	 *
	 * @param g    画笔
	 */
	protected void drawAxisLine(Graphics g, int resolution) {
		if (getLineColor() == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();

		//雷达图表不一样,包含轴标签
		GeneralPath labelPath = new GeneralPath();
		
		// Each spoke runs from its minimum to its maximum point, so getP2 is the tip where the
		// category name is placed.
		Line2D[] lines = getAxisLines();
		for (int i = 0; i < lines.length; i++) {
			g2d.setPaint(getLineColor());
			g2d.setStroke(GraphHelper.getStroke(getLineStyle()));
			g2d.draw(lines[i]);
			//绘制箭头
			drawArrow(g2d, lines[i].getP1(), lines[i].getP2());
			// With an arrow shown the name sits 16 pixels further out along the spoke; otherwise
			// it sits right at the tip.
			if (isArrowShow()) {
				drawCateLabel(g2d, i, lines[i].getP2(), 16D, labelPath, resolution);
			} else {
				drawCateLabel(g2d, i, lines[i].getP2(), 0D, labelPath, resolution);
			}
		}
		// Ticks come after all names, so value labels are tested against the names already
		// recorded in labelPath.
		drawTicks(g2d, labelPath, resolution);

		g2d.setStroke(oldStroke);
		g2d.setPaint(oldPaint);
	}

	/**
	 * 雷达图的刻度由带标签区域参数的重载方法绘制, 此处不绘制
	 *
	 * @param  g       画笔
	 */
	protected void drawTicks(Graphics g,  int resolution) {

	}

	protected void drawTicks(Graphics g, GeneralPath labelBoundsPath, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(lineColor);
		// Ticks use a fixed one-pixel round-capped stroke rather than the axis line style.
		BasicStroke mainStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
		for (int i = 0; i < categoryCount; i++) {
			int labelCrement = 0;
			if (getLabelNumber() > 0) {
				labelCrement = getLabelNumber();
			} else {
				labelCrement = 1;
			}

			// Custom main and secondary units apply to every spoke alike; otherwise each spoke
			// gets an automatic increment from its own range, with a fifth of it as the minor
			// step.
			double cateMin = getCateMin(i);
			double cateMax = getCateMax(i);
			// 主单位
			BigDecimal cateTickLength = isCustomMainUnit() ? getBigDecimalMainUnit() : AxisHelper.calculateIncrement(cateMin, cateMax);
			// 辅助单位
			double smallCateTickLength =  isCustomSecUnit() ? getSecUnit() : cateTickLength.doubleValue() / 5.0;
			BigDecimal valueBig = new BigDecimal(Double.toString(cateMin));
			BigDecimal labelCrementBig = new BigDecimal(Double.toString(labelCrement));
			//宏定义的单位
			double divide_unit = checkDivUnit(g2d, resolution);
			// The double value only drives the loop and tick positions. Label text comes from
			// valueBig so repeated addition does not print rounding noise. Labels step by mainUnit
			// * labelCrement, and a non-positive label number counts as 1.
			// A unit of 0 (or below) has no ticks, as it has no grid.
			for (double value = cateMin; cateTickLength.doubleValue() > 0D && value <= cateMax;value += (cateTickLength.doubleValue() * labelCrement)) {
				// With a shared scale only spoke 0 gets main ticks and value labels; with separate
				// scales every spoke gets its own. Example: range 0..100, unit 20 and label number
				// 2 mark 0, 40 and 80.
				if((i == 0) || (!isAllMaxMin)) {
					drawTickLine(g2d, getTickLine(i, value, 5, getTickMarkType()), mainStroke);
					drawFirstAxisLabel(g, i, valueBig.doubleValue(), divide_unit, labelBoundsPath, resolution);
				}

				valueBig = valueBig.add(cateTickLength.multiply(labelCrementBig));
			}
			// Minor ticks start one minor step above the minimum and stop at the maximum, so some
			// fall on the same spots as main ticks; a zero or negative minor step draws none.
			for (double value = cateMin + smallCateTickLength; smallCateTickLength > 0D && value <= cateMax; value += smallCateTickLength) {
				if((i == 0) || (!isAllMaxMin)) {
					drawTickLine(g2d, getTickLine(i, value, 3, getSecTickMarkType()), mainStroke);
				}
			}
		}
		g2d.setPaint(oldPaint);
	}

	/**
	 * Returns 1 when no display unit is set; otherwise returns that unit's divisor and paints a
	 * caption with its name at the top-left of the axis bounds. drawTicks calls it once per spoke.
	 */
	private double checkDivUnit(Graphics2D g2d, int resolution) {
		double divide_unit = 1;
		//如果设置了宏定义
		String showUnit = getShowUnit();
		if (showUnit != null) {
			divide_unit = AxisHelper.getDivideUnit(showUnit);
			showUnit = ChartConstants.getUnitKey2Value(showUnit);

			TextGlyph unitGlyph = new TextGlyph(Inter.getLocText("Chart-Use_Unit") + ":" + showUnit, new TextAttr());
			double x = this.bounds.getX();
			double y = this.bounds.getY();
			Dimension2D dim = unitGlyph.preferredDimension(resolution);
			Rectangle2D.Double chartBounds = new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight());
			unitGlyph.setBounds(chartBounds);
			unitGlyph.draw(g2d, resolution);
		}
		return divide_unit;
	}

	/**
	 * 绘制坐标轴上的标签
	 *
	 * @param g        画笔
	 * @param cateNumber  第几个坐标轴
	 * @param p1       坐标轴终点
	 * @param length   标签距离坐标轴的距离
	 */
	private void drawCateLabel(Graphics g, int cateNumber, Point2D p1, double length, GeneralPath labelBoundsPath, int resolution) {

		Graphics2D g2d = (Graphics2D) g;
		String text = labelList.get(cateNumber).toString();
		// The anchor is pushed length pixels further out from the tip along the spoke direction.
		Point2D newPoint = new Point2D.Double(p1.getX() + (Math.cos(radian * cateNumber + Math.PI / 2)) * length, p1
				.getY()
				- (Math.sin(radian * cateNumber + Math.PI / 2)) * length);
		Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(text, new TextAttr(), resolution);

		//+90, 主要算Label要用
		double valueAngle = (cateNumber * CIR_ANGLE / categoryCount + ANGLE) % CIR_ANGLE;
		double y = newPoint.getY();
		double x = newPoint.getX();

		double leftOffset = 2D;
		// With separate scales each spoke carries value labels to the left of its ticks, so
		// left-side names move further by the width of that spoke's maximum label plus 4.
		if (!isAllMaxMin) {
			double max = getCateMax(cateNumber);
			double divide_unit = 1D;
			String showUnit = getShowUnit();
			if (showUnit != null) {
				divide_unit = AxisHelper.getDivideUnit(showUnit);
			}
			String maxText = value2String(max / divide_unit);
			leftOffset = 4D + GlyphUtils.calculateTextDimensionWithRotation(maxText, new TextAttr(), resolution).getWidth();
		}
		// Left half: the name ends leftOffset before the anchor. Right quadrants: vertically
		// centred. Top: centred and raised one and a half heights. Bottom: centred with its top at
		// the anchor. Exactly 0 degrees matches no branch, so the name's top-left corner sits on
		// the anchor.
		if (valueAngle > 90D && valueAngle < 270D) {
			x = x - leftOffset - dim.getWidth();
		} else if (valueAngle > 0D && valueAngle < 90D) {
			y = y - dim.getHeight() / 2.0D;
		} else if (valueAngle > 270D && valueAngle < 360D) {
			y= y - dim.getHeight() / 2.0D;
		} else if (valueAngle == 90D) {
			x = x - dim.getWidth() / 2.0D;
			y = y - dim.getHeight() * 3.0D / 2.0D;
		} else if (valueAngle == 270D) {
			x = x - dim.getWidth() / 2.0D;
		}

		Rectangle2D labelBounds = new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight());
		// A name that overlaps an earlier label is dropped, not moved.
		if (!labelBoundsPath.intersects(labelBounds)) {
			labelBoundsPath.append(labelBounds, false);
			GlyphUtils.drawStrings(g2d, text, new TextAttr(), labelBounds, resolution);
		}
	}

	/**
	 * 画刻度线
	 *
	 * @param categoryIndex 第几个坐标轴
	 * @param value  值
	 * @param tickLength 刻度线的长度
	 * @param tickMarkType tickMarkType属性，是内外还是居中
	 * @return 刻度Line2D
	 */
	private Line2D getTickLine(int categoryIndex, double value, int tickLength, int tickMarkType) {

		// The tick runs across the spoke, because the (cos, -sin) direction of the spoke step is a
		// quarter turn from the spoke itself. Type 3 spans both sides centred on the point, types
		// 1 and 2 each take one half, and any other type yields a zero-length line.
		Point2D centerP = getPoint2D(categoryIndex, value);
		Point2D leftP = new Point2D.Double(centerP.getX() - tickLength / 2.0 * Math.cos(categoryIndex * radian),
                centerP.getY() + tickLength / 2.0 * Math.sin(categoryIndex * radian));
		Point2D rightP = new Point2D.Double(centerP.getX() + tickLength / 2.0 * Math.cos(categoryIndex * radian),
                centerP.getY() - tickLength / 2.0 * Math.sin(categoryIndex * radian));
		if (tickMarkType == 3) {
			return new Line2D.Double(leftP, rightP);
		} else if (tickMarkType == 1) {
			return new Line2D.Double(leftP, centerP);
		} else if (tickMarkType == 2) {
			return new Line2D.Double(centerP, rightP);
		} else {
			return new Line2D.Double(centerP, centerP);
		}
	}


	/**
	 * 画第一条轴上的数值
	 *
	 * @param g        画笔
	 * @param categoryIndex  第几个坐标轴
	 * @param value    要写的值
	 * @param divide_unit 宏定义的单位值
	 */
	protected void drawFirstAxisLabel(Graphics g, int categoryIndex, double value, double divide_unit, GeneralPath labelBoundsPath, int resolution) {

		if (!isShowAxisLabel()) {
			return;
		}
		// The text is the value divided by the display unit; with a divisor of 1000, a value of
		// 2000 is formatted from 2.
		Point2D centerP = getPoint2D(categoryIndex, value);
		String text = value2String(value / divide_unit);

		TextAttr textAttr = this.getTextAttr();
		if (textAttr == null) {
			textAttr = new TextAttr();
		}
		Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(text, textAttr, resolution);
		//标签位于刻度点左侧, 垂直居中
		double margin = 4.0d;
		Rectangle2D labelBounds = new Rectangle2D.Double(centerP.getX() - dim.getWidth() - margin,
				centerP.getY() - dim.getHeight() / 2.0D, dim.getWidth(), dim.getHeight());

		//指定了刻度标签间隔,则必定绘制每一个标签
		if (getLabelNumber() != 0) {
			GlyphUtils.drawStrings(g, text, textAttr, labelBounds, resolution);
		} else if (!labelBoundsPath.intersects(labelBounds)) {
			//没有指定绘制间隔,则跳过与已绘制标签重叠的标签
			labelBoundsPath.append(labelBounds, false);
			GlyphUtils.drawStrings(g, text, textAttr, labelBounds, resolution);
		}
	}

	private Line2D[] getAxisLines() {
		Line2D[] axis_lines = new Line2D[categoryCount];
		//画坐标轴

		for (int i = 0; i < categoryCount; i++) {
			// Spokes run from each category's own minimum to its maximum; because getPoint2D
			// measures from the minimum, each spoke starts at the origin when its range is
			// non-empty.
			axis_lines[i] = new Line2D.Double(getPoint2D(i, getCateMin(i)), getPoint2D(i, getCateMax(i)));
		}
		return axis_lines;
	}

	/**
	 * 雷达图不在此绘制坐标轴标题
	 *
	 * @param g 画笔
	 */
	protected void drawAxisTitle(Graphics g, int resolution) {

	}

	public boolean equals(Object ob) {
		// Compares the parent's state plus diameter, radian, category count, the shared-scale flag
		// and the category labels; radarMax and radarMin are not compared.
		return ob instanceof RadarAxisGlyph && super.equals(ob) && ((RadarAxisGlyph) ob).diameter == diameter
				&& ((RadarAxisGlyph) ob).radian == radian && ((RadarAxisGlyph) ob).categoryCount == categoryCount
				&& ((RadarAxisGlyph) ob).isAllMaxMin == isAllMaxMin
				&& ComparatorUtils.equals(((RadarAxisGlyph) ob).labelList, labelList);
	}
	
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject js = super.toJSONObject(repo);
		
		// Diameter goes out under the key D; the label list is written only when non-empty, while
		// the range arrays and the flag are always written.
		js.put("D", diameter);
		
		js.put("radian", radian);
		
		js.put("categoryCount", categoryCount);
		
		if(labelList != null && labelList.size() > 0){
			js.put("labelList", labelList.toArray());
		}
		
		js.put("radarMax", radarMax);
		
		js.put("radarMin", radarMin);
		
		js.put("isAllMaxMin", isAllMaxMin);
		
		return js;
	}
	/**
	 * 获取绘制数据表时，需要为左侧序列标题的添加的宽度
	 * @return 宽度 0
	 */
	@Override
	public double getPreLeftWidth4DataSheet(int resolution) {
		return 0;
	}
}
