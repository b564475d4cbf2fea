/*
 * Hosts four popular-science category tabs in a ViewPager linked to a TabLayout, under a title bar
 * whose right icon opens the right drawer of the hosting MainActivity. onCreateView only inflates
 * the layout. onActivityCreated then wires the title bar and builds one TabContentFragment per
 * label, passing the label and its position. onResume switches the right icon according to whether
 * a user id is stored.
 */
package com.pelledor.JS12379.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.ContentPagerAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.view.EaseTitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopularScienceFragment extends Fragment {
    /**
     * These values equal the positions of the matching labels in tabIndicators, which initTab
     * passes to each TabContentFragment as its index.
     */
    public static final int NATURAL_DISASTER = 0;//自然灾害
    public static final int ACCIDENT_DISASTER = 1;//事故
    public static final int PUBLIC_HEALTH = 2;//公共卫生
    public static final int SAFE_SICIETY = 3;//社会安全

    /**
     * List order sets both tab order and the index each page receives; labels must stay unique
     * because initTab finds each index with indexOf, which returns the first match.
     */
    private List<String> tabIndicators = new ArrayList<>(
            Arrays.asList("自然灾害",
                    "事故灾难",
                    "公共卫生",
                    "社会安全"));

    private ViewPager vpContent;
    private TabLayout tlTab;
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;
    EaseTitleBar easeTitleBar;
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored for initView, initTab and onResume, which all need a Context after the view
        // exists.
        mContext=getContext();
        return inflater.inflate(R.layout.fragment_popular_science, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getView(), which returns the inflated layout only after
        // onCreateView has returned, so this happens here and not in onCreateView.
        initView();
        initTab();
    }

    /**
     * 初始化view
     */
    private void initView() {
        easeTitleBar=(EaseTitleBar)getView().findViewById(R.id.EaseTitleBar);
        easeTitleBar.setImmerseLayout(BaseActivity.getStatusBarHeight(mContext));
        easeTitleBar.setLeftImageResource(0);
        easeTitleBar.setRightImageResource(R.mipmap.ic_mine_unlogin);
        tlTab=(TabLayout)getView().findViewById(R.id.tl_tab);
        vpContent =(ViewPager) getView(). findViewById(R.id.vp_content);
        // A limit of 5 exceeds the four tabs, so once created every tab page stays alive instead
        // of being destroyed when the user swipes away.
        vpContent.setOffscreenPageLimit(5);
        // The cast requires this fragment to be hosted by MainActivity; any other host throws
        // ClassCastException on tap.
        easeTitleBar.setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)mContext).openRightDrawer();
            }
        });
    }

    /**
     * 初始化Tab
     */
    private void initTab(){
        tabFragments = new ArrayList<>();
        for (String item : tabIndicators) {
            // indexOf yields 0 to 3 here, matching the category constants above.
            tabFragments.add(TabContentFragment.newInstance(item,tabIndicators.indexOf(item)));
        }
        contentAdapter = new ContentPagerAdapter(getActivity().getSupportFragmentManager(), tabFragments, tabIndicators);
        vpContent.setAdapter(contentAdapter);

        tlTab.setTabMode(TabLayout.MODE_FIXED);
        // The first colour applies to unselected tabs and the second to the selected tab, which
        // also matches the indicator colour set next.
        tlTab.setTabTextColors(ContextCompat.getColor(mContext, R.color.tab_s), ContextCompat.getColor(mContext, R.color.tab_n));
        tlTab.setSelectedTabIndicatorColor(ContextCompat.getColor(mContext, R.color.tab_n));
        ViewCompat.setElevation(tlTab, 10);
        // setupWithViewPager builds the tabs from the pager's adapter, so it must follow
        // setAdapter.
        tlTab.setupWithViewPager(vpContent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards the case where initView has not yet assigned the title bar.
        if(easeTitleBar!=null){
            // A non-empty stored user id counts as logged in; getUserId must not return null,
            // since length() is called on it.
            if(BaseSharedPreferences.getInstance(mContext).getUserId().length()!=0){
                easeTitleBar.setRightImageResource(R.mipmap.ic_mine_login);
            }else{
                easeTitleBar.setRightImageResource(R.mipmap.ic_mine_unlogin);
            }
        }

    }
}
