/*
 * Lays out and paints a bar chart as 3D cubes on top of the parent's 2D bar geometry.
 * layoutAxisGlyph has to run before layoutDataSeriesGlyph. It shrinks the plot bounds for depth
 * and projection and lays out the axes. The data layout then takes each non-null point's 2D
 * rectangle from getBarShape and turns it into a Cubic, adding a z offset and depth worked out
 * from deep, seriesIntervalPercent and the series index. draw paints the 3D background and axes,
 * then the cubes in an order fixed by the stacking mode, and only then all labels, which are
 * placed by the two label-bound overrides.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 立体柱图.
 */
public class Bar3DPlotGlyph extends BarPlotGlyph implements Plot3DGlyph {

	private static final long serialVersionUID = -8494817723580336519L;
	/**
	 * Depth given to every cube, together with z 0, when bars are stacked or horizontalDrawBar is
	 * set.
	 */
	private static final double ZP = 100.0;// Z轴坐标
	/**
	 * Distance kept between a label and the bar edge when the label position is 5, in both
	 * label-bound methods.
	 */
	private static final double LABEL_BAR_GAP=8;// 标签和bar之间预留的空隙大小
	/**
	 * Fraction of one series' depth left empty around it on the z axis; 0 packs the series slabs
	 * with no gap between them.
	 */
	private double seriesIntervalPercent = 0; // 系列间间隔的百分比
	/**
	 * -1 means unset; reinitDeep then derives it from the projection and deepBase during data
	 * layout and keeps the result, so later layouts reuse it.
	 */
	private int deep = -1; //深度
	private int deepBase=-1;//深度基数
	/**
	 * When true, cubes get z 0 and depth ZP, and unstacked points are painted category by category
	 * instead of series by series.
	 */
	private boolean horizontalDrawBar = false;// 是否绘制水平柱条
	/**
	 * Handed to every Cubic built during layout and copied by clone.
	 */
	private Projection projection = new Projection(); // 三维坐标系，数据点各种投影方式

	public Bar3DPlotGlyph() {
		super();
	}

	public void setSeriesIntervalPercent(double seriesIntervalPercent) {
		this.seriesIntervalPercent = seriesIntervalPercent;
	}

	/**
	 * 设置3D图的深度
	 * @param deep 深度.
	 */
	public void setDeep(int deep) {
		this.deep = deep;
	}

	/**
	 * 获得3D图的深度
	 * @return 深度.
	 */
	public int getDeep() {
		return this.deep;
	}

	/**
	 * 设置深度基数.
	 * @param deepBase 深度基数.
	 */
	public void set3DDeepBase(int deepBase){
		this.deepBase=deepBase;
	}

	/**
	 * 获取深度基数
	 * @return 深度基数.
	 */
	public int getDeepBase(){
		return this.deepBase;
	}

	/**
	 * 设置是否绘制水平柱形图.
	 * @param horizontalDrawBar 是否绘制水平柱形图.
	 */
	public void setHorizontalDrawBar(boolean horizontalDrawBar){
		this.horizontalDrawBar=horizontalDrawBar;
	}

