/*
 * Serializable folder of images holding a display name, the images added to it and a count that
 * AlbumHelper keeps equal to their number.
 */
package com.ralnodor.multimediapicker.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageBucket implements Serializable {
    private static final long serialVersionUID = 1L;
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<>();
}
