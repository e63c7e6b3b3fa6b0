/*
 * Abstract base for one chart plot area. It holds the plot's data series and the settings shared
 * by all of them: condition attributes, hot hyperlink and tooltip, fill colours and flags.
 * Subclasses lay out axes and series; this class then places data-point labels and paints
 * everything. Label placement runs in three steps: collect the labelled points (thinned above
 * fifty), sort them top-to-bottom and left-to-right, then move each label clear of the ones before
 * it. draw() works in plot-local coordinates, so every label and trend-line rectangle is measured
 * from the plot's own origin.
 */
package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.TrendLine;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.core.IteratorChain;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图表所有分区的基类.
 */
public abstract class PlotGlyph extends RectangleGlyph {
    protected static final double RESET_JAVA_FONT_X = 3D;
	private static final long serialVersionUID = -2464599809725765353L;
	//	每个plotGlyph有n组序列
	protected List seriesList = new ArrayList();
	
	/**
	 * Per-series and per-point attributes, fetched with getDataSeriesCondition. dealDataPointLabel
	 * reads label positions from it (AttrContents), and the trend-line methods read AttrTrendLine
	 * from it.
	 */
	private ConditionCollection conditionCollection = new ConditionCollection();
	
	/**
	 * When set, dealPlotHotAttr hands this link group to every point that has a value; equals
	 * compares it and clone deep-copies it.
	 */
	private NameJavaScriptGroup hotHyperLink;

	/**
	 * A non-empty series label here makes isNeedDealHotHyperlink true even when no hyperlink is
	 * set.
	 */
	private AttrContents hotTooltipStyle = null;

	private boolean isNullValueBreak;

	/**
	 * Source of the colour arrays built by createColors4Series and createColors4Cate.
	 */
	private AttrFillStyle plotFillStyle = null;
	
	//分区样式
	protected int plotStyle = 0;

	/**
	 * Compared by equals; not written by toJSONObject.
	 */
	private int autoRefreshPerSecond = 0;
	
	private boolean seriesDragEnable = false;
	
	/**
	 * Cap for label placement. Past it, calculateOrderList keeps every count-th label, where count
	 * = size / 50 (integer division). For example, 120 labels give count 2, so 60 labels are kept;
	 * the cap is only approximate.
	 */
	private static final int MAX_LABEL_NUM = 50;
	
	/**
	 * Final cut-off in calculateDataPointLabelBounds: a label whose x or y ends below -3 after all
	 * the pushing is dropped.
	 */
	private static final double OUT_BOUNDS = -3D;
	/**
	 * 构造函数
	 */
	public PlotGlyph() {
		super();
	}

	/**
	 * 增加序列
	 * @param series 序列
	 */
	public void addSeries(DataSeries series) {
		// Append order is the series index used by getSeries, the default draw sequence and
		// serialisation.
		seriesList.add(series);
	}
	
	/**
	 * 获取长度.
	 * @return 序列的长度
	 */
	public int getSeriesSize() {
		return this.seriesList == null ? 0 : seriesList.size();
	}

	/**
	 * 返回对应的序列.
	 * @param index 序列号
	 * @return 序列
	 */
	public DataSeries getSeries(int index) {
		// An index outside 0..size-1 yields a new empty DataSeries rather than an exception.
		// Anything set on that object is not kept by the plot.
		return index > -1 && index < getSeriesSize() ? (DataSeries)this.seriesList.get(index) : new DataSeries();
	}



	/**
	 * 获取序列的最大长度.
	 * @return 个数
	 */
	public int getCategoryCount() {
		// Counts only the first series' points; longer later series are not reflected. With no
		// series this asks a fresh empty DataSeries.
		return getSeries(0) == null ? 0 : getSeries(0).getDataPointCount();
	}
	
	/**
	 * 获取当前Glyph子节点Glyph.
	 * @return 子节点重合实现类
	 */
	public Iterator selectableChildren() {
		// Chains, in this order: every data label, then every trend-line glyph, then the series
		// themselves. Empty label or trend-line lists are left out, but the series iterator is
		// always added.
		final List<TextGlyph> allDataPointsLable = new ArrayList<TextGlyph>();
		getAllDataPointGlyph(allDataPointsLable);
		final List<TrendLineGlyph> allTrendLineGlyph = new ArrayList<TrendLineGlyph>();
		getAllTrendLineGlyph(allTrendLineGlyph);
		ArrayList<Iterator> list = new ArrayList<Iterator>();
		if (!allDataPointsLable.isEmpty()) {
			list.add(allDataPointsLable.iterator());
		}
		if (!allTrendLineGlyph.isEmpty()) {
			list.add(allTrendLineGlyph.iterator());
		}
		list.add(this.seriesList.iterator());
		return new IteratorChain(list.toArray(new Iterator[0]));
	}

	/**
	 * Appends to the caller's list in series-major, point-minor order, adding whatever
	 * getDataLabel returns for each point.
	 */
	public void getAllDataPointGlyph(List<TextGlyph> list) {
		for (int seriesIndex = 0; seriesIndex < getSeriesSize(); seriesIndex++) {
			DataSeries series = (DataSeries)this.seriesList.get(seriesIndex);
			for (int pointIndex = 0; pointIndex < series.getDataPointCount(); pointIndex++) {
				list.add(series.getDataPoint(pointIndex).getDataLabel());
			}
		}

	}

	/**
	 * Appends to the caller's list every trend-line glyph of every series, series by series.
	 */
	public void getAllTrendLineGlyph(List<TrendLineGlyph> list) {
		for (int seriesIndex = 0; seriesIndex < getSeriesSize(); seriesIndex++) {
			DataSeries series = (DataSeries)this.seriesList.get(seriesIndex);
			for (int index = 0; index < series.getTrendLineGlyphSize(); index++) {
				list.add(series.getTrendLineGlyph(index));
			}
		}

	}

