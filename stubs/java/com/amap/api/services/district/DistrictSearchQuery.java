// Stand-in for AMap's DistrictSearchQuery: the name searched for and whether outlines are wanted.
package com.amap.api.services.district;

public class DistrictSearchQuery {
    private String keywords;
    private boolean showBoundary;

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setShowBoundary(boolean showBoundary) {
        this.showBoundary = showBoundary;
    }

    String keywords() {
        return keywords;
    }

    boolean showBoundary() {
        return showBoundary;
    }
}
