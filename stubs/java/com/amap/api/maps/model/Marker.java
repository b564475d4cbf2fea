// Stand-in for AMap's Marker (the real one lives in the native renderer): a marker on the
// stand-in map. showInfoWindow() asks the map's InfoWindowAdapter for a view and the map shows
// it over itself above the marker (one info window at a time); hideInfoWindow() removes it.
// setInfoWindowEnable(false) makes showInfoWindow() do nothing. Made by AMap.addMarker.
package com.amap.api.maps.model;

public final class Marker {

    /** What a marker needs from the map that shows it (implemented by the stand-in AMap). */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final MarkerOptions options;
    private final Host host;
    private boolean infoWindowEnable = true;

    public Marker(MarkerOptions options, Host host) {
        this.options = options;
        this.host = host;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        if (!enable) {
            hideInfoWindow();
        }
    }

    public void showInfoWindow() {
        if (infoWindowEnable) {
            host.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
