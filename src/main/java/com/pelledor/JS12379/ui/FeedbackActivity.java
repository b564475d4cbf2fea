/*
 * Shows earlier feedback in a pull-to-refresh list and sends new feedback from a text box. Loading
 * is paged: getData resets or advances the shared page counter, asks FeedbackBean.getFeedback for
 * that page, then replaces or extends the adapter's rows depending on whether it was a refresh.
 * Sending goes through the title bar's right button, which checks for text, shows a progress
 * dialog and calls User.setFeedback with the stored user name; a successful response clears the
 * box and closes the screen.
 */
package com.pelledor.JS12379.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.FeedbackAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.model.FeedbackBean;
import com.pelledor.JS12379.model.User;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{
    private PullLoadMoreRecyclerView mListView;
    private FeedbackAdapter feedbackAdapter;
    private EditText feedback_et;
    private ProgressDialog dialog;
    /**
     * Page of the last request: 1 after a refresh, increased by each load-more and stepped back
     * when one fails.
     */
    int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        Init(0);
        mListView = (PullLoadMoreRecyclerView) findViewById(R.id.lv_feedback);
        mListView.setLinearLayout();
        feedback_et = (EditText)findViewById(R.id.feedback_et);
        ArrayList<FeedbackBean> list = new ArrayList<>();
        feedbackAdapter = new FeedbackAdapter(context,list);
        mListView.setAdapter(feedbackAdapter);
        // Loads the first page as a refresh, so page is 1 and the adapter's data is replaced.
        getData(true);

        easeTitleBar.setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of spaces counts as empty because of trim.
                if(feedback_et.getText().toString().trim().length() == 0){
                    Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    // Kept in a field so both callbacks below can dismiss it.
                    dialog = ProgressDialog.show(context, null, "正提交，请稍后……");
                    User.setFeedback(context, BaseSharedPreferences.getInstance(context).getUser().userName,feedback_et.getText().toString(), new NetUtils.onNetCallBack() {
                        @Override
                        public void init() {

                        }

                        @Override
                        public void finish(JSONObject object) throws JSONException {
                            LogUtils.e(object.toString());
                            // Shows the server's msg field; getString throws JSONException if the
                            // response has no msg, and the lines after it are then skipped.
                            ToastUtils.showShort(object.getString("msg"));
                            dialog.dismiss();
                            feedback_et.setText("");
                            // finishAct is used because a bare finish() here would resolve to this
                            // callback's own finish(JSONObject) and not compile.
                            finishAct();
                        }

                        @Override
                        public void error(int errcode, String message) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        mListView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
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

    private void getData(final boolean isRefresh){
        if(isRefresh){
            page=1;
        }else{
            // The counter moves before the request, so after a refresh (page 1) the first
            // load-more asks for page 2.
            page++;
        }
        FeedbackBean.getFeedback(context, page, new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject object) throws JSONException {
                // fastjson parses the "rows" field, read as a string, into FeedbackBean objects.
                List<FeedbackBean> rows = com.alibaba.fastjson.JSONObject.parseArray(object.getString("rows"),FeedbackBean.class);
                // An empty page clears the list on refresh but leaves it unchanged on load-more;
                // page keeps its advanced value in that case.
                if (rows == null || rows.size()==0){
                    if (isRefresh){
                        feedbackAdapter.initData(new ArrayList<FeedbackBean>());
                    }
                }else{
                    if (isRefresh){
                        feedbackAdapter.initData(rows);
                    }else{
                        feedbackAdapter.addData(rows);
                    }
                }
                // Ends the refresh or load-more indicator after either outcome; the error path
                // does the same.
                mListView.setPullLoadMoreCompleted();
            }

            @Override
            public void error(int errcode, String message) {
                // A failed load-more steps the page back, so the next one asks for it again.
                if (!isRefresh) page--;
                mListView.setPullLoadMoreCompleted();
            }
        });
    }

    private void finishAct() {
        finish();
    }
}
