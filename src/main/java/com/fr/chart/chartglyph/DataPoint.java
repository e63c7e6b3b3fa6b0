/*
 * Models one chart data point, the meeting of one series and one category, holding its indexes,
 * display and original names, raw value, unit-scaled value and percentage. Filter conditions read
 * it through toResult, which maps a column name to one of these fields. Label parameters, hover
 * tooltips and hyperlinks are built from the same fields, and hyperlink formulas are evaluated
 * against a namespace made from this point. createHotTooltip and createDataPointHotHyperLink store
 * their results in fields that toJSONObject writes out later, so they must run before
 * serialization for the output to include them. Drawing paints the sub-glyph and style first, and
 * the label in a separate call.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartConstants;
import com.fr.data.TableDataSource;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * 图表中的一个数据点（一个系列与一个分类的交叉点）
 */

@SuppressWarnings("deprecation")
public class DataPoint extends SpecialGlyph implements Result {
	private static final long serialVersionUID = -970056669601457244L;
	private static final int COODNUM = 6;//PathIterator.currentSegment需要的坐标数组长度
	
	//Category在图表中的序号(0,1,2....);
	private int categoryIndex;
	
	//Series在图表中的序号(0,1,2....);
	private int seriesIndex;	
	//同个doit(一个系列和一个分类点)非二级分类（相当于一个系列与一个横坐标的交叉点上）
	private double value;
	
	//与值相关的一个点的百分比
	private double percentValue;
	//如果是交叉表，可能导致value和percentValue都是NA的情况。这里只是记录。
	//这种情况下dataLabel的displayattr应当为value
	private boolean valueIsNull = false;

	//doit分类点的名称
	private String categoryName;
	
	//计算百分比基于单位处理后的重新记录的value
	private double valueByUnit;
		
	//分类名
	private String categoryOriginalName;
	
	//doit系列的名称
	private String seriesName;
	
	//系列名
	private String seriesOriginalName;
	
	//二级分类名
	private String secondCate;
	
	//三级分类名
	private String thirdCate;
	
	//子图形
	private Glyph drawImpl;
	
	//DataPoint tip提示
	private String tooltip = null;
	
	//超级链接
	private String hyperlink = null;
	
	//显示标签
	private TextGlyph dataLabel;

	/**
	 * Optional style for this point: when it reports isAvoidOriginDraw the sub-glyph is not drawn,
	 * and its paintStyle always runs after the glyph; null means only the glyph is drawn.
	 */
	private ChartStyle dataPointStyle;
	
	//在手机端将 超级链接里的东西转成json
	private JSONArray hyperLinkJSON;
	
	public DataPoint() {
		
	}
	
	/**
	 * valueByUnit starts equal to value, so until setValueByUnit is called the label's Value
	 * parameter shows the raw value.
	 */
	public DataPoint(int seriesIndex, int cateIndex, String categoryName, String seriesName, double value) {
		this.seriesIndex = seriesIndex;
		this.categoryIndex = cateIndex;
		this.categoryName = categoryName;
		this.seriesName = seriesName;
		this.value = value;
		this.valueByUnit = value;
	}
	public void setCategoryIndex(int index){
		this.categoryIndex = index;
	}
	
	
	public int getCategoryIndex(){
		return this.categoryIndex;
	}
	
	
	public void setSeriesIndex(int seriesIndex){
		this.seriesIndex = seriesIndex;
	}
	
	
	public int getSeriesIndex(){
		return this.seriesIndex;
	}
	
	public void setSecondCate(String second) {
		this.secondCate = second;
	}

	public void setThirdCate(String third) {
		this.thirdCate = third;
	}
	/**
	 * Also resets valueByUnit, so any call to setValueByUnit must come after this one or its
	 * result is lost.
	 */
	public void setValue(double value){
		this.value = value;
		this.valueByUnit = value;
	}
	
	
	public double getValue(){
		return this.value;
	}
	
	public double getValueByUnit() {
		return valueByUnit;
	}
	
	/**
	 * Only getParameters4Labels reads this; tooltips, hyperlink VALUE, conditions and toResult all
	 * use the raw value instead.
	 */
	public void setValueByUnit(double valueByUnit) {
		this.valueByUnit = valueByUnit;
	}
	
	public void setPercentValue(double percentValue){
		this.percentValue = percentValue;
	}
	
	
	public double getPercentValue(){
		return this.percentValue;
	}
	
