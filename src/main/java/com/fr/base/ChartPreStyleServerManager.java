package com.fr.base;

import com.fr.chart.base.ChartPreStyle;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The preset styles of charts, by name, read from resources/chartPreStyle.xml of the
 * environment: a ChartPreStyleManager element (currentStyle: the name of the preset in use)
 * holding a ChartPreStyle element per preset.
 */
public class ChartPreStyleServerManager extends XMLFileManager {

    private static final String XML_TAG = "ChartPreStyleManager";
    // Dropped when the environment changes and read again at the next getInstance.
    private static ChartPreStyleServerManager instance;

    static {
        // Registered once, when the class loads. After a change of environment, the next
        // getInstance reads that environment's file.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                reset();
            }
        });
    }

    private String currentStyle;
    private Map<String, ChartPreStyle> styles = new LinkedHashMap<String, ChartPreStyle>();

    /**
     * Synchronized so the file is read once, and no caller sees an instance before its reading
     * ends.
     */
    public static synchronized ChartPreStyleServerManager getInstance() {
        if (instance == null) {
            instance = new ChartPreStyleServerManager();
            instance.readXMLFile();
        }
        return instance;
    }

    private static synchronized void reset() {
        instance = null;
    }

    public String fileName() {
        return "chartPreStyle.xml";
    }

    public boolean containsName(String name) {
        return name != null && styles.containsKey(name);
    }

    /**
     * The preset of the name; null when there is none.
     */
    public ChartPreStyle getPreStyle(String name) {
        return name == null ? null : styles.get(name);
    }

    /**
     * The name of the preset in use; null when none is set.
     */
    public String getCurrentStyle() {
        return currentStyle;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Attributes of the root element.
            currentStyle = reader.getAttrAsString("currentStyle", null);
        } else if (ChartPreStyle.XML_TAG.equals(reader.getTagName())) {
            ChartPreStyle style = new ChartPreStyle();
            reader.readXMLObject(style);
            // Presets without a name are dropped. A later preset with the same name replaces the
            // earlier one but keeps its place in the order.
            if (style.getName() != null) {
                styles.put(style.getName(), style);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("currentStyle", currentStyle);
        for (ChartPreStyle style : styles.values()) {
            style.writeXML(writer);
        }
        writer.end();
    }
}
