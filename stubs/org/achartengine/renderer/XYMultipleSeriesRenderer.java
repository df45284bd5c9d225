// Stands in for org.achartengine.renderer.XYMultipleSeriesRenderer of AChartEngine, which no
// Maven registry serves. Written from this app's chart code: the look and the axis ranges of one
// chart. An axis bound left unset (NaN) is taken from the data.
package org.achartengine.renderer;

import android.graphics.Color;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private float labelsTextSize = 10;
    /** top, left, bottom, right, in pixels */
    private int[] margins = new int[]{20, 30, 10, 20};
    private int backgroundColor = Color.TRANSPARENT;
    private boolean applyBackgroundColor = false;
    private int marginsColor = Color.TRANSPARENT;
    private boolean showLegend = true;
    /** the gap between two bars, as a fraction of a bar's width */
    private double barSpacing = 0;
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int xLabels = 5;
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private float xLabelsAngle = 0;
    private float yLabelsAngle = 0;
    private float yLabelsVerticalPadding = 0;
    private NumberFormat labelFormat = null;
    // GraphicalView has no touch gestures, so these flags are only kept.
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    /** @param margins top, left, bottom, right, in pixels */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Whether BarChart paints the chart with the background colour first. */
    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    /** How many evenly spaced numeric labels the X axis gets; 0 leaves only the text labels. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        xTextLabels.clear();
    }

    public String getXTextLabel(Double x) {
        return xTextLabels.get(x);
    }

    /** The X values that have a text label, in ascending order. */
    public Double[] getXTextLabelLocations() {
        return xTextLabels.keySet().toArray(new Double[0]);
    }

    public float getXLabelsAngle() {
        return xLabelsAngle;
    }

    public float getYLabelsAngle() {
        return yLabelsAngle;
    }

    public float getYLabelsVerticalPadding() {
        return yLabelsVerticalPadding;
    }

    /** null: whole numbers are written without decimals, others as Double.toString does. */
    public NumberFormat getLabelFormat() {
        return labelFormat;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomXEnabled = enabledX;
        zoomYEnabled = enabledY;
    }
}
