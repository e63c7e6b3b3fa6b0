/*
 * Builds a map chart by walking every shape of the configured map, looking up each shape's value
 * in MapChartData, and following sub-map links recursively so a region that has its own sub-map
 * takes the summed values of its children. Each shape becomes a DataPoint4Map placed in a
 * DataSeries chosen by its colour band from MapHotAreaColor, with one extra last series for shapes
 * without data. Once all points exist, the value range is fed back to the colour settings, points
 * are moved to the band that fits the new range, and percentages are computed per map name. The
 * child-to-parent map names recorded during the walk let getAllStartMapName pick the shared parent
 * map of the names in currentShowName. The class also builds one legend item per colour, reads and
 * writes the map name and colours as XML, and holds a shared sample data set.
 */
package com.fr.chart.chartattr;

import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

/**
* 地图.
*/
public class MapPlot extends Plot {
	
	private static final long serialVersionUID = 8037342693603720271L;

	/**
	 * Tag that wraps this plot in writeXML, also returned as the data pane name.
	 */
	public static final String XML_TAG = "MapPlot";
	
	//当前地图名
	private String mapName = Inter.getLocText("China");
	
	//地图颜色设置
	private MapHotAreaColor hotAreaColor=new MapHotAreaColor();

	//当前图形
	private String[] currentShowName=null;


	//存放地图名称，子图的名字和其上一级地图的关系。e.g： 上海：新疆 说明上海的上一层是新疆
	private HashMap fromMapNames = new HashMap();



	/**
	 * Fills the static XML_NAMES table that readXML uses to turn a stored English map key into its
	 * localized name. Each construction puts the same keys again, replacing the values with fresh
	 * lookups. Because readXML runs on an instance, the table is always filled before it is read.
	 */
	public MapPlot(){
                XML_NAMES.put("World", Inter.getLocText("World Map"));
		XML_NAMES.put("China", Inter.getLocText("China"));
		XML_NAMES.put("Anhui", Inter.getLocText("Anhui"));
		XML_NAMES.put("Aomen", Inter.getLocText("Aomen"));
		XML_NAMES.put("Beijing",Inter.getLocText("Beijing"));
		XML_NAMES.put("Tianjin", Inter.getLocText("Tianjin"));
		XML_NAMES.put("Hebei", Inter.getLocText("Hebei"));
		XML_NAMES.put("Shanxi", Inter.getLocText("Shanxi"));
		XML_NAMES.put("Nei Mongol", Inter.getLocText("Neimenggu"));
		XML_NAMES.put("Liaoning", Inter.getLocText("Liaoning"));
		XML_NAMES.put("Jilin", Inter.getLocText("Jilin"));
		XML_NAMES.put("Heilongjiang", Inter.getLocText("Heilongjiang"));
		XML_NAMES.put("Shanghai", Inter.getLocText("Shanghai"));
		XML_NAMES.put("Jiangsu", Inter.getLocText("Jiangsu"));
		XML_NAMES.put("Zhejiang", Inter.getLocText("Zhejiang"));
		XML_NAMES.put("Fujian",Inter.getLocText("Fujian"));
		XML_NAMES.put("Jiangxi", Inter.getLocText("Jiangxi"));
		XML_NAMES.put("Shandong", Inter.getLocText("Shandong"));
		XML_NAMES.put("Henan", Inter.getLocText("Henan"));
		XML_NAMES.put("Guangdong", Inter.getLocText("Guangdong"));
		XML_NAMES.put("Guangxi", Inter.getLocText("Guangxi"));
		XML_NAMES.put("Hainan", Inter.getLocText("Hainan"));
		XML_NAMES.put("Chongqing", Inter.getLocText("Chongqing"));
		XML_NAMES.put("Sichuan", Inter.getLocText("Sichuan"));
		XML_NAMES.put("Guizhou", Inter.getLocText("Guizhou"));
		XML_NAMES.put("Yunnan", Inter.getLocText("Yunnan"));
		XML_NAMES.put("Xizang", Inter.getLocText("Xizang"));
		XML_NAMES.put("Shaanxi", Inter.getLocText("Shaanxi"));
		XML_NAMES.put("Gansu", Inter.getLocText("Gansu"));
		XML_NAMES.put("Qinghai", Inter.getLocText("Qinghai"));
		XML_NAMES.put("Ningxia", Inter.getLocText("Ningxia"));
		XML_NAMES.put("Xinjiang", Inter.getLocText("Xinjiang"));
		XML_NAMES.put("Taiwan",Inter.getLocText("Taiwan"));
		XML_NAMES.put("Xianggangdao", Inter.getLocText("Xianggang"));
	}
	
