/*
 * Registration screen that collects phone, SMS code, password, real name and group, then creates
 * the account on the server. Each edit of the phone field sends a login-name check, whose latest
 * reply is kept in isCheckName and checkMsg. The group button fetches groups and shows a pick list
 * that sets groupId. The SMS button validates the phone, starts a 60-second countdown thread and
 * asks for a code. The register button validates every field locally, requires a passing name
 * check, then submits and on success closes every screen in the LOGIN_GROUP set, this one
 * included.
 */
package com.pelledor.JS12379.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.model.User;
import com.pelledor.JS12379.utils.ActivityCollector;
import com.pelledor.JS12379.view.SimpleListPopWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{
    private EditText ed_phone;
    private EditText et_password;
    private EditText et_passwordConfirm;
    private EditText et_smscode;
    private EditText et_name;
    private Button btn_register;
    private CheckBox checkBox;
    private TextView btn_smscode;
    private TextView tv_group;
    private ImageButton btn_group;
    /**
     * Message shown on register when the last name check did not pass; it stays null until a check
     * has returned.
     */
    private String checkMsg;
    /**
     * Starts false, so registration is blocked until a name check has replied with success after
     * the phone field changed.
     */
    private boolean isCheckName;
    /**
     * Replaced on each group fetch; positions match the popup list, so a clicked index maps
     * straight back to a group.
     */
    private List<User> groupList=new ArrayList<>();
    private List<User> userList=new ArrayList<>();
    /**
     * Empty until a group is picked, and sent as is in the register request.
     */
    private String groupId="";
    private String loginName="";
    private String password="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Membership in LOGIN_GROUP lets finishAll close this screen after a successful
        // registration; onDestroy removes it again.
        ActivityCollector.addActivity(this,ActivityCollector.LOGIN_GROUP);
        // context is set before Init because every listener and network call made there uses it.
        context=this;
        // Resizing keeps the fields above the keyboard, and the keyboard is shown as soon as the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Init must precede Listener, which reads btn_register, assigned in Init.
        Init(0);
        Listener();

    }

    @Override
    protected void Init(int type) {
        super.Init(type);

        ed_phone = (EditText) findViewById(R.id.ed_phone);
        et_password = (EditText) findViewById(R.id.tv_password);
        et_passwordConfirm = (EditText) findViewById(R.id.tv_password_confirm);
        btn_register = (Button) findViewById(R.id.btn_register);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        btn_group = (ImageButton) findViewById(R.id.btn_group);
        tv_group = (TextView) findViewById(R.id.tv_group);
        et_smscode = (EditText) findViewById(R.id.et_smscode);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_smscode = (TextView) findViewById(R.id.btn_smscode);
        //通过登录名查用户是否存在
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //检查用户名称
                User.checkLoginName(context, ed_phone.getText().toString(), new NetUtils.onNetCallBack() {
                    @Override
                    public void error(int errorCode, String str) {
                        // A failed request clears the flag and stores a network message, so the
                        // register button shows that message instead of submitting.
                        isCheckName=false;
                        checkMsg="检查用户名失败，请检查网络情况后重试";
                    }

                    @Override
                    public void finish(JSONObject json) throws JSONException {
                        LogUtils.e(json.toString());
                        // The server's success flag and msg are stored as they come; msg becomes
                        // the toast shown if registration is attempted without a passing check.
                        isCheckName=json.getBoolean("success");
                        checkMsg=json.getString("msg");
                    }

                    @Override
                    public void init() {

                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Groups are fetched again on every tap, so the list always reflects the latest
                // server reply.
                User.getGroup(context, new NetUtils.onNetCallBack() {
                    @Override
                    public void error(int errorCode, String e) {
                        ToastUtils.showShort("获取分组失败");
                    }

                    @Override
                    public void finish(JSONObject json) throws JSONException {
                        // This overload turns the response into the group list that the popup
                        // indexes refer to.
                        groupList=User.getGroup(context,json);
                        List<String> groupStrings=new ArrayList<String>();
                        // Names are added in list order, so index i in the popup is
                        // groupList.get(i).
                        for(int i=0;i<groupList.size();i++){
                            groupStrings.add(groupList.get(i).GROUP_NAME);
                        }

                        new SimpleListPopWindow(context, btn_group, getResources().getString(R.string.group), null, groupStrings, new SimpleListPopWindow.OnListClicked() {
                            @Override
                            public void onClicked(int index, List<String> list) {
                                tv_group.setText(list.get(index));
                                // groupId comes from the same index as the label, keeping the
                                // shown group and the sent id in step.
                                groupId=groupList.get(index).GROUP_ID;
                            }
                        });

                    }

                    @Override
                    public void init() {

                    }
                });
            }
        });

        btn_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a phone that passes the simpler check triggers the countdown and the SMS
                // request.
                if(checkPhoneInfo()) {
                    // While the countdown runs the label reads "Ns" and differs from the get-code
                    // text, so extra taps do nothing until the label is restored.
                    if (btn_smscode.getText().toString().equals(getResources().getString(R.string.get_sms_code))) {
                        btn_smscode.setEnabled(false);
                        btn_smscode.setTextColor(Color.GRAY);


                        //倒计时
                        btn_smscode.setText(60 + "s");
                        // The countdown runs on its own thread and posts each label change to the
                        // UI thread. The label drops to 59s at once, then one step per second down
                        // to 0s. After roughly 60 s the button is restored; closing the screen
                        // ends the countdown.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Worked example: count_btn goes 60 to 59 before the first post,
                                // so labels 59s through 0s are posted, sixty in all, one per
                                // second.
                                int count_btn = 60;
                                // isFinishing is checked before each step, so once the activity
                                // starts finishing the loop stops within about a second.
                                while (count_btn > 0 && !isFinishing()) {
                                    // A fresh effectively-final copy is needed so each posted
                                    // Runnable keeps its own value instead of reading the changing
                                    // counter.
                                    int finalCount_btn = --count_btn;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("finalCount_btn", finalCount_btn + "s");
                                            btn_smscode.setText(finalCount_btn + "s");
                                        }
                                    });
                                    try {
                                        // An interrupt is only logged; the loop keeps counting.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Runs after the loop however it ended, re-enabling the button and
                                // restoring its colour and get-code label.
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

                        //请求发送验证码
                        sendSms();
                    }
                }
            }
        });
    }

    /**
     * 检查电话
     */
    private boolean checkPhoneInfo() {
        // Uses RegexUtils.isMobileSimple, a different check from the explicit prefix pattern in
        // checkInputInfo, so a number can get a code here yet be rejected at register.
        boolean cancel = false;
        View focusView = null;
        String mobile = ed_phone.getText().toString();
        // Check for a valid mobile number.
        if (TextUtils.isEmpty(mobile)) {
            ed_phone.setError(getString(R.string.error_field_required));
            focusView = ed_phone;
            cancel = true;
        } else if (!RegexUtils.isMobileSimple(mobile)) {
            ed_phone.setError(getString(R.string.error_invalid_phone));
            focusView = ed_phone;
            cancel = true;
        }
        if (cancel) {
            // focusView is always set when cancel is true in this method, so no null check is
            // needed here.
            focusView.requestFocus();
        }
        return !cancel;
    }

    /**
     * Registration goes ahead only if every field passes and the last login-name check reported
     * success. Otherwise the server's message, or the check's failure, is shown.
     */
    private void Listener(){
       btn_register.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Local validation runs first; the server name check is consulted only after all
               // fields pass.
               if(checkInputInfo()) {
                   if(isCheckName){
                       register();
                   }else {
                       ToastUtils.showShort(checkMsg);
                   }
               }
           }
       });
        //查看使用协议
        findViewById(R.id.tv_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent=new Intent(context,AgreementActivity.class);
                startActivity(myIntent);
            }
        });

    }

    /**
     * 检测所填信息
     */
    private boolean checkInputInfo() {
        // Checks run in a fixed order and stop at the first failure, so at most one field error
        // appears per tap.
        boolean cancel = false;
        View focusView = null;
        String mobile = ed_phone.getText().toString();
        String password = et_password.getText().toString();
        String passwordConfirm = et_passwordConfirm.getText().toString();
        String smscode = et_smscode.getText().toString();
        String name = et_name.getText().toString();
        String groupName=tv_group.getText().toString();
        // Check for a valid mobile number.
        if (TextUtils.isEmpty(mobile)) {
            ed_phone.setError(getString(R.string.error_field_required));
            focusView = ed_phone;
            cancel = true;
        } else if (!RegexUtils.isMatch("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$",mobile)) {
            ed_phone.setError(getString(R.string.username_tip));
            focusView = ed_phone;
            cancel = true;
        }else if(TextUtils.isEmpty(smscode)){
            et_smscode.setError(getString(R.string.error_field_required));
            focusView = et_smscode;
            cancel = true;
        }
        else if (TextUtils.isEmpty(password)) {
            et_password.setError(getString(R.string.error_field_required));
            focusView = et_password;
            cancel = true;
        }
        else if (TextUtils.isEmpty(passwordConfirm)) {
            et_passwordConfirm.setError(getString(R.string.error_field_required));
            focusView = et_passwordConfirm;
            cancel = true;
        }
        else if (!password.equals(passwordConfirm)) {
            et_password.setError(getString(R.string.error_equal_password));
            focusView = et_password;
            cancel = true;
        }else if (TextUtils.isEmpty(name)) {
            et_name.setError("请输入真实姓名");
            focusView = et_name;
            cancel = true;
        }else if(TextUtils.isEmpty(groupName)){
            ToastUtils.showShort("请选择分组");
            cancel = true;
        }else if(!checkBox.isChecked()) {
            ToastUtils.showShort("请同意应用协议");
            cancel = true;
        }
        // The group and agreement failures only show a toast and leave focusView null, hence the
        // null check.
        if (cancel && focusView != null) {
            focusView.requestFocus();
        }
        return !cancel;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this,ActivityCollector.LOGIN_GROUP);
    }

    /**
     * 注冊
     */
    private void register(){
        // LinkedHashMap keeps the parameters in insertion order; the token and area name come from
        // stored preferences rather than the form.
        LinkedHashMap<String,Object> params=new LinkedHashMap<>();
        params.put("loginName",ed_phone.getText().toString());
        params.put("password",et_password.getText().toString());
        params.put("name",et_name.getText().toString());
        params.put("groupId",groupId);
        params.put("token", BaseSharedPreferences.getInstance(context).getToken());
        params.put("address",BaseSharedPreferences.getInstance(context).getAreaName());
        params.put("code", et_smscode.getText().toString());
        User.addAppUser(context, params, new NetUtils.onNetCallBack() {
            @Override
            public void error(int errorCode, String e) {
                ToastUtils.showShort("注册失败");
                LogUtils.e(errorCode+" "+e);
            }

            @Override
            public void finish(JSONObject json) throws JSONException {
                LogUtils.e(json.toString());
                // The response overload decides success; the user info is parsed from the same
                // reply.
                if( User.addAppUser(context,json)) {
                    userList=User.getUserInfo(context,json);
                    User.changeAddress(context, null);
                    ToastUtils.showShort("注册成功");
                    // Closes every activity registered in LOGIN_GROUP, this one included.
                    ActivityCollector.finishAll(ActivityCollector.LOGIN_GROUP);
                }else {
                    // On a rejected registration the server's msg is appended to the toast.
                    ToastUtils.showShort("注册失败："+json.getString("msg"));
                }
            }

            @Override
            public void init() {

            }
        });
    }

    /**
     * 发送短信
     */
    private void sendSms(){
        User.sendSms(context, ed_phone.getText().toString(), new NetUtils.onNetCallBack() {
            @Override
            public void error(int errorCode, String e) {
                ToastUtils.showShort("发送失败");
            }

            @Override
            public void finish(JSONObject json) throws JSONException {
               // The timestamp is recorded only when the server reports the send succeeded; a
               // failure leaves the running countdown untouched.
               if(User.sendSms(context,json)) {
                   ToastUtils.showShort("发送成功");
                   BaseSharedPreferences.getInstance(context).setTimeStamp(System.currentTimeMillis());
               }else {
                   ToastUtils.showShort("发送失败");
               }
            }

            @Override
            public void init() {

            }
        });
    }
}
