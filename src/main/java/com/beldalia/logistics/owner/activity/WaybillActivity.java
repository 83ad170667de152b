/*
 * Shows a waybill's details by fetching them from the server when the screen opens and filling the
 * text views from the reply. The id, poster and flag come from the launching intent, and flag
 * selects the driver endpoint or the organization endpoint. Fields are filled only when the
 * reply's exp is "active"; any other exp is shown as a toast.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

/**
 * 功能：运单详情
 */

public class WaybillActivity extends BaseActivity {
    private TextView shipper, tel, p_area, loading_date, c_area, limit_date,
            time, g_name, g_num, g_volume;

    private String poster, flag;
    private String id;

    /**
     * These are the values compared with the flag extra; only DRIVER is checked, so ORGAN and any
     * other value use the organization endpoint.
     */
    public static final String DRIVER = "driver", ORGAN = "organization";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail1);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        poster = intent.getStringExtra("poster");
        flag = intent.getStringExtra("flag");
        initData();
        // Views are bound before the request is sent, so the callback can fill them.
        readDataFromServer();
    }

    private void initData() {
        shipper = (TextView) findViewById(R.id.shipper);
        tel = (TextView) findViewById(R.id.tel);
        p_area = (TextView) findViewById(R.id.p_area);
        loading_date = (TextView) findViewById(R.id.loading_date);
        c_area = (TextView) findViewById(R.id.c_area);
        limit_date = (TextView) findViewById(R.id.limit_date);
        time = (TextView) findViewById(R.id.time);
        g_name = (TextView) findViewById(R.id.g_name);
        g_num = (TextView) findViewById(R.id.g_num);
        g_volume = (TextView) findViewById(R.id.g_volume);
    }

    /**
     * Called only for an "active" reply, so the title is set only then; each view shows one field
     * of the reply.
     */
    private void setData(JSONObject resData){
        tv_title.setText("运单详情");
        shipper.setText(resData.getString("ty_name"));
        tel.setText(resData.getString("ty_mobile"));
        p_area.setText(resData.getString("from_area_name"));
        loading_date.setText(resData.getString("zc_date"));
        c_area.setText(resData.getString("to_area_name"));
        limit_date.setText(resData.getString("latest_date"));
        time.setText(resData.getString("ctime"));
        g_name.setText(resData.getString("product"));
        // Quantity is shown in tons and volume in cubic meters, with the unit appended to the raw
        // string.
        g_num.setText(resData.getString("num1")+"(吨)");
        g_volume.setText(resData.getString("num2")+"(立方)");
    }

    private void readDataFromServer(){
        String url;
        // flag must be non-null here, because equals is called on it.
        if (flag.equals(DRIVER)){
            url = "https://logistics.example/index.php?_a=shipper_info&f=view_cy_order_driver&login="
                    +ShipperApplication.getLogin()+"&token="+ShipperApplication.getToken()+"&id="+id;
        }else {// 机构 url
            url = "https://logistics.example/index.php?_a=shipper_info&f=view_cy_order_jg&login="
                    +ShipperApplication.getLogin()+"&token="+ShipperApplication.getToken()+"&id="+id;
        }
        progress.setVisibility(View.VISIBLE);
        // The reply is handled on the UI thread because it updates views.
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Progress is hidden before exp is read, so a malformed reply still
                            // clears the spinner.
                            progress.setVisibility(View.GONE);
                            String exp = resData.getString("exp");
                            switch (exp){
                                case "active":
                                    setData(resData);
                                    break;
                                default:
                                    // Any exp other than "active", including error codes, is shown
                                    // as plain text.
                                    toast(resData.getString("exp"));
                                    break;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

}
