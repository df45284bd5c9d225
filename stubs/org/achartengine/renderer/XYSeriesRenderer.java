// Stands in for org.achartengine.renderer.XYSeriesRenderer of AChartEngine, which no Maven
// registry serves. Written from this app's chart code: how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
    private int color = Color.BLUE;

    /** The colour BarChart fills this series' bars with. */
    public int getColor() {
        return color;
    }
}
