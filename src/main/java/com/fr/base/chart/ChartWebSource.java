package com.fr.base.chart;

import com.fr.base.FRContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChartWebSource {
    /**
     * Maps sessionID to a synchronized map of id to chart resource.
     */
    private static Map sessionMap = new ConcurrentHashMap(); // NOPMD
    
    /**
     * 上传网络chart可能需要的图片和js等资源
     * @param sessionID sessionID
     * @param id id
     * @param chartSource chartSource
     */    
    public static void putChartSource(String sessionID, String id, Object chartSource) {
        // The lock makes the check and the put one step, so two first puts for a session cannot
        // each create an inner map and lose one.
        synchronized (sessionMap) {
            if (sessionMap.get(sessionID) == null) {
                sessionMap.put(sessionID, Collections.synchronizedMap(new HashMap())); // NOPMD
            }

            Map sourceMap = (Map) sessionMap.get(sessionID);
            sourceMap.put(id, chartSource);

        }
    }

    /**
     * 获取网络chart可能需要的图片和js等资源
     * @param sessionID sessionID
     * @param id id
     * @return source
     */
    public static Object getChartSource(String sessionID, String id) {
        synchronized (sessionMap) {
            Map sourceMap = (Map) sessionMap.get(sessionID);
            if (sourceMap != null) {
                return sourceMap.get(id);
            }
        }

        return null;
    }

    /**
     * 获取网络chart的Painter
     * @param sessionID sessionID
     * @param id id
     * @return 图表绘制器
     */
    public static BaseChartPainter getChartPainter(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);
        BaseChartPainter resultPainter = null;
        try{
        	// A missing session or a value that is not a BaseChartPainter is caught and logged,
        	// and null is returned.
        	resultPainter = (BaseChartPainter) sourceMap.get(id);
        }catch(Exception e){
        	FRContext.getLogger().error("Null ChartPainter : " + e.getMessage(), e);
        }
        
        return resultPainter;
    }

    /**
     * 移除网络chart可能需要的图片和js等资源
     * @param sessionID sessionID
     * @param id id
     */
    public static void removeChartSource(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);
        if (sourceMap != null) {
            sourceMap.remove(id);
        }

    }

    /**
     * 清除网络chart对应的资源
     * @param sessionID sessionID
     */
    public static void clear(String sessionID) {
        // Drops every resource of the session at once.
        sessionMap.remove(sessionID);
    }

    /**
     * 判断sessionID和ID对应的资源是否存在
     * @param sessionID sessionID
     * @param id id
     * @return 是否包含
     */
    public static boolean containsChartSource(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);

        return sourceMap == null ? false : sourceMap.containsKey(id);
    }
    
    /**
     * 清除所有session
     * @return 清除前的session数
     */
    public static int removeAllChartSource(){
        // The size is read before clearing, so the count excludes entries added in between.
        int res = sessionMap.size();
        sessionMap.clear();
        return res;
    }

}
