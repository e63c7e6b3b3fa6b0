package com.fr.base;

import com.fr.chart.chartglyph.MapAttr;
import com.fr.general.GeneralContext;
import com.fr.general.EnvProvider;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.geom.GeneralPath;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The maps of map charts, each read once from resources/map/(its name).xml of the environment:
 * a Map element holding an Area element per area, with its name, its points ("x,y x,y ...", in
 * the map's own coordinates, y downward) and optionally the name of its data (value) and the map
 * it leads to (layerTo).
 */
public class MapXMLHelper {

    private static final MapXMLHelper INSTANCE = new MapXMLHelper();

    /**
     * Guarded by its own lock. A null result is cached too, so a missing or unreadable map is not
     * read again until the environment changes.
     */
    private final Map<String, MapAttr> maps = new HashMap<String, MapAttr>();

    private MapXMLHelper() {
        // The maps come from the environment, so a change of environment drops them all.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                synchronized (maps) {
                    maps.clear();
                }
            }
        });
    }

    public static MapXMLHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The map of the name; null when the environment has none (or it can't be read, logged).
     */
    public MapAttr getMapAttr(String name) {
        // Reading happens under the lock, so two callers asking for the same new name read it
        // once.
        synchronized (maps) {
            if (!maps.containsKey(name)) {
                maps.put(name, readMap(name));
            }
            return maps.get(name);
        }
    }

    private static MapAttr readMap(String name) {
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env == null || name == null) {
            return null;
        }
        try {
            InputStream in = env.readBean(name + ".xml", "resources/map");
            if (in == null) {
                return null;
            }
            final MapAttr attr = new MapAttr();
            try {
                XMLTools.readInputStreamXML(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Only Area children count. A pair in points that is not two numbers
                        // throws, and the catch below makes the whole map null.
                        if (reader.isChildNode() && "Area".equals(reader.getTagName())) {
                            attr.addShape(reader.getAttrAsString("name", ""), polygon(reader.getAttrAsString("points", "")),
                                    reader.getAttrAsString("value", null), reader.getAttrAsString("layerTo", null));
                        }
                    }
                }, in);
            } finally {
                // Closed even when parsing fails.
                in.close();
            }
            return attr;
        } catch (Exception e) {
            FRContext.getLogger().error("Error to read map: " + name, e);
            return null;
        }
    }

    private static GeneralPath polygon(String points) {
        GeneralPath path = new GeneralPath();
        // "0,0 10,0 10,5" gives a triangle: a move to 0,0, lines to the other two points, then a
        // close back to 0,0.
        String[] pairs = points.trim().split("\\s+");
        for (int i = 0; i < pairs.length; i++) {
            String[] xy = pairs[i].split(",");
            float x = Float.parseFloat(xy[0]);
            float y = Float.parseFloat(xy[1]);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.closePath();
        return path;
    }
}
