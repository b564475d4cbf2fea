/*
 * A notification list with a title search and a month filter, built on PullLoadMoreRecyclerView.
 * onCreate runs initView, initListener and initData in that order, and initData attaches the
 * adapter, fills the month spinner and loads the first page. Every trigger calls getData with the
 * shared messageTitle and entryTime fields: a refresh starts from offset 0 and replaces the rows,
 * while load-more starts at the current item count and appends. getData also shows or hides the
 * no-data view and turns off load-more when a page is empty or shorter than 10.
 */
package com.pelledor.JS12379.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.NotificationAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.model.NotificationBean;
import com.pelledor.JS12379.model.NotificationListBean;
import com.pelledor.JS12379.view.EaseTitleBar;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {
    Context mContext;

    EaseTitleBar mTitleBar;
    Button search;
    PullLoadMoreRecyclerView mRecyclerView;
    NotificationAdapter mNotificationAdapter;
    EditText et_Search;
    String messageTitle;
    String entryTime;
    TextView nodata;
    Spinner start_date;
    List<String> monthList;//定义一个集合对象
    private ArrayAdapter<String> monthAdapter;//定义一个适配器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mContext = NotificationActivity.this;
        initView();
        initListener();
        initData();
    }


    private void initData() {
        // A new empty adapter replaces the one built in initView before it is attached.
        mNotificationAdapter = new NotificationAdapter(new ArrayList<>(), mContext);
        mRecyclerView.setAdapter(mNotificationAdapter);
        initSpinner();
        getData(true, null, null);
    }

    /**
     * The list holds a placeholder first, then the twelve months ending with the current one,
     * newest first, each as year-MM. In month 3 of year Y, it holds Y-03, Y-02 and Y-01, then
     * (Y-1)-12 down to (Y-1)-04: 3 + 9 = 12 entries.
     */
    private void initSpinner() {
        monthList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());//把当前时间赋给日历

        monthList.add("选择月份");
        int year = calendar.get(Calendar.YEAR);//设置当前年份为起始年份
        int month = calendar.get(Calendar.MONTH) + 1;
        for (int i = month; i > 0; i--) {
            if (i < 10) {
                monthList.add(year + "-0" + i);
            } else {
                monthList.add(year + "-" + i);
            }
        }
        // This counts down from 12 to the month after the current one and fills in the rest of the
        // previous year; in December it adds nothing.
        for (int i = 12; i > calendar.get(Calendar.MONTH) + 1; i--) {
            if (i < 10) {
                monthList.add(year - 1 + "-0" + i);
            } else {
                monthList.add(year - 1 + "-" + i);
            }
        }

        //创建新适配器对象
        monthAdapter = new ArrayAdapter<>(this, R.layout.monthspinner, monthList);
        //设置下拉列表风格
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        start_date.setAdapter(monthAdapter);
    }


    private void getData(boolean isRefresh, String title, String entry_time) {
        nodata.setVisibility(View.GONE);
        mRecyclerView.setPushRefreshEnable(true);

        // Load-more uses the number of rows already shown as the offset: with 20 rows, the next
        // request starts at 20.
        int startPos = isRefresh ? 0 : mNotificationAdapter.getItemCount();

        NotificationBean.getData(mContext, title, entry_time, startPos, new NetUtils.onNetCallBack() {
            @Override
            public void init() {
                Log.e("dataInit", "init");

            }

            @Override
            public void finish(JSONObject jsonObject) throws JSONException {

                // Parsed with fastjson into NotificationListBean; getDataList may return null, and
                // every check below allows for that.
                List<NotificationBean> dataList = JSON.parseObject(jsonObject.toString(), NotificationListBean.class).getDataList();
                // On a refresh, the result replaces the rows, and an empty or null result clears
                // them.
                if (isRefresh) {
                    if (dataList != null && dataList.size() != 0) {


                        mNotificationAdapter.setData(dataList);

                    } else {
                        mNotificationAdapter.setData(new ArrayList<>());
                    }

                } else {

                    // On load-more, an empty or null page adds nothing and turns off further
                    // loading.
                    if (dataList != null && dataList.size() != 0) {

                        mNotificationAdapter.addData(dataList);
                    } else {
                        mRecyclerView.setPushRefreshEnable(false);
                    }
                }

                if (mNotificationAdapter.getItemCount() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }

                // A page with fewer than 10 items is treated as the last page, so load-more is
                // turned off. A refresh turns it back on at the start of getData.
                if (dataList == null || dataList.size() < 10) {
                    mRecyclerView.setPushRefreshEnable(false);
                }
                // Ends the pull or load animation after every successful response.
                mRecyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void error(int errorCode, String message) {
                // A failed refresh leaves a new empty adapter and shows the no-data view; a failed
                // load-more keeps the rows already shown.
                if (isRefresh) {
                    mNotificationAdapter = new NotificationAdapter(new ArrayList<>(), mContext);
                    mRecyclerView.setAdapter(mNotificationAdapter);
                    nodata.setVisibility(View.VISIBLE);
                }
                mRecyclerView.setPullLoadMoreCompleted();
                Log.e("dataError", message);
            }
        });
    }

    private void initListener() {
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getData(true, messageTitle, entryTime);
            }

            @Override
            public void onLoadMore() {
                getData(false, messageTitle, entryTime);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title filter keeps the current month filter; an empty box is sent as an
                // empty string, not null.
                messageTitle = et_Search.getText().toString();
                getData(true, messageTitle, entryTime);
            }
        });

        start_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The placeholder entry clears the month filter to null; any other entry is sent
                // as the year-MM text.
                String picked = monthList.get(position);
                if (picked.equals("选择月份")) {
                    entryTime = null;
                }else {
                    entryTime = picked;
                }

                getData(true, messageTitle, entryTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initView() {
        mTitleBar = findViewById(R.id.EaseTitleBar);
        mRecyclerView = findViewById(R.id.rv_notification);
        et_Search = findViewById(R.id.et_search);
        search = findViewById(R.id.btn_search);
        start_date = findViewById(R.id.btn_start_date);
        nodata = findViewById(R.id.nodata);
        mRecyclerView.setLinearLayout();
        mTitleBar.setLeftImageResource(R.mipmap.ic_triangle_left);
        mTitleBar.setRightImageResource(0);
        mNotificationAdapter = new NotificationAdapter(new ArrayList<>(), mContext);
    }

    /**
     * Searches the view tree depth-first and returns the first DatePicker found; it returns null
     * when the group is null or holds none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    private void showDatePicker(View view) {
    }
}
