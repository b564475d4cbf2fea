/*
 * Loads the device's video library from MediaStore into VideoItem objects and hands them to a
 * listener. A lazily created singleton keeps a content resolver in cr and one reusable list.
 * getVideoItemList starts a new thread per call. The synchronized worker clears the list, queries
 * newest first, filters rows and calls the listener on that background thread. The listener
 * receives the shared list itself, which the next load clears and refills.
 */
package com.ralnodor.multimediapicker.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 视屏媒体库帮助类
 * 
 *
 */
public class VideoHelper extends Helper {
	private static VideoHelper instance;

	private List<VideoItem> videoItemList = new ArrayList<>();// 视屏集合

	/**
	 * 构造方法
	 * 
	 * @param context 上下文
	 */
	private VideoHelper(Context context) {
		init(context);
	}

	/**
	 * 单例模式
	 *
	 * @param context 上下文
	 * @return
	 */
	public static VideoHelper getInstance(Context context) {
		// The check is not synchronized, and only the context from the first call is ever used.
		if (instance == null) {
			instance = new VideoHelper(context);
		}
		return instance;
	}

	/**
	 * 初始化
	 *
	 * @param context 上下文
	 */
	private void init(Context context) {
		// A resolver already in cr is kept; only a null one is replaced.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	// =============================================================================================

	/**
	 * 实现异步并发
	 */
	public void getVideoItemList(final onVideoItemListGetListener listener) {
		// The listener's onFinish runs on this new thread, not on the calling or UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getVideoItemListSync(listener);
			}
		}).start();
	}

	/**
	 * 获得视屏列表
	 */
	private void getVideoItemListSync(onVideoItemListGetListener listener) {
		// Locking the instance keeps concurrent loads from interleaving clear and add on the
		// shared list.
		synchronized (this) {
			// 如果已经存在
			videoItemList.clear();

			// 构造查询参数
			String[] project = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION };

			// 按最新修改时间逆序排列
			Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, project, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
			// An empty result skips the loop, and the listener is still called with an empty list.
			if (cursor.moveToFirst()) {
				int _idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				int date_modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
				int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
				int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

				do {
					String _id = cursor.getString(_idColumn);
					String path = cursor.getString(dataColumn);
					long date_modified = cursor.getLong(date_modifiedColumn);
					// Size is read as a string so that rows whose size is null can be detected and
					// skipped.
					String size = cursor.getString(sizeColumn);
					long duration = cursor.getLong(durationColumn);
					// 视频时长
					String timeDiff = millisecond2Time(duration);

					// A row is kept only if its size is present, above 1024 bytes, and its path
					// passes fileIsExists.
					if (size != null) {
						//过滤大小
						if (Long.parseLong(size) > 1024 && fileIsExists(path)) {
							//过滤不存在的文件和不大于1KB的文件
							VideoItem videoItem = new VideoItem();
							videoItem.videoId = _id;
							videoItem.videoPath = path;
							videoItem.videoAddTime = date_modified;
							videoItem.videoSize = Float.valueOf(size);
							// The suffix is the text after the last dot; a path with no dot yields
							// the whole path, since lastIndexOf returns -1.
							videoItem.videoSuffix = path.substring(path.lastIndexOf(".") + 1);
							videoItem.videoDuration = timeDiff;
							videoItemList.add(videoItem);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();

			if (listener != null) {
				// The list handed over is the field itself, not a copy.
				listener.onFinish(videoItemList);
			}
		}
	}

	/**
	 * 毫秒转换成时分秒
	 * 
	 * @param time 毫秒
	 * @return 时间 hh:mm:ss
	 */
	private String millisecond2Time(long time) {
		// ---------------------------------------------------------------------
		// 单位秒
		long second = time / 1000L;
		// E.g. 3,725,000 ms gives 3725 s, so s is 5, tempMinute is 62, m is 2 and h is 1, giving
		// "01:02:05"; hours are not wrapped, so 100 hours or more prints three digits.
		long s = second % 60L;
		long tempMinute = second / 60L;
		long m = tempMinute % 60L;
		// 单位小时
		long h = tempMinute / 60L;

		String videoTime = String.format(Locale.getDefault(), "%02d", h) + ":";
		videoTime += String.format(Locale.getDefault(), "%02d", m) + ":";
		videoTime += String.format(Locale.getDefault(), "%02d", s);
		return videoTime;
	}

	// =============================================================================================

	public interface onVideoItemListGetListener {
		void onFinish(List<VideoItem> list);
	}
}
