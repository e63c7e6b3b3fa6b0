/*
 * Draws alert lines across a numeric axis's plot and places a text label for them, positioned
 * outside the plot beside the axis. dealWithAlertLine must run first: it turns the formula result
 * into the lines array, using the axis to map values to grid lines. draw then strokes those lines
 * and calls drawAlertValueLabel, which sizes the text, finds a free rectangle inside the alert
 * band and draws it there. The GeneralPath given through setAlertLabelPaths stores every placed
 * label rectangle, so labels that share one path are moved until they no longer overlap.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 在指定坐标轴上画警戒线。警戒线不包括指定数据序列构成的柱子等
 *
 */
public class ChartAlertValueGlyph extends SpecialGlyph{

	private static final long serialVersionUID = 5463194639904984544L;

	/**
	 * 警戒线标签自动换行时最大宽度占绘图区宽度的比例
	 */
	private static final double ALERT_LABEL_MAX_WIDTH_PERCENT = 0.12;
	/**
	 * 警戒线标签与坐标轴标签之间的间隙
	 */
	private static final int ALERT_LABEL_LINE_GAP = 2;

	/**
	 * 图表标题与警戒范围的间隙
	 */
	private static final int PRE_GAP_ALERT = 20;
	/**
	 * Pixel step for each move in moveResultBounds; also the padding added after a non-empty axis
	 * title in getAlertBounds.
	 */
	private static final double OFFSET = 4;

    private Formula alertValueFormula;
	private AttrColor alertLineColor;
    private AttrLineStyle alertLineStyle;
	private float alertLineAlpha = 1;

    //警戒线内容
    private String alertContent;
    private FRFont alertFont;

    //警戒线位置，位于左边或者上边
    private int alertPosition;

    private String alertNameInPaneSelect;
    //警戒线是系列里对应的第几个值,默认是零
    private int index;
    /**
     * Used without null checks by line building, label placement and drawing, so it must be set
     * before any of them run.
     */
    private NumberAxisGlyph axisGlyph;
    /**
     * Starts empty, so draw strokes nothing until dealWithAlertLine has filled it.
     */
    private Line2D[] lines;

        //警戒线显示在画布上的最值
    private double indexValue;

    /**
     * Stays cached once a label has been placed; while no label fits it stays null and placement
     * is tried again on each draw.
     */
    private Rectangle2D labelBounds;
	//警戒线的label在柱子路径中的位置
    private GeneralPath alertLabelPaths;

    /**
     * Default line colour is red, width style 1, fully opaque; position 4 selects the non-left
     * alert band in the bounds methods.
     */
    public ChartAlertValueGlyph(){
    	alertValueFormula = new Formula();
    	alertLineColor = new AttrColor(Color.red);
    	alertLineStyle = new AttrLineStyle(1);
    	alertLineAlpha = 1;

    	alertContent = Inter.getLocText("ChartF_Alert");
    	alertFont = FRFont.getInstance();
    	alertPosition = 4;
    	alertNameInPaneSelect = "";
    	index = 0;
    	lines = new Line2D[0];
    }

    /**
     * 待选警戒的值
     * @param indexValue
     */
    public void setIndexValue(double indexValue){
        // Drives only the label: its anchor point on the axis and the number shown in brackets,
        // not the lines.
        this.indexValue = indexValue;
    }

    public void setAlertLabelPaths(GeneralPath generalPath){
        // Receives placed label rectangles, and content placed earlier blocks this label.
        this.alertLabelPaths = generalPath;
    }

    /**
     * 设置警戒线第几个值的线
     * @param index
     */
    public void setIndex(int index){
        // Read only when the formula has no result, to spread default lines evenly.
        this.index = index;
    }

    /**
     * 设置所在的数值轴。
     */
    public void setValuAxisGlyph(NumberAxisGlyph axisGlyph) {
    	this.axisGlyph = axisGlyph;
    }

    /**
     * 返回所在的数值轴。
     * @return 轴。
     */
    public NumberAxisGlyph getValueAxisGlyph() {
    	return this.axisGlyph;
    }

