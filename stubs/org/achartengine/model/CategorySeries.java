// Stands in for org.achartengine.model.CategorySeries of AChartEngine, which no Maven registry
// serves. Written from this app's chart code: a titled list of values, one per category.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        values.add(value);
    }

    public void clear() {
        values.clear();
    }

    /** The values as points on the first Y scale, the first value at x = 1, the next at 2, ... */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title, 0);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
