package com.mirebex.waterapp.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws the water intake bar chart, colouring each bar by its share of the daily goal and placing
 * a bubble bitmap and labels below each bar.
 */
public class WaterChartRenderer extends BarChart
{
	private double[] values;
	private Typeface typeface;
	private String[] labels;
    private String[] headers;
	private int[] barWidths;
	private Integer goal;
    private int[] levelColors = new int[]{ Color.rgb(255,43,6), Color.rgb(255,144,4), Color.rgb(154,212,61)  };
    private Bitmap[] bubbles;
    private Context context;
    /**
     * Position of the next bar to colour. Each getLevelColor call advances it, and drawSeries() resets it
     * to 0, so colours follow the order in which bars are drawn.
     */
    private int index = 0;
    //0 = high
    //2 = medium
    //3 = low
    //4 = background
    public WaterChartRenderer(XYMultipleSeriesDataset dataSet, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		super(dataSet, renderer, type);
	}
	
	private void drawBar(Canvas c, float left, float top, float right, float bottom,int color,int i,Paint paint)
	{
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(251,207,0));
        paint.setAntiAlias(true);

        // The outline runs from mRenderer.getMargins()[0] down to the bar base, so it frames the full track. The
        // fill drawn afterwards covers only the bar's own value.
        mRenderer.setPanEnabled(false,false);
        mRenderer.setZoomEnabled(false,false);
        int min_height = mRenderer.getMargins()[0];
        c.drawRoundRect(new RectF(Math.round(left),min_height,Math.round(right),Math.round(bottom)),6,6,paint);
        // Stores this bar's width for drawXLabels(), which sizes the bubble under it. It is read before
        // getLevelColor advances index. setValues must run first to allocate the array.
        barWidths[index] = (int)Math.ceil(right - left);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(false);
        paint.setColor(getLevelColor());
        paint.setTypeface(typeface);

