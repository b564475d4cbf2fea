/*
 * Collects a new user's profile after the login name and password chosen earlier, then registers
 * the account with the server. The login name and password arrive as intent extras, the group
 * comes from a popup filled from the server, and the other fields are read from the form when the
 * register button is pressed. Registration runs only after the phone number passes the local
 * check. A successful reply closes every activity in the login group, so the whole flow ends
 * together.
 */
package com.pelledor.JS12379.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetInfoActivity extends BaseActivity {
    private EditText et_name;
    private Button btn_register;
    private ImageButton btn_group;

    /**
     * Stays empty until a group is picked from the popup; the register map sends whatever value it
     * holds at that moment.
     */
    private String groupId = "";
    /**
     * Both are read from the launching intent in onCreate and passed unchanged into the register
     * request.
     */
    private String loginName = "";
    private String password = "";
    private EditText et_idcard;
    private EditText et_job;
    private EditText et_company;
    private EditText et_phone;
    private TextView tv_group;

    public String address  = "";
    public String card     = "";
    public String depart   = "";
    public String empId    = "";
    public String name     = "";
    public String position = "";
    public String tel      = "";
    public String token    = "";

    /**
     * Replaced on every group fetch; its order matches the names shown in the popup, so a popup
     * position indexes straight into it.
     */
    private List<User> groupList = new ArrayList<>();
    private List<User> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setinfo);
        // Joining the login group lets a successful registration close this screen together with
        // the other activities in that group through finishAll; onDestroy removes it again.
        ActivityCollector.addActivity(this, ActivityCollector.LOGIN_GROUP);
        context = this;
        loginName = getIntent().getStringExtra("name");
        password = getIntent().getStringExtra("password");
        // Resizes the window for the keyboard and keeps the keyboard shown while the form is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Init(0);
        Listener();
    }

    @Override
    protected void Init(int style){
        super.Init(style);

        et_name = (EditText) findViewById(R.id.et_name);
        et_idcard= (EditText) findViewById(R.id.et_idcard);
        et_company = (EditText) findViewById(R.id.et_company);
        et_job = (EditText) findViewById(R.id.et_job);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_register           = (Button)findViewById(R.id.btn_register);
        btn_group           = (ImageButton)findViewById(R.id.btn_group);
        tv_group = (TextView)findViewById(R.id.tv_group);
    }

    private void Listener(){
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is checked locally; the other fields are sent as typed,
                // whether empty or not.
                if(checkPhoneInfo()) {
                    register();
                }
            }
        });
        btn_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Groups are fetched again on every tap, and a failed request leaves the popup
                // unshown and groupId unchanged.
                User.getGroup(context, new NetUtils.onNetCallBack() {
                    @Override
                    public void init() {
                    }

                    @Override
                    public void finish(JSONObject response) throws JSONException {
                        groupList = User.getGroup(context, response);
                        List<String> group = new ArrayList<>();
                        for(int i = 0;i<groupList.size();i++){
                            group.add(groupList.get(i).GROUP_NAME);
                        }
                        new SimpleListPopWindow(context, btn_group, getResources().getString(R.string.group),null, group, new SimpleListPopWindow.OnListClicked() {
                            @Override
                            public void onClicked(int position, List<String> mList) {
                                tv_group.setText(mList.get(position));
                                // The same position is valid for mList and groupList because the
                                // names were added in groupList order.
                                groupId = groupList.get(position).GROUP_ID;
                            }
                        });
                    }

                    @Override
                    public void error(int code, String error) {
                    }
                });
            }
        });
    }

    /**
     * 获取短信
     */
    private void sendSms(){
        User.sendSms(context, et_phone.getText().toString(), new NetUtils.onNetCallBack() {
            @Override
            public void init() {
            }

            @Override
            public void finish(JSONObject response) throws JSONException {
                // The stored timestamp records when the last code was sent successfully; a failed
                // send leaves it unchanged.
                if(User.sendSms(context, response)){
                    ToastUtils.showShort("发送成功");
                    BaseSharedPreferences.getInstance(context).setTimeStamp(System.currentTimeMillis());
                }else{
                    ToastUtils.showShort("发送失败");
                }
            }
            @Override
            public void error(int code, String error) {
                ToastUtils.showShort("发送失败");
            }
        });
    }

    private void register(){
        User.addAppUser(context, (LinkedHashMap<String, Object>) getRegisterMap(), new NetUtils.onNetCallBack() {
            @Override
            public void init() {
            }

            @Override
            public void finish(JSONObject response) throws JSONException {
                LogUtils.e(response.toString());
                // User info is parsed and the stored address reset before the login group is
                // finished; a false result only shows the failure toast and keeps the form open.
                if(User.addAppUser(context, response)) {
                    userList = User.getUserInfo(context, response);
                    User.changeAddress(context, null);
                    ToastUtils.showShort("注册成功");
                    ActivityCollector.finishAll(ActivityCollector.LOGIN_GROUP);
                }else{
                    ToastUtils.showShort("注册失败");
                }
            }

            @Override
            public void error(int code, String error) {
                ToastUtils.showShort("注册失败");
                LogUtils.e(code+" "+error);
            }
        });
    }

    private Map<String, Object> getRegisterMap(){
        // A LinkedHashMap keeps the keys in insertion order, and register casts the returned Map
        // back to that type.
        LinkedHashMap params = new LinkedHashMap();
        params.put("loginName",loginName);
        params.put("password",password);
        params .put("tel",et_phone.getText().toString());
        params.put("name",et_name.getText().toString());
        params.put("card",et_idcard.getText().toString());
        params.put("depart",et_company.getText().toString());
        params.put("position",et_job.getText().toString());
        params.put("groupId",groupId);
        // Token and address come from shared preferences, not from the form.
        params.put("token", BaseSharedPreferences.getInstance(context).getToken());
        params.put("address",BaseSharedPreferences.getInstance(context).getAreaName());
        return params;
    }

    //检查手机号合法性
    private boolean checkPhoneInfo(){
        // Empty input and input failing RegexUtils.isMobileSimple each set an error on the field,
        // and both branches set focusView, so it is never null when pass is false.
        String phone = et_phone.getText().toString();
        boolean pass = true;
        View focusView = null;
        if (TextUtils.isEmpty(phone)){
            et_phone.setError(getString(R.string.error_field_required));
            pass = false;
            focusView = et_phone;
        }else if (!RegexUtils.isMobileSimple(phone)){
            et_phone.setError(getString(R.string.error_invalid_phone));
            pass = false;
            focusView = et_phone;
        }
        if (!pass){
            // Moves the cursor to the field carrying the error so the message is visible.
            focusView.requestFocus();
        }
        return pass;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this,ActivityCollector.LOGIN_GROUP);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
