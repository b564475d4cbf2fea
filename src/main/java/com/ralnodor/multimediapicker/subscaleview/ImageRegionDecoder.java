package com.ralnodor.multimediapicker.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes rectangular parts of a large image. Call init first: it returns the full image size, and
 * isReady reports whether that setup is done.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder. Must return the original image dimensions.
     * @param context Application context.
     * @param uri URI of the source image
     * @return Original dimensions of the image.
     * @throws Exception if initialisation fails
     */
    Point init(Context context, Uri uri)throws Exception;

    /**
     * Decode a region of the image with the sample size specified.
     * @param sRect source rectangle in the full size image.
     * @param sampleSize sample size for decoding.
     * @return decoded sub-region bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * A value indicating whether the region decoding code has already been initialised.
     * @return boolean indicating readiness to decode.
     */
    boolean isReady();

    /**
     * Clean up any decoder resources.
     */
    void recycle();

}