	/**
	 * 水平柱形图
	 * @return 是否绘制水平柱形图.
	 */
	public boolean isHorizontalDrawBar(){
		return this.horizontalDrawBar;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * Left empty, so this plot changes no Graphics2D clip through this hook.
	 */
	protected void resetClip(Graphics2D g2d) {

	}

	/**
	 * 重写父类方法
	 * 绘图区域的设定应先调用<code> resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph </code>方法,重设绘图区域
	 * 再布局Axis
	 */
	public void layoutAxisGlyph(int resolution) {

		resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();
		layoutAxisGlyph4ThreeD(getxAxisGlyph(), getyAxisGlyph(), resolution);

		if (isHorizontal) {
			threeDBase.setCovers(new byte[]{2});
		} else {
			threeDBase.setCovers(new byte[]{1});
		}

		threeDBase.setIsHorizontal(isHorizontal);
	}

	/**
	 * 重写父类方法,布局立体条图数据
	 */
	public void layoutDataSeriesGlyph(int resolution) {
		GeneralPath labelPath = new GeneralPath();
		// Must run before the loop because dealWithDataPoint divides deep among the series; it
		// only fills deep while it is still -1.
		reinitDeep();
		
		int seriesSize = getSeriesSize();

		for (int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {
			DataSeries dataSeries = getSeries(seriesIndex);
			int cateSize = dataSeries.getDataPointCount();
			for (int categoryIndex = 0; categoryIndex < cateSize; categoryIndex++) {
				DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
				// 跳过值为空的数据点.
				if (dataPoint.isValueIsNull()) {
					continue;
				}
				dealWithDataPoint(dataSeries, dataPoint, labelPath, seriesIndex, categoryIndex, resolution);
			}
		}

		// Called once after the loop, when every non-null point has its cube and has been through
		// dealDataPointLabel.
		dealLabelBoundsInOrder();
	}

	/**
	 * 重新设置3D立体柱形图的深度
	 *
	 */
	private void reinitDeep(){
		if(deep == -1){
			deep = getProjection().projecteeDeep(getDeepBase());
		}
	}

	/*
	 * 处理数据点的绘图信息,包括颜色,cubic的设置
	 */
	private void dealWithDataPoint(DataSeries dataSeries, DataPoint dataPoint, GeneralPath labelPath , int seriesIndex , int categoryIndex, int resolution){		

		Cubic cubic = new Cubic();
		cubic.setProjection(getProjection());
		//首先确定color
		if (getSeriesSize() == 1) {
			cubic.dealCondition(this.getConditionCollection(), dataPoint, createColors4Series());
			cubic.dealConditionWithSeriesColor(this.getConditionCollection(), dataPoint, this.createColors4Cate());
		} else {
			cubic.dealCondition(this.getConditionCollection(), dataPoint, createColors4Series());
		}		
		dataPoint.setDrawImpl(cubic);
		// 每个系列的深度.
		double series_deep = 0;

		//设置cubic 的Z坐标和深度
		
		Rectangle2D rect = getBarShape(dataSeries, this, categoryIndex, new BarDataWithAxisGlyph(this.getxAxisGlyph(), this.getSeriesAxisGlyph(seriesIndex),
				getSeriesSize(), seriesIndex));
		double z = 0;
		if(!isStacked()) {
			// Unstacked, each series gets an equal share of deep plus its gap: deep 60,
			// seriesIntervalPercent 0.5 and 2 series give series_deep 60 / 3 = 20, so series 0
			// starts at z -5 and series 1 at -35, slots 30 apart with a half gap of 5 ahead of
			// each.
			series_deep = deep / ((1 + seriesIntervalPercent) * getSeriesSize());
			//同一个分类下的深度是用总深度除以系列数
			z = - seriesIntervalPercent * series_deep * (0.5 + seriesIndex) - series_deep * seriesIndex;
		} else {			
			series_deep = deep /(1 + seriesIntervalPercent);
			z = - seriesIntervalPercent * series_deep / 2;
		}			
		// Both cases end with z 0 and depth ZP, replacing the values computed above; these are the
		// same cases isNeedDefaultDeep reports.
		if (horizontalDrawBar || isStacked()) {
			z=0;
			series_deep=ZP;
		}
		// The cube takes x, y, width and height straight from the 2D bar rectangle and adds the z
		// axis.
		cubic.setCubic(rect.getX(), rect.getY(), z, rect.getWidth(), rect.getHeight(),series_deep);

		dealDataPointLabel(dataPoint, resolution);
	}

	/**
	 * 先画3D信息,再画Y轴,
	 * 然后将绘图原点移动到绘图区域,画X轴和柱形.
	 */
	public void draw(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		//3D信息
		draw3DInfo(g, resolution);
        //Y轴
        drawAxisGlyph4ThreeD(getyAxisGlyph(), g, resolution);
        // The 3D info and the Y axis use the original origin, while the X axis, bars and alert
        // lines are drawn relative to the plot bounds; the closing translate restores the origin
        // for the caller.
        g2d.translate(getBounds().getX(), getBounds().getY());       
        //X轴
        drawAxisGlyph4ThreeD(getxAxisGlyph(), g, resolution);      

		if (!isStacked()) {
			// 画柱形图
			drawWhenUnStacked(g2d, resolution);
		} else {
			// 画堆积的柱形图(包括百分比条).
			drawWhenStacked(g2d, resolution);
		}
		drawAlertLines(g2d, resolution);
        
        g2d.translate(-getBounds().getX(), -getBounds().getY());
	}

	/**
	 * 绘制不堆积的立体柱形图.
	 * @param g2d 画笔.
	 * @param resolution 比例.
	 */
	private void drawWhenUnStacked(Graphics2D g2d, int resolution){
		// Points are painted with category as the outer loop and series as the inner one, so every
		// series of a category is done before the next category starts.
		if(horizontalDrawBar){
			int cateCount=getCategoryCount();
			int seriesCount=getSeriesSize();
			for(int i=0;i<cateCount;i++){
				for(int j=0;j<seriesCount;j++){
					if(getSeries(j)!=null
							&&getSeries(j).getDataPoint(i)!=null){
						getSeries(j).getDataPoint(i).draw(g2d, resolution);
					}
				}
			}
		} else {			
			// Series are painted from last to first, so series 0 ends on top wherever cubes
			// overlap.
			for (int i = getSeriesSize() - 1; i >= 0; i--) {
				if (getSeries(i) != null) {
					getSeries(i).draw(g2d, resolution);
				}
			}
		}
		
		// Labels come after all cubes so that no cube is painted over a label.
		for (int i = getSeriesSize() - 1; i >= 0; i--) {
			if (getSeries(i) != null) {
				getSeries(i).drawLabel(g2d, resolution);
			}
		}
	}

	/**
	 * 绘制堆积柱形图.
	 * @param g2d 画笔.
	 * @param resolution 比例.
	 */
	private void drawWhenStacked(Graphics2D g2d, int resolution){
		int cateCount=getCategoryCount();
		int seriesCount=getSeriesSize();
		for (int i = 0; i < cateCount; i++) {
			// Points of one category are gathered across the series; a null series leaves a null
			// slot, which is skipped when painting.
			DataPoint[] dp = new DataPoint[seriesCount];
			for(int j=0;j<seriesCount;j++){
				if (getSeries(j) != null) {
					dp[j] = getSeries(j).getDataPoint(i);
				}
			}
			// 重新排序.
			for (int j = 0; j < seriesCount; j++) {
				for (int k = seriesCount - 1; k > j; k--) {
					if (dp[k] != null
							&&!dp[k].isValueIsNull()
							&& (dp[k].getValue() < 0)) {
						// 从系列的后面往前,负数之前移.
						DataPoint temp = dp[k];
						dp[k] = dp[k - 1];
						dp[k - 1] = temp;
					}
				}
			}
			for (int j = 0; j < seriesCount; j++) {
				if (dp[j] != null) {
					dp[j].draw(g2d, resolution);
				}
			}
		}
		// Labels are painted in series order, only after every category's cubes.
		for (int i = 0; i < seriesCount; i++) {
			if (getSeries(i) != null) {
				getSeries(i).drawLabel(g2d, resolution);
			}
		}
	}

	public boolean equals(Object ob) {
        return ob instanceof Bar3DPlotGlyph
                && super.equals(ob)
                && ((Bar3DPlotGlyph) ob).deep == this.deep
                && ((Bar3DPlotGlyph) ob).seriesIntervalPercent == this.seriesIntervalPercent
                && ComparatorUtils.equals(((Bar3DPlotGlyph) ob).projection, this.projection);
	}

	public Object clone() throws CloneNotSupportedException {
		// The projection is cloned so the copy does not share this plot's Projection instance.
		Bar3DPlotGlyph plotGlyph = (Bar3DPlotGlyph)super.clone();
		if(this.projection != null){
			plotGlyph.projection = (Projection)this.projection.clone();
		}
		return plotGlyph;
	}

	public Shape getOutline4Fill() {
		// On a horizontal chart the fill area is the 3D base rectangle, with the height of the Y
		// axis band taken off its height.
		if (isHorizontal) {
			Point2D basePoint = threeDBase.getBasePoint();
			double width = threeDBase.getWidth();
			double height = threeDBase.getHeight()
					- this.getyAxisGlyph().getBounds().getHeight();

			return new Rectangle2D.Double(basePoint.getX(), basePoint.getY(), width, height);
		} else {
			return super.getOutline4Fill();
		}
	}

	/**
	 * 
	 * 对于3D立体图形来说，label位置只有外部高和低不一样.
	 */
	protected Rectangle2D getLabelBoundsInHorizontal(Dimension2D dim, Rectangle2D rect, int position, boolean isNegative) {
		// Position 5 puts the label inside the bar's right end, LABEL_BAR_GAP back from it, 6 puts
		// it just past that end, and any other value centres it; with rect x 10, width 100 and
		// label width 30 these give 72, 110 and 45. The label is always centred vertically.
		double labelX = 0;
		switch (position) {
			case 5:
				labelX = rect.getX() + rect.getWidth() - dim.getWidth() - LABEL_BAR_GAP;
				break;
			case 6:
				labelX = rect.getX() + rect.getWidth();
				break;
			default:
				labelX = rect.getX() + (rect.getWidth() - dim.getWidth()) / 2;
		}
		return new Rectangle2D.Double(labelX, rect.getY() + (rect.getHeight() - dim.getHeight()) / 2, dim.getWidth(), dim.getHeight());
	}

	protected Rectangle2D getLabelBoundsInVertical(Dimension2D dim, Rectangle2D rect, int position, boolean isNegative){
		// Position 5 puts the label LABEL_BAR_GAP below the bar's top edge, 6 puts it directly
		// above that edge, and any other value centres it; with rect y 50, height 80 and label
		// height 20 these give 58, 30 and 80. The label is always centred horizontally.
		double labelY = 0;
		switch (position) {
			case 5:
				labelY = rect.getY() + LABEL_BAR_GAP;
				break;
			case 6:
				labelY = rect.getY() -dim.getHeight();
				break;
			default:
				labelY = rect.getY() + (rect.getHeight() - dim.getHeight()) / 2;
		}
		return new Rectangle2D.Double(rect.getX() + (rect.getWidth() - dim.getWidth()) / 2, labelY, dim.getWidth(), dim.getHeight());
	}	

	public boolean is3DPlotGlyph() {
		return true;
	}

	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject js = super.toJSONObject(repo);
        // deep is written as stored, so it is -1 if no data layout has filled it yet.
        js.put("deep", this.deep);
        js.put("seriesIntervalPercent", this.seriesIntervalPercent);
        js.put("horizontalDrawBar", this.horizontalDrawBar);
        js.put("isHorizontal", this.isHorizontal);        
        if (this.projection != null){
        	js.put("projection", this.projection.toJSONObject());
        }
        return js;
	}

	public String getPlotGlyphType() {
		return "Bar3DPlotGlyph";
	}

	 /**
	  * True in exactly the two cases where dealWithDataPoint forces depth ZP.
	  */
	 public boolean isNeedDefaultDeep() {
       return isHorizontalDrawBar() || isStacked();
   }
}
