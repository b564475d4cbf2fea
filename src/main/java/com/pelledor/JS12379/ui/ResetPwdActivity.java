/*
 * Changes the logged-in user's password. onCreate binds the views, then attaches listeners; the
 * reset button runs changePwd, which needs a stored login name, three non-empty fields and
 * matching new passwords before calling User.changePwd. On success the stored user is replaced by
 * a new User object, the user is asked to log in again and the screen closes; a server refusal
 * shows the server message, and a network error shows a generic toast.
 */
package com.pelledor.JS12379.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.model.User;
import com.pelledor.JS12379.view.EaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends Activity {

    EaseTitleBar titleBar;

    /**
     * Old password, new password and its confirmation.
     */
    EditText et_oldPwd,et_newPwd,et_newPwd2;

    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        context = this;

        // initView must run first, because listener uses titleBar, which initView assigns.
        initView();
        listener();
    }

    private void listener(){
        titleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_resetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });
    }

    private void initView(){
        titleBar = (EaseTitleBar)findViewById(R.id.etb_titlebar);
        titleBar.setTitleTextColor(Color.BLACK);
        titleBar.setLeftImageResource(R.mipmap.arrow_left_u);

        et_oldPwd = (EditText)findViewById(R.id.et_oldPwd);
        et_newPwd = (EditText)findViewById(R.id.et_newPwd);
        et_newPwd2 = (EditText)findViewById(R.id.et_newPwd2);
    }

    private void changePwd(){
        User user = BaseSharedPreferences.getInstance(context).getUser();
        // An empty login name stops the change with a prompt to log in again.
        if(user.loginName.isEmpty()){
            ToastUtils.showShort("获取登录信息失败，请重新登录");
            return;
        }

        // Checks run in order old, new, confirmation, and the first empty field stops the change.
        if(et_oldPwd.getText().toString().equals("")){
            ToastUtils.showShort("请输入旧密码");
            return;
        }
        if(et_newPwd.getText().toString().equals("")){
            ToastUtils.showShort("请输入新密码");
            return;
        }
        if(et_newPwd2.getText().toString().equals("")){
            ToastUtils.showShort("请再次输入新密码");
            return;
        }

        // Exact string comparison with no trimming, so a trailing space makes the two entries
        // differ.
        if(!et_newPwd.getText().toString().equals(et_newPwd2.getText().toString())){
            ToastUtils.showShort("请确认两次密码输入一致");
            return;
        }

        // The confirmation field is sent as the new password; the check above makes it equal to
        // the new-password field.
        User.changePwd(context, BaseSharedPreferences.getInstance(context).getUser().loginName, et_oldPwd.getText().toString(), et_newPwd2.getText().toString(), new NetUtils.onNetCallBack() {
            @Override
            public void finish(JSONObject data) throws JSONException {
                // Only the success flag decides the outcome; when it is false, the server's msg is
                // shown and the screen stays open.
                if(data.getBoolean("success")){
                    User user = new User();
                    // The stored user is overwritten with a freshly built User, and the toast asks
                    // the user to log in again.
                    BaseSharedPreferences.getInstance(context).setUser(user);

                    ToastUtils.showShort("修改成功，请重新登录");

                    ResetPwdActivity.this.finish();
                }else {
                    ToastUtils.showShort(data.getString("msg"));
                }
            }

            @Override
            public void init() {

            }

            @Override
            public void error(int code, String msg) {
                // On a network error the screen stays open so the user can retry.
                ToastUtils.showShort("修改失败，请检查网络情况后重试");
            }
        });
    }
}
