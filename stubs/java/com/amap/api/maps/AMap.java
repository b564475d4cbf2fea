// Stand-in for AMap's AMap (the real one drives a native map renderer): the map object of a
// stand-in TextureMapView. It keeps what the app adds (markers with their options, polylines,
// polygons), the camera (centre and zoom, changed by moveCamera, which tells the camera-change
// listener) and the listeners the app sets, and asks its view to redraw. Nothing is fetched:
// the view draws a plain background with the overlays and marker icons over it.
//
// Entries for tests (not part of the app's calls):
// - performMarkerClick(Marker): what a user's tap on a marker does. The marker-click listener is
//   asked first; when there is none or it returns false, the marker's info window is shown
//   (unless the marker's info window is disabled). A real tap on the view does the same.
// - performMapClick(LatLng): a tap on the map off any marker; the map-click listener hears it.
// - getMarkers(), getPolylines(), getPolygons(), getCameraPosition(): what the map holds.
// Info windows: Marker.showInfoWindow() asks the InfoWindowAdapter (getInfoWindow, else
// getInfoContents, else a plain title/snippet box) and the view shows that view over the map
// above the marker; one info window at a time.
// getMapScreenShot: posted on the main looper, draws the view (View.draw) into a bitmap and hands
// it to both listener methods, onMapScreenShot(bitmap) then onMapScreenShot(bitmap, 1).
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    // Written from the app's background threads too (CoordinateUtils adds polylines off the main
    // thread), hence copy-on-write lists.
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f);

    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean buildingsShown = true;
    private boolean mapTextShown = true;
    private boolean myLocationEnabled;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;

    private Marker infoWindowMarker;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.postInvalidate();
        }
    };

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            showInfoWindowOf(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                view.removeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    };

    AMap(TextureMapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void showBuildings(boolean show) {
        this.buildingsShown = show;
    }

    public void showMapText(boolean show) {
        this.mapTextShown = show;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom);
        view.requestLayout();
        view.invalidate();
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(camera);
            listener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, redraw);
        polylines.add(polyline);
        redraw.run();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, redraw);
        polygons.add(polygon);
        redraw.run();
        return polygon;
    }

    /** Removes every marker (and its info window), polyline and polygon. */
    public void clear() {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
        polygons.clear();
        redraw.run();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = view.drawToBitmap();
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }

    // ---- stand-in entries for taps and tests ----

    /** A tap on the marker: the click listener first, else (or when it returns false) its info window. */
    public void performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener == null || !listener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** A tap on the map away from the markers. */
    public void performMapClick(LatLng latLng) {
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(latLng);
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    // ---- for the view ----

    List<Marker> markers() {
        return markers;
    }

    List<Polyline> polylines() {
        return polylines;
    }

    List<Polygon> polygons() {
        return polygons;
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    private void showInfoWindowOf(Marker marker) {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        View window = null;
        InfoWindowAdapter adapter = infoWindowAdapter;
        if (adapter != null) {
            window = adapter.getInfoWindow(marker);
            if (window == null) {
                View contents = adapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null) {
            window = defaultWindow(marker);
        }
        infoWindowMarker = marker;
        view.showInfoWindow(window);
    }

    /** A white box around the adapter's contents. */
    private View frame(View contents) {
        LinearLayout box = new LinearLayout(view.getContext());
        box.setBackgroundColor(Color.WHITE);
        int pad = dp(6);
        box.setPadding(pad, pad, pad, pad);
        box.addView(contents);
        return box;
    }

    /** The marker's title and snippet in a white box, when the app gives no window of its own. */
    private View defaultWindow(Marker marker) {
        LinearLayout box = new LinearLayout(view.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int pad = dp(6);
        box.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(view.getContext());
        title.setTextColor(Color.BLACK);
        title.setText(marker.getTitle());
        box.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(view.getContext());
            snippet.setTextColor(Color.DKGRAY);
            snippet.setText(marker.getSnippet());
            box.addView(snippet);
        }
        return box;
    }

    private int dp(int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }
}