		c.drawRoundRect(new RectF(Math.round(left),Math.round(top),Math.round(right),Math.round(bottom)),6,6,paint);
	}

    /**
     * Percent of goal picks the colour: above 75 uses levelColors[2], 51 to 75 uses [1], anything
     * else uses [0]. With goal 2000, goal_val is 2.0, so a value of 1.2 gives 60 and [1]. A value
     * giving 50.5 falls to [0]. An out of range index leaves val at 0.
     */
    private int getLevelColor(){
        double val = 0;
        try{
            if(index >= 0){
                val = values[index];
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        index++;
        double goal_val = this.goal / 1000.0;
        // Both sides of the ratio are in the water unit: the values as getWeeklyTotals gives them
        // and the goal as "water_intake" holds it.
        // percentage of the daily goal
        double result = (val/goal_val) * 100;
        if(result > 75)
            return levelColors[2];
        else if(result >= 51 && result <= 75)
            return levelColors[1];
        else
            return levelColors[0];
    }

    /**
     * Returns {bitmap or null, Integer offset}. A bubble is chosen only for the "now" label or a
     * positive value. The offset is the background bubble's height minus the chosen one, or 0 when
     * there is none.
     */
    private Object[] getBubbleAndOffset(int _index,String text){
        Bitmap tmp_bmp = null;
        Bitmap bg_bmp = bubbles[4];
        double val = 0;
        try{
            if(index >= 0){
                val = values[_index];
            }
        }catch (Exception ex){
            Log.d("CHART","ERROR: "+ex.getMessage());
        }
        if(text.compareTo("now") == 0 || val > 0){
            double goal_val = this.goal / 1000.0;
            double result = (val/goal_val) * 100;
            if(result > 75)
                tmp_bmp = bubbles[0];
            else if(result >= 51 && result <= 75)
                tmp_bmp = bubbles[2];
            else
                tmp_bmp = bubbles[3];
        }
        Integer offset = 0;
        if(tmp_bmp != null){
            offset = (bg_bmp.getHeight() - tmp_bmp.getHeight());
        }
        return new Object[]{tmp_bmp,offset};
    }

    /**
     * Needs at least five bubbles, with index 4 as the background.
     */
    private int getBubbleHeightDiff(){
        return bubbles[4].getHeight() - bubbles[0].getHeight();
    }

    private int getLabelColor(int _index,String label){
        //Today
        if(label.equals("now")){
            return Color.WHITE;
        }
        else{
            return Color.WHITE;
        }
    }

	@Override
	protected void drawBar(Canvas c, float left, float yMin, float right, float yMax,
			float halfDiffX, int seriesCount,int seriesIndex,Paint paint) {

		int color = mDataset.getSeriesAt(seriesIndex).getScaleNumber();
        float space = halfDiffX;
        float left2;
        float right2;
		// Stacked bars take the whole slot. Otherwise each series gets a 2*space strip: left 100,
		// space 5, seriesCount 2, seriesIndex 1 gives 100 to 110.
		if (mType == BarChart.Type.STACKED) {
            left2 = left - space;
            right2 = right + space;

		} else {
            left2 = left - space * seriesCount + seriesIndex * 2 * space;
            right2 = left2 + 2 * space;
		}

		drawBar(c, left2, yMax, right2, yMin,color,seriesIndex,paint);
	}
	
	/**
	 * Must run before drawing, because getLevelColor and getBubbleAndOffset unbox goal.
	 */
	public void loadPreferences(Context context) {
		this.context = context;
        goal = (Integer)new AppUtils().getSettings(context)[4];
	}
	
	public void setTypeface(Typeface typeface)
	{
		this.typeface = typeface;
	}
    public void setHeaders(String[] _headers) {
        headers = _headers.clone();
    }

    public void setBubbles(Bitmap[] bmps) {
        bubbles = bmps.clone();
    }
	
	/**
	 * Reallocates barWidths to match the new value count.
	 */
	public void setValues(double[] values)
	{
		this.values = values.clone();
		this.barWidths = new int[this.values.length];
	}
	
	public void setLabels(String[] labels)
	{
		this.labels = labels.clone();
	}

    @Override
    public void drawSeries(Canvas c, Paint paint,List<Float> points,XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
        // Restarts colour lookup at the first value on every draw pass.
        index = 0;
        super.drawSeries(c,paint,points,seriesRenderer,yAxisValue,seriesIndex,startIndex);
    }

	/**
	 * Axis values are 1-based positions, so labels, headers, barWidths and values are indexed at
	 * value - 1. The text from getXTextLabel must contain a '-'. Its second part is used as the date key, and
	 * "now" marks today.
	 */
	@Override
	protected void drawXLabels(List<Double> xLabels,Double[] xTextLabelLocations, Canvas c,
			Paint paint, int left, int top, int bottom, double cellWidth, double XMin,double maxX) {

		int items = xTextLabelLocations.length;
        int Bubble_delta = getBubbleHeightDiff();

		for (int i = 0; i < items; i++) {
			double value = xTextLabelLocations[i];
			float mX = (float) (left + (value - XMin) * cellWidth);

            String[] tmp = getRenderer().getXTextLabel(value).split("-");

            String point = labels[((int)value) - 1];
            String date = tmp[1];
            final Object[] bubble_val = getBubbleAndOffset(((int)value) - 1,date);
            final Integer Y_pos = (Integer)bubble_val[1];
			 final int bar_w = barWidths[((int)value) - 1];
             Integer top_offset = Bubble_delta - Y_pos;
             int tmp_top = mRenderer.getMargins()[0];
             Rect size = new Rect(((int) mX) - bar_w / 2, (bottom - top_offset) + (tmp_top / 2),((int) mX) + bar_w / 2, bottom + bar_w + (tmp_top / 2));
            if(bubble_val[0] != null)
                c.drawBitmap((Bitmap)bubble_val[0],null,size,paint);

            paint.setColor(getLabelColor(((int)value) - 1,date));
            paint.setTypeface(typeface);
            if(!AppUtils.usesDefaultColors(context))paint.setColor(AppUtils.getTextColor(context));
			drawText(c, point, size.exactCenterX() +  point.length()/3, size.exactCenterY() + (top_offset) / 2 + mRenderer.getLabelsTextSize() / 3.0f,paint, mRenderer.getXLabelsAngle());
            paint.setColor(AppUtils.getTextColor(context));
            Log.d("HEADER",headers[((int)value) - 1]);
            drawText(c, headers[((int)value) - 1], mX, top - 10,paint, mRenderer.getXLabelsAngle());
		}
	}

	protected void drawYLabels(Map<Integer,List<Double>> allYLabels,Canvas c,Paint paint,int scales,int left,int right,int bottom,double[] yPixelsPerUnit,double[] minY){

		paint.setTypeface(typeface);
		paint.setColor(AppUtils.getTextColor(context));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads its own goal from preferences rather than the field set in loadPreferences.
		Integer goal = pref.getInt("water_intake", 1706);
		int i = 0;
		// always draws 11 marks, each a tenth of the intake goal apart
		for (int step = 0; step <= 10; step++) {

			float mY = (float)(bottom - yPixelsPerUnit[0]*(i - minY[0]));

			String text = getLabel(mRenderer.getLabelFormat(), i);

			float labelY = mY - mRenderer.getYLabelsVerticalPadding() + mRenderer.getLabelsTextSize() / 2;
            drawText(c, String.format(AppUtils.getLocale(context),"%d",Integer.parseInt(text)),  left - 10 - (mRenderer.getLabelsTextSize() * (1.f / 4.f) * (text.length() - 1)), labelY,paint, mRenderer.getYLabelsAngle());

			// The compound assignment truncates to int. With goal 1706 every step adds 170, so the
			// marks are 0, 170 … 1700.
			i += goal * 0.1;
		}
	}
}
