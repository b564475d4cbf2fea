/*
 * A login form that checks that both fields are filled in, then calls User.login. On success it
 * stores the returned user data through User.getUserInfo, calls User.changeAddress with null,
 * shows the server's msg and closes. On failure it only shows msg. The activity adds itself to the
 * LOGIN_GROUP of ActivityCollector in onCreate and removes itself in onDestroy. The title bar's
 * close button finishes the screen, and two links open the register and forgotten-password
 * screens.
 */
package com.pelledor.JS12379.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.model.User;
import com.pelledor.JS12379.utils.ActivityCollector;
import com.pelledor.JS12379.view.EaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
    private EditText et_name, et_password;
    EaseTitleBar mTitleBar;
    Button btn_login;
    Button tv_register;
    TextView  reset_pwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This registration is undone in onDestroy, so the group holds this activity only while it
        // is alive.
        ActivityCollector.addActivity(LoginActivity.this, ActivityCollector.LOGIN_GROUP);
        // The context field and easeTitleBar are not declared in this class, so they come from
        // BaseActivity. context is set before Listener, whose callbacks use it.
        context = LoginActivity.this;
        // The window resizes above the soft keyboard, and the keyboard is shown when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Init(0);
        Listener();
    }

    @Override
    protected void Init(int flag) {
        super.Init(flag);
        et_name = findViewById(R.id.name);
        et_password = findViewById(R.id.password);
        btn_login = findViewById(R.id.login);
        tv_register = findViewById(R.id.register);
        reset_pwd = findViewById(R.id.reset_pwd);
        easeTitleBar = findViewById(R.id.EaseTitleBar);
        easeTitleBar.setLeftImageResource(0);
        easeTitleBar.setRightImageResource(R.drawable.ic_close_black_24dp);

    }

    private void Listener() {
        easeTitleBar.setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent unless checkInputInfo passes; both fields are then read
                // again.
                if (checkInputInfo()){
                    String username = et_name.getText().toString();
                    String password = et_password.getText().toString();
                    User.login(context, username, password, new NetUtils.onNetCallBack() {
                        @Override
                        public void init() {

                        }

                        @Override
                        public void finish(JSONObject jsonObject) throws JSONException {
                            // getBoolean throws JSONException when "success" is missing. finish
                            // declares that exception, so it leaves the callback.
                            if(jsonObject.getBoolean("success")){
                                User.getUserInfo(context, jsonObject);
                                User.changeAddress(context, null);
                                ToastUtils.showShort(jsonObject.getString("msg"));
                                // LoginActivity.this is needed because inside this callback a
                                // plain finish refers to the callback's own finish(JSONObject)
                                // method.
                                LoginActivity.this.finish();

                            }else{
                                ToastUtils.showShort(jsonObject.getString("msg"));
                            }
                        }

                        // Network errors have no handler here, so the form stays open and shows no
                        // message.
                        @Override
                        public void error(int errorCode, String message) {

                        }
                    });

                }

            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });

        reset_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ForgetPwdActivity.class));
            }
        });

    }


    /**
     * Only the first empty field is flagged and focused: when both are empty, only the name gets
     * the error. TextUtils.isEmpty checks only for null or zero length, so a value made only of
     * spaces passes.
     */
    private boolean checkInputInfo() {
        View focusView = null;
        boolean validateInfo = true;
        String username = et_name.getText().toString();
        String password = et_password.getText().toString();
        if (TextUtils.isEmpty(username)) {
            validateInfo = false;
            et_name.setError(getString(R.string.error_field_required));
            focusView = et_name;
        } else if (TextUtils.isEmpty(password)) {
            validateInfo = false;
            et_password.setError(getString(R.string.error_field_required));
            focusView = et_password;
        }
        if (!validateInfo && focusView != null) {
            focusView.requestFocus();
        }
        return validateInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(LoginActivity.this, ActivityCollector.LOGIN_GROUP);
    }
}
