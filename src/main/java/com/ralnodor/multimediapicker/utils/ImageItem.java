/*
 * Serializable record of one image: MediaStore id, path, thumbnail path, size in bytes,
 * modification time, width and height defaulting to -1, and file suffix.
 */
package com.ralnodor.multimediapicker.utils;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imageId = "";
    public String imagePath = "";
    public String imageZoomPath = "";
    public float imageSize = 0;
    public long imageAddTime;
    public int outWidth = -1;
    public int outHeight = -1;
    public String imageSuffix = "";
}
