/*
 * Shows the shipper's frequently used drivers from the server and lets the user filter them by
 * name, add one, or delete one. onCreate binds views, wires listeners, then fetches. A successful
 * fetch replaces `list`, fills the adapter and stores the drivers in ShipperApplication. Deletion
 * goes through a confirmation dialog and then a POST. A successful delete, or a RESULT_OK return
 * from AddDriverActivity, triggers a fresh fetch, while searching only filters the last fetched
 * list locally.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.DriverAdapter;
import com.beldalia.logistics.owner.bean.Driver;
import com.beldalia.logistics.owner.utils.ListViewUtils;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverActivity extends Base1Activity implements View.OnClickListener {

    /**
     * Holds the last server result; search results are shown without being assigned here, so
     * filtering never shrinks the data later searches start from.
     */
    private List<Driver> list;
    private DriverAdapter adapter;
    private EditText nameSearch;
    private Button btn_search;
    private TextView nocontent;
    private ListView driverList;
    private ListViewUtils listViewUtils;

    /**
     * Request code passed to AddDriverActivity and matched in onActivityResult to decide whether
     * to refetch.
     */
    private static final int REQUESTADD = 1;
    private TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the superclass's onCreate already runs with
        // this layout in place.
        setContentView(R.layout.activity_driver);
        super.onCreate(savedInstanceState);
        ScreenUtils.setWindowStatusBarColor(this, R.color.commonColor);
        initData();
        setData();
        readDataFromServer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself dismiss the search keyboard.
        hideKeyboardFrom(nameSearch);
        return super.onTouchEvent(event);
    }

    /**
     * The adapter reports a delete request with the driver id, which is routed through a
     * confirmation prompt rather than deleted directly.
     */
    private DriverAdapter.DListener dListener = new DriverAdapter.DListener() {
        @Override
        public void deleteDriver(String id) {
            deleteD(id);
        }
    };


    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(DriverActivity.this, DetailCarActivity.class);
            intent.putExtra("page", "DRIVER");
            // The driver is taken from the adapter at the tapped position, not from `list`.
            intent.putExtra("poster", adapter.getItem(i).getDriver_poster());
            startActivity(intent);
        }
    };

    private void setData() {
        rg_head.setVisibility(View.GONE);
        rb_first.setText("常用司机列表");
        rb_second.setVisibility(View.GONE);
        rb_third.setVisibility(View.GONE);
        head_title.setText("司机管理");
        tv_right.setText("添加常用司机");
        tv_right.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        driverList.setOnItemClickListener(listener);
        adapter.setListener(dListener);
    }

    private void readDataFromServer() {
        // Login and token from ShipperApplication are appended as query parameters.
        String url = "https://app-wl.example/index.php?_a=shipper_info&f=list_often_driver&login="
                + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        Log.v("PrintOut", "司机管理");
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // Switches to the UI thread before touching the progress view, adapter or toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception, such as a missing key or a parse failure, is only
                        // printed, leaving the previous list on screen.
                        try {
                            progress.setVisibility(View.GONE);
                            // "exp" equal to "active" means success; any other value is shown to
                            // the user as the message.
                            switch (resData.getString("exp")) {
                                case "active":
                                    // Replaces the field so later searches filter the freshly
                                    // fetched drivers.
                                    list = JSONArray.parseArray(resData.getString("list"), Driver.class);
                                    setContent(list);
                                    ShipperApplication.setCommonDriver(list);
                                    break;
                                default:
                                    toast(resData.getString("exp"));
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The parameter shadows the field, so a filtered list is displayed without replacing `list`.
     */
    private void setContent(final List<Driver> list) {
        // Gives the list view, the empty-state text and the data to ListViewUtils to choose which
        // view is visible.
        listViewUtils.setListVisible(driverList, nocontent, list);
        adapter.setNewList(list);
    }

    private void initData() {
        nocontent = (TextView) findViewById(R.id.nocontent);
        btn_search = (Button) findViewById(R.id.btn_search);
        nameSearch = (EditText) findViewById(R.id.nameSearch);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Starts empty so the adapter has a list before the first fetch returns.
        list = new ArrayList<>();
        driverList = (ListView) findViewById(R.id.driverList);
        adapter = new DriverAdapter(this, list, true);
        driverList.setAdapter(adapter);
        listViewUtils = new ListViewUtils();
    }

    private void deleteD(final String id) {
        // Constructing ProgressUtil shows the prompt; delete runs only from its click listener.
        new ProgressUtil(DriverActivity.this, "确定删除吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                delete(id);
            }
        });
    }

    private void delete(final String id) {
        // Request body for the "deleteDriver" POST, identifying the driver by id.
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("id", id);
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://app-wl.example/index.php", "deleteDriver", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("删除成功");
                                    // Refetches so the list matches the server after deletion.
                                    readDataFromServer();
                                    break;
                                default:
                                    toast(resData.getString("exp"));
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The superclass handles its own clicks first; only this screen's two buttons are handled
        // below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_search:
                hideKeyboardFrom(nameSearch);
                String name = nameSearch.getText().toString().trim();
                // Filters the last fetched list by the trimmed name with the "driver" key; only
                // the shown list changes.
                setContent(listViewUtils.setNewList(list, name, "driver"));
                break;
            case R.id.tv_right:
                startActivityForResult(new Intent(DriverActivity.this, AddDriverActivity.class), REQUESTADD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns skip the refetch.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTADD) {
                readDataFromServer();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
