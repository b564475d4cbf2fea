/*
 * A news tab that has only its title bar wired up. The bar is padded for the status bar and has no
 * left image. Its right button opens the drawer of the hosting MainActivity, and onResume switches
 * the right icon between the logged-in and logged-out images depending on whether a user id is
 * stored.
 */
package com.pelledor.JS12379.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.view.EaseTitleBar;

public class NewsFragment extends Fragment {


    EaseTitleBar easeTitleBar;
    Context mContext;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept for initView and onResume; the cast to MainActivity requires that activity as the
        // host.
        mContext = getContext();
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView(){
        easeTitleBar = getView().findViewById(R.id.EaseTitleBar);
        easeTitleBar.setImmerseLayout(BaseActivity.getStatusBarHeight(mContext));
        easeTitleBar.setLeftImageResource(0);
        easeTitleBar.setRightImageResource(R.mipmap.ic_mine_unlogin);
        easeTitleBar.setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)mContext).openRightDrawer();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is null until initView has run; an empty stored user id selects the logged-out
        // icon.
        if (null!= easeTitleBar){
            String userID = BaseSharedPreferences.getInstance(mContext).getUserId();
            if(userID.length() != 0){
                easeTitleBar.setRightImageResource(R.mipmap.ic_mine_login);

            }else{
                easeTitleBar.setRightImageResource(R.mipmap.ic_mine_unlogin);
            }
        }
    }
}
