/*
 * Shows a paged list of interaction items for the stored user, with pull-to-refresh and a
 * load-more footer. onActivityCreated binds the views in initView, then asks for page 0. The
 * footer's load-more and retry, and the swipe refresh, all go through getData with the shared
 * pageIndex. getData's callback appends rows to dataList, which InteractionAdapter also holds, and
 * sets the footer state. The title bar's left button opens the report screen and its right button
 * opens the drawer of the hosting MainActivity. onResume swaps the right icon depending on whether
 * a user id is stored.
 */
package com.pelledor.JS12379.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.AdapterExtend;
import com.pelledor.JS12379.adapter.InteractionAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.model.InteractionInfo;
import com.pelledor.JS12379.view.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionFragment extends Fragment {


    private Context mContext;
    private EaseTitleBar easeTitleBar;
    private SwipeRefreshLayout swipeRefreshView;
    private RecyclerView rcView;

    private InteractionAdapter adapter;
    private AdapterExtend adapterExtend;

    /**
     * This is the same list instance handed to InteractionAdapter, so rows reach the screen by
     * changing this list in place and then notifying; assigning a new list here would cut it off
     * from the adapter.
     */
    private List<InteractionInfo> dataList = new ArrayList<>();
    /**
     * Zero-based page index, sent as a string. It goes up by one before each load-more, goes back
     * by one when a request fails, and is reset to 0 on refresh.
     */
    private int pageIndex = 0;
    private String userName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept for initView and the callbacks, which run after onCreateView because
        // onActivityCreated comes later in the fragment lifecycle.
        mContext = getContext();
        return inflater.inflate(R.layout.fragment_interaction, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Read after initView has registered the listeners; the load-more listener reads this
        // field whenever it fires.
        userName = BaseSharedPreferences.getInstance(mContext).getUser().userName;
        getData(userName, String.valueOf(pageIndex));

    }

    private void initView() {
        easeTitleBar = getView().findViewById(R.id.EaseTitleBar);
        easeTitleBar.setImmerseLayout(BaseActivity.getStatusBarHeight(mContext));
        easeTitleBar.setLeftImageResource(R.mipmap.top_add);
        easeTitleBar.setRightImageResource(R.mipmap.ic_mine_unlogin);
        swipeRefreshView = getView().findViewById(R.id.interaction_refresh);
        rcView = getView().findViewById(R.id.interaction_recyclerview);

        rcView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new InteractionAdapter(mContext, dataList);
        // AdapterExtend wraps the real adapter and adds the footer, which has the loading, end,
        // empty and error states; the RecyclerView sees only the wrapper.
        adapterExtend = new AdapterExtend(adapter);
        rcView.setAdapter(adapterExtend);

        adapterExtend.setOnLoaddingListener(new AdapterExtend.OnLoaddingListener() {
            @Override
            public void onLoadding() {
                // The page is raised before the request, so the value passed is the page being
                // asked for.
                pageIndex++;
                getData(userName, String.valueOf(pageIndex));
            }

            @Override
            public void onErrorClick() {
                // Retry reuses the load-more path. error has already stepped the page back, so the
                // same page is asked for again: if page 2 fails, pageIndex drops to 1, and retry
                // raises it back to 2.
                onLoadding();
            }
        }, rcView);

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Old rows are cleared and pageIndex is reset before the request; otherwise the
                // new page 0 would be appended after the stale rows.
                dataList.clear();
                adapterExtend.notifyDataSetChanged();
                pageIndex = 0;
                // The user name is read again so that a login or logout since the last load takes
                // effect on refresh.
                userName = BaseSharedPreferences.getInstance(mContext).getUser().userName;
                getData(userName, String.valueOf(pageIndex));
            }
        });

        // The right button casts the context to MainActivity, so this fragment must be hosted by
        // that activity.
        easeTitleBar.setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).openRightDrawer();
            }
        });

        // The left button opens ReportActivity.
        easeTitleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReportActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getData(String userName, String page) {
        // Results are always appended to dataList. Refresh relies on its own clear() having
        // emptied the list first.
        InteractionInfo.getInteractionList(mContext, userName, page, new NetUtils.onNetCallBack() {
            @Override
            public void init() {
            }

            @Override
            public void finish(JSONObject jsonObject) throws JSONException {
                // Only a non-null response is handled; nothing in this method runs for a null one.
                if (jsonObject != null) {
                    List<InteractionInfo> info = InteractionInfo.getInteractionList(mContext, jsonObject);
                    // A non-empty page is appended and the footer goes back to STATE_LOADDING, so
                    // scrolling to the bottom can request the next page.
                    if (info.size() > 0) {
                        dataList.addAll(info);
                        adapter.notifyDataSetChanged();
                        adapterExtend.notifyDataSetChanged();
                        adapterExtend.setState(AdapterExtend.STATE_LOADDING);

                    } else {

                        // An empty page with rows already shown means the end of the list
                        // (STATE_END). An empty page with no rows at all means there is no data
                        // (STATE_EMPTY). Each case shows its own toast.
                        if (dataList.size() > 0) {
                            ToastUtils.showShort("已加载到底部");
                            adapterExtend.setState(AdapterExtend.STATE_END);
                        } else {
                            ToastUtils.showShort("暂无数据");
                            adapterExtend.setState(AdapterExtend.STATE_EMPTY);
                        }
                    }
                    // Runs after either branch, so a finished refresh always hides the spinner.
                    swipeRefreshView.setRefreshing(false);
                }
            }

            @Override
            public void error(int errorCode, String message) {
                // Only a "Timeout" message shows a toast. Every error stops the refresh indicator,
                // steps the page back and shows the footer's retry, which asks for it again.
                if (message.equals("Timeout")) {
                    ToastUtils.showShort("网络连接超时，请稍后再试");
                }
                swipeRefreshView.setRefreshing(false);
                pageIndex--;
                adapterExtend.setState(AdapterExtend.STATE_ERROR);
                Log.i("error", "error_" + message);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar is null until initView has run; once it exists, a non-empty stored user id
        // selects the logged-in icon and an empty one selects the logged-out icon.
        if (null != easeTitleBar) {
            String userID = BaseSharedPreferences.getInstance(mContext).getUserId();
            if (userID.length() != 0) {
                easeTitleBar.setRightImageResource(R.mipmap.ic_mine_login);

            } else {
                easeTitleBar.setRightImageResource(R.mipmap.ic_mine_unlogin);
            }
        }
    }
}
