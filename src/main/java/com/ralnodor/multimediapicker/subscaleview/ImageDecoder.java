package com.ralnodor.multimediapicker.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Decodes a whole image from its URI into a single bitmap.
 */
public interface ImageDecoder {

    /**
     * Decode image from uri.
     * @param context Application context.
     * @param uri Image URI.
     * @return decoded bitmap
     * @throws Exception if decoding fails
     */
    Bitmap decode(Context context, Uri uri)throws Exception;
}