	/**
     * 生成区域绘图  
     */
    public PlotGlyph createPlotGlyph(ChartData cd) {
    	// mapName is set first as the default; getAllStartMapName may then replace it, using the
    	// parent links in fromMapNames that add4NextSeries records.
    	MapPlotGlyph mapGlyph = new MapPlotGlyph();
    	
    	//系列真正的数据   
    	install4PlotGlyph(mapGlyph, cd);
    	
        mapGlyph.setMapName(mapName);
        
        //生成规定区域
        getAllStartMapName(currentShowName, mapGlyph);
        
        mapGlyph.setAreaColors(hotAreaColor);
    
    	return mapGlyph;
    }
    
    /*
     * 获取真正起始的地图名
     */
    private void getAllStartMapName(String[] mapUseNames, MapPlotGlyph mapGlyph){
    	// With no names to show, the glyph keeps mapName. A single non-empty name is used
    	// directly, without looking up any parent.
    	if(mapUseNames  == null || mapUseNames.length <=0){
    		return ;
    	}
    	
    	if(mapUseNames.length == 1 && StringUtils.isNotEmpty(mapUseNames[0])){
    		mapGlyph.setMapName(mapUseNames[0]);
    		//设置好起始名字，即可结束
    		return ;
    	}
    	
    	//所有名字真正的上一级别的名字也相同，说明显示此层名字，否则显示更深一层的名字
    	String[] fromeMaps  = mapUseNames.clone();
    	// fromeMaps is a copy of mapUseNames, so each pass replaces every entry with its parent
    	// from fromMapNames and currentShowName keeps its names for the next render. The loop
    	// ends when all entries agree, and fromeMaps[0] is then that shared parent. It also ends
    	// when any entry has no parent, and the map name is then left as it was. Example: {A, B}
    	// whose parents are X and X gives map X after one pass.
    	boolean notFromOne = true;
    	while(notFromOne){
    		for(int i=0; i<fromeMaps.length ;i++){
        		//上一级
        		fromeMaps[i] = Utils.objectToString(fromMapNames.get(fromeMaps[i]));
        	}
    		
    		//判断fromMaps 的名字是否相同
    		boolean isAllEquals = true;
    		// Adjacent pairs are compared, so all entries agree only when every neighbour matches;
    		// a one-entry array always agrees.
    		for(int i=0; i<fromeMaps.length - 1 ;i++){
        		if(!ComparatorUtils.equals(fromeMaps[i], fromeMaps[i+1])){
        			isAllEquals = false;
        		}
        	}
    		//还有为空的，说明图形名字和数据有对应问题，默认不画
    		for(int i=0; i<fromeMaps.length ;i++){
        		// An empty parent name ends the search without changing the glyph's map name.
        		if(StringUtils.isEmpty(fromeMaps[i])){
        			isAllEquals = false;
        			notFromOne = false;
        			break;
        		}
        	}
    		if(isAllEquals ){
        		mapGlyph.setMapName(fromeMaps[0]);
    			notFromOne = false;
    		}
    	}
    }

