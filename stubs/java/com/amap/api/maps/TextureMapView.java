// Stand-in for AMap's TextureMapView (the real one is a native map renderer): a FrameLayout
// usable in XML layouts. It draws a plain background and, over it, what its AMap keeps:
// polygons, polylines and the marker icons (a red dot for a marker without icon), placed by a
// simple flat projection of the camera (centre in the middle of the view, 256dp * 2^zoom per
// 360 degrees, the same scale for latitude and longitude). No tiles, no map text.
// Touch: a drag moves the camera; a tap on a marker icon is AMap.performMarkerClick, a tap
// elsewhere is AMap.performMapClick plus the view's own click (setOnClickListener).
// An info window shown by a marker is a child view placed above the marker, kept inside the view.
// The lifecycle methods (onCreate/onResume/onPause/onDestroy/onSaveInstanceState) do nothing.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

/**
 * Unlike AMap's own view, this one needs none of the lifecycle calls: the AMap object is made on
 * the first getMap() and draws without onCreate, while AMap's real view expects onCreate before
 * the map is used and onDestroy to release it.
 */
public class TextureMapView extends FrameLayout {
    private static final int LAND_COLOR = 0xFFF2EFE9;
    private static final int DOT_COLOR = 0xFFE53935;

    private AMap map;
    private View infoWindow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TextureMapView(Context context) {
        super(context);
        init();
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(LAND_COLOR);
        AMap map = getMap();
        for (Polygon polygon : map.polygons()) {
            if (!polygon.isVisible()) continue;
            PolygonOptions options = polygon.getOptions();
            if (!tracePath(options.getPoints(), true)) continue;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(options.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(options.getStrokeColor());
            paint.setStrokeWidth(options.getStrokeWidth());
            canvas.drawPath(path, paint);
        }
        for (Polyline polyline : map.polylines()) {
            if (!polyline.isVisible()) continue;
            PolylineOptions options = polyline.getOptions();
            if (!tracePath(options.getPoints(), false)) continue;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(options.getColor());
            paint.setStrokeWidth(options.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers()) {
            RectF rect = markerRect(marker);
            if (rect == null) continue;
            BitmapDescriptor icon = marker.getOptions().getIcon();
            if (icon != null && icon.getBitmap() != null) {
                canvas.drawBitmap(icon.getBitmap(), null, rect, paint);
            } else {
                paint.setColor(DOT_COLOR);
                canvas.drawOval(rect, paint);
            }
        }
    }

    private boolean tracePath(List<LatLng> points, boolean close) {
        path.reset();
        if (points.size() < 2) return false;
        for (int i = 0; i < points.size(); i++) {
            PointF p = toScreen(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return true;
    }

    private float scale() {
        float zoom = getMap().getCameraPosition().zoom;
        return getResources().getDisplayMetrics().density * 256f * (float) Math.pow(2, zoom) / 360f;
    }

    private PointF toScreen(LatLng latLng) {
        CameraPosition camera = getMap().getCameraPosition();
        float scale = scale();
        float x = getWidth() / 2f + (float) (latLng.longitude - camera.target.longitude) * scale;
        float y = getHeight() / 2f - (float) (latLng.latitude - camera.target.latitude) * scale;
        return new PointF(x, y);
    }

    private LatLng fromScreen(float x, float y) {
        CameraPosition camera = getMap().getCameraPosition();
        float scale = scale();
        return new LatLng(camera.target.latitude - (y - getHeight() / 2f) / scale,
                camera.target.longitude + (x - getWidth() / 2f) / scale);
    }

    /** Where the marker's icon is drawn, or null without a position. */
    private RectF markerRect(Marker marker) {
        MarkerOptions options = marker.getOptions();
        if (options.getPosition() == null) return null;
        PointF p = toScreen(options.getPosition());
        float w;
        float h;
        BitmapDescriptor icon = options.getIcon();
        if (icon != null && icon.getBitmap() != null) {
            w = icon.getBitmap().getWidth();
            h = icon.getBitmap().getHeight();
        } else {
            w = h = 12 * getResources().getDisplayMetrics().density;
        }
        float left = p.x - w * options.getAnchorU();
        float top = p.y - h * options.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    /** The view as it is drawn now, for AMap.getMapScreenShot. */
    Bitmap drawToBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---- info window ----

    void showInfoWindow(View window) {
        removeInfoWindow();
        infoWindow = window;
        addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void removeInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = getMap().infoWindowMarker();
        if (infoWindow == null || marker == null) return;
        RectF rect = markerRect(marker);
        if (rect == null) return;
        int w = infoWindow.getMeasuredWidth();
        int h = infoWindow.getMeasuredHeight();
        int x = Math.round(rect.centerX() - w / 2f);
        int y = Math.round(rect.top - h);
        x = Math.max(0, Math.min(x, getWidth() - w));
        y = Math.max(0, Math.min(y, getHeight() - h));
        infoWindow.layout(x, y, x + w, y + h);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    CameraPosition camera = getMap().getCameraPosition();
                    float scale = scale();
                    LatLng target = new LatLng(camera.target.latitude + (event.getY() - lastY) / scale,
                            camera.target.longitude - (event.getX() - lastX) / scale);
                    getMap().moveCamera(CameraUpdateFactory.changeLatLng(target));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        AMap map = getMap();
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            RectF rect = markerRect(markers.get(i));
            if (rect != null && rect.contains(x, y)) {
                map.performMarkerClick(markers.get(i));
                return;
            }
        }
        map.performMapClick(fromScreen(x, y));
        performClick();
    }
}
