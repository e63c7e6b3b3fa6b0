package com.fr.chart.chartglyph;

import com.fr.base.MapXMLHelper;
import com.fr.base.background.ColorBackground;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * The plot of a map: the areas of the map shown (those of the points whose series name is the
 * map), scaled into the plot keeping their proportions and centred, each filled in the colour of
 * its band (series i takes band colour i; the last series, of the areas without value, grey).
 * Labels stay centred in their areas. (The label placement of PlotGlyph walks every series as
 * far as the first one, and the band series of a map differ in length.)
 */
public class MapPlotGlyph extends PlotGlyph {

    private static final Color NO_VALUE = new Color(0xDDDDDD);

    private String mapName;
    private MapHotAreaColor areaColors = new MapHotAreaColor();

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setAreaColors(MapHotAreaColor areaColors) {
        this.areaColors = areaColors;
    }

    /**
     * A map has no axes.
     */
    public void layoutAxisGlyph(int resolution) {
    }

    public void layoutDataSeriesGlyph(int resolution) {
        MapAttr map = MapXMLHelper.getInstance().getMapAttr(mapName);
        // If no map has that name or no bounds are laid out yet, no point is given a shape.
        if (map == null || getBounds() == null) {
            return;
        }
        Rectangle2D mapBounds = map.getBounds();
        // The smaller ratio fits the whole map and keeps its proportions. Max(..., 1) keeps a map
        // of zero width or height from dividing by zero. Example: plot 400 x 200 and map 100 x 100
        // give scale 2.
        double scale = Math.min(getBounds().getWidth() / Math.max(mapBounds.getWidth(), 1), getBounds().getHeight() / Math.max(mapBounds.getHeight(), 1));
        AffineTransform toPlot = new AffineTransform();
        // These steps apply to a point last first: the map's top left is moved to the origin, then
        // scaled, then centred. The offsets are from the plot's own origin. Example: a 400 wide
        // plot and a 100 wide map at scale 2 leave (400 - 200) / 2 = 100 on each side.
        toPlot.translate((getBounds().getWidth() - mapBounds.getWidth() * scale) / 2, (getBounds().getHeight() - mapBounds.getHeight() * scale) / 2);
        toPlot.scale(scale, scale);
        toPlot.translate(-mapBounds.getX(), -mapBounds.getY());
        Color[] colors = areaColors.initColor();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            // Series beyond the band count, such as the one of areas without value, take the grey.
            Color color = s < colors.length ? colors[s] : NO_VALUE;
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint point = series.getDataPoint(c);
                Shape area = map.getShape(point.getCategoryOriginalName());
                // Points whose area the map lacks, or whose series name is not the map, get no
                // shape and no label here.
                if (area == null || !mapName.equals(point.getSeriesName())) {
                    continue;
                }
                ShapeGlyph glyph = new ShapeGlyph(toPlot.createTransformedShape(area));
                glyph.setBackground(ColorBackground.getInstance(color));
                glyph.setBorderColor(Color.white);
                point.setDrawImpl(glyph);
                dealDataPointLabel(point, resolution);
            }
        }
    }

    /**
     * A label is centred in its area.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
        // Whatever position is asked for, the label's centre is put on the centre of the area's
        // rectangle.
        return new Rectangle2D.Double(dataPointRect.getCenterX() - labelPreDim.getWidth() / 2,
                dataPointRect.getCenterY() - labelPreDim.getHeight() / 2, labelPreDim.getWidth(), labelPreDim.getHeight());
    }

    public String getPlotGlyphType() {
        return "MapPlotGlyph";
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        return super.toJSONObject(repo).put("mapName", mapName);
    }
}
