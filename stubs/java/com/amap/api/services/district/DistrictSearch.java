// Stand-in for AMap's DistrictSearch (the real one asks AMap's servers): searchDistrictAsyn()
// looks the query's keywords up, by exact name, in the stand-in's own data (DistrictData: rough
// outlines of the province, its cities and their districts, named as in the app's City table)
// and posts the result on the main looper to the listener. An unknown name gives an empty list.
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DistrictSearch {

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult districtResult);
    }

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    /** The context is not needed by the stand-in (its data ships with it). */
    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void searchDistrictAsyn() {
        final String keywords = query != null ? query.keywords() : null;
        final boolean showBoundary = query != null && query.showBoundary();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<DistrictItem> found = new ArrayList<>();
                for (String line : DistrictData.OUTLINES) {
                    int bar = line.indexOf('|');
                    String name = line.substring(0, bar);
                    if (name.equals(keywords)) {
                        String[] boundary = showBoundary ? new String[]{line.substring(bar + 1)} : new String[0];
                        found.add(new DistrictItem(name, boundary));
                    }
                }
                if (listener != null) {
                    listener.onDistrictSearched(new DistrictResult(found));
                }
            }
        });
    }
}
