/*
 * Draws a five-day temperature chart directly on the canvas: a yellow line through the daily
 * highs, a blue line through the daily lows, a white dot and a °C label at every point, and the
 * date and weekday above each column. setData stores the day list, clears isDraw so the next
 * onDraw re-reads the view size and rebuilds the paints, and asks for a redraw. onDraw finds the
 * warmest high and the coldest low. It then places each temperature by its distance below maxNum,
 * so warmer days sit higher.
 */
package com.pelledor.JS12379.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.FiveDayWeather;
import com.pelledor.JS12379.model.TodayWeather;

import java.util.List;

public class LineChartView extends View {
    Paint highPaint;
    Paint lowPaint;
    Paint pointPaint;
    Paint textPaint;
    Paint datePaint;
    /**
     * When false, the next onDraw reads the current size and creates the paints; setData sets it
     * back to false for each new data set.
     */
    Boolean isDraw=false;
    List<FiveDayWeather> days;
    int textSize=10;
    int padding=30;
    int circleWidth=5;
    int width=0;
    int height=0;
    int itemPadding=0;
    int pixelsPerDegree=0;
    int firstPointX=0;

    float maxNum=0,minNum=0;

    Context mContext;

    public LineChartView(Context context) {
        super(context);
        mContext=context;
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @TargetApi(21)
    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDraw){
            // Sizes are read here because they are only known after layout.
            height=getHeight();
            width=getWidth();
            textSize=(int)mContext.getResources().getDimension(R.dimen.text_size_small);
            highPaint=new Paint();
            highPaint.setColor(Color.YELLOW);
            highPaint.setStrokeWidth(3.5f);
            highPaint.setAntiAlias(true);
            lowPaint=new Paint();
            lowPaint.setColor(Color.BLUE);
            lowPaint.setStrokeWidth(3.5f);
            pointPaint=new Paint();
            pointPaint.setColor(Color.WHITE);
            pointPaint.setStrokeWidth(2.5f);
            pointPaint.setAntiAlias(true);
            textPaint=new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(2.5f);
            textPaint.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_micro));
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            datePaint=new Paint();
            datePaint.setColor(Color.WHITE);
            datePaint.setStrokeWidth(2.5f);
            datePaint.setAntiAlias(true);
            datePaint.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_micro));
            datePaint.setTextAlign(Paint.Align.CENTER);
            isDraw=true;
        }
        if (days!=null){
            for(FiveDayWeather weather: days){
                // The first day seeds both extremes, and later days can only raise maxNum or lower
                // minNum.
                if (days.indexOf(weather)==0){
                    maxNum=weather.tempH;
                    minNum=weather.tempL;
                }else {
                    if (weather.tempH>maxNum){
                        maxNum=weather.tempH;
                    }
                    if (weather.tempL<minNum){
                        minNum=weather.tempL;
                    }
                }
            }
            // Vertical room is the height less four text heights and four paddings, divided by the
            // span. For example, height 400, textSize 20 and padding 30 give 200 px, and a span
            // from 30 to 10 gives 10 px per degree. If all values are equal, the float division
            // gives infinity and the cast gives Integer.MAX_VALUE, but every offset of maxNum
            // minus t is then zero.
            pixelsPerDegree=(int) ((height-textSize*4-padding*4)/(maxNum-minNum));
            // The inner width is split into five columns, and the first point sits half a column
            // in; with width 1060 and padding 30, points fall at x 100, 300, 500, 700 and 900.
            itemPadding=(width-padding*2)/5;
            firstPointX=(width-padding*2)/10;
            int i=0;
            // One segment joins each pair of neighbouring days, so n days give n minus 1 segments
            // per line, and a single day gives none.
            for(;i<days.size()-1;i++){
                canvas.drawLine(firstPointX+itemPadding*i,textSize*2+padding*3+(maxNum-days.get(i).tempH)*pixelsPerDegree,
                        firstPointX+itemPadding*(i+1),textSize*2+padding*3+(maxNum-days.get(i+1).tempH)*pixelsPerDegree,highPaint);
                canvas.drawLine(firstPointX+itemPadding*i,textSize*2+padding*3+(maxNum-days.get(i).tempL)*pixelsPerDegree,
                        firstPointX+itemPadding*(i+1),textSize*2+padding*3+(maxNum-days.get(i+1).tempL)*pixelsPerDegree,lowPaint);
            }
            for (i=0;i<days.size();i++){
                // Label baselines sit padding minus textSize below their dot, so with padding 30
                // and textSize 20 each label is 10 px under its point.
                canvas.drawText(days.get(i).tempH+"°C",firstPointX+itemPadding*i,textSize*1+padding*4+(maxNum-days.get(i).tempH)*pixelsPerDegree,textPaint);
                canvas.drawText(days.get(i).tempL+"°C",firstPointX+itemPadding*i,textSize*1+padding*4+(maxNum-days.get(i).tempL)*pixelsPerDegree,textPaint);
                canvas.drawCircle(firstPointX+itemPadding*i,textSize*2+padding*3+(maxNum-days.get(i).tempH)*pixelsPerDegree,circleWidth,pointPaint);
                canvas.drawCircle(firstPointX+itemPadding*i,textSize*2+padding*3+(maxNum-days.get(i).tempL)*pixelsPerDegree,circleWidth,pointPaint);
                // Date and weekday rows do not depend on temperature: the date baseline is at
                // twice the padding, and the weekday is one textSize lower.
                canvas.drawText(days.get(i).date,firstPointX+itemPadding*i,padding*2,datePaint);
                canvas.drawText(days.get(i).week,firstPointX+itemPadding*i,padding*2+textSize,datePaint);
            }
        }
    }
    public void setData(TodayWeather data){
        this.days=data.fiveDayWeathers;
        isDraw=false;
        invalidate();
    }
}
