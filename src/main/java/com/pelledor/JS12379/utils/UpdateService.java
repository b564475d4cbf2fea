/*
 * Runs a file download, normally an app update, inside a started service and reports on it through
 * a notification and local broadcasts. onStartCommand reads "url" and "resId", checks the network
 * and calls startDownload. startDownload hands the work to DownloadUtil, whose callbacks post
 * typed messages through sendMessage to mHandler. mHandler updates the notification and broadcasts
 * status; on success or failure it stops the service. fileSize, lastProgress and the static
 * isRunning flag carry state between the callbacks and the handler.
 */
package com.pelledor.JS12379.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetStatusUtils;
import com.syvaNix.netutils.NotificationTool;
import com.pelledor.JS12379.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;

public class UpdateService extends Service{
    public final static String DOWNLOAD_START = "download_start";            //开始下载
    public final static String DOWNLOAD_STATUS = "download_status";           //下载信息
    public final static String DOWNLOAD_SUCCESS = "download_success";         //下载成功
    public final static String DOWNLOAD_FAILURE = "download_failure";         //下载失败

    /**
     * Notification id used by NotificationTool below API 26.
     */
    private static final int APPID = 250;
    private Context mContext = null;
    private HttpURLConnection connection = null;
    /**
     * Filled by onStartDownloadding; until then it is 0, so progress text reads "0MB/0MB".
     */
    private long fileSize = 0;                                                //记录文件大小
    private String fileName ="";

    /**
     * Icon resource passed in the start intent; below API 26 no progress notification is sent
     * while it is 0.
     */
    private int resId = 0;
    /**
     * Static, so other components can read it; true from startDownload until the success or
     * failure callback.
     */
    public static boolean isRunning = false;
    private LocalBroadcastManager localBroadcastManager;
    private String url;
    private NotificationManager mNotificationManager;
    Notification.Builder builder;

