// Stands in for org.achartengine.chart.BarChart of AChartEngine, which no Maven registry serves.
// Written from this app's chart code (WaterChartRenderer overrides drawSeries, drawBar,
// drawXLabels and drawYLabels): lays the dataset out in the renderer's margins and axis ranges,
// then draws the bars, the axis labels, the X text labels and, when asked, a legend.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarChart {

    /** DEFAULT puts the bars of one X side by side; STACKED draws them over each other. */
    public enum Type {
        DEFAULT, STACKED
    }

    /** How many evenly spaced labels each Y scale gets. */
    private static final int Y_LABELS = 5;
    private static final int LABELS_COLOR = Color.LTGRAY;

    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;
    protected Type mType;
    /** Pixels per X unit of the draw in progress; drawSeries sizes the bars from it. */
    private double xPixelsPerUnit;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        mDataset = dataset;
        mRenderer = renderer;
        mType = type;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /** Draws the chart into the rectangle at x, y of the given size. */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(mRenderer.getLabelsTextSize());
        int[] margins = mRenderer.getMargins();
        int legendHeight = mRenderer.isShowLegend() ? Math.round(mRenderer.getLabelsTextSize() * 2) : 0;
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width - margins[3];
        int bottom = y + height - margins[2] - legendHeight;
        if (right <= left || bottom <= top) {
            return;
        }

        if (mRenderer.isApplyBackgroundColor()) {
            paint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        paint.setColor(mRenderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, top, paint);
        canvas.drawRect(x, bottom, x + width, y + height, paint);
        canvas.drawRect(x, top, left, bottom, paint);
        canvas.drawRect(right, top, x + width, bottom, paint);

        // Ranges: the renderer's bounds, or the data's where a bound is unset. Bars are centred
        // on their X, so the data's X range gets half a unit on each side; Y ranges include 0.
        int seriesCount = mDataset.getSeriesCount();
        int scales = 1;
        for (int i = 0; i < seriesCount; i++) {
            scales = Math.max(scales, mDataset.getSeriesAt(i).getScaleNumber() + 1);
        }
        double dataMinX = Double.POSITIVE_INFINITY;
        double dataMaxX = Double.NEGATIVE_INFINITY;
        double[] dataMinY = new double[scales];
        double[] dataMaxY = new double[scales];
        for (int s = 0; s < scales; s++) {
            dataMinY[s] = 0;
            dataMaxY[s] = Double.NEGATIVE_INFINITY;
        }
        for (int i = 0; i < seriesCount; i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            int s = series.getScaleNumber();
            for (int j = 0; j < series.getItemCount(); j++) {
                dataMinX = Math.min(dataMinX, series.getX(j));
                dataMaxX = Math.max(dataMaxX, series.getX(j));
                dataMinY[s] = Math.min(dataMinY[s], series.getY(j));
                dataMaxY[s] = Math.max(dataMaxY[s], series.getY(j));
            }
        }
        double[] rangeX = range(mRenderer.getXAxisMin(), mRenderer.getXAxisMax(), dataMinX - 0.5, dataMaxX + 0.5);
        double minX = rangeX[0];
        double maxX = rangeX[1];
        double[] minY = new double[scales];
        double[] maxY = new double[scales];
        double[] yPixelsPerUnit = new double[scales];
        for (int s = 0; s < scales; s++) {
            double[] rangeY = range(mRenderer.getYAxisMin(), mRenderer.getYAxisMax(), dataMinY[s], dataMaxY[s]);
            minY[s] = rangeY[0];
            maxY[s] = rangeY[1];
            yPixelsPerUnit[s] = (bottom - top) / (maxY[s] - minY[s]);
        }
        xPixelsPerUnit = (right - left) / (maxX - minX);

        for (int i = 0; i < seriesCount; i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            int s = series.getScaleNumber();
            List<Float> points = new ArrayList<>();
            int startIndex = -1;
            for (int j = 0; j < series.getItemCount(); j++) {
                double value = series.getX(j);
                if (value < minX || value > maxX) {
                    continue;
                }
                if (startIndex < 0) {
                    startIndex = j;
                }
                points.add((float) (left + (value - minX) * xPixelsPerUnit));
                points.add((float) (bottom - (series.getY(j) - minY[s]) * yPixelsPerUnit[s]));
            }
            if (points.isEmpty()) {
                continue;
            }
            // Bars rise from 0, or from the nearest edge of the range when 0 is outside it.
            double base = Math.min(Math.max(0, minY[s]), maxY[s]);
            float yAxisValue = (float) (bottom - (base - minY[s]) * yPixelsPerUnit[s]);
            drawSeries(canvas, paint, points, mRenderer.getSeriesRendererAt(i), yAxisValue, i, startIndex);
        }

        List<Double> xLabels = new ArrayList<>();
        int xCount = mRenderer.getXLabels();
        for (int i = 0; i < xCount; i++) {
            xLabels.add(xCount == 1 ? minX : minX + i * (maxX - minX) / (xCount - 1));
        }
        Map<Integer, List<Double>> yLabels = new HashMap<>();
        for (int s = 0; s < scales; s++) {
            List<Double> labels = new ArrayList<>();
            for (int i = 0; i < Y_LABELS; i++) {
                labels.add(minY[s] + i * (maxY[s] - minY[s]) / (Y_LABELS - 1));
            }
            yLabels.put(s, labels);
        }
        // Labels are centred on the point they are drawn at, unless a drawer aligns them itself.
        paint.setTextAlign(Paint.Align.CENTER);
        drawXLabels(xLabels, mRenderer.getXTextLabelLocations(), canvas, paint, left, top, bottom, xPixelsPerUnit, minX, maxX);
        drawYLabels(yLabels, canvas, paint, scales, left, right, bottom, yPixelsPerUnit, minY);
        if (mRenderer.isShowLegend()) {
            drawLegend(canvas, paint, left, y + height - legendHeight / 3f);
        }
    }

    /** The set bounds, else the data's; a range that is empty or unknown is widened to one unit. */
    private static double[] range(double min, double max, double dataMin, double dataMax) {
        if (Double.isNaN(min)) {
            min = dataMin;
        }
        if (Double.isNaN(max)) {
            max = dataMax;
        }
        if (Double.isInfinite(min)) {
            min = Double.isInfinite(max) ? 0 : max - 1;
        }
        if (Double.isInfinite(max) || max <= min) {
            max = min + 1;
        }
        return new double[]{min, max};
    }

    /**
     * Draws the bars of one series. points holds pixel x, y pairs, yAxisValue is the pixel Y the
     * bars rise from and startIndex the series index of the first point.
     */
    protected void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex) {
        int seriesCount = mDataset.getSeriesCount();
        // One X unit holds the bars of one X and a gap of barSpacing bar widths.
        int barsPerX = mType == Type.STACKED ? 1 : seriesCount;
        float halfDiffX = (float) (xPixelsPerUnit / (barsPerX + mRenderer.getBarSpacing()) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(seriesRenderer.getColor());
        for (int i = 0; i + 1 < points.size(); i += 2) {
            float x = points.get(i);
            drawBar(canvas, x, yAxisValue, x, points.get(i + 1), halfDiffX, seriesCount, seriesIndex, paint);
        }
    }

    /**
     * Draws one bar centred on xMin (= xMax) from the pixel Y yMin to yMax, 2 * halfDiffX wide.
     * Side by side, the bar of seriesIndex takes its place among the seriesCount bars of its X.
     */
    protected void drawBar(Canvas canvas, float xMin, float yMin, float xMax, float yMax, float halfDiffX,
            int seriesCount, int seriesIndex, Paint paint) {
        float left;
        float right;
        if (mType == Type.STACKED) {
            left = xMin - halfDiffX;
            right = xMax + halfDiffX;
        } else {
            left = xMin - halfDiffX * seriesCount + seriesIndex * 2 * halfDiffX;
            right = left + 2 * halfDiffX;
        }
        canvas.drawRect(left, Math.min(yMin, yMax), right, Math.max(yMin, yMax), paint);
    }

    /**
     * Writes the numeric X labels and the renderer's X text labels under the plot area, whose
     * left edge is at minX and which has xPixelsPerUnit pixels per X unit.
     */
    protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint paint,
            int left, int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
        paint.setColor(LABELS_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = bottom + mRenderer.getLabelsTextSize() * 4 / 3;
        for (Double label : xLabels) {
            float x = (float) (left + (label - minX) * xPixelsPerUnit);
            drawText(canvas, getLabel(mRenderer.getLabelFormat(), label), x, y, paint, mRenderer.getXLabelsAngle());
        }
        for (Double location : xTextLabelLocations) {
            if (location < minX || location > maxX) {
                continue;
            }
            float x = (float) (left + (location - minX) * xPixelsPerUnit);
            drawText(canvas, mRenderer.getXTextLabel(location), x, y, paint, mRenderer.getXLabelsAngle());
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Writes each scale's Y labels beside the plot area: scale 0 left of left, the others right of
     * right. A label's pixel Y is bottom - yPixelsPerUnit[scale] * (label - minY[scale]).
     */
    protected void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint, int scales,
            int left, int right, int bottom, double[] yPixelsPerUnit, double[] minY) {
        paint.setColor(LABELS_COLOR);
        float textSize = mRenderer.getLabelsTextSize();
        for (int s = 0; s < scales; s++) {
            List<Double> labels = allYLabels.get(s);
            if (labels == null) {
                continue;
            }
            paint.setTextAlign(s == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = s == 0 ? left - textSize / 2 : right + textSize / 2;
            for (Double label : labels) {
                float y = (float) (bottom - yPixelsPerUnit[s] * (label - minY[s]));
                drawText(canvas, getLabel(mRenderer.getLabelFormat(), label), x,
                        y - mRenderer.getYLabelsVerticalPadding() + textSize / 3, paint, mRenderer.getYLabelsAngle());
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** A colour square and the title of each series, in a row from left on the given baseline. */
    private void drawLegend(Canvas canvas, Paint paint, float left, float baseline) {
        float size = mRenderer.getLabelsTextSize();
        float x = left;
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            String title = mDataset.getSeriesAt(i).getTitle();
            paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, paint);
            x += size * 1.3f;
            paint.setColor(LABELS_COLOR);
            canvas.drawText(title, x, baseline, paint);
            x += paint.measureText(title) + size;
        }
    }

    /** Writes text with its baseline at x, y, turned by extraAngle degrees around that point. */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
        if (extraAngle != 0) {
            canvas.save();
            canvas.rotate(extraAngle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (extraAngle != 0) {
            canvas.restore();
        }
    }

    /** The label for a value: by format if there is one, else whole numbers without decimals. */
    protected String getLabel(NumberFormat format, double label) {
        if (format != null) {
            return format.format(label);
        }
        if (label == Math.rint(label) && !Double.isInfinite(label)) {
            return Long.toString(Math.round(label));
        }
        return Double.toString(label);
    }
}
