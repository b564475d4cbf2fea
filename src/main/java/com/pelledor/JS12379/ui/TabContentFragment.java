/*
 * Shows one tab of a paged article list, choosing the server category code from the tab title
 * passed in its arguments. Views are bound and the first page requested once the activity exists.
 * Pull-to-refresh reloads from the start, and load-more asks for the slice after the items already
 * shown. Each reply either replaces the adapter or appends to it, and load-more stays on only
 * while full pages keep arriving and the server total has not been reached.
 */
package com.pelledor.JS12379.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.NewsAdapter;
import com.pelledor.JS12379.model.PoplularScienceBean;
import com.pelledor.JS12379.model.PoplularScienceListBean;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabContentFragment extends Fragment {
    PullLoadMoreRecyclerView mRecyclerView;
    NewsAdapter mNewsAdapter;
    TextView nodata;
    String title;
    int fragmentPosition;
    /**
     * Default code, kept when there are no arguments or the title matches none of the four cases.
     */
    String pageCode = "CSMG";
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        if (getArguments() != null) {
            title = getArguments().getString("title");
            fragmentPosition = getArguments().getInt("fragmentPosition");
            // Matching is by exact title string; any other title keeps the default code.
            switch (title){
                case "公共卫生":
                    pageCode = "PSMG_C";
                    break;
                case "自然灾害":
                    pageCode = "PSMG_A";
                    break;
                case "社会安全":
                    pageCode = "PSMG_D";
                    break;
                case "事故灾难":
                    pageCode = "PSMG_B";
                    break;
                default:
                    break;
            }
        }
        return inflater.inflate(R.layout.fragment_public_content, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mRecyclerView = (PullLoadMoreRecyclerView) getView().findViewById(R.id.rv_newslist);
        nodata = (TextView) getView().findViewById(R.id.nodata);
        mRecyclerView.setLinearLayout();
    }

    private void initData() {
        getData(true);
    }

    private void getData(boolean isRefresh){
        nodata.setVisibility(View.GONE);
        mRecyclerView.setPushRefreshEnable(true);
        // The index is an item offset, not a page number: with 20 items shown, load-more requests
        // from 20. Load-more relies on mNewsAdapter having been created by an earlier refresh.
        int pageIndex = isRefresh ? 0:mNewsAdapter.getItemCount();
        PoplularScienceBean.getData(mContext, pageCode, null, pageIndex, new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject response) throws JSONException {
                PoplularScienceListBean scienceListBean = null;
                try {
                    scienceListBean = JSON.parseObject(response.toString(),PoplularScienceListBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<PoplularScienceBean> dataList = scienceListBean == null ? null : scienceListBean.getDataList();
                // A null list, or a reply that does not parse, stops the loading indicator and
                // turns off further loading while keeping the items already shown.
                if (dataList==null){
                    mRecyclerView.setPullLoadMoreCompleted();
                    mRecyclerView.setPushRefreshEnable(false);
                    return;
                }
                // A refresh builds a new adapter rather than clearing the old one; the empty-text
                // view appears only when a refresh returns no items.
                if (isRefresh){
                    mNewsAdapter = new NewsAdapter(mContext,dataList);
                    mRecyclerView.setAdapter(mNewsAdapter);
                    if (dataList.size()==0){
                        nodata.setVisibility(View.VISIBLE);
                    }
                }else{
                    mNewsAdapter.addData(dataList);
                }
                // Load-more stays on only for a full page of 10 whose totalLength string differs
                // from the shown count; e.g. 10 items with totalLength "10" and 10 shown turns it
                // off, and so does any shorter page.
                if (dataList.size()==10
                        &&!response.getString("totalLength").equals(String.valueOf(mNewsAdapter.getItemCount()))){
                    mRecyclerView.setPushRefreshEnable(true);
                }else{
                    mRecyclerView.setPushRefreshEnable(false);
                }
                mRecyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void error(int code, String error) {
                // On failure the spinner stops, while the load-more switch and the items already
                // shown are left as they were.
                mRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void testData(){
        List<PoplularScienceBean> mDatas = new ArrayList<>();
        for (int i=0;i<10;i++){
            PoplularScienceBean scienceBean = new PoplularScienceBean("北方地区多雷阵雨和强对流 南方有较强降雨","","06月15 14:57",new ArrayList<>(Arrays.asList("http://203.0.113.1:8890/hnApp/report/20190311/8e39f609452b49db8949cec8b1339702.jpg",
                    "http://203.0.113.1:8890/hnApp/report/20190311/8e39f609452b49db8949cec8b1339702.jpg",
                    "http://203.0.113.1:8890/hnApp/report/20190311/8e39f609452b49db8949cec8b1339702.jpg")));
            mDatas.add(scienceBean);
        }
        mRecyclerView.setAdapter(new NewsAdapter(mContext,mDatas));
    }


    private void initListener(){
        mRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }

            @Override
            public void onLoadMore() {
                getData(false);
            }
        });
    }

    /**
     * Title and position travel in the argument bundle, so onCreateView can read them back even
     * after the fragment is recreated.
     */
    public static final TabContentFragment newInstance(String title, int fragmentPosition) {
        TabContentFragment f = new TabContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("fragmentPosition", fragmentPosition);
        f.setArguments(bundle);
        return f;
    }
}