	/**
	 * Builds all points from scratch. It clears the parent links and makes one series per colour
	 * band plus a last one for shapes with no value. It fills them by walking the map tree from
	 * mapName at layer 0, sets the colour range from the values found, re-sorts points into bands,
	 * and then computes labels and percentages. cd must be a MapChartData, or the cast throws
	 * ClassCastException.
	 */
	@Override
	protected void addSeries2PlotGlyph(PlotGlyph plot, ChartData cd) {
		
		MapChartData mapChartData = (MapChartData)cd;
	
		//清除多余的地图层级
		fromMapNames.clear();
		
		int legendSize = hotAreaColor.getAreaNumber();
		//另外还要加一个系列，为无值的系列
		int noValueSeries  = 1;
		
		// With, say, 5 colour areas this makes series 0 to 5; index 5, the last, is where
		// initDataPoint4Map puts points that have no value.
		for(int i = 0; i<legendSize+noValueSeries; i++){
			plot.addSeries(new DataSeries(i));
		}

		int layerIndex = 0;
		add4NextSeries(mapName, mapName, layerIndex, plot, mapChartData, hotAreaColor);
		
    	//此时area的值已经出来，计算最小最大值并更新颜色
    	double minValue = Double.MAX_VALUE;
    	// maxValue starts at 0, so it never drops below zero: values of -50 and -20 give min -50
    	// and max 0. Only points whose area value is non-null count, and initDataPoint4Map sets
    	// one only on points that have data.
    	double maxValue = 0;
    	for(int i = 0 ;i < plot.getSeriesSize(); i++) {
            DataSeries series = plot.getSeries(i);
            int count = series.getDataPointCount();
            for(int cate = 0; cate < count; cate++) {
                    DataPoint4Map mapPoint = (DataPoint4Map)series.getDataPoint(cate);
                   MapAreaValue layValue = mapPoint.getAreaValue();
                   if (layValue != null) {
                   	 //第一个值，既是大小标准
                   	 double  value1 = layValue.getFirstTitleValue();
            		 minValue = Math.min(minValue, value1);
            		 maxValue = Math.max(maxValue, value1);
                   }
                   
            }
    	}
    	
    	// No point had a value, so the range becomes 0 to 0 instead of MAX_VALUE to 0.
    	if(minValue == Double.MAX_VALUE){
    		minValue = 0;
    	}
    	// While building, the series were chosen by getColorsIndex before this range was set.
    	// makeSurePointIndex therefore runs after refreshMinMax and initColor to move each point
    	// to the band for its value. Labels and percentages come last, once every point sits in
    	// its final series.
    	hotAreaColor.refreshMinMax(minValue, maxValue);
    	
    	hotAreaColor.initColor();
    	
    	
    	//索引值是否正确
    	makeSurePointIndex(plot,hotAreaColor);
    	//算一下每个地图一有几个系列，并且计算出它们的占比
		createDataPointLabel(plot);
	}


	@Override
	protected void createDataPointLabel(PlotGlyph plot) {
		/**
		 * 这里跟XYChart是有区别的，XYChart只要判断一个分类的为正和为负，来塞别的分类为正和为负
		 * 而对于MapPlot，假设一个城市有n层，则需要从底层一级一级往上累加.
		 */
		//数值所占比例
		initTotalValue(plot);
		// initTotalValue runs first, so each point's percent and category index are set before
		// this inherited step.
		createDataLabel4EverySeries(plot);
	}


	/**
	 * 把这些数据的占比计算出来
	 * @param plot plot
	 */
	private void initTotalValue(PlotGlyph plot){
		//初始化所有区域的area，以及其中数据达到正负情况
		//每一个系列的数据和都不一定是相等的，所以每一个系列要分别计算
		HashMap totalValueMap = new HashMap();
		
		
		int seriesSize = plot.getSeriesSize();
		
		for(int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++){
            DataSeries dataSeries = plot.getSeries(seriesIndex);
            
            int cateCount = dataSeries.getDataPointCount();
            //循环每个点
            for(int categoryIndex = 0; categoryIndex < cateCount; categoryIndex++){
                DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
                // The category index is reset to the point's current position in its series, which
                // makeSurePointIndex may have changed by moving points; valueless points get it
                // too, since this happens before the null check.
                dataPoint.setCategoryIndex(categoryIndex);
            
                if (dataPoint.isValueIsNull()) {
                	continue;
                }
                
                // Totals are keyed by the point's series name, which add4NextSeries sets to the
                // map the shape belongs to. Points of one map are therefore summed together even
                // when colour banding spreads them over different DataSeries. Example: two
                // Guangdong-map points of 200 and 300 in different bands give a total of 500.
                String key =  dataPoint.getSeriesName();
            	//每个系列的点，相加，而不是所有系列
                
                //也要算上最底下一层的大的值，比如上海的占比多大
                if (totalValueMap.containsKey(key)) {
                	// The stored Double is read back and replaced by the running sum.
                	Object value = totalValueMap.get(key);
                	double forValue = Utils.objectToNumber(value, false).doubleValue();
                	totalValueMap.remove(key);
                	totalValueMap.put(key, new Double(forValue+dataPoint.getValue()));
                }else {
                	totalValueMap.put(key, new Double(dataPoint.getValue()));
                }
            }
        	
		}
        //处理每个点的百分比值们.
        
        dealDataPointPercent(plot, totalValueMap);
	}

