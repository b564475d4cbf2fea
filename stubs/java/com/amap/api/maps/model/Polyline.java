// Stand-in for AMap's Polyline: a line kept by the stand-in map (made by AMap.addPolyline);
// setVisible hides or shows it on the next draw.
package com.amap.api.maps.model;

public final class Polyline {
    private final PolylineOptions options;
    private final Runnable onChange;
    private volatile boolean visible = true;

    public Polyline(PolylineOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
