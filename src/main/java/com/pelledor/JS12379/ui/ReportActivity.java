/*
 * Lets the user write a report with a title, body text and up to three picked images, then uploads
 * it with the stored location. Tapping the grid cell just past the picked photos hides the
 * keyboard, checks storage and camera permissions through CheckPermission, and on a grant opens
 * the image picker. The picked paths come back in onActivityResult, replace myPhoto and refill the
 * grid. The submit button validates the input, disables itself and calls
 * Interaction.putInteraction; success shows the server message and closes the screen, while an
 * error re-enables the button. The field back holds the pending permission listener, shared by
 * CheckPermission, onRequestPermissionsResult and the dialog buttons, and each CheckPermission
 * call replaces it.
 */
package com.pelledor.JS12379.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.ralnodor.multimediapicker.utils.NoScrollGridView;
import com.ralnodor.multimediapicker.utils.PickerConfig;
import com.ralnodor.multimediapicker.utils.PickerGridAdapter;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.base.PermissionProxyActivity;
import com.pelledor.JS12379.model.Interaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the submit button routes through onClick, which dispatches by view
 * id.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    EditText et_title, et_content;
    ImageView addButton;

    Button btn_submit;

    NoScrollGridView noScrollGridView;
    PickerGridAdapter gridAdapter;

    private Context mContext;
    /**
     * Paths of the selected images. Its size also decides which grid position counts as the add
     * cell, and it is replaced wholesale by each picker result.
     */
    List<String> myPhoto = new ArrayList<>();
    List<String> vdoList = new ArrayList<>();

    /**
     * Cap passed to the picker as its max count and checked again in addImage.
     */
    private final int UPLOAD_IMG_NUM = 3;
    private final int UPLOAD_VDO_NUM = 1;

    /**
     * Set to 1 just before the picker can open; onActivityResult only accepts picker results while
     * it is 1.
     */
    private int mode;


    //权限提示弹框
    private AlertDialog dialog;
    //运行时权限申请
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        mContext = this;
        initView();
    }

    private void initView() {
        Init(0);

        et_title = (EditText) findViewById(R.id.report_tv_title);
        et_content = (EditText) findViewById(R.id.report_tv_content);
        noScrollGridView = (NoScrollGridView) findViewById(R.id.report_chooseimg);

        //支持自适应，所以代码设置宽度，这里使用的屏幕宽度分成三个刚好一行
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Reserves 30 scaled-density units of spacing, then splits the rest into three equal
        // columns, e.g. 1080 px wide at scaledDensity 3 gives (1080 - 90) / 3 = 330 px per cell.
        int itemWidth = (int) ((dm.widthPixels - (dm.scaledDensity * 30)) / 3);
        gridAdapter = new PickerGridAdapter(this, itemWidth);
        noScrollGridView.setAdapter(gridAdapter);

        //图片的添加按钮
        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mode = 1;
                // Only a tap whose position equals the photo count is handled, so taps on already
                // picked photos do nothing here.
                if (position == myPhoto.size()) {
                    // The keyboard is hidden before the permission dialog or picker takes over the
                    // screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    //第一个参数表示接收用户操作的控件，第二个参数输入法的状态
                    imm.hideSoftInputFromWindow(noScrollGridView.getWindowToken(), 0);
                    // Both permissions are checked together with request set to true, so any
                    // missing ones go to the system prompt rather than the settings dialog.
                    String[] permissions = new String[]{PermissionProxyActivity.PERMISSION_EXTERNAL_STORAGE, PermissionProxyActivity.PERMISSION_CAMERA};
                    CheckPermission(mContext, true, permissions, new PermissionProxyActivity.PermissionListened() {
                        @Override
                        public void isgot(boolean isGot) {
                            if (isGot) {
                                // The picker configuration is reset before each launch, then
                                // limited to UPLOAD_IMG_NUM images with camera and original-size
                                // options.
                                PickerConfig.reset();
                                new PickerConfig().asImagePick().showCameraOption().showOriginalOption().
                                        withMaxCount(UPLOAD_IMG_NUM).start(mContext);
                            }
                        }
                    });
                }
            }
        });


        btn_submit = (Button)findViewById(R.id.report_btn_submit);
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_content:
                addImage();
                break;
            case R.id.report_btn_submit:
                submit();
                break;
        }
    }

    private void addImage() {
        // Returns early with a toast once the image limit is reached.
        if (myPhoto.size() >= UPLOAD_IMG_NUM) {
            ToastUtils.showShort("图片最大上传" + UPLOAD_IMG_NUM + "张");
            return;
        }
        if(vdoList.size() > UPLOAD_VDO_NUM) {
            ToastUtils.showShort("视频最大上传" + UPLOAD_VDO_NUM + "个");
            return;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择图片后返回
        if (resultCode == RESULT_OK && requestCode == PickerConfig.RESULT && mode == 1) {
            // The returned list replaces myPhoto instead of being appended, so the grid always
            // shows the latest full selection.
            myPhoto = data.getStringArrayListExtra("ImageList");

            gridAdapter.setImagePathList(myPhoto);
        }
    }

    private void submit(){
        final String title = et_title.getText().toString();
        String content = et_content.getText().toString();

        // Checks run in order title, content, at least one photo; the first failure shows a toast
        // and stops. Only length is tested, so whitespace-only text passes.
        if(title.length() == 0){
            ToastUtils.showShort("请输入标题");
            return;
        }
        if(content.length() == 0){
            ToastUtils.showShort("请输入内容");
            return;
        }
        if(myPhoto.size()==0){
            ToastUtils.showShort("请至少上传1张图片");
            return;
        }

        // Disabled before the request to block repeated submits; it is re-enabled only in error,
        // because success closes the screen.
        btn_submit.setEnabled(false);

        // Coordinates come from the last stored location and are sent as strings.
        String lon = String.valueOf(BaseSharedPreferences.getInstance(mContext).getLocation().latLng.longitude);
        String lat = String.valueOf(BaseSharedPreferences.getInstance(mContext).getLocation().latLng.latitude);
        Interaction.putInteraction(mContext, title, content, lon, lat, myPhoto, new NetUtils.onNetCallBack() {
            @Override
            public void finish(JSONObject data) throws JSONException {
                LogUtils.e(data.toString());

                // Shows the server's msg field; a missing field throws JSONException, which finish
                // declares.
                ToastUtils.showShort(data.getString("msg"));

                actfinish();
            }

            @Override
            public void init() {

            }

            @Override
            public void error(int code, String msg) {
                // Errors are logged, and the screen stays open with the button enabled again.
                LogUtils.e(code+"   "+msg);
                btn_submit.setEnabled(true);
            }
        });
    }

    /**
     * Called from the network callback to close the screen after a successful upload.
     */
    public void actfinish() {
        finish();
    }

    private void  cleanView(){

    }


    /**
     * Android6.0及其以上版本，需要申请权限（运行时权限）,并处理用户授权与禁止授权的回调
     *
     * @param context       上下文
     * @param request       是否请求授权
     * @param permissions   权限组
     * @param permissionBac 授权或禁止授权的回调
     */
    @Override
    public void CheckPermission(Context context, boolean request, String[] permissions, PermissionListened permissionBac) {
        // Stored in a field so the later permission result and the dialog buttons can report back
        // to the same listener.
        back = permissionBac;
        // Below API 23 permissions are granted at install time, so the listener is told granted
        // right away.
        if (Build.VERSION.SDK_INT < 23) {
            PermissionsRequest(back, true);
            return;
        }
        // Collects only the permissions not yet granted.
        List<String> plist = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            int hasPermission = ContextCompat.checkSelfPermission(mContext, permissions[i]);
            if (hasPermission != PackageManager.PERMISSION_GRANTED)
                plist.add(permissions[i]);
        }
        // Everything already granted: the listener gets true with no prompt at all.
        if (plist.size() == 0) {
            PermissionsRequest(back, true);
        } else {
            if (!request) {
                // One settings dialog per missing permission, but each new dialog dismisses the
                // previous one, so with two missing only the last stays on screen.
                for (int i = 0; i < plist.size(); i++) {
                    showMessageOKCancel(0, new String[]{plist.get(i)});
                }
            } else {
                // The answer arrives in onRequestPermissionsResult under the same request code.
                ActivityCompat.requestPermissions(((Activity) mContext), plist.toArray(new String[plist.size()]), REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // An empty result array is passed on to the listener as granted.
            if (grantResults.length <= 0) {
                PermissionsRequest(back, true);
                return;
            }
            // The first denied permission shows its settings dialog and ends the loop, so the
            // listener gets false from the dialog, never true here.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showMessageOKCancel(i, permissions);
                    return;
                }
            }
            // Reached only when every requested permission was granted.
            PermissionsRequest(back, true);
        }
    }

    private void showMessageOKCancel(int index, @NonNull String[] permissions) {
        String str = "您已禁止了软件获取";
        // Picks the message by the permission at index; a permission not listed here gets only the
        // prefix text.
        if (permissions[index].equals(PERMISSION_EXTERNAL_STORAGE)) str = str + "“存储卡访问”权限，请点击“前往设置”按钮，在“权限”选项中打开“存储”权限后重试！";
        else if (permissions[index].equals(PERMISSION_CAMERA)) str = str + "“相机”权限，请点击“前往设置”按钮，在“权限”选项中打开“相机”权限后重试！";
        else if (permissions[index].equals(PERMISSION_READ_CONTACTS)) str = str + "“通讯录”权限，请点击“前往设置”按钮，在“权限”选项中打开“通讯录”权限后重试！";
        else if (permissions[index].equals(PERMISSION_ACCESS_FINE_LOCATION)) str = str + "“定位”权限，请点击“前往设置”按钮，在“权限”选项中打开“位置”权限后重试！";
        else if (permissions[index].equals(PERMISSION_CALL_PHONE)) str = str + "“电话”权限，请点击“前往设置”按钮，在“权限”选项中打开“电话”权限后重试！";
        else if (permissions[index].equals(PERMISSION_MICROPHONE)) str = str + "“麦克风”权限，请点击“前往设置”按钮，在“权限”选项中打开“麦克风”权限后重试！";

        // Any earlier dialog is dismissed first to keep only one on screen.
        if (dialog != null) dialog.dismiss();
        // Not cancelable, so the user must press one of the two buttons, and both report false to
        // the listener.
        dialog = new AlertDialog.Builder(mContext).setCancelable(false)
                .setTitle("警告!")
                .setMessage(str)
                .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //跳转到应用设置界面
                        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        mContext.startActivity(intent);
                        // Reports false even after opening settings, since any grant happens
                        // outside this screen and the user must tap again.
                        PermissionsRequest(back, false);
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        PermissionsRequest(back, false);
                    }
                })
                .create();
        dialog.show();
    }

    private void PermissionsRequest(PermissionListened listened, boolean isgot) {
        // A null listener is skipped.
        if (listened != null) listened.isgot(isgot);
    }


}