	/**
     * 按系列总值计算每个点的百分比
     * @param plot plot
     * @param totalValueMap 系列名到总值的映射
     */
    private void dealDataPointPercent(PlotGlyph plot, HashMap totalValueMap) {
        int seriesSize = plot.getSeriesSize();
		for(int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++){
            DataSeries dataSeries = plot.getSeries(seriesIndex);
            
            int cateCount = dataSeries.getDataPointCount();
            //循环每个点
            for(int categoryIndex = 0; categoryIndex < cateCount; categoryIndex++){
                DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
                
                if (dataPoint.isValueIsNull()) {
                	continue;
                }
                
                String key = dataPoint.getSeriesName();
                
                Object value = totalValueMap.get(key);
                double totalValue = Utils.objectToNumber(value, false).doubleValue();
                // A zero total leaves the point's percent untouched rather than dividing by it.
                // Continuing the example, 200/500 gives 0.4 and 300/500 gives 0.6.
                if (totalValue != 0) {
	                 dataPoint.setPercentValue(dataPoint.getValue()/totalValue);
                }
            }
        	
		}
    }
	
	/**
     * 生成图例
     */
    public LegendGlyph createLegendGlyph(PlotGlyph pg) {
    	
    	// With no legend configured, an empty glyph is returned without touching the colours.
    	if (getLegend()==null) {
    		return new LegendGlyph();
    	}
    	
    	//数组长度,在计算图例的时候，最大值和最小值已经出来了,没有最小值和最大值
    	Color[] colors= hotAreaColor.initColor();
    	
    	
    	
        // One legend item per colour returned by initColor, each with a marker filled in that
        // colour. The empty label given at construction is replaced by the band's label from
        // getLabelWithInt.
        LegendItem[] items = new LegendItem[colors.length];
        
        for (int i = 0; i < colors.length; i++) {
            //标签用空
            items[i] = new LegendItem("");
            LineMarkerIcon itemIcon=new LineMarkerIcon();
            itemIcon.setBackground(ColorBackground.getInstance(colors[i]));
            items[i].setLineMarkerIcon(itemIcon);
            
            //标签是显示200-300
            items[i].setLabel( hotAreaColor.getLabelWithInt(i));
        }
        
        return getLegend().createLegendGlyph(items);
    }
    
    
    /**
     * 让另一个地图层级的图形生成相关的Series获点
     * @param mapFrom 上一级的地图名
     * @param useMapName 现在所用的地图名称
     * @param layerIndex 层次号
     * @param plotGlyph 已生成的数据图形
     * @param mapChartData 图形的数据
     * @param mapHot 地图热区设置
     * @return 这个层次的数据开始值与结束值
     */
    private MapAreaValue add4NextSeries(String mapFrom, String useMapName, int layerIndex, 
    		PlotGlyph plotGlyph, MapChartData mapChartData, MapHotAreaColor mapHot) {
    	
    	// An unknown map name yields a new MapAreaValue with nothing added, which the caller tests
    	// with isTitleValueNull. Note that layer links and value names below are read from
    	// editingMap, the attributes of the top map mapName, not from useMapName.
    	MapAttr mapAttr = MapXMLHelper.getInstance().getMapAttr(useMapName);
    	
    	//如果找不到图形，此时的值也找不到
    	if (mapAttr == null) {
    		return new MapAreaValue();
    	}
    	//正在编辑的图形
    	MapAttr editingMap = MapXMLHelper.getInstance().getMapAttr(mapName);
    	
    	//用于判断在这一层图形里模块的和
    	MapAreaValue currentTotal = new MapAreaValue();
    	
    	//每一个模块
    	//接下来要取每一个模块的值，如果此值有子层级是不是也要显示
    	for (Iterator iter=mapAttr.shapeValuesIterator(); iter.hasNext();) {
    		
    		// Each shape of useMapName becomes one point whose series name is useMapName, so
    		// initTotalValue later sums it with its siblings; nameFrom and layerIndex record where
    		// the walk came from.
    		String name = (String)iter.next();
    		DataPoint4Map point = new DataPoint4Map();
    		point.setNameFrom(mapFrom);
    		point.setLayerIndex(layerIndex);
    		point.setSeriesName(useMapName);
    		
    		//保存名字的份级关系
    		if (!ComparatorUtils.equals(useMapName, mapFrom)) {
    			// Records the link from child map to parent map. At layer 0, mapFrom equals
    			// useMapName, so the top map gets no entry. A child reached again from a different
    			// parent overwrites the earlier link.
    			fromMapNames.put(useMapName, mapFrom);
    		}
    		
    		//原始名字
    		//生成规定的地图区域,对于param必须已经有一串数值与之相对应
    		//如果这一个系列有下层，则只显示一个系列的，那怎么办，那些属于同一个模块的，
    		//地图图形只给了一个，而数据却有两个或以上，所有数据的总和才是这个图形的值，所以在此做分层结果
    		
    		//点图形对应的下级地图的名字,编辑的时候的图形名对应的下级图形名字
    		//还有一点要注意，正在编辑的图形与和用于显示的图形是两个图形，针对一个图形所设置的一些属性，应该应用至用与显示那个图形
    		String nameLayerTo = editingMap.getLayerTo(name); 
    		
    		// nameLayerTo is the sub-map linked to this shape in the top map's attributes;
    		// dataUseName is the key used to look up the shape's data.
    		String dataUseName = getDataUseName(editingMap, name, useMapName);
    		
    		//有配置确定是源给有子层
			if (mapChartData.isHasLayerTo()) {
				// Sub-map links are followed only when the data says it has layers; otherwise the
				// point is marked as a leaf with an empty link.
				point.setHasNextTo(StringUtils.isNotBlank(nameLayerTo));
    			point.setNameLayerTo(nameLayerTo);
			} else {
				point.setHasNextTo(false);
    			point.setNameLayerTo("");
			}
    		
			point.setCategoryName(dataUseName);
			point.setCategoryOriginalName(name);

			// Passing currentTotal lets initDataPoint4Map add this shape's values into the layer
			// total that this method returns.
			this.initDataPoint4Map(nameLayerTo, useMapName, dataUseName, layerIndex, plotGlyph, mapChartData, mapHot, point, currentTotal);
    	}

		// The title values summed over this layer's shapes that had data, which the parent point
		// uses as its own value.
		return currentTotal;
	}

