// Stand-in for MPAndroidChart's XAxis: the horizontal axis of the stand-in LineChart. Labels (the
// x values of the points, text size in dp) go below the lines (BOTTOM) or just inside the bottom
// edge (BOTTOM_INSIDE); grid lines stand at the points' x values. Centred labels, first/last
// clipping, label count and granularity are kept only: the stand-in labels every point's x.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean centerAxisLabels;
    private int textColor = 0xFF000000;
    private float textSize = 10f;
    private boolean avoidFirstLastClipping;
    private int labelCount = 6;
    private float granularity = 1f;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setCenterAxisLabels(boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
