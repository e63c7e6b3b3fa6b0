package com.fr.chart.chartglyph;

/**
 * A plot drawn in three dimensions: its projection and the depth of its boxes (-1 for the depth
 * that the projection gives its depth base; with the default depth, 100).
 */
public interface Plot3DGlyph {

    Projection getProjection();

    int getDeep();

    /**
     * Projection.projecteeDeep takes any negative base, not only -1, as its default.
     */
    int getDeepBase();

    boolean isNeedDefaultDeep();
}