	/**
	 * When true, drawLabel draws nothing and getImageMapAreaTag returns an empty Tag for this
	 * point.
	 */
	public void setValueIsNull(boolean valueIsNull){
		this.valueIsNull = valueIsNull;
	}
	
	public boolean isValueIsNull() {
		return valueIsNull;
	}
	
	public void setCategoryName(String categoryName){
		this.categoryName = categoryName;
	}
	
	
	public String getCategoryName(){
		return this.categoryName;
	}
	
	public String getCategoryOriginalName() {
		return categoryOriginalName;
	}

	public void setCategoryOriginalName(String categoryOriginalName) {
		this.categoryOriginalName = categoryOriginalName;
	}
	
	
	public void setSeriesName(String seriesName){
		this.seriesName = seriesName;
	}	
	
	
	public String getSeriesName(){
		return this.seriesName;
	}
	
	public String getSeriesOriginalName() {
		return seriesOriginalName;
	}

	public void setSeriesOriginalName(String seriesOriginalName) {
		this.seriesOriginalName = seriesOriginalName;
	}
	
	
	public void setHyperlink(String hyperlink){
		this.hyperlink = hyperlink;
	}
	
	
	public void setTooltip(String tooltip){
		this.tooltip = tooltip;
	}
	
	public String getType()
	{
		return "DataPoint";
	}
	
	/**
	 * 判断Object符不符合Condition
	 * @param condition 条件
	 * @param c 计算器
	 * @return 如果符合，返回true，否则返回false
	 */
	public boolean evalWithCondition(Condition condition, Calculator c) {
		// A missing condition counts as not matched rather than matched.
		if (condition == null) {
			return false;
		}
		
		// 把this也放进calculator里面
		return condition.eval(this, c);
	}
	
