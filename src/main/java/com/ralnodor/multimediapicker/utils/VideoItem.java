/*
 * Serializable record of one video: MediaStore id, path, formatted duration, modification time,
 * file suffix and size.
 */
package com.ralnodor.multimediapicker.utils;

import java.io.Serializable;

/**
 * 
 * 视屏
 * 
 */
public class VideoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String videoId = "";// 视屏ID
	public String videoPath = "";// 视屏路径
	public String videoDuration;// 视屏时长
	public long videoAddTime;// 视屏添加时间
	public String videoSuffix = "";// 视屏后缀名
	public float videoSize = 0F;// 视频大小
}