    /**
     * 点是否被校验为有下级点
     * @param point 点
     * @param mapChartData 数据集
     * @param useMapName 用于显示的图形名字
     * @param nameLayerTo 下层图形的名字
     * @return 有下级点返回true
     */
	private boolean isPointComNext(DataPoint4Map point,
			MapChartData mapChartData, String useMapName, String nameLayerTo) {
		//是否含有下级，并且不等于本层的值
		//还需要确保确实有下级图形
		return point.isHasNextTo() && mapChartData.isHasLayerTo() 
		&& !ComparatorUtils.equals(useMapName, nameLayerTo) 
		&& StringUtils.isNotBlank(nameLayerTo);
	}

    /**
     * 初始化点
     * @param nameLayerTo 下层的图形名
     * @param useMapName 用于显示的图形名
     * @param dataUseName 用于显示的图形数据名称
     * @param layerIndex 地图的层数.
     * @param plotGlyph 系列对象
     * @param mapChartData 数据源
     * @param mapHot 地图热区设置
     * @param point 点
     * @param currentTotal 当前总区间
     */
	private void initDataPoint4Map(String nameLayerTo, String useMapName,
			String dataUseName, int layerIndex, PlotGlyph plotGlyph,
			MapChartData mapChartData, MapHotAreaColor mapHot,
			DataPoint4Map point,
			MapAreaValue currentTotal) {
		MapAreaValue mapAreaValue = null;
		int seriesIndex = 0;
		
		//此点的值是否为空
		mapAreaValue = mapChartData.getMapData(dataUseName);
		
		// The point stays a leaf unless isPointComNext finds a sub-map link that is non-blank and
		// differs from useMapName. That last check stops a shape linked back to its own map from
		// recursing into itself. A leaf without data gets value 0, the null flag and the last
		// series.
		if (!isPointComNext(point, mapChartData, useMapName, nameLayerTo)) {
			if (mapAreaValue.isTitleValueNull()) {
				point.setValue(0);
				point.setValueIsNull(true);	
				seriesIndex = plotGlyph.getSeriesSize() - 1;
			}else {
			    	// A leaf with data takes its first title value as both the point value and the
			    	// colour key, and all its titles are added into the layer total.
			    	double firstValue = mapAreaValue.getFirstTitleValue();
					point.setValue(firstValue);
				
					//取第一个值作为用于大小比较的值
					point.setAreaValue(mapAreaValue);
					
					//累加到当前层的总值
					checkMapAreaTitle(currentTotal, mapAreaValue);
					
					seriesIndex = mapHot.getColorsIndex(firstValue);
			}
		}else {
			//递归到下级，返回的是下级的区域值
			MapAreaValue next = add4NextSeries(useMapName, nameLayerTo, layerIndex+1, plotGlyph, mapChartData, mapHot);
			// The sub-map total wins when it has data. If Guangdong links to a sub-map whose
			// cities hold 500 and 600, next carries 1100, and the point shows 1100 even when
			// Guangdong has its own value of 200. Only when no sub-map shape had data does the
			// point fall back to its own value; failing that, it is marked as having no value.
			if (next.isTitleValueNull()) {
				if (!mapAreaValue.isTitleValueNull()) {
					double firstValue = mapAreaValue.getFirstTitleValue();
					point.setValue(firstValue);
				
					//取第一个值作为用于大小比较的值
					point.setAreaValue(mapAreaValue);
					
					//累加到当前层的总值
					checkMapAreaTitle(currentTotal, mapAreaValue);
					
					seriesIndex = mapHot.getColorsIndex(firstValue);
				}else {
					point.setValue(0);
					point.setValueIsNull(true);
					seriesIndex = plotGlyph.getSeriesSize() - 1;
				}
			}else {
				point.setValue(next.getFirstTitleValue());
				point.setAreaValue(next);
				
				checkMapAreaTitle(currentTotal, next);
				
				seriesIndex = mapHot.getColorsIndex(next.getFirstTitleValue());
			}
		
		}
		
		// The stored series index and the series the point joins are the same here;
		// makeSurePointIndex may move the point later, once the colour range is known.
		point.setSeriesIndex(seriesIndex);
		DataSeries indexSeries = plotGlyph.getSeries(seriesIndex);// 获取点所应该对应的系列
		indexSeries.addDataPoint(point);
	}
	
	
	//遍历这些值，累加到总值里
	private void checkMapAreaTitle(MapAreaValue total, MapAreaValue source) {
		// The first source is copied into new MapTitleValue objects, so later additions change
		// only the total and not the source. Later sources are added by position, not by title:
		// total [(Title,300)] plus source [(Title,200)] gives [(Title,500)]. The total must have
		// at least as many titles as each later source, since getTitleValue(i) is read from the
		// total for every i of the source.
		if (total.isTitleValueNull()) {
			int size = source.titleValueSize();
			for (int i = 0; i < size; i++) {
	  			MapTitleValue titleValue = source.getTitleValue(i);
	  			total.addTitleValue(new MapTitleValue(titleValue.getTitle(), titleValue.getValue()));
	  		}
		}else {
			int size = source.titleValueSize();
	  		for (int i = 0; i < size; i++) {
	  			MapTitleValue titleValue = source.getTitleValue(i);

	  			MapTitleValue totalTitleValue = total.getTitleValue(i);
	  			totalTitleValue.setValue(totalTitleValue.getValue()+titleValue.getValue());
	  		}
		}
	}

