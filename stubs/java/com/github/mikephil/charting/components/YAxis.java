// Stand-in for MPAndroidChart's YAxis: a vertical axis of the stand-in LineChart. Its range is
// the data's lowest to highest value unless setAxisMinimum/setAxisMaximum fix an end (reset* lets
// the data decide again). Grid lines are four steps between the ends; labels are the two ends.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void resetAxisMinimum() {
        this.axisMinimum = Float.NaN;
    }

    public void resetAxisMaximum() {
        this.axisMaximum = Float.NaN;
    }

    /** The fixed lower end, or NaN when the data decides. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** The fixed upper end, or NaN when the data decides. */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
