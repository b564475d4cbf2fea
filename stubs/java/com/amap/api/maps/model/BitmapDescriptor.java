// Stand-in for AMap's BitmapDescriptor (the real one hands an image to the native renderer):
// keeps the bitmap a marker is drawn with.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image the stand-in map draws for a marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
