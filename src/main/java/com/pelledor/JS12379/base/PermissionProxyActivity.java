/*
 * Checks a set of runtime permissions and reports a single granted-or-not result through the
 * static PermissionListened callback. CheckPermission stores the listener and context in static
 * fields, finds the permissions not yet granted, and either asks the system for them or goes
 * straight to the settings dialog. The system's answer arrives in onRequestPermissionsResult,
 * which either reports success or opens the same dialog for the first refused permission. Both
 * dialog buttons end in PermissionsRequest with false, so CheckPermission must run first to set
 * the context and listener that the dialog and callbacks read.
 */
package com.pelledor.JS12379.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 6.0 权限管理
 */

public class PermissionProxyActivity extends AppCompatActivity {
    /**
     * Static, so one listener is shared across all instances; each CheckPermission call overwrites
     * it, and every later result goes to the most recent listener.
     */
    public static PermissionProxyActivity.PermissionListened back;//回调

    //权限请求作用源
    public static String PERMISSION_CAMERA = Manifest.permission.CAMERA;//相机
    public static String PERMISSION_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;//外部存储空间
    public static String PERMISSION_READ_CONTACTS = Manifest.permission.READ_CONTACTS;//通讯录
    public static String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;//精准定位


    public static String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;//电话权限
    public static String PERMISSION_MICROPHONE = Manifest.permission.RECORD_AUDIO;//麦克风


    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;//请求码
    /**
     * Read by the dialog builder and the settings intent; it is null until CheckPermission has run
     * at least once.
     */
    private static Context context;//上下文


    /**
     * Static so that a new dialog can dismiss the one still showing.
     */
    private static AlertDialog dialog;

    //检查权限
    public void CheckPermission(Context mcontext, boolean request, String[] permissions, PermissionProxyActivity.PermissionListened mback) {
        this.back = mback;
        context = mcontext;
        // Below API 23 (Android 6.0) permissions are granted at install, so true is reported
        // without checking anything.
        if (Build.VERSION.SDK_INT < 23) {
            //6.0才用动态权限
            PermissionsRequest(back, true);
            return;
        }

        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPerrrmissionList中
        List<String> mPermissionList = new ArrayList<>();
        // Example: with {CAMERA, READ_CONTACTS} where only CAMERA is granted, the list ends up as
        // {READ_CONTACTS}.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mcontext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        //需要用户给予权限
        if (mPermissionList.size() != 0) {
            // With request false no system prompt is shown; each missing permission goes
            // straight to the settings dialog, and the listener ends with false.
            if (!request) {
                //不系统自动请求，如果对话框点了弹出，否则点取消
                for (int i = 0; i < mPermissionList.size(); i++) {
                    // Each call dismisses the dialog from the previous pass, so after the loop
                    // only the dialog for the last missing permission is visible. Dismissing by
                    // code runs no button handler, so the listener hears false only once.
                    showMessageOKCancel(0, new String[]{mPermissionList.get(i)});
                }
            } else {
                //向用户申请权限
                ActivityCompat.requestPermissions((Activity) mcontext, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            // Every requested permission is already granted, so no prompt is needed.
            PermissionsRequest(back, true);
        }
    }


    /**
     * 申请结果
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 授权结果
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // An empty result, such as an interrupted request, is reported as granted.
                if (grantResults.length <= 0) {
                    PermissionsRequest(back, true);
                } else {
                    // Example: grantResults {GRANTED, DENIED} stops at i=1 and opens the dialog
                    // for permissions[1]. Only the first refusal is shown, and no result reaches
                    // the listener until a button is pressed.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel(i, permissions);
                            return;
                        }
                    }
                    PermissionsRequest(back, true);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 如果用户点击拒绝
     *
     * @param index       被拒绝权限在 permissions 中的下标
     * @param permissions 权限列表
     */
    private static void showMessageOKCancel(int index, String[] permissions) {
        // Permissions not matched below keep only this prefix as the message.
        String mMessage = "您已禁止了软件获取";
        //permissions中装的是权限请求作用源
        if (permissions[index].equals(PERMISSION_EXTERNAL_STORAGE)) {
            mMessage = mMessage + "“存储卡访问”权限，请点击“前往设置”按钮，在“权限”选项中打开“存储”权限后重试！";
        } else if (permissions[index].equals(PERMISSION_CAMERA)) {
            mMessage = mMessage + "“相机”权限，请点击“前往设置”按钮，在“权限”选项中打开“相机”权限后重试！";
        } else if (permissions[index].equals(PERMISSION_READ_CONTACTS)) {
            mMessage = mMessage + "“通讯录”权限，请点击“前往设置”按钮，在“权限”选项中打开“通讯录”权限后重试！";
        } else if (permissions[index].equals(PERMISSION_ACCESS_FINE_LOCATION)) {
            mMessage = mMessage + "“定位”权限，请点击“前往设置”按钮，在“权限”选项中打开“位置”权限后重试！";
        } else if (permissions[index].equals(PERMISSION_CALL_PHONE)) {
            mMessage = mMessage + "“电话”权限，请点击“前往设置”按钮，在“权限”选项中打开“电话”权限后重试！";
        } else if (permissions[index].equals(PERMISSION_MICROPHONE)) {
            mMessage = mMessage + "“麦克风”权限，请点击“前往设置”按钮，在“权限”选项中打开“麦克风”权限后重试！";
        }
        // Keeps a single warning dialog on screen at a time.
        if (dialog != null) {
            dialog.dismiss();
        }
        //弹窗显示详情
        dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("警告!")
                .setMessage(mMessage)
                .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        context.startActivity(intent);
                        // Reports false straight after starting the settings screen, without
                        // waiting for the user to come back or checking the permission again.
                        PermissionsRequest(back, false);
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        PermissionsRequest(back, false);
                    }
                }).create();
        dialog.show();
    }

    /**
     * 回调
     *
     * @param listener 回调对象，可为空
     * @param granted  是否已获得权限
     */
    private static void PermissionsRequest(PermissionProxyActivity.PermissionListened listener, boolean granted) {
        // A null listener is allowed and silently skipped.
        if (listener != null) {
            listener.isgot(granted);
        }
    }

    /**
     * 定义回调接口
     */
    public interface PermissionListened {
        void isgot(boolean ok);
    }
}
