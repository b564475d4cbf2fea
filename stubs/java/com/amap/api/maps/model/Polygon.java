// Stand-in for AMap's Polygon: an area kept by the stand-in map (made by AMap.addPolygon);
// setVisible hides or shows it on the next draw.
package com.amap.api.maps.model;

public final class Polygon {
    private final PolygonOptions options;
    private final Runnable onChange;
    private volatile boolean visible = true;

    public Polygon(PolygonOptions options, Runnable onChange) {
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

    public PolygonOptions getOptions() {
        return options;
    }
}
