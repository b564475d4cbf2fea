/*
 * Shows a two-pane picker built on the map from City.getCityMapByCityName(null): the left list is
 * built from that map, and clicking a left row loads the map's entry for that row's name into the
 * right list. onCreate builds the views and adapters in Init, requests the user's saved areas and
 * then attaches the click listeners. When the saved areas arrive, their names reach the right
 * adapter as one comma-joined string. The title bar's right button closes the screen.
 */
package com.pelledor.JS12379.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.CityChooseLeftListAdapter;
import com.pelledor.JS12379.adapter.CityChooseRightListAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.model.Area;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityChooseActivity extends BaseActivity{
    private ListView leftList;
    private ListView rightList;
    private CityChooseLeftListAdapter cityChooseLeftListAdapter;
    private CityChooseRightListAdapter cityChooseRightListAdapter;
    private TextView headertext;
    private View headerview;
    /**
     * Replaced wholesale by the parsed server response in getUserAreaList.
     */
    private List<Area> userAreaList =new ArrayList<Area>();
    /**
     * Each saved area name is appended with a trailing comma, so areas a and b give "a,b,"; it is
     * only appended to, by the one request made from onCreate.
     */
    private String chosenAreas="";//已选城市列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citychoose);
        context = this;
        // Init must run first, because it creates the lists and adapters that getUserAreaList's
        // callback and Listener use.
        Init(0);
        getUserAreaList();
        Listener();
    }

    @Override
    protected void Init(int type) {
        super.Init(type);
        // Runs before any lookup through City.getCityMapByCityName below.
        City.init(true);
        easeTitleBar.setTitle(getString(R.string.add_city));
        easeTitleBar.setRightText("确定");
        easeTitleBar.setRightLayoutVisibility(View.VISIBLE);
        leftList = (ListView)findViewById(R.id.left_list);
        cityChooseLeftListAdapter = new CityChooseLeftListAdapter(context, City.getCityMapByCityName(null));
        leftList.setAdapter(cityChooseLeftListAdapter);
        rightList = (ListView)findViewById(R.id.right_list);
        cityChooseRightListAdapter = new CityChooseRightListAdapter(context);
        // Fills the right list with the entry keyed "江苏省", so it is not empty before the first
        // left-row click.
        cityChooseRightListAdapter.setItem(City.getCityMapByCityName(null).get("江苏省"));
        rightList.setAdapter(cityChooseRightListAdapter);
        easeTitleBar.setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void AddArea(Context context,String areaName,String areaCode){
        if("".equals(areaCode)){
            ToastUtils.showShort("尚未登录，请登录");
            return;
        }
        Area.getAddArea(context, areaName, areaCode, new NetUtils.onNetCallBack(){

            @Override
            public void init() {
            }

            @Override
            public void finish(JSONObject object) throws JSONException {
                LogUtils.e(object.toString());
                finishAct();
            }

            @Override
            public void error(int errcode, String message) {
                LogUtils.e(errcode+"  "+message);
            }
        });
    }
    private void finishAct() {
        finish();
    }

    private void Listener(){
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // updata returns the name for the clicked row, which is then used as the key into
                // the same city map to refill the right list.
                String cityName = cityChooseLeftListAdapter.updata(position);
                cityChooseRightListAdapter.setItem(City.getCityMapByCityName(null).get(cityName));
            }
        });
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });
    }
    /**
     * Fetches the user's saved areas and hands their names to the right adapter; on error only a
     * toast is shown and setAreaList is not called.
     */
    private void getUserAreaList(){
        Area.getUserAreaList(this,new NetUtils.onNetCallBack() {


            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject object) throws JSONException {
                LogUtils.e(object.toString());
                userAreaList = Area.UserArealist(CityChooseActivity.this,object);
                for(int i=0;i<userAreaList.size();i++){
                    chosenAreas=chosenAreas+userAreaList.get(i).area+",";
                }
                cityChooseRightListAdapter.setAreaList(chosenAreas);
            }

            @Override
            public void error(int errcode, String message) {
                ToastUtils.showShort("获取已选城市失败");
            }
        });
    }
}