    /**
     * Called for every progress message, so on API 26+ the "download" channel is re-registered
     * each time before a fresh builder is returned.
     */
    private Notification.Builder getNotificationBuilder() {
        Notification.Builder mBuilder = new Notification.Builder(this)
                .setAutoCancel(false)
                .setContentTitle("下载中...")
                .setContentText("正在下载最新版APP")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLights(Color.RED, 3000, 3000);                  //灯光闪烁
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("download");
            NotificationChannel mNotificationChannel = new NotificationChannel("download", "下载消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationChannel.setBypassDnd(false);                    //应用程序是否绕过免打扰模式
            mNotificationChannel.canBypassDnd();                             //检测是否绕过免打扰模式
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mNotificationChannel.shouldShowLights();                         //是否会闪光
            mNotificationChannel.enableLights(false);
            mNotificationChannel.canShowBadge();                             //是否显示角标
            mNotificationChannel.enableVibration(false);                     //设置是否应在此渠道上的通知中触发振动
            mNotificationChannel.getAudioAttributes();                         //获取通知声音属性
            mNotificationChannel.getGroup();
            getNotificationManager().createNotificationChannel(mNotificationChannel);}
        return mBuilder;
    }

    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        return mNotificationManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // A sticky restart after the process was killed brings no intent, so nothing to download.
        url = intent == null ? null : intent.getStringExtra("url");
        resId = intent == null ? 0 : intent.getIntExtra("resId",0);
        if (url == null || url.length() == 0) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        // -1 and 0 show a toast and post a failure message, which stops the service; 1 and 2 start
        // the download; any other value neither downloads nor stops.
        switch (NetStatusUtils.getNetype(mContext)){
            case -1:
            case 0:
                ToastUtils.showShort("网络连接失败，请检查你的网络！");
                sendMessage(3,"",0);                                           //下载失败
                break;
            case 1:
            case 2:
                startDownload(mContext,url);
                break;
        }
        return Service.START_STICKY;
    }

    /**
     * Last progress reported by DownloadUtil, sent as arg1 with the success message.
     */
    int lastProgress = 0;
    /**
     * Broadcasts DOWNLOAD_START, makes sure the app's external Downloads folder exists, and saves
     * the file there. The callbacks only queue messages, so all notification and broadcast work
     * runs on mHandler's thread.
     */
    private void startDownload(Context context,final String downloadUrl) {
        isRunning = true;
        localBroadcastManager.sendBroadcast(new Intent(DOWNLOAD_START));                      //开始下载
        //创建下载目录
        String dirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 消息类型：1 进度更新，2 下载成功，3 下载失败
        DownloadUtil.getInstance().download(downloadUrl, dirPath, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String result) {
                // A 100% progress message is queued ahead of the success message, so the bar and
                // the status broadcast reach 100 before the installer starts.
                sendMessage(1, downloadUrl, 100);
                sendMessage(2, result, lastProgress);
                isRunning = false;
            }

            @Override
            public void onDownloading(int progress) {
                Log.i("tag","downloadProgress   "+progress);
                lastProgress = progress;
                // A progress of 0 is recorded but not posted.
                if (progress > 0) {
                    sendMessage(1, downloadUrl, progress);
                }
            }

            @Override
            public void onDownloadFailed() {
                Log.i("tag","失败啦");
                sendMessage(3, downloadUrl, 0);
                isRunning = false;
            }

            @Override
            public void onStartDownloadding(long size) {
                fileSize = size;
            }
        });
    }

    /**
     * what is 1 (progress), 2 (success) or 3 (failure); obj carries the URL or the saved path, and
     * arg1 carries the percentage.
     */
    private void sendMessage(int what, String str, int index) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = str;
        message.arg1 = index;
        mHandler.sendMessage(message);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context, and
     * the read grant lets the installer open the content Uri.
     */
    @SuppressLint("WrongConstant")
    private Intent installationProgram(String filePath) {

        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriForFile(this, file), "application/vnd.android.package-archive");
        return intent;
    }

    public Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.pelledor.JS12379.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, which
     * for a service is the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {                                                                  //进度更新
                // Example: arg1 45 with fileSize 20971520 bytes gives fs 0.45, loaded
                // (int)9437184/1048576 = 9 and total 20, so the text is "进度：9MB/20MB".
                double fs = msg.arg1;
                fs = fs / 100;
                double fsize = fileSize;
                DecimalFormat df = new DecimalFormat("#.##");
                //已下载文件大小
                double loaded = (double) ((int)(fs*fsize)) / 1024 / 1024;
                String curr = df.format(loaded);
                //总的文件大小
                double total = (double) (fileSize) / 1024 / 1024;
                String totalText = df.format(total);
                final String progress = "进度：" + curr + "MB/" + totalText + "MB";
                // On API 26+ a rebuilt builder repeatedly updates notification id 2; older
                // versions go through NotificationTool under APPID.
                if (Build.VERSION.SDK_INT >= 26) {
                    builder = getNotificationBuilder();
                    // 参数1-3：参数1：最大进度 ，参数2：当前进度，参数3：是否不确定;
                    int  percent = msg.arg1;
                    builder.setProgress(100, percent, false);
                    builder.setContentText(progress);
                    // 参数：1：每个通知的ID,便于更新 2：Notification对象
                    getNotificationManager().notify(2, builder.build());
                } else {
                    if(resId!=0){
                        //注意重用NotificationTool对象

                        NotificationTool.getInstance(mContext).SendLockNotification(mContext,APPID, fileName+"下载中...",fileName,progress,resId,true,100,msg.arg1);

                    }
                }
                // The status broadcast is sent on every progress message, even when no
                // notification is shown.
                Intent intent = new Intent(DOWNLOAD_STATUS);
                intent.putExtra("status", String.valueOf(msg.arg1));
                localBroadcastManager.sendBroadcast(intent);
            } else if(msg.what == 2){                                                             //下载成功
                isRunning = false;
                String path  = (String)msg.obj;
                // Deleting the channel also removes its progress notification.
                if(Build.VERSION.SDK_INT >= 26){
                    getNotificationManager().deleteNotificationChannel("download");
                } else {
                    NotificationTool.getInstance(mContext).cancelNotification(APPID);
                }
                // The installer opens only for paths containing ".apk", but the success broadcast
                // with the path goes out for any file.
                if(path.indexOf(".apk")!=-1){
                    mContext.startActivity(installationProgram(path));
                }
                Intent intent = new Intent(DOWNLOAD_SUCCESS);
                intent.putExtra("path", path);
                localBroadcastManager.sendBroadcast(intent);
                stopSelf();
            } else {                                                                              //下载失败
                if(Build.VERSION.SDK_INT >= 26){
                    getNotificationManager().deleteNotificationChannel("download");
                } else {
                    NotificationTool.getInstance(mContext).cancelNotification(APPID);
                }
                localBroadcastManager.sendBroadcast(new Intent(DOWNLOAD_FAILURE));                //下载失败信息
                stopSelf();
            }
        }
    };

    /**
     * Confirming runs startDownload again with the stored url; TYPE_SYSTEM_ALERT lets the dialog
     * appear from a service context, which has no activity window.
     */
    private void creatDialog(String title, String ok, String no) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).
                setCancelable(false).setTitle("提示").
                setMessage(title).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startDownload(mContext,url);                                          //开始下载
                dialog.dismiss();
            }
        }).setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        Window window = alertDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);                //修改窗口参数
        alertDialog.show();
    }

    /**
     * The connection is disconnected only if one was stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(connection!=null){
            connection.disconnect();
        }
    }
}
