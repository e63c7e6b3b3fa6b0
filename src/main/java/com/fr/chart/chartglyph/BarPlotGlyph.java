/*
 * Abstract base that turns each data point on a category axis into a 2D bar rectangle. getBarShape
 * splits one category unit into bar slots using seriesOverlapPercent and categoryIntervalPercent.
 * It then maps the value to a start and length on the value axis, measured either from the cross
 * value or on top of a running stacked sum, and swaps ends when either axis is reversed. A Gantt
 * variant places a bar between two dates and clamps it inside its category band. Label placement
 * goes to two abstract methods, picked by isHorizontal.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

/**
 * 二维柱图的绘图区域.
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = 6835951801934449612L;

    private static final double GAP = 0.13;
    /**
     * Largest height a Gantt bar may have; taller bars are centred and cut down to it.
     */
    private static final double MAX_WIDTH = 40;

    protected boolean isHorizontal = false; //是否是水平条形图
    /**
     * The step between neighbouring bars is the bar width times (1 - this value), so the default
     * -0.2 leaves a gap of a fifth of a bar width, and a positive value makes bars overlap.
     */
    protected double seriesOverlapPercent = - 0.2;// 水平放置的条图每个分类下面的系列的覆盖范围在一个系列的大小的百分比;也可以是负数-0.2,-0.4   
    /**
     * Space at the two ends of a category taken together, in bar widths; half of it goes before
     * the first bar and half after the last.
     */
    protected double categoryIntervalPercent = 2; //同一个系列下面,两个分类之间的间隔距离与一个分类系列占用的区域

    public BarPlotGlyph() {
        super();
    }

    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public boolean isHorizontal() {
        return this.isHorizontal;
    }

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * 返回这个数据点对应的bar的shape,每个shape的左上角的定义不同
     *
     * @param dataSeries       当前系列
     * @param categoryPlotGlyph 由category plot绘图的数据
     * @param categoryIndex    当前分类
     * @param data             抽象的category plot位于Axis的绘图的数据
     * @return 数据点对应的bar的区域.
     */
    protected Rectangle2D getBarShape(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, int categoryIndex, BarDataWithAxisGlyph data) {
    	double bar_percent = getBarPercent(data.barNumber);
        // Offsets are in category units from the category's tick. With the defaults and 3 bars,
        // bar_percent is 1 / 5.4 ≈ 0.185, and bars start 0.185 in and step 0.222 apart. Bar 2
        // therefore ends at 0.815, and the remaining 0.185 fills the unit exactly.
        double bar_begin_percent = bar_percent * (1 - seriesOverlapPercent) * data.barIndex + 0.5 * categoryIntervalPercent * bar_percent + data.xAxisGlyph.getTickIndex4Value(categoryIndex);
        double value = getDataPointPercentValue(dataSeries.getSeriesIndex(), categoryIndex);
        double crossValue = data.yAxisGlyph.getCrossValueInPlot();
        // Bar thickness in pixels is the category unit length times bar_percent.
        double cateLength = data.xAxisGlyph.getUnitLen() * bar_percent;
        double cateStart = calculateCateStart(data, bar_percent, bar_begin_percent);
        double[] valueStartAndLength = calculateValueStartAndLength(dataSeries, categoryPlotGlyph, data, value, crossValue, categoryIndex);
		
        // The rectangle axes swap with orientation: horizontal bars use x for the value and y for
        // the category.
        if (isHorizontal()) {
			return new Rectangle2D.Double(valueStartAndLength[0], cateStart, valueStartAndLength[1], cateLength);
		} else {
			return new Rectangle2D.Double(cateStart, valueStartAndLength[0], cateLength, valueStartAndLength[1]);
		}
    }
    
    /**
     * Chooses which end of the bar's slot, bar_begin_percent or bar_begin_percent + bar_percent,
     * gives the rectangle's top or left. Horizontal charts use the far end unless the category
     * axis is reversed, and vertical charts use the near end unless it is reversed.
     */
    private double calculateCateStart(BarDataWithAxisGlyph data, double bar_percent, double bar_begin_percent){
		if (isHorizontal()) {
			if (getxAxisGlyph().hasAxisReversed()) {
				return data.xAxisGlyph.getPoint2D(bar_begin_percent).getY();
			} else {
				return data.xAxisGlyph.getPoint2D(bar_begin_percent + bar_percent).getY();
			} 
		} else {
			if (getxAxisGlyph().hasAxisReversed()) {
				return data.xAxisGlyph.getPoint2D(bar_begin_percent + bar_percent).getX();
			} else {
				return data.xAxisGlyph.getPoint2D(bar_begin_percent).getX();
			}
		}   
    }
    
    /**
	 * 根据stacked情况, 将bar的值和长度与x轴对应起来
	 * @param dataSeries 系列.
	 * @param categoryPlotGlyph 类目.
	 * @param data 数据.
	 * @param value 值.
	 * @param crossValue 交叉值.
	 * @param categoryIndex 类目
	 * @return {bar start, bar length},
	 */
	private double[] calculateValueStartAndLength(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, BarDataWithAxisGlyph data, double value, double crossValue, int categoryIndex) {
		if (isStacked()) {
			return valueStartAndLength4Stacked(dataSeries, categoryPlotGlyph, data, value, categoryIndex);
		} else {
			return valueStartAndLength4Unstacked(dataSeries, data, value, crossValue, categoryIndex);
		}
	}
	
	private double[] valueStartAndLength4Stacked(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, BarDataWithAxisGlyph data, double value,   int categoryIndex) {
		double valueStart;
	 	double valueLength;
		
		// y轴是否反向.
		boolean valueAxisReversed = getyAxisGlyph().hasAxisReversed();
		
		// Zero counts as non-negative and stacks on the positive running sum, while negative
		// values stack on a separate negative sum, so the two parts of one category grow in
		// opposite directions.
		if (value >= 0) {
        	//非负
            double pre_sum = categoryPlotGlyph.getPreSum4Bar(dataSeries.getSeriesIndex(), categoryIndex, false);
            if (isHorizontal()) {
            	if (valueAxisReversed) {
					valueStart = data.yAxisGlyph.getPointInBounds(pre_sum + value).getX();
				} else {
					valueStart = data.yAxisGlyph.getPointInBounds(pre_sum).getX();
				} 
			} else {
				if (valueAxisReversed) {
					valueStart = data.yAxisGlyph.getPointInBounds(pre_sum).getY();
				} else {
					valueStart = data.yAxisGlyph.getPointInBounds(pre_sum + value).getY();
				} 
			}
            // Example: pre_sum 7 and value 2 give the span 7 to 9; the start picked above is
            // whichever end of that span gives the rectangle's top or left for this orientation
            // and axis direction.
            valueLength = data.yAxisGlyph.get2ValueLength(pre_sum, pre_sum + value);
        } else {
        	//负
            double pre_sum_negative = categoryPlotGlyph.getPreSum4Bar(dataSeries.getSeriesIndex(), categoryIndex, true);
            if (isHorizontal()) {
            	if (valueAxisReversed) {
            		valueStart = data.yAxisGlyph.getPointInBounds(pre_sum_negative).getX();
            	} else {
            		valueStart = data.yAxisGlyph.getPointInBounds(pre_sum_negative + value).getX();
            	} 
			} else {
				if (valueAxisReversed) {
					valueStart = data.yAxisGlyph.getPointInBounds(pre_sum_negative + value).getY();
				} else {
					valueStart = data.yAxisGlyph.getPointInBounds(pre_sum_negative).getY();
				} 

			}
            // The span runs from pre_sum_negative + value up to pre_sum_negative, so a value of -2
            // on a negative sum of -3 covers -5 to -3.
            valueLength = data.yAxisGlyph.get2ValueLength(pre_sum_negative + value, pre_sum_negative);
        }
		
		return new double[]{valueStart, valueLength};
	}

	private double[] valueStartAndLength4Unstacked(DataSeries dataSeries, BarDataWithAxisGlyph data, double value, double crossValue, int categoryIndex) {
		double valueStart;
		
		  // The bar spans between crossValue and value, and this test only picks which of the two
		  // gives the rectangle's top or left edge; a value equal to crossValue falls into the
		  // second branch.
		  if (value > crossValue) {
	            //大于交叉值
	        	if (isHorizontal()) {
	            	if(getyAxisGlyph().hasAxisReversed()){
	            		valueStart = data.yAxisGlyph.getPointInBounds(value).getX();
	            	} else {
	            		valueStart = data.yAxisGlyph.getPointInBounds(crossValue).getX();
	            	}
				} else {
					if (getyAxisGlyph().hasAxisReversed()) {
						valueStart = data.yAxisGlyph.getPointInBounds(crossValue).getY();
					} else {
						valueStart = data.yAxisGlyph.getPointInBounds(value).getY();
					}
				}
	        } else {
	        	//不大于交叉值
	        	if (isHorizontal()) {
	        		if(getyAxisGlyph().hasAxisReversed()){
	            		valueStart = data.yAxisGlyph.getPointInBounds(crossValue).getX();
	            	} else {
	            		valueStart = data.yAxisGlyph.getPointInBounds(value).getX();
	            	}
				} else {
					if (getyAxisGlyph().hasAxisReversed()) {
						valueStart = data.yAxisGlyph.getPointInBounds(value).getY();
					} else {
						valueStart = data.yAxisGlyph.getPointInBounds(crossValue).getY();
					}
				}
	        }
		  return new double[]{valueStart, data.yAxisGlyph.get2ValueLength(value, crossValue)};
	}

    /**
     * get the value percent of one bar's width in one category
     *
     * @param seriesCount the number of bars in one category
     * @return the value percent of one bar's width in one category
     */
    protected double getBarPercent(int seriesCount) {
    	//在一个分类下面,每个系列的宽度的计算公式为 1 / (seriesCount - (seriesCount - 1) * seriesOverlapPercent + categoryIntervalPercent)
        return 1 / (seriesCount - (seriesCount - 1) * this.seriesOverlapPercent + categoryIntervalPercent);
    }

    /**
     * 计算甘特图数据点的投影
     *
     * @param start              起始时间
     * @param end                结束时间
     * @param categoryIndex      数据点对应的分类
     * @param categoryAxisGlyph  分类轴
     * @param dateAxisGlyph      时间轴
     * @param barNumber          每个分类下系列数目
     * @param barIndex           数据点在一个分类下的坐标
     * @return 数据点的shape.
     */
    protected Rectangle2D getBarShape4GanttPlot(
            double start, double end,
            int categoryIndex,
            AxisGlyph categoryAxisGlyph,
            AxisGlyph dateAxisGlyph,
            int barNumber,
            int barIndex) {

       double bar_percent = getBarPercent(barNumber);

       double bar_begin_percent = bar_percent * (1 - seriesOverlapPercent) * barIndex
                + categoryAxisGlyph.getTickIndex4Value(categoryIndex) + 0.5 * categoryIntervalPercent * bar_percent;

        // Both times pass through long2Date and date2Int with the date axis's main type before
        // they are mapped to pixels; dateAxisGlyph must be a DateAxisGlyph, or the cast throws
        // ClassCastException.
        Date startDate = ChartBaseUtils.long2Date((long) start, 6);
        double axisStart = ChartBaseUtils.date2Int(startDate, ((DateAxisGlyph) dateAxisGlyph).getMainType());
        Date endDate = ChartBaseUtils.long2Date((long) end, 6);
        double axisEnd = ChartBaseUtils.date2Int(endDate, ((DateAxisGlyph) dateAxisGlyph).getMainType());

        double x = dateAxisGlyph.getPointInBounds(axisStart).getX();
        double y = categoryAxisGlyph.getPointInBounds(bar_begin_percent).getY();
        double width = dateAxisGlyph.getPointInBounds(axisEnd).getX() - x;
        double height = categoryAxisGlyph.getUnitLen() * bar_percent;

        // startY and endY bound the category band, one unit long, and the bar is kept at least
        // minTopGap inside both ends.
        double startY = categoryAxisGlyph.getPointInBounds(categoryIndex).getY();
        double endY = startY + categoryAxisGlyph.getUnitLen();
        double minTopGap = 3; // 数据点top 的最小距离.

        /*
         * 根据 startY，endY 计算数据点y，height.
         */
        if (y < startY + minTopGap) {
        	// 起点超出分类范围. 
            height -= (startY + minTopGap - y) * 2;
            // Trimming twice the overflow and moving y down by it keeps the bar's centre: startY
            // 100, y 101 and height 20 give an overflow of 2, so height becomes 16 and y 103,
            // still centred at 111.
            y = startY + minTopGap;
        }
        
        if (y + height > endY - minTopGap) {
        	// 终点超出分类范围. 
            height -= (y + height - endY + minTopGap) * 2;
            // The same centre-keeping trim at the bottom, leaving the new bottom exactly minTopGap
            // above endY.
            y = endY - minTopGap - height;
        }
        
        if(height > MAX_WIDTH){
            // Cutting to MAX_WIDTH shifts y by half the excess, so the centre stays in place here
            // too.
            y += (height - MAX_WIDTH) / 2;
            height = MAX_WIDTH;
        }

        return new Rectangle2D.Double(x, y, width, height);      
    }

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect,
                                                              int position, boolean isNegative){
        // Picks the label routine by orientation; subclasses supply both routines.
        if (isHorizontal()) {
            return getLabelBoundsInHorizontal(labelPreDim, dataPointRect, position, isNegative);
        }

        return getLabelBoundsInVertical(labelPreDim, dataPointRect, position, isNegative);
    }

    /*
     * 根据label放置的位置以及label的大小分别对应label的x,y,然后返回label所占用的区域
     */
    protected abstract Rectangle2D getLabelBoundsInVertical(Dimension2D dim, Rectangle2D rect, int index, boolean isNegative);
    protected abstract Rectangle2D getLabelBoundsInHorizontal(Dimension2D dim, Rectangle2D rect, int index, boolean isNegative);

    public boolean equals(Object ob) {
        return ob instanceof BarPlotGlyph && super.equals(ob)
                && ((BarPlotGlyph) ob).isHorizontal == this.isHorizontal
                && ((BarPlotGlyph) ob).seriesOverlapPercent == this.seriesOverlapPercent
                && ((BarPlotGlyph) ob).categoryIntervalPercent == this.categoryIntervalPercent;
    }
    
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        
        js.put("seriesOverlapPercent", seriesOverlapPercent);
        js.put("isHorizontal", isHorizontal);
        js.put("categoryIntervalPercent", categoryIntervalPercent);
        
        return js;
    }
}
