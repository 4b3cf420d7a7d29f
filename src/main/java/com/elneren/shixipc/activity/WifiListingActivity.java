/*
 * Lists the named Wi-Fi networks from the scan result in a pull-to-refresh list and returns the
 * one the user taps. The caller passes its current network name as the "wifiName" extra, and the
 * adapter receives it on every load. Tapping a row puts that row's name in a "wifiName" result
 * extra with RESULT_OK and finishes the activity. A pull waits 2 seconds, reloads the list and
 * then hides the spinner.
 */
package com.elneren.shixipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.adapter.WifiConfigAdapter;
import com.elneren.shixipc.bean.CyWifiBean;
import com.elneren.shixipc.bean.WifiBean;
import com.elneren.shixipc.system.StyleCommon;
import com.elneren.shixipc.utils.CommonUtil;
import com.elneren.shixipc.utils.CyCzWifiUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiListingActivity extends BaseActivity implements View.OnClickListener{
    private SwipeRefreshLayout srf_refresh_content;//刷新布局
    private RecyclerView rv_wifi_list;//WiFi列表
    private WifiConfigAdapter wifiAdapter;//WiFi列表适配器
    /**
     * May be null when the extra is absent; it is passed to the adapter unchanged.
     */
    private String wifiName;//wifi名称
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_listing);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        findViewById(R.id.back).setOnClickListener(this);
        wifiName=getIntent().getStringExtra("wifiName");
        srf_refresh_content = findViewById(R.id.srf_refresh_content);
        rv_wifi_list = findViewById(R.id.rv_wifi_list);
        initAdapter();
        getWifiData();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter(){
        //设置SwipeRefreshLayout的颜色主题
        srf_refresh_content.setColorSchemeColors(ContextCompat.getColor(this,R.color.color_main));
        //设置下拉监听的作用
        srf_refresh_content.setOnRefreshListener(()->{
            // The reload runs on the UI thread 2000 ms after the pull, and the spinner is stopped
            // right after it; it calls getScanWifiResult again.
            srf_refresh_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWifiData();
                    srf_refresh_content.setRefreshing(false);
                }
            },2000);
        });
        rv_wifi_list.setLayoutManager(new LinearLayoutManager(this));
        wifiAdapter=new WifiConfigAdapter(this, new WifiConfigAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The name comes from the adapter's current list at the tapped position and is
                // sent back as the result.
                bundle.putString("wifiName",wifiAdapter.getDatas().get(position).getWifiName());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rv_wifi_list.setAdapter(wifiAdapter);
    }

    /**
     * 获取WiFi数据
     */
    private void getWifiData(){
        // A null or empty result gives an empty list, which still replaces the adapter's rows.
        List<CyWifiBean> results = CyCzWifiUtils.initialize(this).getScanWifiResult();
        List<WifiBean> datas=new ArrayList<>();
        if (results != null && results.size() != 0) {
            for (CyWifiBean result : results) {
                String strName = result.getWifiName().trim();
                // A name that is empty after trimming is skipped: "  " is dropped, while " Home "
                // is kept, and kept untrimmed, since the bean stores the original name.
                if (TextUtils.isEmpty(strName)) {
                    continue;
                }
                CommonUtil.Log(1,"strName:"+result.getWifiName() + "  strBssid:" + result.getBssid() + "  level:" + result.getLevel());
                WifiBean wifiBean=new WifiBean();
                wifiBean.setWifiName(result.getWifiName());
                wifiBean.setLevel(result.getLevel());
                wifiBean.setFrequency(result.getFrequency());
                datas.add(wifiBean);
            }
        }
        // The caller's name is handed to the adapter on every load, before the new rows are set.
        wifiAdapter.setWifiName(wifiName);
        wifiAdapter.setDatas(datas);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
            finish();
        }
    }
}
