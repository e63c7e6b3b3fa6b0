package com.fr.chart.chartglyph;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shapes of a map, by area name, in the map's own coordinates; for each area the name its
 * data goes by and the map it leads to (its lower layer), if any.
 */
public class MapAttr implements Serializable {

    /**
     * The three maps share their keys, one entry per area name. They are linked so the areas keep
     * the order they were added in.
     */
    private final Map<String, Shape> shapes = new LinkedHashMap<String, Shape>();
    private final Map<String, String> valueNames = new LinkedHashMap<String, String>();
    private final Map<String, String> layers = new LinkedHashMap<String, String>();

    /**
     * Adds an area; a null value name is the area's own name.
     */
    public void addShape(String name, Shape shape, String valueName, String layerTo) {
        // A name added again replaces its shape, value name and layer together, and keeps its
        // first place in the order.
        shapes.put(name, shape);
        valueNames.put(name, valueName == null ? name : valueName);
        layers.put(name, layerTo);
    }

    /**
     * The names of the areas, in the order they were added.
     */
    public Iterator shapeValuesIterator() {
        return shapes.keySet().iterator();
    }

    public Shape getShape(String name) {
        return shapes.get(name);
    }

    /**
     * The name the area's data goes by.
     */
    public String getNameToValue(String name) {
        return valueNames.get(name);
    }

    /**
     * The map the area leads to; null when none.
     */
    public String getLayerTo(String name) {
        return layers.get(name);
    }

    /**
     * The bounds of all areas.
     */
    public Rectangle2D getBounds() {
        Rectangle2D bounds = null;
        // The first shape's bounds are the start and each further shape widens them. Example: (0,
        // 0, 10, 10) and (20, 5, 10, 10) give (0, 0, 30, 15).
        for (Shape shape : shapes.values()) {
            if (bounds == null) {
                bounds = shape.getBounds2D();
            } else {
                bounds.add(shape.getBounds2D());
            }
        }
        // A map without areas gives empty bounds at the origin, never null.
        return bounds == null ? new Rectangle2D.Double() : bounds;
    }
}
