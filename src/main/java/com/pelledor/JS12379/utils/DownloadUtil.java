/*
 * Downloads one URL into a directory and reports the outcome through a listener. download stores
 * the listener and enqueues an OkHttp call. The response callback streams the body to disk and
 * posts start, progress, success or failure messages to a Handler, which turns each one into a
 * listener call. The single shared instance holds one client and one listener field, so a later
 * download replaces the listener that messages from an earlier one reach.
 */
package com.pelledor.JS12379.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载工具类
 */

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    OnDownloadListener listener;

    public static final int DOWNLOAD_FAIL = 0;
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_START = 3;

    /**
     * The instance, and with it the Handler, is created on the first call. That call must come
     * from a thread with a Looper, and the Handler delivers its messages on that thread.
     */
    public static DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case casts msg.obj to the type its sender stored: a String path, an Integer
            // percentage or a Long length.
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    listener.onDownloadSuccess((String) msg.obj);
                    break;
                case DOWNLOAD_FAIL:
                    listener.onDownloadFailed();
                    break;
                case DOWNLOAD_PROGRESS:
                    listener.onDownloading((Integer) msg.obj);
                    break;
                case DOWNLOAD_START:
                    listener.onStartDownloadding((Long) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public void download(final String url, final String saveDir, OnDownloadListener listener) {
        this.listener = listener;
        final Request request = new Request.Builder().url(url).build();
        new Thread() {
            public void run() {
                super.run();
                // enqueue runs the call on OkHttp's own threads, so both callbacks below run off
                // the thread started here.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message message = Message.obtain();
                        message.what = DOWNLOAD_FAIL;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            // An error status (404, 500 ...) is a failed download, not a file.
                            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                            // If the directory already exists or cannot be made, mkdirs returns
                            // false and createNewFile is tried. If that leaves a plain file at
                            // saveDir, opening the output file below fails and the download is
                            // reported as failed.
                            String savePath = isExistDir(saveDir);
                            is = response.body().byteStream();
                            //长度
                            final long total = response.body().contentLength();
                            Message message = Message.obtain();
                            message.what = DOWNLOAD_START;
                            message.obj = total;
                            mHandler.sendMessage(message);
                            // The file name is everything after the last slash of the URL, so
                            // a/b/app.apk gives app.apk. An existing file with that name is
                            // overwritten.
                            File file = new File(savePath, getNameFromUrl(url));
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            //写入文件并发送进度
                            while ((len = is.read(buf)) != -1) {

                                fos.write(buf, 0, len);
                                sum += len;
                                Message progressMessage = Message.obtain();
                                progressMessage.what = DOWNLOAD_PROGRESS;
                                // One message is sent for each read of up to 2048 bytes. For
                                // example, 2048 of 10000 bytes gives 20.48, which is truncated to
                                // 20.
                                progressMessage.obj = ((int) (sum * 1.0f / total * 100));
                                mHandler.sendMessage(progressMessage);
                            }
                            fos.flush();
                            Message successMessage = Message.obtain();
                            successMessage.what = DOWNLOAD_SUCCESS;
                            successMessage.obj = file.getAbsolutePath();
                            mHandler.sendMessage(successMessage);
                        } catch (Exception e) {
                            Message message = Message.obtain();
                            message.what = DOWNLOAD_FAIL;
                            mHandler.sendMessage(message);
                        } finally {
                            // Both streams are closed whether or not the copy succeeded, and
                            // errors while closing are ignored.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * Callbacks arrive on the Handler's thread. For one download, the start call comes before its
     * progress and success calls.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(String filePath);

        void onStartDownloadding(long length);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
