/*
 * Shows the full text of one popular-science item whose summary bean arrives in the launching
 * intent under "data". onCreate binds the views, then either requests the detail by the bean's key
 * id or switches to the empty view when the extra is absent. A successful response fills the
 * title, the date and a WebView with the HTML content wrapped in a page shell. A network error
 * shows the same empty view as a missing extra.
 */
package com.pelledor.JS12379.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.PoplularScienceBean;
import com.pelledor.JS12379.view.EaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularScienceDetailActivity extends Activity {

    TextView tv_title;
    TextView tv_content;
    TextView tv_date;
    TextView nodata;
    LinearLayout ll_data;
    EaseTitleBar titleBar;
    WebView web_content;

    /**
     * Summary bean from the intent; only its key id is used, and null sends the screen straight to
     * the empty view.
     */
    PoplularScienceBean data;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_science_detail);
        mContext=this;

        data=(PoplularScienceBean)getIntent().getSerializableExtra("data");

        // initView must run before initData and initListener, because both read the view fields it
        // fills and initData may call noData at once.
        initView();
        initData();
        initListener();
    }


    private void initListener() {
        titleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        if(data!=null){
            getData();
        }else{
            noData();
        }
    }

    private void getData() {
        // The request callbacks touch the views directly, so they rely on initView having already
        // run.
        PoplularScienceBean.getDetail(mContext, data.getKeyId(), new NetUtils.onNetCallBack() {
            @Override
            public void error(int errorCode, String e) {
                noData();
            }

            @Override
            public void finish(JSONObject json) throws JSONException {
                // The record is nested as a JSON string under "mmMain", so it is read as a string
                // and parsed by fastjson into a new bean rather than updating data.
                PoplularScienceBean bean=JSON.parseObject (json.getString("mmMain"), PoplularScienceBean.class);
                ll_data.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                tv_title.setText(bean.getTitle());
                // Single-column layout, a wide viewport and overview mode together fit the page to
                // the screen width.
                web_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                web_content.getSettings().setUseWideViewPort(true);
                web_content.getSettings().setLoadWithOverviewMode(true);
                // getDimension returns pixels for dp_6 and the cast drops any fraction before the
                // value is used as the font size.
                web_content.getSettings().setDefaultFontSize((int)getResources().getDimension(R.dimen.dp_6));
                web_content.loadDataWithBaseURL(null, getHtmlData(bean.getContent()), "text/html", "utf-8", null);
                tv_date.setText(bean.getmDate());
            }

            @Override
            public void init() {

            }
        });
    }

    /**
     * The reverse of the success path: the data layout is hidden and the no-data text is shown.
     */
    private void noData() {
        ll_data.setVisibility(View.GONE);
        nodata.setVisibility(View.VISIBLE);
    }

    private void initView() {
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_content=(TextView)findViewById(R.id.tv_content);
        tv_date=(TextView)findViewById(R.id.tv_date);
        nodata=(TextView)findViewById(R.id.nodata);
        ll_data=(LinearLayout)findViewById(R.id.ll_data);
        titleBar=(EaseTitleBar)findViewById(R.id.EaseTitleBar);
        web_content = (WebView) findViewById(R.id.web_content);
    }
    /**
     * Wraps the body in a full HTML page with a device-width viewport and an img rule of max-width
     * 100%, so wide images scale down to the screen; bodyHTML is concatenated unescaped, and null
     * would appear as the text "null".
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%!important; width:auto; height:auto;}</style></head><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }
}
