/*
 * Registers chart prototypes and chart data classes with StableFactory when the module starts, and
 * gives the base module the chart services, web script lists and localized name. start runs the
 * base start first and then init, which registers the XML descriptions before the data
 * descriptions. The script list methods build new arrays on each call, and the IE variant adds one
 * extra canvas script after the standard list.
 */
package com.fr.chart.module;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartGetter;
import com.fr.chart.chartattr.ChartIcon4ADHOC;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.web.Chart4BSService;
import com.fr.chart.web.ChartBitMapInitService;
import com.fr.chart.web.ChartRelateService;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

public class ChartModule extends BaseModule{
    /**
     * 启动模块并初始化图表
     **/
    public void start(){
        // The base module's start runs before any chart registration; init is public, so it can
        // also be called on its own.
        super.start();
        init();
    }

    /**
     * 针对图表的初始化
     */
    public void init(){
        registerXML4Chart();
        registerData4Chart();
    }

    /**
     * 图表的xml
     */
    private void registerXML4Chart(){
        // XML descriptions take object instances under literal key strings such as "CC" and "CP",
        // so any lookup must use exactly the same spelling.
        StableFactory.registerXMLDescription("CC", new ChartCollection());
        StableFactory.registerXMLDescription("CP", new ChartPainter());
        StableFactory.registerXMLDescription("Chart", new Chart());

        StableFactory.registerXMLDescription("BaseNormalReportDefinition", new NormalReportDataDefinition());
    }

    /**
     * 图表的数据
     */
    private void registerData4Chart(){
        // Object descriptions register Class objects rather than instances, unlike the XML
        // registrations above.
        StableFactory.registerObDescription("BaseChartGetter", ChartGetter.class);

        StableFactory.registerObDescription("BubbleData", BubbleChartData.class);
        StableFactory.registerObDescription("NormalData", NormalChartData.class);
        StableFactory.registerObDescription("ScatterData", ScatterChartData.class);
        StableFactory.registerObDescription("MapData", MapChartData.class);
        StableFactory.registerObDescription("GisMapData", GisMapChartData.class);
        StableFactory.registerObDescription("StockData", StockChartData.class);
        StableFactory.registerObDescription("MeterData", MeterChartData.class);
        StableFactory.registerObDescription("GanttData", GanttChartData.class);

        StableFactory.registerObDescription("BaseMapAreaValue", MapAreaValue.class);
        StableFactory.registerObDescription("BaseMapTitleValue", MapTitleValue.class);
        StableFactory.registerObDescription("BaseSeriesDefinition", SeriesDefinition.class);

        // This entry is an XML registration even though it sits in the data method, and it wraps a
        // freshly built Chart.
        StableFactory.registerXMLDescription("ChartIcon4ADHOC", new ChartIcon4ADHOC(new Chart()));
    }

    public String[] getChartFiles4WebClient() {
    	// A new array is built on every call, so getChartFiles4IEWebClient can combine it with
    	// other entries without changing a shared list.
    	return new String[]{
    		  "/com/fr/web/core/js/chart.utils.js",
    		  "/com/fr/web/core/js/chart.constants.js",
    		  "/com/fr/web/core/js/chart.finechart.js",
    		  "/com/fr/web/core/js/chart.shape.js",
    		  "/com/fr/web/core/js/chart.plotattr.js",
    		  "/com/fr/web/core/js/chart.axisglyph.js",
    		  "/com/fr/web/core/js/chart.datapoint.js",
              "/com/fr/web/core/js/chart.dataseries.js",
              "/com/fr/web/core/js/chart.glyph.js",
              "/com/fr/web/core/js/chart.legend.js",
              "/com/fr/web/core/js/chart.datasheet.js",
    		  "/com/fr/web/core/js/chart.handler.js",
    		  "/com/fr/web/core/js/chart.tooltip.js",
    		  "/com/fr/web/core/js/chart.report.widget.js",
    		  "/com/fr/web/core/js/chart.form.widget.js"};
    }

    /**
     * IE下的js
     */
    public String[] getChartFiles4IEWebClient(){
        String[] normal = getChartFiles4WebClient();

        String[] ies = new String[]{"/com/fr/web/core/js/excanvas.js" };

        // The standard 15 scripts come first and excanvas.js is appended, which gives 16 entries
        // with the IE canvas script last.
        return (String[])ArrayUtils.addAll(normal, ies);
    }

    /**
     * 返回服务
     * @return 返回服务数组
     */
    public Service[] service4Register() {
        // The base module's services come first, followed by the three chart services in this
        // order.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                    new Chart4BSService(),
                    new ChartRelateService(),
                    new ChartBitMapInitService()});
    }


    /**
     * 返回WebletCreator的集合
     * @return WebletCreator集合
     */
    public WebletCreator[] webletCreator4Register() {
        // The appended array is empty, so the result holds only the base module's creators.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
        });
    }


    /**
     * 获得模块名
     * @return 模块名
     */
    public String getInterNationalName() {
        // The name is read from localized text under the key "chartModule" instead of being fixed
        // here.
        return Inter.getLocText("chartModule");
    }
}
