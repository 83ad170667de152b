/*
 * Shows the shipper's complaint list, loading it from the server on create and on each pull-down.
 * Every reply replaces the whole list, and an optional nested reply text is copied onto each item.
 * The search button filters the loaded items locally and hands the result to the adapter. Tapping
 * a row opens the detail screen with the item's numeric id. deleteTip asks for confirmation before
 * delete posts the removal, and a successful delete reloads the list.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.ComplaintAdapter;
import com.beldalia.logistics.owner.bean.Complaint;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投诉管理
 */
public class ComplaintActivity extends Base1Activity implements View.OnClickListener {
    private PullToRefreshListView complaintList;
    private TextView nocontent;
    private ComplaintAdapter adapter;
    /**
     * Holds the full result of the last server load; the adapter may be showing a filtered subset
     * of it.
     */
    private List<Complaint> list;
    private EditText titleSearch;
    private LinearLayout ll_list;
    private LoadingLayoutProxy proxy;
    private Button btn_search;
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ComplaintActivity.this, DetailComplaintAty.class);
            // The pull-to-refresh list adds a header row at position 0, so the adapter index is
            // position minus one; Integer.parseInt throws if an id is not numeric.
            intent.putExtra("id", Integer.parseInt(adapter.getItem(position - 1).getId()));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_complaint);
        super.onCreate(savedInstanceState);
        ScreenUtils.setWindowStatusBarColor(this,R.color.commonColor);
        initData();
        setData();
        readDataFromServer();
    }

    //下拉刷新
    private PullToRefreshBase.OnRefreshListener2<ListView> clistener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // Pull-down reloads the full list; pull-up is left empty because the mode set in initData
        // allows pull-down only.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            readDataFromServer();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };


    //点击屏幕任意位置，收起键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboardFrom(titleSearch);
        return super.onTouchEvent(event);
    }
    private void setData() {
        // Of the base screen's tabs only the first is used, and it is relabelled as the list.
        head_title.setText("投诉管理");
        btn_search.setOnClickListener(this);
        complaintList.setOnItemClickListener(listener);
        rb_first.setText("投诉列表");
        rb_second.setVisibility(View.GONE);
        rb_third.setVisibility(View.GONE);
        proxy.setRefreshingLabel("正在加载中");
        proxy.setReleaseLabel("松开加载更多");
        complaintList.setOnRefreshListener(clistener);
    }
    /**
     * Description: 初始化
     */
    private void initData() {
        list = new ArrayList<>();
        ll_list = findViewById(R.id.ll_list);
        btn_search = findViewById(R.id.btn_search);
        nocontent = findViewById(R.id.nocontent);
        titleSearch = findViewById(R.id.titleSearch);
        complaintList = findViewById(R.id.complaintList);
        adapter = new ComplaintAdapter(this,list);
        complaintList.setAdapter(adapter);
        // Only pull-from-start is enabled, as there is no paging to load further items.
        complaintList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        proxy = (LoadingLayoutProxy) complaintList.getLoadingLayoutProxy();
    }

    //删除提示框
    public void deleteTip(final String id){
        // The delete request is sent only after the dialog's confirm button is pressed.
        new ProgressUtil(this, "确定删除吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(id);
            }
        });
    }
    /**
     * Description: 删除item
     */
    public void delete(String id) {
        Map<String, Object> param = new HashMap<>();
        param.put("login", "1");
        param.put("id",id);
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://app.logistics.example/index.php", "deleteComplaint", param, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // "active" is the success value for this endpoint; any other exp text
                            // is shown as a toast.
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("删除成功");
                                    // Reloading after a delete replaces the list with the server's
                                    // version, so a search filter in force is dropped.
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
    /**
     * Description: 获取投诉列表
     */
    private void readDataFromServer() {
        String s = "https://app.logistics.example/index.php?_a=shipper_info&f=list_suggestion&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(s, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // The refresh spinner is stopped on every reply, so a failed load does
                            // not leave it running.
                            complaintList.onRefreshComplete();
                            switch (resData.getString("exp")) {
                                case "active":
                                    setNewData(resData);
                                    break;
                                default:
                                    resData.getString("exp");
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
     * Description: 设置投诉列表
     */
    private void setNewData(JSONObject res) {
        // Each load clears and refills the same list the adapter was built on, so earlier items
        // never pile up.
        list.clear();
        JSONArray array1 = res.getJSONArray("list");
        List<Complaint> list1 = new ArrayList<>();
        for (int i = 0; i < array1.size(); i++) {
            JSONObject jsonItem = array1.getJSONObject(i);
            Complaint bean = JSONObject.parseObject(jsonItem.toJSONString(), Complaint.class);
            // Reply is optional per item; when present only its "reply" string is copied onto the
            // bean.
            if (jsonItem.getJSONObject("Reply") != null) {
                JSONObject jsonObject = jsonItem.getJSONObject("Reply");
                bean.setReply(jsonObject.getString("reply"));
            }
            list1.add(bean);
        }
        list.addAll(list1);
        adapter.setNewList(list);
        // listViewUtils.setListVisible1 receives the list view, the empty-state text and the items
        // just parsed.
        listViewUtils.setListVisible1(complaintList, nocontent, list1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search://搜索
                hideKeyboardFrom(titleSearch);
                String trim = titleSearch.getText().toString().trim();
                // The adapter receives the list returned by setNewList, while the field list is
                // what the next search starts from.
                List<Complaint> newlist = listViewUtils.setNewList(list, trim, "complaint");
                adapter.setNewList(newlist);
                break;
        }
    }
}