	/**
	 * 设置热点超链
	 * @param hyperlinkGroup 超链组
	 */
	public void setHotHyperLink(NameJavaScriptGroup hyperlinkGroup){
		this.hotHyperLink = hyperlinkGroup;
	}

	/**
	 * 返回热点超链
	 * @return 热点超链
	 */
	public NameJavaScriptGroup getHotHyperLink(){
		return this.hotHyperLink;
	}

	public void setPlotStyle(int plotStyle) {
		this.plotStyle = plotStyle;
	}

	public int getPlotStyle(){
		return this.plotStyle;
	}

	/**
	 * 设置Plot区块背景
	 */
	public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
		this.plotFillStyle = plotFillStyle;
	}

	/**
	 * 获取Plot区块背景
	 */
	public AttrFillStyle getPlotFillStyle() {
		return this.plotFillStyle;
	}

	/**
	 * 设置热点提示内容
	 */
	public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
		this.hotTooltipStyle = hotTooltipStyle;
	}

	/**
	 * 获取热点提示内容
	 */
	public AttrContents getHotTooltipStyle() {
		return this.hotTooltipStyle;
	}
	
	/**
	 * 设置是否空值中断
	 * @param isNullValueBreak 是否空值中断
	 */
	public void setIsNullValueBreak(boolean isNullValueBreak) {
		this.isNullValueBreak = isNullValueBreak;
	}

	/**
	 * 返回是否空值中断
	 * @return 是否空值中断
	 */
	public boolean isNullValueBreak() {
		return this.isNullValueBreak;
	}

	public void setAutoRefreshPerSecond(int autoRefresh) {
		this.autoRefreshPerSecond = autoRefresh;
	}

	public int getAutoRefreshPerSecond() {
		return this.autoRefreshPerSecond;
	}

	/**
	 * 设置是否允许序列拖动
	 * @param seriesDragEnable 是否允许序列拖动
	 */
	public void setSeriesDragEnable(boolean seriesDragEnable) {
		this.seriesDragEnable = seriesDragEnable;
	}

	/**
	 * 返回是否允许序列拖动
	 * @return 是否允许序列拖动
	 */
	public boolean isSeriesDragEnable() {
		return this.seriesDragEnable;
	}

	/**
	 * 设置条件属性集合
	 */
	public void setConditionCollection(ConditionCollection conditionCollection) {
		this.conditionCollection = conditionCollection;
	}

	/**
	 * 返回条件属性集合
	 * @return 条件属性集合
	 */
	public ConditionCollection getConditionCollection() {
		return this.conditionCollection;
	}

	/**
	 * Default paint order is series index order. drawShape4Series reads the first getSeriesSize()
	 * entries, so an override must return at least that many indices.
	 */
	public int []getDrawSequence() {
		int[] seq = new int[getSeriesSize()];
		for (int i = 0; i < getSeriesSize(); i++) {
			seq[i] = i;
		}
		return seq;
	}
	
	/**
	 * Empty hook for subclasses that lay out the data-sheet glyph.
	 */
	public void doLayout(DataSheetGlyph g) {
		
	}
	
	/**
	 * create DataSheet according to Dataset.
	 * @param dataSheet 数据表
	 * @param legendRecorders 图例项
	 * @return 数值表.
	 */
	public DataSheetGlyph createDataSheetGlyph(DataSheet dataSheet, LegendItem[] legendRecorders) {	
		// Base plots build no data sheet; subclasses that support one return it here.
		return null;
	}
	
	public Color[] createColors4Series() {
		// One fill colour per series, taken from the plot fill style.
		return ChartBaseUtils.createFillColorArray(getPlotFillStyle(), getSeriesSize());
	}
	
	public Color[] createColors4Cate() {
		// One fill colour per category, where the category count comes from the first series.
		return ChartBaseUtils.createFillColorArray(getPlotFillStyle(), getCategoryCount());
	}
	
	/**
	 * 获得top或者right轴自定义的顶格时上方或右侧预留出的高度.
	 * @return 预留高度
	 */
	public double getPreGap4AxisTopUnit() {
		// Base plots reserve no extra space; subclasses with a custom top or right axis override
		// these.
		return 0;
	}
	
	public double getPreGap4AxisRightUnit() {
		return 0;
	}
	
	public double getPreLeft4DataSheet(int recorderCount) {
		return 0;
	}
	
	/**
	 * Entry point for label de-overlapping, meant to run after label bounds are set (see
	 * dealDataPointLabel). Order matters: collection drops unlabelled points, sorting fixes which
	 * labels keep their place, and placement moves the later ones.
	 */
	protected void dealLabelBoundsInOrder() {
		List disOrderList = calculateOrderList();
		if (disOrderList.size() <= 0) {
			return;
		}
		List orderList = dealDataPointOrder(disOrderList);
		calculateDataPointLabelBounds(orderList);
	}
	
	/**
	 * 计算做标签离散路径的顺序
	 * @return
	 */
	private List calculateOrderList(){
		// Loops over the series and uses the first series' category count for each of them. Only
		// points whose label already has bounds take part, so a label cleared earlier stays
		// hidden.
		List disOrderList = new ArrayList();
		for (int seriesIndex = 0; seriesIndex < getSeriesSize(); seriesIndex++) {		
			for (int categoryIndex = 0; categoryIndex < getCategoryCount(); categoryIndex++) {	
				DataSeries dataSeries = getSeries(seriesIndex);
				if (dataSeries != null) {
					DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
					if(dataPoint.getDataLabel() != null && dataPoint.getDataLabel().getBounds() != null){
						disOrderList.add(dataPoint);
					}
				}
			}
		}	
		int allowMaxSizeLabel = MAX_LABEL_NUM;//超过该值时按间隔抽取标签,其余不显示
		if (disOrderList.size() > allowMaxSizeLabel) {
			List newList = new ArrayList();
			// Integer step between kept labels. Because the list is larger than fifty, the step is
			// at least 1, so the modulo below never divides by zero.
			int count = disOrderList.size() / allowMaxSizeLabel;
			for (int i = 0; i < disOrderList.size(); i++) {
				if (i % count == 0) {
					newList.add(disOrderList.get(i));
				} else {
					DataPoint point = (DataPoint) disOrderList.get(i);
					// Clearing the bounds takes the label out of every later pass, which only
					// looks at labels with bounds.
					point.getDataLabel().setBounds(null);
				}
			}
			return newList; 
		}
		return disOrderList;
	}
	
	private void reAddLabelPath(GeneralPath labelsPath, List orderList, int orderListIndex) {
		// Rebuilds the occupied-area path from the labels placed before orderListIndex. Earlier
		// labels may have been pushed around, so their current rectangles must replace the stale
		// ones in the path.
		labelsPath.reset();
		for (int tmp = 0; tmp < orderListIndex; tmp++) {// 重新添加之前修改过bounds的标签
			DataPoint nPoint = (DataPoint) orderList.get(tmp);
			if (nPoint != null && nPoint.getDataLabel() != null
					&& nPoint.getDataLabel().getBounds() != null) {
				labelsPath.append(nPoint.getDataLabel().getBounds(), false);
			}
		}
	}


	/**
	 * 处理标签位置
	 */
	private void calculateDataPointLabelBounds(List orderList) {
		// Uses local coordinates (0, 0, width, height) because label rectangles are measured from
		// the plot origin, the same origin draw() translates to.
		Rectangle2D plotBounds = new Rectangle2D.Double(0, 0, this.getBounds().getWidth(), this.getBounds().getHeight());
		GeneralPath labelsPath = new GeneralPath();
		int size = orderList.size();
		for (int orderListIndex = 0; orderListIndex < size; orderListIndex++) {
			DataPoint dataPoint = (DataPoint) orderList.get(orderListIndex);
			if (dataPoint.getDataLabel() != null) {
				Rectangle2D labelBounds = dataPoint.getDataLabel().getBounds();
				// Returns null, or a new rectangle 2 px wider that has already been appended to
				// labelsPath. The label's own rectangle may also have been shifted in place.
				labelBounds = avoidCoverLabelBounds(labelsPath, labelBounds);
				if (labelBounds == null) {//DataPoint周围的空间不够放置label了
					// Null here means no free spot was found near the point, so the label is
					// hidden.
					dataPoint.getDataLabel().setBounds(labelBounds);
				} else if (plotBounds.contains(labelBounds)) {
					// The widened rectangle becomes the label's bounds; its path entry was already
					// added by avoidCoverLabelBounds.
					dataPoint.getDataLabel().setBounds(labelBounds);
				}  else {
					// Pulls the label inside the plot one edge at a time: bottom, left, right,
					// then top. After each pull, earlier labels it now overlaps are pushed the
					// same way, and the path is rebuilt from earlier labels only. Because top runs
					// last, a label taller than the plot ends with its top at 0 and fails the
					// containment test below.
					reduceY(labelBounds, plotBounds, orderList, orderListIndex, labelsPath);
					increaseX(labelBounds, plotBounds, orderList, orderListIndex, labelsPath);
					reduceX(labelBounds, plotBounds, orderList, orderListIndex, labelsPath);
					increaseY(labelBounds, plotBounds, orderList, orderListIndex, labelsPath);

					// The label is kept only if it is clear of every earlier label and fully
					// inside the plot; otherwise it is hidden.
					if (isBoundsInPath(labelsPath, labelBounds, plotBounds)) {
						labelsPath.append(labelBounds, false);
						dataPoint.getDataLabel().setBounds(labelBounds);
					} else {
						dataPoint.getDataLabel().setBounds(null);
					}
				}
			}
		}

		// Second sweep: the pushes above can move already-placed labels out past the left or top
		// edge. Those whose x or y is below OUT_BOUNDS are hidden.
		for (int orderListIndex = 0; orderListIndex < size; orderListIndex++) {
			DataPoint dataPoint = (DataPoint) orderList.get(orderListIndex);
			if (dataPoint.getDataLabel() != null) {
				Rectangle2D labelBounds = dataPoint.getDataLabel().getBounds();
				if (labelBounds == null || labelBounds.getX() < OUT_BOUNDS || labelBounds.getY() < OUT_BOUNDS) {
					dataPoint.getDataLabel().setBounds(null);
				}
			}
		}
	}
	
	/**
	 * Returns true when the rectangle is free and inside the plot: no overlap with the path, not
	 * enclosed by it, and contained in plotBounds.
	 */
	private boolean isBoundsInPath(GeneralPath labelsPath, Rectangle2D labelBounds, Rectangle2D plotBounds) {
		return !labelsPath.intersects(labelBounds)
				&& plotBounds.contains(labelBounds)
				&& !labelsPath.contains(labelBounds);
	}
	
	private void reduceY(Rectangle2D labelBounds, Rectangle2D plotBounds, List orderList, int orderListIndex, GeneralPath labelsPath) {
		// Moves up in 1 px steps until the bottom edge fits. For example, y = 95 and height 10 in
		// a 100-high plot take 5 steps, ending at y = 90.
		while (labelBounds.getY() + labelBounds.getHeight() > plotBounds.getY() + plotBounds.getHeight()) {
			labelBounds.setRect(labelBounds.getX(), labelBounds.getY() - 1, labelBounds.getWidth(), labelBounds.getHeight());
		}
		// Any earlier label the moved rectangle now overlaps is pushed upward as well.
		dealBoundsIntersects(orderList, orderListIndex, labelsPath, labelBounds, 0F, -1F);
		reAddLabelPath(labelsPath, orderList, orderListIndex);
	}
	
	private void increaseX(Rectangle2D labelBounds, Rectangle2D plotBounds, List orderList, int orderListIndex, GeneralPath labelsPath) {
		// Moves right in 1 px steps until the left edge is at or past the plot's left edge;
		// overlapped earlier labels are then pushed right.
		while (labelBounds.getX() < plotBounds.getX()) {
			labelBounds.setRect(labelBounds.getX() + 1, labelBounds.getY(), labelBounds.getWidth(), labelBounds.getHeight());
		}
		dealBoundsIntersects(orderList, orderListIndex, labelsPath, labelBounds, 1F, 0F);
		reAddLabelPath(labelsPath, orderList, orderListIndex);
	}
	
	private void reduceX(Rectangle2D labelBounds, Rectangle2D plotBounds, List orderList, int orderListIndex, GeneralPath labelsPath) {
		// Moves left until the right edge fits; overlapped earlier labels are then pushed left.
		while (labelBounds.getX() + labelBounds.getWidth() > plotBounds.getX() + plotBounds.getWidth()) {
			labelBounds.setRect(labelBounds.getX() - 1, labelBounds.getY(), labelBounds.getWidth(), labelBounds.getHeight());
		}
		dealBoundsIntersects(orderList, orderListIndex, labelsPath, labelBounds, -1F, 0F);
		reAddLabelPath(labelsPath, orderList, orderListIndex);
	}
	
	private void increaseY(Rectangle2D labelBounds, Rectangle2D plotBounds, List orderList, int orderListIndex, GeneralPath labelsPath) {
		// Moves down until the top edge is inside the plot; overlapped earlier labels are then
		// pushed down.
		while (labelBounds.getY() < plotBounds.getY()) {
			labelBounds.setRect(labelBounds.getX(), labelBounds.getY() + 1, labelBounds.getWidth(), labelBounds.getHeight());
		}
		dealBoundsIntersects(orderList, orderListIndex, labelsPath, labelBounds, 0F, 1F);
		reAddLabelPath(labelsPath, orderList, orderListIndex);
	}
	
	/**
	 * Walks back from the label just before orderListIndex toward the first one, for as long as
	 * the path still overlaps labelBounds. Each earlier label that overlaps is shifted by
	 * (leftOffset, topOffset) until clear, and the path is rebuilt. dealOverlapping then resolves
	 * the shifted labels against their own predecessors, so one move can cascade down the list.
	 */
	private void dealBoundsIntersects(List orderList, int orderListIndex, GeneralPath path, Rectangle2D labelBounds, double leftOffset, double topOffset) {
		List intersectsPointList = new ArrayList();
		// The first label has no predecessors to push.
		if (orderListIndex<= 0 ) {
			return;
		}
		int orderIndex = 1;
		while (path.intersects(labelBounds) && orderListIndex - orderIndex >= 0) {
			DataPoint tmpDataPoint = (DataPoint) orderList.get(orderListIndex - orderIndex);
			orderIndex ++;
			// After the increment this stops the walk once it has run past the start of the list.
			if(orderIndex > orderList.size()){
				break;
			}
			if(tmpDataPoint != null && tmpDataPoint.getDataLabel() != null){
				if( isLabelIntersectWithDataPointLabel(tmpDataPoint, labelBounds, leftOffset, topOffset)){
					intersectsPointList.add(tmpDataPoint);
				}
				// Rebuilt so the next overlap test in the loop sees the label that was just moved.
				reAddLabelPath(path, orderList, orderListIndex);
				dealOverlapping(intersectsPointList, orderList, path, leftOffset, topOffset);
			}
		}

	}
	
	/**
	 * 处理位移后与之前修改过的bounds重叠的问题
	 * @param intersectsPointList
	 * @param orderList
	 * @param path
	 * @param leftOffset
	 * @param topOffset
	 */
	private void dealOverlapping(List intersectsPointList, List orderList,
			GeneralPath path, double leftOffset, double topOffset) {
		// For each label that was shifted, finds its position in orderList and resolves it against
		// the labels before it, using the same direction. ComparatorUtils.equals is used for the
		// match, so every equal entry is processed. tBounds is the label's own rectangle, so later
		// moves land on the label directly.
		for (int i = 0; i < intersectsPointList.size(); i++) {
			DataPoint tmpPoint = (DataPoint) intersectsPointList.get(i);
			Rectangle2D tBounds = tmpPoint.getDataLabel().getBounds();
			for (int index = 0; index < orderList.size(); index++) {
				if (ComparatorUtils.equals(orderList.get(index), tmpPoint)) {
					dealBoundsIntersects(orderList, index, path, tBounds, leftOffset, topOffset);
				}
			}
		}
	}


	/**
	 * Allows 1 px of slack on both sides. With width 200, x from -1 to 201 counts as inside.
	 */
	protected boolean isDataPointXNotInPlotBounds(float px) {
		Rectangle2D bounds = this.getBounds();
		return px < -1f || px > bounds.getWidth() + 1f;
	}


	/**
	 * 是否需要处理热点
	 */
	public boolean isNeedDealHotHyperlink() {
		// True when there is a hyperlink to spread, or a tooltip with a non-empty series label.
		return getHotHyperLink() != null
				|| (getHotTooltipStyle() != null && StringUtils
				.isNotEmpty(getHotTooltipStyle().getSeriesLabel()));
	}

	/**
	 * 将分区上的热点超链分配给每一个点
	 */
	public void dealPlotHotAttr(Repository repo) {
		// Only the hyperlink is spread here, and only to points whose value is not null; the
		// tooltip is not handled.
		if (getHotHyperLink() != null) {
			int len = getSeriesSize();
			for (int seriesIndex = 0; seriesIndex < len; seriesIndex++) {
				DataSeries dataSeries = getSeries(seriesIndex);
				for (int categoryIndex = 0; categoryIndex < dataSeries.getDataPointCount(); categoryIndex++) {
					DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
					if (!dataPoint.isValueIsNull()) {
						dataPoint.createDataPointHotHyperLink(getHotHyperLink(),repo);
					}
				}
			}
		}
	}

	/**
	 * Reports whether the earlier label overlapped at the start, then moves it in place until
	 * clear. For example, an earlier label at y = 50 with height 10, against a rectangle spanning
	 * y 55 to 65, moving by (0, -1): it stops at y = 45 after 5 steps, since edges that only touch
	 * do not count as overlap. The offsets passed in are always one unit on one axis, so the loop
	 * ends.
	 */
	private boolean isLabelIntersectWithDataPointLabel(DataPoint tmpDataPoint, Rectangle2D labelBounds, double leftOffset, double topOffset) {
		Rectangle2D tmpBounds = tmpDataPoint.getDataLabel().getBounds();
		boolean isIntersect = false;
		if (tmpBounds != null && labelBounds.intersects(tmpBounds)) {
			isIntersect = true;
		}
		while (tmpBounds != null && labelBounds.intersects(tmpBounds)) {
			tmpBounds.setRect(tmpBounds.getX() + leftOffset, tmpBounds.getY() + topOffset, tmpBounds.getWidth(), tmpBounds.getHeight());
			tmpDataPoint.getDataLabel().setBounds(tmpBounds);
		}
		return isIntersect;
	}
	
	/**
	 * Selection sort that removes entries from the caller's list, leaving it empty. Each round
	 * picks the label with the smallest y, and the smallest x on ties. For example, labels at
	 * (10,5), (0,5) and (3,2) come out as (3,2), (0,5), (10,5).
	 */
	private List dealDataPointOrder(List disorderList) {
		List resultOrderDataPoint = new ArrayList();
		for (int i = 0, len = disorderList.size(); i < len; i++) {
			DataPoint tmp = (DataPoint) disorderList.get(0);
			for (int k = 0; k < disorderList.size(); k++) {
				DataPoint dataPoint = (DataPoint) disorderList.get(k);
				if (dataPoint.getDataLabel() == null
						|| dataPoint.getDataLabel().getBounds() == null) {
					continue;
				}
				Rectangle2D labelBounds = dataPoint.getDataLabel().getBounds();
				if (tmp.getDataLabel() == null || tmp.getDataLabel().getBounds() == null ){
					continue;
				}
				Rectangle2D tmpBounds = tmp.getDataLabel().getBounds();
				double tmpX = tmpBounds.getX();
				double tmpY = tmpBounds.getY();
				double x = labelBounds.getX();
				double y = labelBounds.getY();

				if (y < tmpY) {
					tmp = dataPoint;
				} else if (tmpY == y
						&& tmpX > x) {
					tmp = dataPoint;
				}
			}
			disorderList.remove(tmp);
			resultOrderDataPoint.add(tmp);
		}
		return resultOrderDataPoint;
	}

	/**
	 * The four corner checks use the same test: a 1x1 probe counts as hit if the path crosses it
	 * or encloses it.
	 */
	private boolean checkLeftTop(GeneralPath path, Rectangle2D leftTop) {
		return path.intersects(leftTop) || path.contains(leftTop);
	}
	
	private boolean checkRightTop(GeneralPath path, Rectangle2D rightTop) {
		return path.intersects(rightTop) || path.contains(rightTop);
	}
	
	private boolean checkLeftBottom(GeneralPath path, Rectangle2D leftBottom) {
		return path.intersects(leftBottom) || path.contains(leftBottom);
	}
	
	private boolean checkRightBottom(GeneralPath path, Rectangle2D rightBottom) {
		return path.intersects(rightBottom) || path.contains(rightBottom);
	}
	
	/**
	 * Probes 1x1 squares at the four corners of the label against the occupied path. The pattern
	 * of hit corners decides which way to slide, generally away from the hit corners. The
	 * rectangle that finally clears the path is widened by 2 px, appended to the path and
	 * returned; if it still overlaps, null is returned. The passed rectangle is moved in place
	 * until a single-corner or diagonal case resets it to a new object.
	 */
	protected Rectangle2D avoidCoverLabelBounds(GeneralPath path, Rectangle2D bounds) {
		if (bounds == null) {
			return null;
		}
		double x = bounds.getX();
		double y = bounds.getY();
		double width = bounds.getWidth();
		double height = bounds.getHeight();
		
		boolean isLeftTop = checkLeftTop(path, new Rectangle2D.Double(x, y, 1, 1));
		boolean isRightTop = checkRightTop(path, new Rectangle2D.Double(x + width - 1, y, 1, 1));
		boolean isLeftBottom = checkLeftBottom(path, new Rectangle2D.Double(x, y + height - 1, 1, 1));
		boolean isRightBottom = checkRightBottom(path, new Rectangle2D.Double(x + width - 1, y + height - 1, 1, 1));
		
		// No corner is hit. A fully clear label is accepted as it is. Otherwise the path crosses
		// only the middle of the label, so it slides down by at most its height. No branch below
		// matches an all-clear pattern, so the result goes straight to the final check.
		if (withoutAnyCorner(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			if (!path.intersects(bounds) && !path.contains(bounds)) {
				Rectangle2D oldBounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 2, bounds.getHeight());
				path.append(oldBounds, false);
				return oldBounds;
			} else {
				moveWhileIntersecting(path, bounds, 0, 1, height);
			}
		} 
		
		// Three corners are hit: slide diagonally toward the free corner, here up-left, for at
		// most the width in steps.
		if (withoutLeftTopCorner(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, -1, -1, width);
		} else if (withoutRightTopCorner(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, 1, -1, width);
		} else if (withoutLeftBottomCorner(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, -1, 1, width);
		} else if (withoutRightBottomCorner(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, 1, 1, width);
		} else if (withLeftAndRightBottom(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, 0, -1, height);
		} else if (withLeftBottomAndTop(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, 1, 0, width);
		} else if (withAllCorner(isLeftTop, isRightTop, isLeftBottom, isRightBottom) 
				|| withLeftAndRightTop(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, 0, 1, height);
		} else if (withRightBottomAndTop(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, -1, 0, width);
		} else if (withLeftTopOnly(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, 1, 0, width);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, 0, 1, height);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, 1, 1, width);
		} else if (withRightTopOnly(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, -1, 0, width);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, 0, 1, height);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, -1, 1, width);
		} else if (withLeftBottomOnly(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, 0, -1, height);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, 1, 0, width);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, 1, -1, width);
		} else if (withRightBottomOnly(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, -1, 0, width);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, 0, -1, height);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, -1, -1, width);
		} else if (withLeftTopRightBottom(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, -1, 1, width);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, 1, -1, width);
		} else if (withLeftBottomRightTop(isLeftTop, isRightTop, isLeftBottom, isRightBottom)) {
			moveWhileIntersecting(path, bounds, -1, -1, width);
			if(path.intersects(bounds)){
				bounds = new Rectangle2D.Double(x, y, width, height);
			}
			moveWhileIntersecting(path, bounds, 1, 1, width);
		} 
		// The extra 2 px of width keep a gap after the label for later labels. For example, bounds
		// (10, 20, 40, 12) are stored as (10, 20, 42, 12).
		if (!path.intersects(bounds) && !path.contains(bounds)) {
			Rectangle2D oldBounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 2, bounds.getHeight());
			path.append(oldBounds, false);
			return oldBounds;
		} 
		// No clear position was found; the caller hides the label.
		return null;
	}
	
	
	/**
	 * Steps by (stepX, stepY) while bounds hits the path, at most floor(stepLimit) + 1 times. A label
	 * 40 px wide makes at most 41 one-pixel steps.
	 */
	private void moveWhileIntersecting(GeneralPath path, Rectangle2D bounds, double stepX, double stepY, double stepLimit) {
		double steps = 0;
		while (path.intersects(bounds)) {
			bounds.setRect(bounds.getX() + stepX, bounds.getY() + stepY, bounds.getWidth(),
					bounds.getHeight());
			steps = steps + 1;
			if (steps > stepLimit) {
				break;
			}
		}
	}


	/**
	 * 描画图形和文字.
	 * @param g Graphics对象
	 * @param resolution 分辨率
	 */
	public void draw(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		Shape oldClip = g2d.getClip();
		// The clip grows the plot by 1 px left and top and ends 3 px past right and bottom. min
		// and abs keep it valid for negative sizes. For bounds (10, 20, 100, 50) the clip is (9,
		// 19, 104, 54). It is intersected with the clip already set, which the setClip at the end restores.
		resetClip(g2d);
		// Series paint in plot-local coordinates. Shapes come first, then labels, then trend
		// lines, so each layer is painted over the one before. The translation is undone before
		// the old clip is restored.
		g2d.translate(getBounds().getX(), getBounds().getY());
		drawShape4Series(g, resolution);
		drawLabel4Series(g, resolution);
		drawTendLine(g, resolution);
		g2d.translate(-getBounds().getX(), -getBounds().getY());
		g2d.setClip(oldClip);
	}
	
	protected void resetClip(Graphics2D g2d) {
		Rectangle2D resetBounds = null;
		double boundsGap = 2D;
		if (getBounds() != null) {
			Rectangle2D plotBounds = getBounds();
			double x = Math.min(plotBounds.getX(), plotBounds.getX() + plotBounds.getWidth()) - boundsGap / 2D;
			double y = Math.min(plotBounds.getY(), plotBounds.getY() + plotBounds.getHeight()) - boundsGap / 2D;
			double width = Math.abs(plotBounds.getWidth()) + boundsGap * 2D;
			double height = Math.abs(plotBounds.getHeight()) + boundsGap * 2D;
			resetBounds = new Rectangle2D.Double(x, y, width, height);
		}
		// With null bounds, Graphics2D.clip receives null, which clears the clip instead of
		// narrowing it.
		g2d.clip(resetBounds);
	}
	
	/**
	 * Two passes: every series' shape is drawn before any series' chart style, so no style is
	 * covered by a later series' shape. Both passes follow getDrawSequence.
	 */
	public void drawShape4Series(Graphics g, int resolution) {
		int[] seq = getDrawSequence();
		for (int i = 0, len = this.getSeriesSize(); i < len; i++) {
			getSeries(seq[i]).draw(g, resolution);
		}
	    for (int i = 0, len = this.getSeriesSize(); i < len; i++) {
	    	getSeries(seq[i]).drawChartStyle(g);
		}
	}

	/**
	 * 描画所有序列的标签.
	 * @param g Graphics对象
	 * @param resolution 分辨率
	 */
	protected void drawLabel4Series(Graphics g, int resolution) {
		// Labels are drawn in plain series-index order, not in the draw sequence.
		for (int i = 0, len = this.getSeriesSize(); i < len; i++) {
			getSeries(i).drawLabel(g, resolution);
		}
	}
	
	private void drawTendLine(Graphics g, int resolution) {
		for (int i = 0, len = this.getSeriesSize(); i < len; i++) {
			getSeries(i).drawTrendLine(g, resolution);
		}
	}

	public void drawInfo(Graphics g) {
		// Delegates to paint from the glyph hierarchy.
		paint(g);
	}

	/**
	 * 布局分区的坐标轴.
	 * @param resolution 分辨率
	 */
	public abstract void layoutAxisGlyph(int resolution);

	/**
	 * 分区分图形的时候,计算bounds需要用到坐标轴上的值.同时布局dataitem.
	 * @param resolution 分辨率
	 */
	public abstract void layoutDataSeriesGlyph(int resolution);

	/**
	 * 处理标签
	 * @param dataPoint
	 * @param resolution
	 */
	protected void dealDataPointLabel(DataPoint dataPoint, int resolution) {
		// The label's bounds are cleared when the point has no shape or the text is blank.
		// Otherwise the bounds come from the preferred size, the point's shape bounds, the
		// position in the point's AttrContents condition and the value's sign. The result feeds
		// the placement in dealLabelBoundsInOrder.
		TextGlyph labelGlyph = dataPoint.getDataLabel();
		if (labelGlyph == null) {
			return;
		}
		if (notDealDataPointLabel(dataPoint, labelGlyph)) {
			labelGlyph.setBounds(null);
		} else {
			Dimension2D labelPreDim = labelGlyph.preferredDimension(resolution);
			Rectangle2D dataPointRect = dataPoint.getShape().getBounds2D();
			AttrContents attrPosition = (AttrContents) this.getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);
			int position = attrPosition.getPosition();
			boolean isNegative = dataPoint.getValue() < 0;
			Rectangle2D bounds = getDataPointLabelBoundsWithPosition(labelPreDim, dataPointRect, position, isNegative);
			labelGlyph.setBounds(bounds);
		}
	}

	/**
	 * True when the label cannot or need not be placed: no shape, no shape bounds, or blank text.
	 */
	private boolean notDealDataPointLabel(DataPoint dataPoint,
			TextGlyph textGlyph) {
		return dataPoint.getShape() == null
				|| dataPoint.getShape().getBounds() == null
				|| StringUtils.isBlank(textGlyph.getText());
	}


	/**
	 * The default ignores the sign; subclasses that place labels for negative values differently
	 * override this overload.
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position, boolean isNegative) {
		return getDataPointLabelBoundsWithPosition(labelPreDim, dataPointRect, position);
	}
	
	/**
	 * 得到指定位置pos的labelBounds.
	 * @param labelPreDim 优化的高和宽
	 * @param dataPointRect DataPoint的bounds
	 * @return label的bounds
	 */	
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
		// The base returns null, so no label is placed unless a subclass overrides this.
		return null;
	}
	
	/**
	 * Centres the label above the point with a 2 px gap and ignores position. For example, point
	 * (100, 50, 8, 8) and label 30x12 give x = 100 + (8 - 30) / 2 = 89 and y = 50 - 12 - 2 = 36.
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition4Line(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
		double gap2Top = 2;
		double labelX = dataPointRect.getX() + (dataPointRect.getWidth() - labelPreDim.getWidth()) / 2;
		double labelY = dataPointRect.getY() - labelPreDim.getHeight() - gap2Top;
		return new Rectangle2D.Double(labelX, labelY, labelPreDim.getWidth(), labelPreDim.getHeight());
	}
	
	/**
	 * Takes the largest backward and forward periods over every series' trend lines, then adds
	 * backward to the axis maximum and subtracts forward from the minimum. For example, backward 2
	 * and forward 1 on a 0..10 axis give -1..12.
	 */
	public void axisExtendsMaxMinValueWithTrendLine(AxisGlyph axisGlyph) {
		int backward = 0, forward = 0;
		for (int seriesIndex = 0, len = getSeriesSize(); seriesIndex < len; seriesIndex++) {
			AttrTrendLine trendLineStyle = (AttrTrendLine) this.getConditionCollection().getDataSeriesCondition(AttrTrendLine.class, getSeries(seriesIndex), null);
			if (trendLineStyle != null) {
				for (int i = 0; i < trendLineStyle.size(); i++) {
					ConditionTrendLine line = trendLineStyle.get(i);
					if (line.getBackward() > backward) {
						backward = line.getBackward();
					}
					if (line.getForward() > forward) {
						forward = line.getForward();
					}
				}
			}
		}
		axisGlyph.setMaxValue(axisGlyph.getMaxValue() + backward);
		axisGlyph.setMinValue(axisGlyph.getMinValue() - forward);
	}
	
	/**
	 * Replaces the series' trend lines with one glyph for each condition that has a line. Each
	 * glyph is fitted to the given x and y values and drawn into the plot-local rectangle, so the
	 * plot bounds must already be set. The line style is cloned, so glyphs do not share it; if
	 * cloning fails, the error is logged and that glyph keeps its default style.
	 */
	protected void trendLineFitting(double[] xVal, double[] yVal, DataSeries dataSeries) {
		dataSeries.clearTrendLineGlyph();
		AttrTrendLine attrTrendLine = (AttrTrendLine) this.getConditionCollection().getDataSeriesCondition(AttrTrendLine.class, dataSeries, null);
		if(attrTrendLine != null ){
			for (int i = 0; i < attrTrendLine.size(); i++) {
				ConditionTrendLine conditionTrend = attrTrendLine.get(i);
				if (conditionTrend.getLine() != null) {
					TrendLine trendLine = conditionTrend.getLine();
					TrendLineGlyph newTrendLine = new TrendLineGlyph();
					newTrendLine.setEquation(trendLine.getEquation());
					newTrendLine.setSquare(trendLine.getSquare());
					newTrendLine.setAverage(trendLine.getMoveAverage());
					try {
						newTrendLine.setLineStyleInfo((LineStyleInfo)trendLine.getLineStyleInfo().clone());
					} catch (CloneNotSupportedException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
					newTrendLine.fitting(xVal, yVal);
					newTrendLine.drawShape(new Rectangle2D.Double(0,0,getBounds().getWidth(), getBounds().getHeight()));
					dataSeries.addTrendLineGlyph(newTrendLine);
				}
			}			
		}
	}

	/**
	 * Compares series, conditions, hyperlink, the null-break and drag flags, and the refresh rate;
	 * tooltip, fill style and plotStyle are not compared.
	 */
	public boolean equals(Object ob) {
		return (ob instanceof PlotGlyph)
				&& super.equals(ob)
				&& ComparatorUtils.equals(((PlotGlyph) ob).seriesList, this.seriesList)
				&& ComparatorUtils.equals(((PlotGlyph) ob).conditionCollection, this.conditionCollection)
				&& ComparatorUtils.equals(((PlotGlyph) ob).hotHyperLink, this.hotHyperLink)
				&& ((PlotGlyph) ob).isNullValueBreak == this.isNullValueBreak
				&& ((PlotGlyph) ob).seriesDragEnable == this.seriesDragEnable
				&& ((PlotGlyph) ob).autoRefreshPerSecond == this.autoRefreshPerSecond;
	}

	/**
	 * Conditions, each series and the hyperlink get their own copies; the tooltip and fill style
	 * are not copied here.
	 */
	public Object clone() throws CloneNotSupportedException{
		PlotGlyph plotGlyph = (PlotGlyph)super.clone();
		if(this.conditionCollection != null){
			plotGlyph.conditionCollection = (ConditionCollection) this.conditionCollection.clone();			
		}
		if(this.seriesList != null){
			plotGlyph.seriesList = new ArrayList();
			for (int i = 0; i < this.seriesList.size(); i++) {
				plotGlyph.seriesList.add(((DataSeries)this.seriesList.get(i)).clone());
			}
		}
		if(this.hotHyperLink != null){
			plotGlyph.hotHyperLink = (NameJavaScriptGroup) this.hotHyperLink.clone();
		}
		return plotGlyph;
	}

	public boolean is3DPlotGlyph() {
		// 默认非3D
		return false;
	}

	/**
	 * The condition collection is serialised together with the series array. The seriesList key is
	 * written only when at least one series exists.
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject js = super.toJSONObject(repo);
		if(this.conditionCollection != null){
			DataSeries[] dataSerieses  = (DataSeries[])this.seriesList.toArray(new DataSeries[this.seriesList.size()]);
			js.put("conditionCollection", conditionCollection.toJSONObject(repo,dataSerieses));			
		}
		if(seriesList != null && seriesList.size() > 0){
			Object[] dataSeries = seriesList.toArray();
			Object[] jsSeries = new Object[dataSeries.length];
			for (int i = 0; i < dataSeries.length; i++) {
				jsSeries[i] = ((DataSeries)dataSeries[i]).toJSONObject(repo);
			}
			js.put("seriesList", jsSeries);
		}
		if(hotHyperLink != null){

		}
		if(hotTooltipStyle != null){
			js.put("hotTooltipStyle", hotTooltipStyle.toJSONObject(repo));
		}
		if(plotFillStyle != null){
            js.put("plotFillStyle", plotFillStyle.toJSONObject(repo));
		}
		js.put("plotStyle", plotStyle);
		js.put("isNullValueBreak", isNullValueBreak);
		js.put("seriesDragEnable", seriesDragEnable);
		return js;
	}
	
	/**
	 * 获取 plotGlyph 的类别
	 * */
	public abstract String getPlotGlyphType();
	
	
	/**
	 * These sixteen predicates each match exactly one of the sixteen hit/miss patterns of the four
	 * corner probes; avoidCoverLabelBounds uses them to pick a sliding direction.
	 */
	private boolean withoutAnyCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return !isLeftTop && !isRightTop && !isLeftBottom && !isRightBottom;
	}
	
	private boolean withoutLeftTopCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return !isLeftTop && isRightTop && isLeftBottom && isRightBottom;
	}
	private boolean withoutRightTopCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return isLeftTop && !isRightTop && isLeftBottom && isRightBottom;
	}
	private boolean withoutLeftBottomCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return isLeftTop && isRightTop && !isLeftBottom && isRightBottom;
	}
	private boolean withoutRightBottomCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return isLeftTop && isRightTop && isLeftBottom && !isRightBottom;
	}
	
	private boolean withLeftAndRightBottom(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return !isLeftTop && !isRightTop && isLeftBottom && isRightBottom;
	}
	
	private boolean withLeftBottomAndTop(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return isLeftTop && !isRightTop && isLeftBottom && !isRightBottom;
	}
	
	private boolean withAllCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return isLeftTop && isRightTop && isLeftBottom && isRightBottom;
	}
	
	private boolean withLeftAndRightTop(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return isLeftTop && isRightTop && !isLeftBottom && !isRightBottom;
	}
	
	private boolean withRightBottomAndTop(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return !isLeftTop && isRightTop && !isLeftBottom && isRightBottom;
	}
	
	private boolean withLeftTopOnly(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return isLeftTop && !isRightTop && !isLeftBottom && !isRightBottom;
	}
	
	private boolean withRightTopOnly(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return !isLeftTop && isRightTop && !isLeftBottom && !isRightBottom;
	}
	
	private boolean withLeftBottomOnly(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return !isLeftTop && !isRightTop && isLeftBottom && !isRightBottom;
	}
	
	private boolean withRightBottomOnly(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return !isLeftTop && !isRightTop && !isLeftBottom && isRightBottom;
	}
	
	private boolean withLeftTopRightBottom(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return isLeftTop && !isRightTop && !isLeftBottom && isRightBottom;
	}

	private boolean withLeftBottomRightTop(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
		return !isLeftTop && isRightTop && isLeftBottom && !isRightBottom;
	}
	
}
