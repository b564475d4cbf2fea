/*
 * A splash screen that makes sure the bundled coordinate.db asset has been copied into the app's
 * database directory, then opens MainActivity. onCreate leaves at once when this activity is not
 * the task root; otherwise it builds a handler on the main looper. onStart runs the file check and
 * the copy on a worker thread. Whichever path is taken then posts MSG_HOME, timed so that the
 * splash lasts about TIME_LAUNCH milliseconds, and the handler starts MainActivity and closes the
 * splash. onDestroy removes any MSG_HOME still pending.
 */
package com.pelledor.JS12379.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LauncherActivity extends BaseActivity {

    private static final long TIME_LAUNCH = 1000;

    private static final int MSG_HOME = 1;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // When the app's task already has other activities, this splash just closes. Calling
        // finish() inside onCreate makes Android go straight to onDestroy, so onStart's thread
        // never runs while the handler is null.
        if(!isTaskRoot()){
            finish();
            return;
        }
        // The handler is bound to the main looper, so the worker thread can post to it and
        // startActivity still runs on the UI thread.
        handler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_HOME){
                    startActivity(new Intent(LauncherActivity.this,MainActivity.class));
                    finish();
                }
            }
        };

    }

    @Override
    protected void onStart() {
        super.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //coordinate.db为自己的数据库

                String databaseDir = getDatabasePath("coordinate.db").getParent();
                File file = new File(databaseDir+"/"+"coordinate.db");
                if(file.exists()){
                    int length = 0;
                    try {
                        InputStream asset = getAssets().open("coordinate.db");
                        // available() on the opened asset is used as the asset's size. A copy
                        // already on disk counts as current only when its length equals this
                        // value.
                        length = asset.available();
                        asset.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(file.length() != length){
                        copyFile(file, databaseDir);
                    }else{
                        // Nothing needs copying, so the full TIME_LAUNCH delay is applied.
                        handler.sendEmptyMessageDelayed(MSG_HOME,TIME_LAUNCH);
                    }
                }else{
                    copyFile(file, databaseDir);
                }
            }

            // The copy deletes any old file, creates the directory and streams the asset in
            // 1024-byte chunks. An IOException is only printed, so MSG_HOME is still posted
            // afterwards.
            private void copyFile(File file,String filedir){
                long start = System.currentTimeMillis();
                if (file.exists()){
                    file.delete();
                }
                // mkdir creates only the last directory level.
                new File(filedir).mkdir(); //创建新的目录（相当于执行mkdir命令一样）
                try {
                    InputStream is = getAssets().open("coordinate.db");
                    FileOutputStream fos = new FileOutputStream(file);
                    byte [] buffer = new byte[1024];
                    int readLen = 0;
                    while ((readLen = is.read(buffer))>0){
                        fos.write(buffer,0,readLen);
                    }

                    fos.flush();
                    fos.close();
                    is.close();
                }catch (IOException e){
                    e.printStackTrace();
                }

                long t = System.currentTimeMillis();
                // The copy time counts toward the splash delay. A 300 ms copy leaves a 700 ms
                // delay; a copy longer than 1000 ms moves on at once.
                if(t - start > TIME_LAUNCH){
                    handler.sendEmptyMessage(MSG_HOME);
                }else{
                    handler.sendEmptyMessageDelayed(MSG_HOME,TIME_LAUNCH-(System.currentTimeMillis()-start));
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (back key) drops the pending move to the main screen.
        if (handler != null) handler.removeMessages(MSG_HOME);
    }
}
