/*
 * Draws warning markers on an AMap map and gives each one a custom info window whose share button
 * can attach a screenshot of the map. The constructor wires the map's click, marker-click and
 * info-window callbacks, so this object must be built before markers are added. addWarningMarker
 * clears the map and feeds each warning to addMarkerToMap. addMarkerToMap fetches an uncached
 * image with Glide and then draws that same warning again once the image is cached. markerList,
 * dataList and oldMarker are shared between the drawing code and the callbacks.
 * changeImageViewSize advances oldIndex and redraws the whole dataList.
 */
package com.pelledor.JS12379.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.Warning;
import com.pelledor.JS12379.view.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class MapDrawUtils {

    private AMap aMap;
    private GroundOverlay groundOverlay;
    /**
     * Markers added since the last clear; addMarkerToMap scans it to detect warnings at an
     * identical position.
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Last non-empty list given to addWarningMarker; pending image downloads check it before
     * drawing, and changeImageViewSize redraws from it.
     */
    private List<Warning> dataList = new ArrayList<>();
    /**
     * Set whenever the adapter builds an info window, so a map click can hide the window that is
     * currently open.
     */
    public Marker oldMarker;
    /**
     * Cycling index, advanced by changeImageViewSize.
     */
    public int oldIndex = 0;

    private FileCacheUtils fileCacheUtils;

    protected Context context;

    public MapDrawUtils(Context context, AMap aMap) {
        this.context = context;
        this.aMap = aMap;
        fileCacheUtils = new FileCacheUtils(context);
        // Tapping empty map closes the most recently built info window.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (oldMarker != null) {
                    oldMarker.hideInfoWindow();
                }
            }
        });
        // Returning true marks the click as handled, so the window appears only through the
        // explicit showInfoWindow call.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return true;
            }
        });
        // getInfoWindow supplies the whole window view, so getInfoContents returning null has no
        // effect; null is passed as the previous marker, so createInfoWindow hides nothing itself.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                oldMarker = marker;
                return createInfoWindow(null, marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Clearing happens before the empty check, so a null or empty list leaves a blank map, and
     * dataList keeps the previous list.
     */
    public void addWarningMarker(List<Warning> list) {
        aMap.clear();
        markerList.clear();
        CoordinateUtils.cleanMap(aMap);
        if (list == null || list.size() == 0) {
            return;
        }
        this.dataList = list;
        for (int i = 0; i < list.size(); i++) {
            addMarkerToMap(list.get(i));
        }
    }

    /**
     * A warning whose image is not cached yet adds no marker now; it is drawn later from the Glide
     * callback. administration must be non-null, because switching on a null String throws.
     */
    private void addMarkerToMap(final Warning warning) {
        View layout = View.inflate(context, R.layout.marker_warning, null);
        ImageView iconIV = null;
        // Codes "1", "2" and "3" pick the matching icon slot in the layout, and any other code
        // falls back to slot 1.
        switch (warning.administration) {
            case "1":
                iconIV = (ImageView) layout.findViewById(R.id.station_iv1);
                break;
            case "2":
                iconIV = (ImageView) layout.findViewById(R.id.station_iv2);
                break;
            case "3":
                iconIV = (ImageView) layout.findViewById(R.id.station_iv3);
                break;
            default:
                iconIV = (ImageView) layout.findViewById(R.id.station_iv1);
                break;
        }
        // A null path means the image has never been written to the file cache.
        String path = fileCacheUtils.getCachePath(warning.imgname, false);
        if (path == null) {
            // 图片未缓存时先下载缓存，再重新绘制该标注
            Glide.with(context)
                    .load(warning.imgname)
                    .asBitmap()
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            fileCacheUtils.addBitmapToFile(warning.imgname, false, resource);
                            // The warning is drawn only if a later addWarningMarker call has not
                            // replaced the list it came from; the second pass finds the cached
                            // file and takes the else branch.
                            if (dataList.contains(warning)) addMarkerToMap(warning);
                        }
                    });
        } else {
            iconIV.setImageBitmap(fileCacheUtils.getBitmapFromFile(warning.imgname, false));
            //如果有相同位置的点，那么latlng的值加一点点
            for (Marker marker : markerList) {

                if (marker.getOptions().getPosition().toString().equals(warning.latLng.toString())) {
                    warning.latLng = new LatLng(warning.latLng.latitude + 0.07, warning.latLng.longitude + 0.07);
                    addMarkerToMap(warning);
                    return;
                }
            }

            // Anchor 0.5/0.5 centres the inflated view on the coordinate instead of placing its
            // bottom edge there.
            final MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(layout))
                    .anchor(0.5f, 0.5f)
                    .position(warning.latLng)
                    .draggable(false);
            markerOptions.title(warning.disastername + warning.levelname + "[" + warning.levelcode + "]");
            // "&ensp;" separates the display text from keyId; createInfoWindow and the share
            // handler split on it to get the two parts back.
            markerOptions.snippet(warning.sendcontent + "&ensp;" + warning.keyId);
            Marker marker = aMap.addMarker(markerOptions);
            markerList.add(marker);
        }
    }

    /**
     * With 3 markers, oldIndex goes 0→1→2→0 and the full dataList is redrawn each time. With no
     * markers, nothing is redrawn and oldIndex is returned unchanged.
     */
    public int changeImageViewSize() {
        if (markerList.size() > 0) {
            if (oldIndex >= markerList.size() - 1) {
                oldIndex = 0;
            } else {
                oldIndex = oldIndex + 1;
            }
            addWarningMarker(dataList);
        }
        return oldIndex;
    }

    /**
     * 信息窗口
     */
    private View createInfoWindow(Marker oldMarker, final Marker marker) {
        if (oldMarker != null) {
            oldMarker.hideInfoWindow();
        }
        View infowindow = ((Activity) context).getLayoutInflater().inflate(R.layout.pop_maplocation, null);
        View close = infowindow.findViewById(R.id.maplocation_close);
        TextView title = (TextView) infowindow.findViewById(R.id.maplocation_title);
        TextView snippet = (TextView) infowindow.findViewById(R.id.maplocation_snippet);
        LinearLayout shareLayout = (LinearLayout) infowindow.findViewById(R.id.ll_share);
        title.setText(marker.getTitle());
        snippet.setText(marker.getSnippet().split("&ensp;")[0]);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.hideInfoWindow();
            }
        });

        // The snippet is split before the permission callback so the title, text and keyId stay
        // fixed for the async work; keyId becomes "" when there is no separator.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog mDialog = ProgressDialog.show(context, null, "正在加载中，请稍后……");
                String[] snippetParts = marker.getSnippet().split("&ensp;");
                final String shareTitle = marker.getTitle();
                final String shareText = snippetParts[0];
                final String keyId = snippetParts.length > 1 ? snippetParts[1] : "";
                PermissonUtil.checkPermission((Activity) context, new PermissionListener() {
                    @Override
                    public void havePermission() {
                        mDialog.show();
                        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {

                            @Override
                            public void onMapScreenShot(Bitmap bitmap) {

                            }

                            @Override
                            public void onMapScreenShot(Bitmap bitmap, int i) {
                                Uri uri = null;
                                try {
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/share/" + new Date().getTime() + ".png";
                                    File file = new File(path);
                                    if (!file.exists()) {
                                        file.getParentFile().mkdirs();
                                        file.createNewFile();
                                    }
                                    FileOutputStream outputStream = new FileOutputStream(file);
                                    // PNG is lossless, so Android ignores the quality value 90.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                    uri = Uri.fromFile(file);
                                    shareLink(keyId, shareTitle, shareText, uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort("分享失败，请重试");
                                } finally {
                                    mDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void requestPermissionFail() {
                        mDialog.dismiss();
                        shareLink(keyId, shareTitle, shareText, null);
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        return infowindow;
    }

    /**
     * Builds a link-mode share dialog whose URL embeds keyid as the task id; an image is attached
     * only when uri is non-null.
     */
    public void shareLink(String keyid, String title, String text, Uri uri) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.setShareMode(ShareDialog.MODE_LINK);
        dialog.setLink("http://www.share.example/warning/show?taskId=" + keyid + "&title=app");
        if (uri != null) {
            dialog.setImage(uri);
        }
        dialog.setTitle(title);
        dialog.setText(text);
        dialog.show();
    }


    /**
     * Shares only the current map screenshot in picture mode, with no link and no permission
     * check; any failure is only printed.
     */
    public void shareBitMap() {
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {

            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                try {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/share/" + new Date().getTime() + ".png";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    Uri uri = Uri.fromFile(file);
                    ShareDialog dialog = new ShareDialog(context);
                    dialog.setShareMode(ShareDialog.MODE_PIC);
                    dialog.setImage(uri);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