    /**
     * 设置警戒线值公式。
     * @param f 本地公式。
     */
    public void setAlertValueFormula(Formula f) {
        this.alertValueFormula = f;
    }

    /**
     * 返回警戒线值公式。
     * @return 警戒线值公式。
     */
    public Formula getAlertValueFormula() {
        return this.alertValueFormula;
    }

    /**
     * 设置警戒线的位置，上下左右
     * @param alertPosition    位置
     */
    public void setAlertPosition(int alertPosition){
        this.alertPosition = alertPosition;
    }

    /**
     * 获取警戒线的位置
     * @return  alertPositon   位置
     */
    public int getAlertPosition(){
        return this.alertPosition;
    }

    /**
     * 设置警戒线的内容
     * @param alertContent    警戒线的内容
     */
    public void setAlertContent(String alertContent){
        this.alertContent = alertContent;
    }

    /**
     * 获取警戒线的内容
     * @return  alertContent   内容
     */
    public String getAlertContent(){
        return this.alertContent;
    }

    public void setLineColor(AttrColor attrColor){
    	this.alertLineColor = attrColor;
    }

    public AttrColor getLineColor(){
    	return this.alertLineColor;
    }

    public void setLineStyle(AttrLineStyle attrlineStyle){
    	this.alertLineStyle = attrlineStyle;
    }

    public AttrLineStyle getLineStyle(){
    	return this.alertLineStyle;
    }

    public void setAlertFont(FRFont alertFont) {
        this.alertFont = alertFont;
    }

    public FRFont getAlertFont() {
        return this.alertFont;
    }

    public void setAlertLineAlpha(float alpha) {
        this.alertLineAlpha = alpha;
    }

    public float getAlertLineAlpha() {
        return this.alertLineAlpha;
    }

    /**
     * 设置在参数设置的trigger里面选择的等于或参照哪些警戒线
     * @param alertName  警戒线名字
     */
    public void setAlertPaneSelectName(String alertName){
        this.alertNameInPaneSelect = alertName;
    }

    /**
     * 获取在参数设置的trigger里面选择的等于或参照哪些警戒线
     * @return   alertName  警戒线名字
     */
    public String getAlertPaneSelectName(){
        return this.alertNameInPaneSelect;
    }

    @Override
	public void draw(Graphics g, int resolution) {

    	Graphics2D g2d = (Graphics2D) g;

    	// Lines are drawn before the label, so the label text is painted over them.
    	drawAlertLine(g2d);

        drawAlertValueLabel(g2d,resolution);

	}