	/**
	 * 把condition里面的过滤字段转化成数据点的值
	 * @param cc 过滤条件
	 * @return 过滤字段的值
	 */
	public Object toResult(CommonCondition cc) {
		// Checks run in order and the first match wins; unmatched column names fall through to
		// returning the point itself.
		String columnName = cc.getColumnName();
		
		if (ComparatorUtils.equals(columnName, ChartConstants.CATEGORY_INDEX) || ArrayUtils.contains(ChartConstants.CAGORY_INDEX_KEYS, columnName)) {
			// Category index is reported 1-based, so categoryIndex 0 gives 1.
			return new Integer(categoryIndex + 1);//toResult必须是序号从1开始计算
		}
		
		if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_INDEX) || ArrayUtils.contains(ChartConstants.SERIES_INDEX_KEYS, columnName)) {
			return new Integer(seriesIndex + 1);//toResult必须是序号从1开始计算
		}
		
		if (this.isUseValue(columnName)) {
			return new Double(value);
		}
		
		if (this.isUseCateName(columnName)) {
			return categoryName;
		}
		
		if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_NAME) || ArrayUtils.contains(ChartConstants.SERIES_NAME_KEYS, columnName)) {
			return seriesName;
		}
		
		// Project-id columns resolve to the series name, the same value as the series-name
		// columns.
		if (ComparatorUtils.equals(columnName, ChartConstants.PROJECT_ID)|| ArrayUtils.contains(ChartConstants.PROJECT_ID_KEYS, columnName)) {
			return seriesName;
		}
		
		// Unlike the category-index branch, the step index is returned unshifted: categoryIndex 2
		// gives 3 above but 2 here.
		if (ComparatorUtils.equals(columnName, ChartConstants.STEP_INDEX) || ArrayUtils.contains(ChartConstants.STEP_INDEX_KYES, columnName)) {
			return new Integer(categoryIndex);
		}
		
		return this;
	}
	
	private boolean isUseValue(String columnName) {
		return ComparatorUtils.equals(columnName, ChartConstants.VALUE) || ComparatorUtils.equals(columnName, ChartConstants.AREA_VALUE) || ArrayUtils.contains(ChartConstants.VALUE_KEYS, columnName) || ArrayUtils.contains(ChartConstants.AREA_VALUE_KEYS, columnName);
	}
	
	private boolean isUseCateName(String columnName) {
		return ComparatorUtils.equals(columnName, ChartConstants.CATEGORY_NAME) || ComparatorUtils.equals(columnName, ChartConstants.AREA_NAME) || ComparatorUtils.equals(columnName, ChartConstants.STEP_NAME) 
		|| ArrayUtils.contains(ChartConstants.STEP_NAME_KEYS, columnName) || ArrayUtils.contains(ChartConstants.CATEGORY_NAME_KEYS, columnName) || ArrayUtils.contains(ChartConstants.AREA_NAMES_KEYS, columnName);
	}
	
	/**
	 * 数据标签可用的参数：Category、Series、BR、PERCENT、Value
	 */
	public ParameterProvider[] getParameters4Labels(AttrContents attrContents) {
		// Slots are fixed as Category, Series, BR, PERCENT, Value; Value uses valueByUnit.
		// attrContents must not be null because getPercentParaString calls methods on it, even
		// though getValueParaString itself accepts null.
		ParameterProvider[] dissParas = new Parameter[5];
		ParameterProvider para = new Parameter("Category", this.getCategoryName());
		ParameterProvider para1 = new Parameter("Series", this.getSeriesName());
		ParameterProvider para2 = new Parameter("BR", AttrContents.RelineSeparation);		
		ParameterProvider para3 = new Parameter("PERCENT", this.getPercentParaString(attrContents));
		ParameterProvider para4 = new Parameter("Value", this.getValueParaString(valueByUnit,attrContents));
		dissParas[0] = para;
		dissParas[1] = para1;
		dissParas[2] = para2;
		dissParas[3] = para3;
		dissParas[4] = para4;
		return dissParas;	
	}
	
	protected String getValueParaString(double valuePara,AttrContents attrContents) {
		Object value;
		// Uses the configured format when present, otherwise a default pattern that keeps at most
		// two decimal places.
		if(attrContents != null && attrContents.getFormat() != null) {
			value = (attrContents.getFormat()).format(new Double(valuePara));
		} else {
			CoreDecimalFormat format = new CoreDecimalFormat(new DecimalFormat("#.##"), "#.##");
			value = format.format(valuePara);			
		}
		return Utils.objectToString(value);
		
	}


	/**
	 * @Desc HotTooltip
	 */
	public String createHotTooltip(AttrContents hotTooltipStyle){		
		// Returns an empty string and leaves the stored tooltip unchanged when there is no style
		// or its series label is empty. The series label is only scanned for the ${VALUE} and
		// ${PERCENT} markers; nothing in it is substituted.
		String resultTip = "";
		if(hotTooltipStyle != null && StringUtils.isNotEmpty(hotTooltipStyle.getSeriesLabel())) {
			String toolTipPara = hotTooltipStyle.getSeriesLabel();
			// Higher-level category names are prepended: category "Q1", secondCate "A" and
			// thirdCate "X" give "X A Q1".
			String cateuse = categoryName; 
			if (StringUtils.isNotEmpty(this.secondCate)) {
				cateuse = this.secondCate + " " + cateuse;
			}
			if (StringUtils.isNotEmpty(this.thirdCate)) {
				cateuse = this.thirdCate + " " + cateuse;
			}

			if(StringUtils.isNotEmpty(this.seriesName)) {
				resultTip += seriesName + AttrContents.RelineSeparation;
			}
			// Layout is series line, then category line, then value and/or percent; value and
			// percent are joined by ", " and the value is the raw value, not valueByUnit.
			if(containsPara(toolTipPara, "${VALUE}")) {
				if(containsPara(toolTipPara, "${PERCENT}")) {
					if(StringUtils.isNotEmpty(cateuse)) {				
						resultTip += cateuse + AttrContents.RelineSeparation;
					}				
					resultTip += this.getValueParaString(this.getValue(), hotTooltipStyle) + ", " + this.getPercentParaString(hotTooltipStyle);			
				} else {
					if(StringUtils.isNotEmpty(cateuse)) {				
						resultTip += cateuse + AttrContents.RelineSeparation;
					}				
					resultTip += this.getValueParaString(this.getValue(), hotTooltipStyle); 
				}
			} else {
				// With neither marker present the tooltip holds only the series line, or stays
				// empty, and is still stored below.
				if(containsPara(toolTipPara, "${PERCENT}")) {
					if(StringUtils.isNotEmpty(cateuse)) {				
						resultTip += cateuse + AttrContents.RelineSeparation;
					}					
					resultTip += this.getPercentParaString(hotTooltipStyle);		
				}
			}
			// Stored so that toJSONObject includes it under "tooltip".
			this.setTooltip(resultTip);							
		}
		return resultTip;
	}

	/**
	 * @Desc DataPoint添加超链	 
	 */
	public String createDataPointHotHyperLink(NameJavaScriptGroup hotHyper,Repository repo) {		
		// Formula parameters of every hyperlink are evaluated first; the results are written into
		// the group's own Formula objects. repo must be non-null here because getDevice is called
		// on it.
		if(hotHyper != null) {//hotHyperLink添加到DataPoint中
			int size = hotHyper.size();
			for(int i = 0; i < size; i++) {
				JavaScript hotHyperlink = hotHyper.getNameHyperlink(i).getJavaScript();
				if(hotHyperlink != null) {
					dealParameter4Hyperlink(hotHyperlink.getParameters(),repo);//参数替换：${SERIES}-->系列名称
				}				 				
			}
			String hyperLink = null;
			// Mobile devices get a JSON array string, other devices the link content from
			// BaseUtils.
			try {
				if(repo.getDevice().isMobile()) {
					hyperLink = hyperlinkGroupToJSONInMobile(hotHyper,repo);
				}else{
					hyperLink = BaseUtils.writeJSLinkContent(hotHyper, repo);
				}
				this.setHyperlink(hyperLink);
			} catch(JSONException jse) {
				FRContext.getLogger().error("Error in HyperLink",jse);
			}

			return hyperLink;
		}
		return null;
	}


	private String  hyperlinkGroupToJSONInMobile(NameJavaScriptGroup nameHyperlinkGroup,Repository repo) throws JSONException {
		if(nameHyperlinkGroup != null) {
			// Each call replaces the hyperLinkJSON field; every entry is the script's own JSON
			// plus its display name under "name".
			hyperLinkJSON = new JSONArray();
			int len = nameHyperlinkGroup.size();
			for(int i = 0; i < len; i++) {
				NameJavaScript nameScript = nameHyperlinkGroup.getNameHyperlink(i);
				JavaScript javaScript = nameScript.getJavaScript();
				JSONObject jo = javaScript.createJSONObject(repo);
				jo.put("name",nameScript.getName());
				hyperLinkJSON.put(jo);
			}
			return hyperLinkJSON.toString();
		}
		return "";
	}

	//计算超链参数中的公式，公式中可使用本数据点的参数
	private void dealParameter4Hyperlink(ParameterProvider[] parameters,Repository repo){ 
		if (parameters==null){
			return;
		}
		int len=parameters.length; 
		ParameterProvider tmpparameter=null; 
		for(int m=0;m<len;m++){ 
			tmpparameter=parameters[m]; 
			Object value=tmpparameter.getValue(); 
			if(value instanceof Formula) {
				NameSpace dataPointNS = this.getParas4Hyperlink();
				SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(repo);
				Calculator c =Calculator.createCalculator();
			
				// The session's parameter map is pushed first and this point's namespace second,
				// so formulas can refer to CATEGORY, SERIES, BR and VALUE as well as session
				// parameters.
				c.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
														
				c.pushNameSpace(dataPointNS);
				c.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
				String content = null;
				try {    
					content = ((Formula)value).getContent();
					// A leading "=" is dropped before evaluation, so "=SERIES" is evaluated as
					// "SERIES"; the result is kept on the Formula as a string.
					if(content.startsWith("=")) {
						content = content.substring(1);
					}
					((Formula)value).setResult(Utils.objectToString(c.evalValue(content)));
					
				} catch(Exception e) {
					// Any evaluation failure is rethrown unchecked, which the JSONException
					// handler in createDataPointHotHyperLink does not catch.
					String message = "error happens at calculating hyperlink formula"; 
					throw new RuntimeException (message,e);
				}
				finally {
					// Only this point's namespace is removed; the calculator is created per
					// formula anyway.
					c.removeNameSpace(dataPointNS);
				}

			}			
		}
	}

	protected boolean containsPara(String hotTip, String para) {
		// A null text or null marker counts as not contained.
		return !(hotTip == null || para == null) && hotTip.indexOf(para) != -1;
	}

	
	protected String getPercentParaString(AttrContents attrContents) {
		//percent使用单独的format,未设置时创建默认的百分比格式
		Format percentFormat = attrContents.getPercentFormat();
		if (percentFormat == null) {
			percentFormat = new CoreDecimalFormat(new DecimalFormat("#.##%"), "#.##%");
			attrContents.setPercentFormat(percentFormat);
		}
		return percentFormat.format(Double.valueOf(Utils.doubleToString(this.getPercentValue())));
	}		
	/**
	 * 超级链接公式中可用的参数：CATEGORY、SERIES、BR、VALUE
	 */
	public NameSpace getParas4Hyperlink() {
		// CATEGORY and SERIES use the original names, while labels use the display names; keys
		// here are upper case, unlike the label parameters.
		ParameterProvider[] dissParas = new Parameter[4];
		ParameterProvider para = new Parameter("CATEGORY", this.getCategoryOriginalName());
		ParameterProvider para1 = new Parameter("SERIES", this.getSeriesOriginalName());
		ParameterProvider para2 = new Parameter("BR", AttrContents.RelineSeparation);
		ParameterProvider para3 = new Parameter("VALUE", new Double(value));
		dissParas[0] = para;
		dissParas[1] = para1;
		dissParas[2] = para2;
		dissParas[3] = para3;
		return ParameterMapNameSpace.create(dissParas);	
	}
	
	public void setDrawImpl(Glyph drawImpl) {
		this.drawImpl = drawImpl;
	}
	
	public Glyph getDrawImpl() {
		return drawImpl;
	}
	
	public void setDataLabel(TextGlyph dataLabel) {
		this.dataLabel = dataLabel;
	}
	
	public TextGlyph getDataLabel() {
		return dataLabel;
	}

	public void setShape(Shape shape) {
		// Replaces any existing sub-glyph, including one set through setDrawImpl.
		this.drawImpl = new ShapeGlyph(shape);
	}

	public Shape getShape() {
		return (this.drawImpl == null ? null : this.drawImpl.getShape());
	}
	

	/**
	 * 画Glyph
	 * @param g
	 */
	public void draw(Graphics g, int resolution) {
		// The style is painted after the glyph, so it lands on top of it.
		if(this.dataPointStyle == null || !this.dataPointStyle.isAvoidOriginDraw()){
			if (this.drawImpl != null) {
				this.drawImpl.draw(g, resolution);
			}
		}
		if(this.dataPointStyle != null){
			this.dataPointStyle.paintStyle(g);
		}
	}

	
	public ChartStyle getDataPointStyle() {
		return this.dataPointStyle;
	}
	
	public void setDataPointStyle(ChartStyle dataPointStyle) {
		this.dataPointStyle = dataPointStyle;
	}
	

	
	/**
	 * 画Label
	 * @param g
	 */
	public void drawLabel(Graphics g, int resolution) {				
		// Cross tables can leave both value and percentage as NA, and the label is skipped for
		// such points.
		if (this.valueIsNull) {//如果是交叉表存在Value 和Percentage都是 NA的情况。
			//此时不画Label
			return;
		}
		if(this.dataLabel != null){
			this.dataLabel.draw(g, resolution);
		}		
	}

	/**
	 * 一个点生成一块。
	 */
	public Tag getImageMapAreaTag(ChartGlyph glyph) {
		// An empty Tag is returned when plot bounds are unknown, the point is NA, or there is no
		// sub-glyph; shape coordinates are shifted by the plot's top-left corner, truncated to
		// int.
		if (glyph == null || glyph.getPlotGlyph() == null
				|| glyph.getPlotGlyph().getBounds() == null) {
			return new Tag();
		}
		int plotX = (int) glyph.getPlotGlyph().getBounds().getX();
		int plotY = (int) glyph.getPlotGlyph().getBounds().getY();

		if (isValueIsNull() || getDrawImpl() == null)// dataPoint为NA时不显示Tooltip。
			return new Tag();
		else {
			Tag areaTag = new Tag("area");
			// Type and coordinates branch on the same Rectangle2D test, so "rect" always pairs
			// with four numbers and "poly" with a point list; a sub-glyph whose shape is null
			// takes the poly branch and getPolyCoords throws.
			areaTag.attr("shape", getShapeType());

			areaTag.attr("coords", getShapeCoords(plotX, plotY));
			areaTag.attr("alt", "");
			return areaTag;
		}
	}

	private String getShapeType()// 生成字符串
	{
		if (this.getShape() instanceof Rectangle2D)
		{
			return "rect";
		}
		else
		{
			return "poly";
		}
	}

	private String getShapeCoords(int offsetX, int offsetY) {
		if (this.getShape() instanceof Rectangle2D) {

			return getRectCoords((Rectangle2D) getShape(), offsetX, offsetY);
		} else {
			return getPolyCoords(getShape(), offsetX, offsetY);
		}
	}

	private String getRectCoords(Rectangle2D rectangle, int offsetX, int offsetY) {
		if (rectangle == null) {
			throw new IllegalArgumentException("Null 'rectangle' argument.");
		}
		// The left and top edges move out by 2 while the right and bottom stay at the shape's
		// edge: x=10.7, y=20, w=30, h=0 with offset (5,5) gives x1=13, y1=23, x2=45, y2=25.
		int x1 = ((int) rectangle.getX()) + offsetX - 2;
		int y1 = ((int) rectangle.getY()) + offsetY - 2;
		int x2 = x1 + ((int) rectangle.getWidth()) + 2;
		int y2 = y1 + ((int) rectangle.getHeight()) + 2;
		if (x2 == x1) {
			x2 += 2;
		}
		if (y2 == y1) {
			y2 += 2;
		}
		return x1 + "," + y1 + "," + x2 + "," + y2;
	}

	private String getPolyCoords(Shape shape, int offsetX, int offsetY) {
		if (shape == null) {
			throw new IllegalArgumentException("Null 'shape' argument.");
		}
		StringBuffer result = new StringBuffer();
		boolean first = true;
		float[] coords = new float[COODNUM];
		// Flatness 1.0 turns curves into line segments, so every segment carries a point in its
		// first coordinate pair.
		PathIterator pi = shape.getPathIterator(null, 1.0);
		while (!pi.isDone()) {
			pi.currentSegment(coords);
			// The first point has no leading comma; a line from (0,0) to (10,0) with offset (5,5)
			// yields "5,5,15,5".
			if (first) {
				first = false;
				result.append((int) coords[0] + offsetX);
				result.append(',').append((int) coords[1] + offsetY);
			} else {
				result.append(',');
				result.append((int) coords[0] + offsetX);
				result.append(',');
				result.append((int) coords[1] + offsetY);
			}
			pi.next();
		}
		return result.toString();

	}

	public boolean equals(Object ob) {
		// value, valueByUnit, original names, tooltip, hyperlink and style take no part in
		// equality; percentValue uses ==, so a NaN percentage never matches.
		return ob instanceof DataPoint
				&& ComparatorUtils.equals(((DataPoint)ob).categoryName, this.categoryName)
				&& ComparatorUtils.equals(((DataPoint)ob).dataLabel, this.dataLabel)
				&& ComparatorUtils.equals(((DataPoint)ob).drawImpl, this.drawImpl)
				&& ComparatorUtils.equals(((DataPoint)ob).seriesName, this.seriesName)
				&& ComparatorUtils.equals(((DataPoint)ob).secondCate, this.secondCate)
				&& ComparatorUtils.equals(((DataPoint)ob).thirdCate, this.thirdCate)
				&& ((DataPoint)ob).seriesIndex == this.seriesIndex
				&& ((DataPoint)ob).categoryIndex == this.categoryIndex
				&& ((DataPoint)ob).percentValue == this.percentValue
				&& ((DataPoint)ob).valueIsNull == this.valueIsNull;
	}
	
	/**
	 * clone对象
	 * @return 返回拷贝出来的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		// The label and sub-glyph are replaced by their own clones so edits to the copy don't
		// reach the original; other reference fields are as super.clone leaves them.
		DataPoint dataPoint = (DataPoint) super.clone();
		if (this.dataLabel != null) {			
			dataPoint.dataLabel = (TextGlyph) dataLabel.clone();
		}
		if (this.drawImpl != null) {
			dataPoint.drawImpl = (Glyph) drawImpl.clone();
		}
		return dataPoint;
	}


	/**
	 * 将定义内容写成json
	 * @param repo
	 * @return
	 * @throws JSONException
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		// seriesOriginalName is not written; hyperlink, hyperLinkJSON and tooltip appear only if
		// earlier calls set them.
		JSONObject js = super.toJSONObject(repo);
		js.put("categoryIndex", categoryIndex);
		js.put("categoryName",categoryName);
		js.put("value",value);
		js.put("percentValue",percentValue);
		js.put("valueByUnit",valueByUnit);
		js.put("valueIsNull",valueIsNull);
		js.put("seriesIndex",seriesIndex);
		js.put("seriesName",seriesName);
		js.put("categoryOriginalName",categoryOriginalName);
		js.put("secondCate",secondCate);
		js.put("thirdCate",thirdCate);
		if(dataLabel != null)
			js.put("dataLabel",dataLabel.toJSONObject(repo));
		if(hyperlink != null) {
			js.put("hyperlink",hyperlink);
		}
		if(hyperLinkJSON != null) {
			// Written under the key exactly as spelled here, so readers must use that same name.
			js.put("hyperLinkJason",hyperLinkJSON);
		}   
		if(tooltip != null) {
			js.put("tooltip",tooltip);
		}

		return js;
	}
}
