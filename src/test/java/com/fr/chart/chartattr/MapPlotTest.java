/*
 * Renders a MapPlot of the map named Sample, read through a LocalEnv at src/main/webapp/WEB-INF,
 * with values for two areas: North at 100 and South at 300. The main test follows one pipeline.
 * Chart builds the glyph, layout gives each area a shape, areas are grouped into series by colour
 * band and the legend labels the bands. The plot and a ChartCollection then go through XML and
 * back, and ChartPainter draws pixels that are checked against the band colours. A second test
 * checks that shown names survive building a glyph.
 */
package com.fr.chart.chartattr;

import com.fr.base.LocalEnv;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A map plot over the sample map shipped in WEB-INF/resources/map.
 */
public class MapPlotTest {

    private MapPlot plot;
    private MapChartData data;

    @Before
    public void sampleMap() {
        // A relative path, so the tests must run with the project root as the working directory.
        GeneralContext.setEnvProvider(new LocalEnv("src/main/webapp/WEB-INF"));
        plot = new MapPlot();
        plot.setMapName("Sample");
        data = new MapChartData();
        data.addMapData("North", new MapAreaValue(new MapTitleValue("Sales", 100)));
        data.addMapData("South", new MapAreaValue(new MapTitleValue("Sales", 300)));
    }

    /**
     * Searches every series for the area's point and records its series index in seriesOf[0]; it
     * returns null and leaves seriesOf untouched when no point matches.
     */
    private static DataPoint find(MapPlotGlyph glyph, String area, int[] seriesOf) {
        for (int s = 0; s < glyph.getSeriesSize(); s++) {
            DataSeries series = glyph.getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                if (area.equals(series.getDataPoint(c).getCategoryName())) {
                    seriesOf[0] = s;
                    return series.getDataPoint(c);
                }
            }
        }
        return null;
    }

    @Test
    public void areasInBandColoursLegendXmlAndPainter() throws Exception {
        Color[] bands = plot.getMapAreaColor().initColor();
        ChartGlyph chart = new Chart(plot).createGlyph(data);
        chart.setBounds(new Rectangle2D.Double(0, 0, 400, 300));
        // Layout at 96 dpi gives each point its shape, which pixelIn reads later.
        chart.layout(96);
        MapPlotGlyph glyph = (MapPlotGlyph) chart.getPlotGlyph();
        assertEquals("Sample", glyph.toJSONObject(null).getString("mapName"));
        // five bands and the series of the areas without value
        assertEquals(bands.length + 1, glyph.getSeriesSize());
        int[] series = new int[1];
        DataPoint north = find(glyph, "North", series);
        assertEquals(0, series[0]);
        // Percent is the value within the range 100 to 300, giving 0.25 for North here and 0.75
        // for South below.
        assertEquals(0.25, north.getPercentValue(), 1e-9);
        DataPoint south = find(glyph, "South", series);
        // The highest value falls in the last band.
        assertEquals(bands.length - 1, series[0]);
        assertEquals(0.75, south.getPercentValue(), 1e-9);
        // East has no data, so its point has a null value and sits in the extra series after the
        // bands.
        DataPoint east = find(glyph, "East", series);
        assertTrue(east.isValueIsNull());
        assertEquals(bands.length, series[0]);

        org.json.JSONArray items = plot.createLegendGlyph(glyph).toJSONObject(null).getJSONArray("items");
        assertEquals(bands.length, items.length());
        // The 100 to 300 range is split evenly over the five bands: 200 / 5 = 40, so the first
        // label is 100-140 and the last 260-300.
        assertEquals("100-140", items.getJSONObject(0).getString("label"));
        assertEquals("260-300", items.getJSONObject(bands.length - 1).getString("label"));

        StringWriter xml = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(xml);
        plot.writeXML(writer);
        writer.flush();
        // The map name is written in its own newattr201212 element; the XML text is shown when the
        // check fails.
        assertTrue(xml.toString(), xml.toString().contains("<newattr201212 mapName=\"Sample\"/>"));
        MapPlot read = new MapPlot();
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals("Sample", read.getMapName());
        assertEquals(plot, read);
        // a chart of the plot, saved as a cell's value (an O element), reads back equal
        ChartCollection charts = new ChartCollection();
        // The plot XML is wrapped as a chart with a category definition to build a collection.
        XMLTools.readInputStreamXML(charts, new ByteArrayInputStream(("<CC><Chart>" + xml
                + "<NormalReportDataDefinition category=\"=A1\"/></Chart></CC>").getBytes(StandardCharsets.UTF_8)));
        // Notes where the collection's output starts in the same buffer, so only that part is
        // wrapped in O and read back.
        int end = xml.getBuffer().length();
        charts.writeXML(writer);
        writer.flush();
        ChartCollection saved = new ChartCollection();
        XMLTools.readInputStreamXML(saved, new ByteArrayInputStream(("<O>" + xml.toString().substring(end) + "</O>").getBytes(StandardCharsets.UTF_8)));
        assertEquals(charts, saved);
        // A saved collection differs from an empty one, so the equality above is not empty on both
        // sides.
        assertFalse(saved.equals(new ChartCollection()));

        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Painting builds a fresh Chart of the same plot, while pixelIn takes shapes from glyph,
        // so this check needs both layouts to give the same shapes at 400 by 300.
        new ChartPainter(new Chart(plot), data).paint(g, 400, 300, 96, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image goes through PNG encoding, so the pixels checked are those of the decoded
        // file.
        ImageIO.write(image, "png", png);
        BufferedImage painted = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        assertNotNull(painted);
        assertEquals(bands[0].getRGB(), pixelIn(painted, glyph, north));
        assertEquals(bands[bands.length - 1].getRGB(), pixelIn(painted, glyph, south));
    }

    // The shown names of sibling areas stay as set for the next render.
    @Test
    public void shownNamesOutliveARender() {
        plot.setCurrentShowName(new String[]{"North", "South"});
        new Chart(plot).createGlyph(data);
        // Building a glyph leaves the names set before it, in the same order.
        assertEquals("[North, South]", java.util.Arrays.toString(plot.getCurrentShowName()));
    }

    // A pixel inside the area of the point, a little off its centre (where a label may be).
    private static int pixelIn(BufferedImage image, MapPlotGlyph glyph, DataPoint point) {
        // Half the width across and a quarter of the height down inside the area's bounds, offset
        // by the plot's position in the chart.
        Rectangle area = point.getShape().getBounds();
        return image.getRGB((int) glyph.getBounds().getX() + area.x + area.width / 2,
                (int) glyph.getBounds().getY() + area.y + area.height / 4);
    }
}
