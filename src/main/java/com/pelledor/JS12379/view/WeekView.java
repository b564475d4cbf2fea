/*
 * A vertical, horizontally centred LinearLayout that inflates week_view into itself and shows one
 * FiveDayWeather entry in three text views. Every constructor runs init, so the views exist before
 * setData is called.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.FiveDayWeather;

/**
 * 一天的天气：星期、日期、天气。
 */
public class WeekView extends LinearLayout {

    private TextView tvWeek;
    private TextView tvDate;
    private TextView tvWeather;

    public WeekView(Context context) {
        super(context);
        init(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // With attachToRoot true, the layout's views become children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.week_view, this, true);
        tvWeek = (TextView) findViewById(R.id.week_view_week);
        tvDate = (TextView) findViewById(R.id.week_view_date);
        tvWeather = (TextView) findViewById(R.id.week_view_weather);
    }

    /**
     * The week, date and weather fields are shown as they are; a null data throws a
     * NullPointerException at the first field.
     */
    public void setData(FiveDayWeather data) {
        tvWeek.setText(data.week);
        tvDate.setText(data.date);
        tvWeather.setText(data.weather);
    }
}
