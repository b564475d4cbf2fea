// Stand-in for AMap's Text overlay: the app only declares maps of it and toggles visibility
// (in code nothing calls), and never adds one, so it is a visibility flag only.
package com.amap.api.maps.model;

public final class Text {
    private boolean visible = true;

    private Text() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
