/*
 * Resets a forgotten password in two steps: the user requests an SMS code for a phone number, then
 * submits the number, the code and a new password typed twice. The code button validates the
 * phone, disables itself, starts a 60-second countdown on a background thread and calls sendSms.
 * resetPassword checks each field in order and stops at the first problem with a toast, then calls
 * User.forgetPwd and closes the screen when the response reports success. The screen extends
 * Activity directly and sets up its own title bar, whose left button closes it.
 */
package com.pelledor.JS12379.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.model.User;
import com.pelledor.JS12379.view.EaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity {
    EaseTitleBar titleBar;
    Button btn_smscode;
    EditText et_newpwd, et_newpwd2, et_phone, et_smscode;
    /**
     * Set to this activity in onCreate and passed to the network and preference calls.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        context=this;
        // initView must come before listener, which uses titleBar and btn_smscode.
        initView();
        listener();
    }

    private void listener() {
        titleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_resetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        btn_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid phone stops here with an error set on the field, before the countdown
                // starts.
                if (!checkPhoneInfo()) return;
                // Acts only while the label equals the get_sms_code string; during the countdown
                // the label is a number of seconds, so repeat taps do nothing.
                if (btn_smscode.getText().toString().equals(getResources().getString(R.string.get_sms_code))) {
                    btn_smscode.setEnabled(false);
                    btn_smscode.setTextColor(Color.GRAY);//设置一下颜色
                    btn_smscode.setText("60s");
                    // The countdown runs on its own thread with a one-second sleep per step, and
                    // stops once the screen is closed. Every view change is posted with
                    // runOnUiThread, because views may only be changed on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int count = 60; count > 0 && !isFinishing(); count--) {
                                // Shows the value after this tick. With count = 60 the label reads
                                // "59s", and the last pass shows "0s", so the label runs from 60s
                                // down to 0s over about 60 seconds.
                                int finalCount_btn = count-1;
                                // finalCount_btn is effectively final, so the Runnable may capture
                                // it; count changes each pass and could not be captured.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("finalCount_btn",finalCount_btn+"s");
                                        btn_smscode.setText(finalCount_btn + "s");
                                    }
                                });
                                try {
                                    // An interrupt is only printed, and the loop goes on to the
                                    // next tick.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs once the loop ends, by reaching zero or because the screen is
                            // finishing, and restores the get_sms_code label that re-opens the
                            // check above.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_smscode.setEnabled(true);
                                    btn_smscode.setTextColor(getResources().getColor(R.color.text_blue));
                                    btn_smscode.setText(getResources().getString(R.string.get_sms_code));
                                }
                            });

                        }
                    }).start();

                    // Sent on the click's thread right after the countdown starts, so the
                    // countdown runs whether or not sending succeeds.
                    sendSms();
                }
            }
        });
    }

    private void initView() {
        titleBar = (EaseTitleBar)findViewById(R.id.etb_titlebar);
        titleBar.setTitleTextColor(Color.BLACK);
        titleBar.setLeftImageResource(R.mipmap.arrow_left_u);
        btn_smscode = (Button) findViewById(R.id.btn_sendMsg);
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_smscode = (EditText)findViewById(R.id.et_smscode);
        et_newpwd = (EditText)findViewById(R.id.et_newpwd);
        et_newpwd2 = (EditText)findViewById(R.id.et_newpwd2);
    }

    private void resetPassword() {
        // checkPhoneInfo has already set an error on the phone field; this toast is shown for both
        // an empty and a malformed number.
        if (!checkPhoneInfo()) {
            ToastUtils.showShort("手机号格式不正确");
            return;
        }

        // These checks compare with an empty string, so whitespace-only input passes them.
        if (et_smscode.getText().toString().equals("")) {
            ToastUtils.showShort("手机验证码不能为空");
            return;
        }
        if (et_newpwd.getText().toString().equals("")) {
            ToastUtils.showShort("请输入新密码");
            return;
        }
        if (et_newpwd2.getText().toString().equals("")) {
            ToastUtils.showShort("请再次输入新密码");
            return;
        }

        // An exact match is required, so et_newpwd2 sent below holds the same text as et_newpwd.
        if (!et_newpwd.getText().toString().equals(et_newpwd2.getText().toString())) {
            ToastUtils.showShort("请确认两次密码输入一致");
            return;
        }

        User.forgetPwd(context, et_phone.getText().toString(), et_smscode.getText().toString(), et_newpwd2.getText().toString(), new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject object) throws JSONException {
                // getBoolean throws JSONException when "success" is missing or not a boolean.
                // ForgetPwdActivity.this.finish is needed because a bare finish() would resolve to
                // this callback's finish(JSONObject).
                if (object.getBoolean("success")) {
                    ToastUtils.showShort("找回成功，请重新登录");
                    ForgetPwdActivity.this.finish();
                } else {
                    ToastUtils.showShort("找回失败：" + object.getString("msg"));
                }
            }

            @Override
            public void error(int errcode, String message) {
                ToastUtils.showShort("修改失败，请检查网络情况后重试");
            }
        });
    }

    private void sendSms() {
        User.sendSms(context, et_phone.getText().toString(), new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject object) throws JSONException {
                // The two-argument sendSms overload judges the response; only on true is the
                // current time stored via setTimeStamp.
                if (User.sendSms(context, object)) {
                    ToastUtils.showShort("发送成功");
                    BaseSharedPreferences.getInstance(context).setTimeStamp(System.currentTimeMillis());
                } else {
                    ToastUtils.showShort("发送失败");
                }
            }

            @Override
            public void error(int errcode, String message) {
                ToastUtils.showShort("发送失败");
            }
        });
    }

    /**
     * 校验手机号是否正确
     */
    private boolean checkPhoneInfo() {
        String phone = et_phone.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // An empty number gets the required-field error; a non-empty one that fails
        // RegexUtils.isMobileSimple gets the invalid-phone error. Either way focus moves to the
        // phone field and false is returned.
        if(TextUtils.isEmpty(phone)){
            et_phone.setError(getString(R.string.error_field_required));
            focusView = et_phone;
            cancel = true;
        }else if(!RegexUtils.isMobileSimple(phone)){
            et_phone.setError(getString(R.string.error_invalid_phone));
            focusView = et_phone;
            cancel = true;
        }

        if(cancel){
            //There was an error;
            if(focusView != null){
                focusView.requestFocus();
            }
            return false;
        }else{
            //mobile phone valid
            return true;
        }
    }
}
