/*
 * Pairs five WeekView cells with an MPAndroidChart LineChart that plots daily lows and highs. init
 * inflates the layout, finds the cells and the chart, sets the chart's side margins from the
 * screen width, and turns off its description, legend, scaling, axis lines, grid and labels.
 * setData fills one cell per day, up to five, and hides the rest. It then clears the chart, swaps
 * new values into the two existing data sets, or builds those data sets on the first call.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.TodayWeather;

import java.util.ArrayList;

public class MixLineChartView extends LinearLayout {
    /**
     * Fixed at five cells; setData never reads past index 4, so days beyond the fifth are not
     * shown.
     */
    private WeekView[] weekView=new WeekView[5];
    private LineChart lineChart;
    private Context context;
    public MixLineChartView(Context context) {
        super(context);
        this.context=context;
        init(context,null);
    }

    public MixLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init(context,attrs);
    }

    public MixLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context,attrs);
        this.context=context;
    }

    public void setData(TodayWeather data){
        if (data!=null){
            ArrayList<Entry> low1 = new ArrayList<Entry>();
            ArrayList<Entry> high1 = new ArrayList<Entry>();
            float max=-9999.9f;
            float min=9999.9f;
            for(int i=0;i<5;i++){
                // Cells past the end of the list get GONE, so they also give up their layout
                // space.
                if (i<data.fiveDayWeathers.size()){
                    weekView[i].setData( data.fiveDayWeathers.get(i));
                    // Entries use x positions 1 to 5, with low and high for a day sharing the same
                    // x.
                    low1.add(new Entry(i+1, data.fiveDayWeathers.get(i).tempL));
                    high1.add(new Entry(i+1, data.fiveDayWeathers.get(i).tempH));
                    // max is compared against its already padded value, so it ends between the
                    // highest high and that high plus 2. For highs 25 then 26, max becomes 27 and
                    // stays 27. min ends likewise between the lowest low minus 2 and that low.
                    if (data.fiveDayWeathers.get(i).tempH>max)
                        max=data.fiveDayWeathers.get(i).tempH+2;
                    if (data.fiveDayWeathers.get(i).tempL<min)
                        min=data.fiveDayWeathers.get(i).tempL-2;
                    weekView[i].setVisibility(VISIBLE);
                }else {
                    weekView[i].setVisibility(GONE);
                }
            }

            // With no days, the chart drops its data and draws empty, with no placeholder text
            // because init set it to null.
            if (low1.size() == 0)
            {
                lineChart.clear();
                lineChart.invalidate();
            }
            else if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
                ((LineDataSet) lineChart.getData().getDataSetByIndex(0)).setValues(low1);
                ((LineDataSet) lineChart.getData().getDataSetByIndex(1)).setValues(high1);
                // Index 0 is the low set and index 1 the high set, the order given to LineData on
                // the first build. The left axis is then pinned one degree outside max and min, so
                // a max of 27 gives a top of 28.
                lineChart.getAxisLeft().resetAxisMaximum();
                lineChart.getAxisLeft().resetAxisMinimum();
                lineChart.getAxisLeft().setAxisMaximum(max+1);
                lineChart.getAxisLeft().setAxisMinimum(min-1);
                // After setValues, the chart must recompute its ranges before invalidate redraws
                // it.
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            } else {
                // Shared by both sets; it appends ℃ to each value label, so 25.0 shows as 25.0℃.
                IValueFormatter iValueFormatter=new IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return value+"℃";
                    }
                };
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(low1, "low");
                // Both sets use the left axis, so the bounds from the update branch set the
                // vertical scale; this first build sets none, and the axis follows the data.
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setColor(ColorTemplate.getHoloBlue());
                set1.setCircleColor(Color.WHITE);
                set1.setLineWidth(1f);
                set1.setCircleRadius(4f);
                set1.setFillAlpha(65);
                set1.setFillColor(Color.YELLOW);
                set1.setDrawCircleHole(false);
                set1.setHighlightEnabled(false);
                set1.setValueTextColor(Color.WHITE);
                set1.setValueTextSize(context.getResources().getDimension(R.dimen.text_size_micro));
                set1.setValueFormatter(iValueFormatter);

                LineDataSet set2 = new LineDataSet(high1, "high");
                set2.setAxisDependency(YAxis.AxisDependency.LEFT);
                set2.setColor(Color.YELLOW);
                set2.setCircleColor(Color.WHITE);
                set2.setLineWidth(1f);
                set2.setCircleRadius(4f);
                set2.setFillAlpha(65);
                set2.setFillColor(Color.YELLOW);
                set2.setDrawCircleHole(false);
                set2.setHighlightEnabled(false);
                set2.setValueTextColor(Color.WHITE);
                set2.setValueTextSize(context.getResources().getDimension(R.dimen.text_size_micro));
                set2.setValueFormatter(iValueFormatter);

                // create a data object with the data sets
                LineData lineData = new LineData(set1,set2);


                // set data
                lineChart.setData(lineData);

                lineChart.invalidate();

            }

        }

    }
    private void init(Context context,AttributeSet attrs){
        // Inflates with this as root, so the layout's views become children here and findViewById
        // can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_mixlinechart,this);
        weekView[0]=(WeekView)findViewById(R.id.weekview1);
        weekView[1]=(WeekView)findViewById(R.id.weekview2);
        weekView[2]=(WeekView)findViewById(R.id.weekview3);
        weekView[3]=(WeekView)findViewById(R.id.weekview4);
        weekView[4]=(WeekView)findViewById(R.id.weekview5);

        lineChart=(LineChart)findViewById(R.id.linechart);



        // The side margin is a tenth of the screen width less 15 dp; on a 1080 px screen at
        // density 3, that is 108 minus 45, or 63 px.
        int padding=ScreenUtils.getScreenWidth()/10- SizeUtils.dp2px(15);

        // The cast needs the chart's parent in view_mixlinechart to be a FrameLayout, since the
        // params type comes from the parent.
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)lineChart.getLayoutParams();
        params.setMargins(padding,(int)context.getResources().getDimension(R.dimen.lineMarginTop),padding,0);
        lineChart.setLayoutParams(params);
        // no data text, no description text
        lineChart.setNoDataText(null);
        lineChart.getDescription().setEnabled(false);

        // disable scaling
        lineChart.setScaleEnabled(false);
        lineChart.setClickable(false);
        lineChart.getLegend().setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);//X轴线
        xAxis.setDrawLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);
        xAxis.setTextColor(Color.BLUE);
        xAxis.setTextSize(12);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setLabelCount(7);
        xAxis.setGranularity(20);

        // Neither y axis draws a line, grid or labels, so only the two series and their value
        // labels show.
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);//Y轴线
        leftAxis.setDrawLabels(false);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);//Y轴线
        rightAxis.setDrawLabels(false);
    }
}
