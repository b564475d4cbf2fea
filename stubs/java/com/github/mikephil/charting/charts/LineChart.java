// Stand-in for MPAndroidChart's LineChart (the real one is a full charting engine): a View that
// draws its LineData simply with Canvas: each line through its points scaled into the view
// (x from the lowest to the highest x of all points, y over the left axis's range), a circle and
// a value label per point, plus axis lines, grid lines, x labels and legend where they are on.
// The data bounds are worked out by setData and notifyDataSetChanged (so values changed with
// LineDataSet.setValues show their new range after notifyDataSetChanged). No touch, no
// scaling, no animation. Without data it shows the no-data text (none when set to null).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws its lines with plain Canvas calls, with none of the library's touch, zoom, highlight or
 * animation, and takes the y range for both axes from the left axis alone.
 */
public class LineChart extends View {
    private static final int GRID_COLOR = 0xFFBDBDBD;

    private LineData data;
    /**
     * The library's default no-data text is "No chart data available."; this stub starts with a
     * shorter one.
     */
    private String noDataText = "No chart data";
    /**
     * Never drawn here, unlike the library, which writes the description text in the chart's lower
     * right corner while it is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    /**
     * Only stored: onDraw never reads it, whereas the library's chart zooms on pinch while it is
     * on.
     */
    private boolean scaleEnabled = true;

    private boolean hasBounds;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        this.data = null;
        hasBounds = false;
        invalidate();
    }

    public void notifyDataSetChanged() {
        hasBounds = false;
        if (data == null) return;
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry entry : data.getDataSetByIndex(i).getValues()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
                hasBounds = true;
            }
        }
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // ---- drawing ----

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || !hasBounds) {
            if (noDataText != null && noDataText.length() > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GRAY);
                paint.setTextSize(dp(12));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }

        float xTextSize = dp(xAxis.getTextSize());
        float maxValueText = 0;
        float maxRadius = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            maxValueText = Math.max(maxValueText, set.getValueTextSize());
            maxRadius = Math.max(maxRadius, dp(set.getCircleRadius()));
        }
        float legendHeight = legend.isEnabled() ? dp(16) : 0;
        boolean xLabelsOutside = xAxis.isDrawLabelsEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF content = viewPortHandler.getContentRect();
        // Room at the sides for the first and last value labels (about two characters each).
        float side = Math.max(maxRadius, maxValueText) + dp(2);
        content.set(getPaddingLeft() + side,
                getPaddingTop() + maxRadius + maxValueText + dp(4),
                getWidth() - getPaddingRight() - side,
                getHeight() - getPaddingBottom() - maxRadius - dp(2) - legendHeight - (xLabelsOutside ? xTextSize + dp(4) : 0));
        if (content.width() <= 0 || content.height() <= 0) return;

        float lowX = xMin;
        float highX = xMax;
        if (highX == lowX) {
            lowX -= 0.5f;
            highX += 0.5f;
        }
        // The right axis's own setAxisMinimum and setAxisMaximum have no effect here, since both
        // axes use these left-axis ends, unlike the library.
        float lowY = Float.isNaN(axisLeft.getAxisMinimum()) ? yMin : axisLeft.getAxisMinimum();
        float highY = Float.isNaN(axisLeft.getAxisMaximum()) ? yMax : axisLeft.getAxisMaximum();
        if (highY <= lowY) {
            float middle = (lowY + highY) / 2f;
            lowY = middle - 1f;
            highY = middle + 1f;
        }

        drawAxes(canvas, content, lowX, highX, lowY, highY, xTextSize);

        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawSet(canvas, data.getDataSetByIndex(i), i, content, lowX, highX, lowY, highY);
        }

        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
    }

    private float px(float x, RectF content, float lowX, float highX) {
        return content.left + (x - lowX) / (highX - lowX) * content.width();
    }

    private float py(float y, RectF content, float lowY, float highY) {
        return content.bottom - (y - lowY) / (highY - lowY) * content.height();
    }

    private void drawAxes(Canvas canvas, RectF content, float lowX, float highX, float lowY, float highY, float xTextSize) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(GRID_COLOR);
        // Always five lines splitting the range into quarters, whereas the library places y grid
        // lines at its computed label values.
        if (axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled()) {
            for (int step = 0; step <= 4; step++) {
                float y = content.top + content.height() * step / 4f;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < data.getDataSetCount(); i++) {
                for (Entry entry : data.getDataSetByIndex(i).getValues()) {
                    float x = px(entry.getX(), content, lowX, highX);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
            }
        }
        paint.setColor(Color.DKGRAY);
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        if (axisLeft.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            // Only the two ends are labelled, unlike the library, which labels evenly spaced
            // values along the axis.
            canvas.drawText(label(highY), content.left + dp(2), content.top + dp(10), paint);
            canvas.drawText(label(lowY), content.left + dp(2), content.bottom - dp(2), paint);
        }
        if (axisRight.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(highY), content.right - dp(2), content.top + dp(10), paint);
            canvas.drawText(label(lowY), content.right - dp(2), content.bottom - dp(2), paint);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + xTextSize + dp(2)
                    : content.bottom - dp(2);
            // Labels only the first line's points, ignoring label count, granularity, centring and
            // clipping avoidance, which the library's axis renderer honours.
            LineDataSet first = data.getDataSetByIndex(0);
            for (Entry entry : first.getValues()) {
                canvas.drawText(label(entry.getX()), px(entry.getX(), content, lowX, highX), y, paint);
            }
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set, int index, RectF content,
                         float lowX, float highX, float lowY, float highY) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) return;
        path.reset();
        for (int i = 0; i < values.size(); i++) {
            float x = px(values.get(i).getX(), content, lowX, highX);
            float y = py(values.get(i).getY(), content, lowY, highY);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        float radius = dp(set.getCircleRadius());
        IValueFormatter formatter = set.getValueFormatter();
        for (Entry entry : values) {
            float x = px(entry.getX(), content, lowX, highX);
            float y = py(entry.getY(), content, lowY, highY);
            paint.setStyle(Paint.Style.FILL);
            if (radius > 0) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2f, paint);
                }
            }
            String text = formatter != null
                    ? formatter.getFormattedValue(entry.getY(), entry, index, viewPortHandler)
                    : label(entry.getY());
            paint.setColor(set.getValueTextColor());
            paint.setTextSize(set.getValueTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, x, y - radius - dp(2), paint);
        }
    }

    private void drawLegend(Canvas canvas) {
        float size = dp(8);
        float x = getPaddingLeft() + dp(4);
        float baseline = getHeight() - getPaddingBottom() - dp(4);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - size, x + size, baseline, paint);
            x += size + dp(4);
            String text = set.getLabel() != null ? set.getLabel() : "";
            paint.setColor(Color.DKGRAY);
            canvas.drawText(text, x, baseline, paint);
            x += paint.measureText(text) + dp(12);
        }
    }

    private static String label(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }
}
