// Stands in for org.achartengine.model.XYSeries of AChartEngine, which no Maven registry serves.
// Written from this app's chart code: one series of (x, y) points on one Y scale.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<>();

    XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public String getTitle() {
        return title;
    }

    /** The Y scale the series is drawn against; 0 is the first. */
    public int getScaleNumber() {
        return scaleNumber;
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }
}