    /**
     * 画警戒线，包括参照线和等于线
     * @param g2d   画图的2d
     */
    private void drawAlertLine(Graphics2D g2d){

    	Paint oldPaint = g2d.getPaint();
    	Stroke oldStroke = g2d.getStroke();
    	Composite oldComposite = g2d.getComposite();

    	// The composite is changed before the colour check, so the early return below must restore
    	// it; paint and stroke are still untouched at that point.
    	g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlertLineAlpha()));

        Color alertColor = alertLineColor.getSeriesColor();
        if(alertColor == null){
            g2d.setComposite(oldComposite);
            return;
        }
        
    	g2d.setPaint(alertColor);
    	g2d.setStroke(GraphHelper.getStroke(alertLineStyle.getLineStyle()));

    	for(int i=0;i<lines.length;i++){
            g2d.draw(lines[i]);
        }

    	g2d.setComposite(oldComposite);
    	g2d.setStroke(oldStroke);
    	g2d.setPaint(oldPaint);
    }

    /**
     * Evaluates the formula and chooses a case: null result gives a default spaced line, an FArray
     * gives one set of grid lines per valid element, and anything else is parsed as a single
     * number.
     */
    public	void dealWithAlertLine() {

        Object result = getAlertValueFormula().getResult();

        if(result == null){

            drawAlertLineWithNone();

        }else if (result instanceof FArray){

            drawAlertLineWithArray((FArray) result);

        }else {

            drawAlertLineWithSingle(result.toString());

        }
    }

    private void drawAlertLineWithNone(){

        double value;

        double percent = index+1;
        // Example: max 100, min 0, index 0 and 3 axis alert values give 100 × 1 / (3 + 2) = 20.
        value = (axisGlyph.getMaxValue() - axisGlyph.getMinValue())*percent/(axisGlyph.getAlertValues().length+2);

        this.lines = axisGlyph.getGridLine(value);
    }

    private void drawAlertLineWithArray(FArray ary){

        //只画在坐标轴范围内的值
        List arrayLines = new ArrayList();
        for(int i=0;i<ary.length();i++){
            Number num = Utils.string2Number(ary.elementAt(i).toString());
            // Elements that do not parse as numbers are skipped rather than failing the whole
            // array.
            if(num == null) {
                continue;
            }
            double lineValue = num.doubleValue();

            // Range bounds are inclusive, so a value equal to the axis min or max still gets
            // lines.
            if(lineValue <= axisGlyph.getMaxValue() && lineValue >= axisGlyph.getMinValue()){
                arrayLines.addAll(Arrays.asList(axisGlyph.getGridLine(lineValue)));
            }
        }
        // When no element is in range, lines keeps whatever it held before, which is empty for a
        // new glyph.
        if(!arrayLines.isEmpty()){
            this.lines = (Line2D[]) arrayLines.toArray(new Line2D[arrayLines.size()]);
        }
    }

    private void drawAlertLineWithSingle(String result){

        // A non-numeric result or one outside the axis range leaves lines unchanged.
        if(Utils.string2Number(result) == null){
            return;
        }
        double lineValue = Utils.string2Number(result).doubleValue();

        if(lineValue <= axisGlyph.getMaxValue() && lineValue >= axisGlyph.getMinValue()){
            this.lines = axisGlyph.getGridLine(lineValue);
        }
    }

    /**
     * 画等于线时候的label，用户可以设置等于线的label
     * @param g
     */
    public void drawAlertValueLabel(Graphics g, int resolution){
        // The label is anchored at the axis point for indexValue, not at the formula values used
        // for the lines.
        Point2D centerP = axisGlyph.getPoint2D(indexValue);

        TextAttr textAttr = new TextAttr();
        Color oldFontColor = alertFont.getForeground();

        // The font's foreground is swapped to the line colour only while this label is drawn; the
        // original colour is put back at the end.
        if(alertLineColor.getSeriesColor() != null){
            alertFont = alertFont.applyForeground(alertLineColor.getSeriesColor());
        }
        textAttr.setFRFont(alertFont);

        String alertContent = getAlertContent();
        // Example: content "Alert" and indexValue formatted as "50" give "Alert(50)".
        alertContent += "("+axisGlyph.value2String(indexValue)+")";

        // 用于AutoWrap处理
        ValueAxisGlyph valueAxisGlyph = (ValueAxisGlyph)axisGlyph;
        if (valueAxisGlyph.isNeedAutoWrap()) {
            // Wrap width is 12% of the plot width, e.g. a 500-pixel plot wraps at 60 pixels.
            alertContent = ChartBaseUtils.dealLabelStringAutoWrap(alertContent, textAttr, resolution,
                    valueAxisGlyph.getPlotZeroBounds().getWidth() * ALERT_LABEL_MAX_WIDTH_PERCENT);
        }

        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(alertContent, textAttr, resolution);

        //求labelBounds的时候，调用一次，以后都不需要调用
        if (labelBounds == null) {
            if (this.axisGlyph instanceof RangeAxisGlyph){
                labelBounds = getAlertLabelBounds4Range(centerP,dim,alertLabelPaths,getAlertPosition());
            } else {
                labelBounds = getAlertLabelBounds(centerP, dim, alertLabelPaths, getAlertPosition());
            }
        }

        // A label that does not fit the alert area has no bounds and is not drawn.
        if(labelBounds != null){
            GlyphUtils.drawStrings(g, alertContent, textAttr, labelBounds, resolution);
        }
        // Restores the caller's font colour so the swap above does not persist in the stored font.
        alertFont = alertFont.applyForeground(oldFontColor); 
    }
    
    /**
     * 得到警戒线的文字的bounds。  
     * @param centerP文字在左轴的中间
     * @param dim文字的矩形  
     * @param alertValuePath警戒线的值的path路径， 用来避免相交
     * @param alertPosition标号，警戒线标在左边还是右边
     * @return
     */
    protected Rectangle2D getAlertLabelBounds(Point2D centerP, Dimension2D dim, GeneralPath alertValuePath, int alertPosition) {
    	double x = 0;
    	double y = 0;
    	
    	// Band beside the axis, outside its labels and title, that the label must fit into.
    	Rectangle2D alertBounds = getAlertBounds(alertPosition);     
    	
    	//坐标轴不在左边(2)或右边(4)时
    	if(axisGlyph.getPosition() != 2 && axisGlyph.getPosition() != 4) {
    		
    		// Axis not at left or right: the label is centred on the anchor's x and sits at the
    		// band's top.
    		x = centerP.getX() - dim.getWidth()/2.0;
        	y = alertBounds.getY();
    	} else {
    		
    		// Axis at left or right: the label starts at the band's left edge and is centred on
    		// the anchor's y.
    		x = alertBounds.getX();
    		y = centerP.getY() - dim.getHeight() / 2.0;
    	}
    	
    	Rectangle2D labelBounds = new Rectangle2D.Double(x,y,dim.getWidth(),dim.getHeight());
    	
    	return dealIntersectsBounds(alertBounds,alertValuePath,labelBounds);
    }

    /**
     * Range-axis variant: position 2 uses a band of height maxLeftAlert ending at the plot height
     * minus the axis y; any other position uses a band of height maxRightAlert starting at minus
     * the axis y. In both, the label's left edge is at the anchor's x, not centred on it.
     */
    protected Rectangle2D getAlertLabelBounds4Range(Point2D centerP, Dimension2D dim, GeneralPath alertValuePath, int alertPosition){

        Rectangle2D labelBounds = null;
        double maxLeftAlert = axisGlyph.getMaxLeftAlert();
        double maxRightAlert = axisGlyph.getMaxRightAlert();
        Rectangle2D alertBounds = null;

        if (alertPosition == 2){
            alertBounds = new Rectangle2D.Double(0,axisGlyph.getPlotZeroBounds().getHeight()-axisGlyph.getBounds().getY()-maxLeftAlert,axisGlyph.getBounds().getWidth() , maxLeftAlert);
            labelBounds = new Rectangle2D.Double(centerP.getX(),axisGlyph.getPlotZeroBounds().getHeight()-axisGlyph.getBounds().getY()-maxLeftAlert,dim.getWidth(),dim.getHeight());
        }else{
            alertBounds = new Rectangle2D.Double(0, 0-axisGlyph.getBounds().getY(), axisGlyph.getBounds().getWidth(), maxRightAlert);
            labelBounds = new Rectangle2D.Double(centerP.getX(),0-axisGlyph.getBounds().getY(),dim.getWidth(),dim.getHeight());
        }

        return dealIntersectsBounds(alertBounds, alertValuePath, labelBounds);
    }
    
    /**
     * 如果矩形相交则移动。  
     * @param alertBounds警戒线的范围
     * @param alertValuePath警戒线的值的path路径， 用来避免相交
     * @param resultLabelBounds待确定的矩形  
     * @return
     */
    public Rectangle2D dealIntersectsBounds(Rectangle2D alertBounds, GeneralPath alertValuePath, Rectangle2D resultLabelBounds) {

        // With no path there is nothing to avoid and nothing to record, so the rectangle is
        // returned unmoved and unchecked.
        if(alertValuePath == null) {
            return resultLabelBounds;
        }
    	
    	//如果值为零，理应把自己放进去，不然它会一直往下掉
    	boolean isFirstAddBounds = checkPathBoundsFirstAddBounds(alertValuePath);
    	// Moves the rectangle in OFFSET steps while it overlaps an earlier label; for the first
    	// label it also keeps moving while it lies below the band's top and is not inside the
    	// band.
    	while(isNeedMoveResultBounds(alertBounds, alertValuePath, resultLabelBounds, isFirstAddBounds)) {
    		moveResultBounds(resultLabelBounds);
    	}
    	// A rectangle that ends outside the band gives null. Otherwise it is appended to the path
    	// as an unconnected subpath, so later labels using this path avoid it.
    	if(!alertBounds.contains(resultLabelBounds)) {
    		return null;
    	}
    	
    	//不封闭
    	alertValuePath.append(resultLabelBounds, false);
    	return resultLabelBounds;
    }

	/**
	 * An empty path has zero-size bounds, which marks the label being placed as the first one.
	 */
	private boolean checkPathBoundsFirstAddBounds(GeneralPath alertValuePath) {
		Rectangle2D pathBounds = alertValuePath.getBounds();
		return pathBounds.getWidth() == 0.0 && pathBounds.getHeight() == 0.0;
	}

	private boolean isNeedMoveResultBounds(Rectangle2D alertBounds,
			GeneralPath alertValuePath, Rectangle2D resultLabelBounds,
			boolean isFirstAddBounds) {
		// Any null argument stops the move loop at once.
		if(alertBounds == null || alertValuePath == null || resultLabelBounds == null) {
    		return false;
    	}
    	// Example for a first label: band y −20, label y 100; each pass moves it up 4 until it
    	// fits in the band or its y is no longer below −20.
    	return alertValuePath.intersects(resultLabelBounds) ||  
    			(isFirstAddBounds
    			&& !alertBounds.contains(resultLabelBounds) 
    			&& alertBounds.getY() < resultLabelBounds.getY());
	}

	private void moveResultBounds(Rectangle2D resultLabelBounds) {
		// Horizontal axes push the label left and vertical axes push it up, so labels move along
		// the band.
		if(axisGlyph.getPosition() != 2 && axisGlyph.getPosition() != 4) {
			resultLabelBounds.setRect(resultLabelBounds.getX() - OFFSET, resultLabelBounds.getY(), resultLabelBounds.getWidth(), resultLabelBounds.getHeight());
		} else  {
			resultLabelBounds.setRect(resultLabelBounds.getX(), resultLabelBounds.getY() - OFFSET, resultLabelBounds.getWidth(), resultLabelBounds.getHeight());
		}
	}
    /**
     * 得到警戒线的范围。  用来标字
     * @param alertPosition标号，警戒线标在左边还是右边
     * @return
     */
    protected Rectangle2D getAlertBounds(int alertPosition) {
    	Rectangle2D bounds = null;
    	
    	Dimension2D titleDim = axisGlyph.getTitleDim();
    	// An empty title adds no padding. Example: title width 30 and axis label width 40 give 30
    	// + 4 + 40 = 74.
    	double preTitleWidth = titleDim.getWidth() == 0 ? 0 : titleDim.getWidth() + OFFSET;
    	double preTitleHeight = titleDim.getHeight() == 0 ? 0 : titleDim.getHeight() + OFFSET;
    	double axisLabelTitleWidth =  preTitleWidth + axisGlyph.getAxisLabelWidth();
    	// The height variant also adds the axis label width, not a separate height.
    	double axisLabelTitleHeight = preTitleHeight + axisGlyph.getAxisLabelWidth();
    	//坐标轴位置：2为左，1为上，4为右
    	if(axisGlyph.getPosition() == 2) {
    		// Any position other than 2, 1 or 4 goes to the last branch.
    		bounds = getAlertBoundsWhenAtLeft(alertPosition, axisLabelTitleWidth);    		
    	} else if(axisGlyph.getPosition() == 1) {
    		bounds = getAlertBoundsWhenAtTop(alertPosition, axisLabelTitleHeight);
    	} else if(axisGlyph.getPosition() == 4) {
    		bounds = getAlertBoundsWhenAtRight(alertPosition, axisLabelTitleWidth);
    	} else {
    		bounds = getAlertBoundsWhenOther(alertPosition, axisLabelTitleHeight);
    	}
    	return bounds;
    }

	private Rectangle2D getAlertBoundsWhenAtLeft(int alertPosition,
			double axisLabelTitleWidth) {
		double x = 0.0d;
		
		if(alertPosition == 2) {
			// Position 2 puts the band left of the axis labels and title, with a 2-pixel gap.
			x = axisGlyph.originPoint.getX() - axisGlyph.getMaxLeftAlert()-ALERT_LABEL_LINE_GAP-axisLabelTitleWidth;
		} else {

			// Other positions put the band at the right edge of the plot, shifted left by the
			// distance between the first and last plot bounds and by the band width.
			x = axisGlyph.getOrigin().getX() + 			
					axisGlyph.getPlotZeroBounds().getWidth()
					- (axisGlyph.getPlotLastBounds().getX() - axisGlyph.getPlotZeroBounds().getX())
					- axisGlyph.getMaxRightAlert();
		}
		
		// The band starts 20 above the axis top and is 20 taller than the axis, so labels can rise
		// above the plot.
		return new Rectangle2D.Double(x,-PRE_GAP_ALERT,
	    		alertPosition==2 ? axisGlyph.getMaxLeftAlert() : axisGlyph.getMaxRightAlert(),
	    		axisGlyph.getBounds().getHeight()+PRE_GAP_ALERT);
	}

	private Rectangle2D getAlertBoundsWhenAtTop(int alertPosition,
			double axisLabelTitleHeight) {
		double y;
        double maxLeftAlert = axisGlyph.getMaxLeftAlert();
        double maxRightAlert = axisGlyph.getMaxRightAlert();
		// Position 2 starts at the axis origin; otherwise the band ends above the axis labels and
		// title, with a 2-pixel gap.
		if(alertPosition == 2) {
			y = axisGlyph.getOrigin().getY();
		} else {
			y = axisGlyph.getOrigin().getY() - maxRightAlert-ALERT_LABEL_LINE_GAP-axisLabelTitleHeight;
		}
		
		// Width covers the axis plus both alert band widths, starting maxLeftAlert left of zero.
		return new Rectangle2D.Double(-maxLeftAlert, y,
	    		axisGlyph.getBounds().getWidth() + maxLeftAlert + maxRightAlert,		
	    		alertPosition==2 ? maxLeftAlert : maxRightAlert);		
	}

	private Rectangle2D getAlertBoundsWhenAtRight(int alertPosition,
			double axisLabelTitleWidth) {
		double x = 0.0d;
		
		if(alertPosition == 2) {
			// Position 2 uses the offset between the first and last plot bounds; otherwise the
			// band starts right of the axis labels and title after a 2-pixel gap.
			x = axisGlyph.getPlotZeroBounds().getX()
					- axisGlyph.getPlotLastBounds().getX()
					- axisGlyph.getPlotLastBounds().getWidth();
		} else {
			x = axisGlyph.getOrigin().getX() + axisLabelTitleWidth + ALERT_LABEL_LINE_GAP;
		}
		
		// Same vertical extent as the left-axis case: 20 above the top and 20 taller.
		return new Rectangle2D.Double(x,-PRE_GAP_ALERT,
	    		alertPosition==2 ? axisGlyph.getMaxLeftAlert() : axisGlyph.getMaxRightAlert(),
	    		axisGlyph.getBounds().getHeight()+PRE_GAP_ALERT);
	}
	
	private Rectangle2D getAlertBoundsWhenOther(int alertPosition, double axisLabelTitleHeight) {
		double y;
        double maxLeftAlert = axisGlyph.getMaxLeftAlert();
        double maxRightAlert = axisGlyph.getMaxRightAlert();
		// Position 2 lies below the origin past the labels and title; otherwise the band lies
		// above the grid length plus the band height and gap.
		if(alertPosition == 2) {
			y = axisGlyph.getOrigin().getY() + axisLabelTitleHeight + ALERT_LABEL_LINE_GAP;
		} else {
			y = axisGlyph.getOrigin().getY() - axisGlyph.getAxisGridLength()-maxRightAlert - ALERT_LABEL_LINE_GAP;
		}
		
		return new Rectangle2D.Double(-maxLeftAlert, y,
	    		axisGlyph.getBounds().getWidth() + maxRightAlert + maxLeftAlert,
	    		alertPosition==2 ? maxLeftAlert : maxRightAlert);
	}

    /**
     * Outline made of every alert line plus the label rectangle, when one was placed.
     */
    public Shape getShape(){
    	GeneralPath alertPath = new GeneralPath();
    	for(int i=0;i<lines.length;i++){
    		alertPath.append(lines[i], false);
    	}
    	if(labelBounds != null){
    		alertPath.append(labelBounds, false);
    	}
    	return alertPath;
    }

    /**
     * Compares only configured attributes; index, axis, lines, labelBounds, indexValue and the
     * label path are not compared.
     */
    @Override
    public boolean equals(Object ob){
        return ob instanceof ChartAlertValueGlyph
                && ComparatorUtils.equals(((ChartAlertValueGlyph)ob).getLineColor(),alertLineColor )
        		&& ComparatorUtils.equals(((ChartAlertValueGlyph)ob).getLineStyle(), alertLineStyle)
        		&& ComparatorUtils.equals(((ChartAlertValueGlyph)ob).getAlertValueFormula(), alertValueFormula)
        		&& ComparatorUtils.equals(((ChartAlertValueGlyph)ob).getAlertPaneSelectName(),alertNameInPaneSelect)
                && ((ChartAlertValueGlyph)ob).getAlertPosition()==alertPosition
                && ComparatorUtils.equals(((ChartAlertValueGlyph)ob).getAlertContent(), alertContent)
                && ComparatorUtils.equals(((ChartAlertValueGlyph)ob).getAlertFont(), alertFont)
                && ((ChartAlertValueGlyph)ob).alertLineAlpha == alertLineAlpha;

    }

    /**
     * Formula, line style, line colour and font are cloned when non-null; every other field keeps
     * what super.clone produced.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
    	ChartAlertValueGlyph alertValue = (ChartAlertValueGlyph) super.clone();
    	if(alertValueFormula != null){
    		alertValue.setAlertValueFormula((Formula)alertValueFormula.clone());
    	}
        if(this.getLineStyle() != null){
            alertValue.setLineStyle((AttrLineStyle) this.getLineStyle().clone());
        }
        if(this.getLineColor() != null){
            alertValue.setLineColor((AttrColor) this.getLineColor().clone());
        }
        if(alertFont != null){
        	alertValue.setAlertFont((FRFont)alertFont.clone());
        }
    	return alertValue;
    }


    /**
     * 变成Json对象
     *
     * @param repo repository
     * @throws com.fr.json.JSONException 如果拼json节点的时候出错
     */
    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Line colour, line style and font are read without null checks, so they must be set.
        JSONObject js = new JSONObject();
        js.put("attrLineColor", this.getLineColor().toJSONObject(repo));
        js.put("attrLineStyle", this.getLineStyle().toJSONObject(repo));
        // Stores the evaluated formula result, not the formula itself, and omits the key when
        // there is no result.
        if (this.alertValueFormula != null && this.alertValueFormula.getResult() != null) {
            js.put("formula", this.alertValueFormula.getResult());
        }
        js.put("alertPosition", alertPosition);
        js.put("alertContent", alertContent);
        js.put("alertLineAlpha",alertLineAlpha);
        js.put("alertFont", this.alertFont.toJSONObject());
        return js;
    }


}
