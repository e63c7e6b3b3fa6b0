package com.fr.chart.base;

import com.fr.general.Inter;

import java.awt.Color;

/**
 * Constants of charts: the default series colours, the names of the fields of a data point that
 * conditions and labels refer to (each with the other spellings it is known by) and the units
 * an axis may show its values in.
 */
public class ChartConstants {

    public static final Color[] CHART_COLOR_ARRAY = {
            new Color(0x4572A7), new Color(0xAA4643), new Color(0x89A54E), new Color(0x80699B),
            new Color(0x3D96AE), new Color(0xDB843D), new Color(0x92A8CD), new Color(0xA47D7C)};

    /**
     * Each field name below is followed by the array of other spellings it is matched by.
     */
    public static final String CATEGORY_INDEX = "CATEGORY_INDEX";
    public static final String[] CAGORY_INDEX_KEYS = {"CategoryIndex", "Category_Index"};
    public static final String SERIES_INDEX = "SERIES_INDEX";
    public static final String[] SERIES_INDEX_KEYS = {"SeriesIndex", "Series_Index"};
    public static final String VALUE = "VALUE";
    public static final String[] VALUE_KEYS = {"Value"};
    public static final String AREA_VALUE = "AREA_VALUE";
    public static final String[] AREA_VALUE_KEYS = {"AreaValue", "Area_Value"};
    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    public static final String[] CATEGORY_NAME_KEYS = {"CategoryName", "Category_Name", "Category"};
    public static final String AREA_NAME = "AREA_NAME";
    public static final String[] AREA_NAMES_KEYS = {"AreaName", "Area_Name"};
    public static final String STEP_NAME = "STEP_NAME";
    public static final String[] STEP_NAME_KEYS = {"StepName", "Step_Name"};
    public static final String SERIES_NAME = "SERIES_NAME";
    public static final String[] SERIES_NAME_KEYS = {"SeriesName", "Series_Name", "Series"};
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final String[] PROJECT_ID_KEYS = {"ProjectID", "Project_ID"};
    public static final String STEP_INDEX = "STEP_INDEX";
    public static final String[] STEP_INDEX_KYES = {"StepIndex", "Step_Index"};

    /**
     * The units of axis values: each key names its divisor in UNIT_DIVISORS.
     */
    public static final String[] UNIT_KEYS = {"Chart-Unit_Hundred", "Chart-Unit_Thousand", "Chart-Unit_Ten_Thousand",
            "Chart-Unit_Million", "Chart-Unit_Hundred_Million"};
    /**
     * Kept in the order of UNIT_KEYS: the key at an index takes the divisor at the same index. For
     * example, "Chart-Unit_Thousand" at 1 turns 25000 into 25.
     */
    public static final double[] UNIT_DIVISORS = {100, 1000, 10000, 1000000, 100000000};

    /**
     * Holds only constants and is never built.
     */
    private ChartConstants() {
    }

    /**
     * The caption of a unit key.
     */
    public static String getUnitKey2Value(String key) {
        return Inter.getLocText(key);
    }
}
