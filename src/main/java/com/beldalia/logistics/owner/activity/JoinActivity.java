/*
 * Lets a user pick a logistics network to join and sends the join request. readNet fetches all
 * networks into list and checkList, the search button rebuilds checkList from list using the typed
 * key, and a row tap reported through editInterface sets pos and company from checkList. join
 * refuses to run until a row is chosen, then posts loginStr with the chosen company's poster and,
 * on success, records the poster and hands the response to setLoginData. Both the hardware back
 * key and the back control go to the login screen.
 */
package com.beldalia.logistics.owner.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.ListAdapter;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinActivity extends BaseActivity {
    /**
     * list holds every network returned by the server; checkList holds the networks currently
     * displayed, and adapter positions index into it.
     */
    private List<Company> list, checkList;
    private ListView itemList;
    private EditText search;
    private Button btn_search, join;
    private TextView nocontent;
    private ListAdapter adapter;
    /**
     * -1 means no network is chosen; join refuses to send in that state.
     */
    private int pos = -1;
    private Company company;
    /**
     * Filled from the launching intent's "loginStr" extra and sent with the join request;
     * getStringExtra returns null if the extra is absent.
     */
    private String loginStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_join);
        super.onCreate(savedInstanceState);
        loginStr = getIntent().getStringExtra("loginStr");
        initData();
        setData();
        readNet();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed on key-down and returning true stops the default handling, so
        // the login screen opens in place of simply closing this one.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            toAtyfinish(LoginActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //对于触屏事件的监听
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reaching the activity hides the keyboard before default touch handling.
        hideSoft();
        return super.onTouchEvent(event);
    }

    private void initData() {
        list = new ArrayList<>();
        checkList = new ArrayList<>();
        search = (EditText) findViewById(R.id.search);
        btn_search = (Button) findViewById(R.id.btn_search);
        join = (Button) findViewById(R.id.join);
        itemList = (ListView) findViewById(R.id.itemList);
        nocontent = (TextView) findViewById(R.id.nocontent);
        // The adapter starts on the empty list; readNet later hands it the fetched list.
        adapter = new ListAdapter(this, list, "allNet");
        itemList.setAdapter(adapter);
    }

    //获取物流网络列表
    private void readNet() {
        // The progress view stays visible until the callback hides it.
        progress.setVisibility(View.VISIBLE);
        String url = "https://api.shipper.example/index.php?_a=shipper_info&f=list_net_relation";
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // View and list updates are posted to the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // An "exp" of "active" marks success; any other value is shown as a
                            // toast, and parsing errors are caught and printed.
                            switch (resData.getString("exp")) {
                                case "active":
                                    list = JSONArray.parseArray(resData.getString("list"), Company.class);
                                    // checkList starts empty, so after this load it holds the same
                                    // networks as list, letting choose index into it before any
                                    // search.
                                    checkList.addAll(list);
                                    adapter.setNewList(list);
                                    listViewUtils.setListVisible(itemList, nocontent, list);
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

    private void setData() {
        tv_title.setText("加入物流网络");
        btn_search.setOnClickListener(this);
        join.setOnClickListener(this);
        // Row selections come back through editInterface.choose.
        adapter.setListener(editInterface);
    }

    private void hideSoft() {
        hideKeyboardFrom(search);
    }

    private void join() {
        // pos leaves -1 only in choose, which sets company in the same step, so passing this check
        // means company is set.
        if (pos == -1) {
            toast("请选择要加入的物流网络");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("loginStr", loginStr);
        map.put("poster", company.getPoster());
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://api.shipper.example/index.php", "join", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("加入成功");
                                    // On success the chosen network's poster is stored through
                                    // ShipperApplication.setEditor, then the response goes to
                                    // setLoginData.
                                    ShipperApplication.setEditor(company.getPoster());//货源发布者
                                    setLoginData(resData);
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
        });    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        hideSoft();
        switch (v.getId()) {
            //搜索
            case R.id.btn_search:
                // The old position referred to the previous displayed list, so it is reset, and
                // passing -1 to the adapter clears its check mark.
                pos = -1;
                String key = search.getText().toString().trim();
                // The displayed list is rebuilt from the full list each time, so one search does
                // not narrow the next.
                checkList = listViewUtils.setNewList(list, key, "joinNet");
                listViewUtils.setListVisible(itemList, nocontent, checkList);
                adapter.setNewList(checkList, pos);
                break;
            //加入物流网络
            case R.id.join:
                join();
                break;
            // The back control behaves like the hardware back key.
            case R.id.ll_base_back:
                toAtyfinish(LoginActivity.class);
                break;
        }
    }

    private ListAdapter.EditInterface editInterface = new ListAdapter.EditInterface() {
        @Override
        public void choose(String flag, int position) {
            // The position is stored both here and in the adapter so the row shows as checked, and
            // company is read from checkList because that is what the adapter displays. Example: a
            // search leaves two networks, tapping the second gives position 1 and company becomes
            // checkList.get(1).
            pos = position;
            adapter.setCheckPosition(pos);
            company = checkList.get(pos);
        }

        @Override
        public void result(String result, Object item) {

        }
    };
}