    /**
     * 数据集名字
     * @param editingMap 编辑的地图属性
     * @param name shape 的名字
     * @param useMapName 用于显示的地图名称
     * @return String
     */
	private String getDataUseName(MapAttr editingMap,
			String name, String useMapName) {
		// The shape name is first mapped through the top map's name-to-value table. When the shape
		// belongs to a sub-map that MapXMLHelper can find, that sub-map's own table is used
		// instead.
		String dataUseName = Utils.objectToString(editingMap.getNameToValue(name));
		//取当前点对应的名字，若取地图系列名字，则下级的数据值肯定找不到
		if (!ComparatorUtils.equals(useMapName, mapName)) {
			MapAttr useMapAttr = MapXMLHelper.getInstance().getMapAttr(useMapName);
			if (useMapAttr != null) {
				dataUseName = Utils.objectToString(useMapAttr.getNameToValue(name));
			}
		}
		return dataUseName;
	}
	
	/**
	 * Moves every valued point into the series that getColorsIndex gives for its value under the
	 * refreshed range; valueless points stay in the last series. The map passed to
	 * dealDataPointPercent is new and empty, so it holds no totals. The real percentages come from
	 * initTotalValue, which addSeries2PlotGlyph calls afterwards through createDataPointLabel.
	 */
	private void makeSurePointIndex(PlotGlyph plot,MapHotAreaColor hotAreaColor){
		
		HashMap totalValueMap = new HashMap();
		
		int seriesSize = plot.getSeriesSize();
		
		for (int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {
	        DataSeries dataSeries = plot.getSeries(seriesIndex);
	        
	        for (int categoryIndex = 0; categoryIndex < dataSeries.getDataPointCount(); categoryIndex++) {
	            DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
	            if (dataPoint.isValueIsNull()) {
                	continue;
                }
	            //算出新的系列应该是多少
	            int newSeries = hotAreaColor.getColorsIndex(dataPoint.getValue());
	            
	            if(newSeries != seriesIndex) {//系列不同，在old系列里remove，再加到new系列里
	            	dataSeries.removeDataPoint(dataPoint);
	            	
	            	//参数将赋给该点的系列就是应该到的系列值
	            	dataPoint.setSeriesIndex(newSeries);
	            	
	            	DataSeries newDataSeries = plot.getSeries(newSeries); //让这个新的series取取这个值
	                newDataSeries.addDataPoint(dataPoint);//把原来的点添加到新的系列里面去
	            
	                // After the removal, the next point is expected at this same index, so the
	                // index steps back to examine it. A point moved to a later series is met again
	                // there and, already matching, stays.
	                categoryIndex--;
	            }
	        }
	    }
		
		dealDataPointPercent(plot, totalValueMap);
	}
	
	
	
	 /**
     * 设置MapAreaColor
     * @param mapAreaColor
     */
    public void setMapAreaColor(MapHotAreaColor mapAreaColor) {
        // The given object is stored as is, so later changes made through the caller's reference
        // show in this plot.
        this.hotAreaColor = mapAreaColor;
    }
    
    public MapHotAreaColor getMapAreaColor(){
    	return this.hotAreaColor;
    }
	
	/**
	 * 获得Plot Data Pane的Name
	 *
	 * @return  string 返回 Plot Data Pane 的Name
	 */
	public String getPlotDataPaneName() {
		return XML_TAG;
	}

	/**
     * @param mapName The mapName to set.
     */
    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

	/**
     * @return Returns the mapName.
     */
    public String getMapName() {
        return mapName;
    }
    
    /**
     * The array is returned and stored without copying; getAllStartMapName works on a clone, so
     * rendering leaves it unchanged.
     */
    public String[] getCurrentShowName() {
		return currentShowName;
	}

	public void setCurrentShowName(String[] currentShowName) {
		this.currentShowName = currentShowName;
	}
	
	public String getPlotName() {
		return Inter.getLocText("Chart-Map");
	}
	
	/**
     * 是否有坐标轴
     * @return 地图没有坐标轴，返回false
     */
    public boolean isHaveAxis() {
        return false;
    }
	
	/**
     * 与传入的图表Plot是不是一个类型
     * @param newPlot
     * @return 是true,否则false
     */
    public boolean matchPlotType(Plot newPlot) {
        // Any MapPlot, including a subclass, matches.
        return newPlot instanceof MapPlot;
    }
    
    /**
     * Returns the one shared static sample data set, not a copy, so changes to it are seen by
     * every caller of this method.
     */
    public ChartData defaultChartData() {
        return MAP_CHART_DATA;
    }
    
    /**
     * A fresh empty MapChartData, unlike the shared sample returned above.
     */
    public ChartData createNullChartData() {
        return new MapChartData();
    }
    
    /**
     * Fills the shared sample with one first-title value per region or city name. Keys are
     * localized through Inter, as are mapName and the values in XML_NAMES.
     */
    private static final void fillMapChartData() {
    	MAP_CHART_DATA.addMapData(Inter.getLocText("China"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1000)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("Xinjiang"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("Guangdong"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("FuzhouCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("BeijingInCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("TianjinInCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 600)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("HohhotCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 700)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("ShenyangCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 800)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("ChangChunCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 900)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("HarbinCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1000)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("HangzhouCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1100)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("HefeiCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1200)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("NanchangCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1300)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("JinanCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1400)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("WuhanCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1500)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("ChangshaCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1600)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("GuangzhouCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("NanningCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 600)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("HaikouCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("ChengduCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("GuiyangCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("KunmingCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("LasaCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 400)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("XianCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("YinchuanCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("UrumqiCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("ShijiazhuangCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("TaiyuanCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("ShanghaiInCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("ChongqingInCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("LanzhouCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("XiningCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("NanjingCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("ZhengzhouCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("TaipeiCity"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("Zhongxi"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));
    	MAP_CHART_DATA.addMapData(Inter.getLocText("AomenBandao"), 
    			new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));
    }
    
    /**
     * Assigned before the static block below runs fillMapChartData, which fills it. Placing this after
     * that block would leave it null there.
     */
    public static final MapChartData MAP_CHART_DATA = new MapChartData();
    
    static {
    	fillMapChartData();
    }
    
    /**
     * 不支持的交互界面类型
     * @return 不支持的交互类型数组
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
		
		// A new array is built on each call, so a caller that changes it does not affect later
		// calls.
		int[] returnArray = new int[] {1, 2};
		
		return returnArray;
	}
    
    /**
     * Static initializers run in text order when the class is initialized, so this table exists
     * before any constructor fills it.
     */
    private static final HashMap XML_NAMES;
    static {
    	XML_NAMES = new HashMap();  	
    }


	/**
	 * super.readXML runs first; then, on a child node, one of three tags is handled here.
	 * newattr201212 takes mapName as stored. newattr201106 holds an English key that is converted
	 * through XML_NAMES, and any unknown key falls back to the localized China. A missing mapName
	 * attribute leaves the current name in both cases.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals("newattr201212", tagName)) {
				if (reader.getAttrAsString("mapName", null) != null) {
					mapName = reader.getAttrAsString("mapName", null);
				}		
			} else if (ComparatorUtils.equals("newattr201106", tagName)) {
				if (reader.getAttrAsString("mapName", null) != null) {
					mapName = reader.getAttrAsString("mapName", null);
					// convert the stored English map name to its localized name
					if (XML_NAMES.containsKey(mapName)) {
		
						mapName = Utils.objectToString(XML_NAMES.get(mapName));
					} else {
						//默认使用中国
						mapName = Inter.getLocText("China");
					}
				}
			
			} else 	if (ComparatorUtils.equals(tagName, "MapHotAreaColor")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// The MapHotAreaColor child is read into a new object that replaces the
						// current colour settings.
						hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());                     
					}
				});
			}
		}
		
	}


	public void writeXML(XMLPrintWriter writer) {
		
		// Writes a MapPlot element holding the parent's content, the map name under newattr201212
		// and, when set, the colour settings. newattr201106 is never written; the name read back
		// from newattr201212 is used unconverted, so it round-trips as stored.
		writer.startTAG(XML_TAG);
		
		super.writeXML(writer);
		
		writer.startTAG("newattr201212").attr("mapName", mapName).end();
		if (hotAreaColor!=null) {
			hotAreaColor.writeXML(writer);
    	}
		
		writer.end();
		
	}
	

	public boolean equals(Object other) {
		// Two plots are equal when the parent fields, colour settings and map name match;
		// currentShowName and fromMapNames are not compared.
		return other instanceof MapPlot
				&& super.equals(other)
				&& ComparatorUtils.equals(hotAreaColor, ((MapPlot) other)
						.getMapAreaColor())
				&& ComparatorUtils.equals(mapName, ((MapPlot) other)
						.getMapName());
	}
	
	public Object clone() throws CloneNotSupportedException {
        // Only hotAreaColor gets its own copy here, so colour changes on the clone do not reach
        // this plot; the other fields keep whatever super.clone gives them.
        MapPlot newPlot = (MapPlot)super.clone();
        if (this.hotAreaColor != null) {
        	newPlot.hotAreaColor = (MapHotAreaColor)this.hotAreaColor.clone();
        }
        return newPlot;
    }
}
