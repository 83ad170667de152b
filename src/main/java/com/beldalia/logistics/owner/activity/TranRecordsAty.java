/*
 * Lists the transfer records of one fund account, given by the capitalAccount extra, one server
 * page at a time in a pull-to-refresh list. onCreate binds the list and adapter, sets the labels
 * and listeners, then loads page 1. Each pull-up raises page and calls readData, which appends the
 * returned records to the shared list and pushes it to the adapter. A token error opens the
 * password popup, and a successful re-login reloads the current page. Tapping a row opens
 * RecordDetailActivity with that record.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.TranRecordsAdapter;
import com.beldalia.logistics.owner.bean.TranRecord;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class TranRecordsAty extends BaseActivity {

    private TextView recordsTips;
    private String capitalAccount, tip;
    private PullToRefreshListView recordsList;
    private TranRecordsAdapter adapter;
    private List<TranRecord> list;
    /**
     * page is the next page to request, starting at 1; totalPage comes from the latest successful
     * response.
     */
    private int page = 1, totalPage;
    /**
     * Retry code passed to showPwdPopup and checked in pwdListener to reload the current page
     * after re-login.
     */
    private String type1 = "1";
    private LoadingLayoutProxy layoutProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transfer_records);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // capitalAccount is sent as user_fundaccno; tip becomes the screen title.
        capitalAccount = intent.getStringExtra("capitalAccount");
        tip = intent.getStringExtra("tip");
        initData();
        setInfor();
        readData();
    }

    private void initData() {
        list = new ArrayList<>();
        recordsTips = (TextView) findViewById(R.id.nocontent);
        recordsList = (PullToRefreshListView) findViewById(R.id.recordsList);
        adapter = new TranRecordsAdapter(this, list);
        recordsList.setAdapter(adapter);
    }

    private void setInfor() {
        tv_title.setText(tip);
        // Only pulling up from the end is enabled, so paging is driven by onPullUpToRefresh.
        recordsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        layoutProxy = (LoadingLayoutProxy) recordsList.getLoadingLayoutProxy();
        layoutProxy.setRefreshingLabel("正在加载中");
        layoutProxy.setReleaseLabel("松开加载更多");
        recordsList.setOnRefreshListener(rListener);
        pwdPopup.setPwdPopup(pwdListener);
        recordsList.setOnItemClickListener(listener);
    }

    private PwdPopup.PwdListener pwdListener = new PwdPopup.PwdListener() {
        @Override
        public void putPwd(String pwd) {
            loginAccount(pwd, new LoginListener() {
                @Override
                public void pwdLogin(String result) {
                    // page has not changed at this point, so the page that hit the token error is
                    // the one loaded again.
                    if (result.equals(type1))
                        readData();
                }
            });
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> rListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { //下拉刷新时产生的事件
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { //上拉加载更多产生的事件
            // page is raised before the request; readData lowers it again if the server returns an
            // error.
            page++;
            readData();
        }
    };

    private void readData() {
        // The full-screen progress view shows only for the first page; later pages show the list's
        // own refreshing label.
        if (page == 1) {
            progress.setVisibility(View.VISIBLE);
        }
        String url = "https://app.shipper.example/index.php?_a=logistic_fund&f=tran_list&login=" + ShipperApplication.getLogin() +
                "&token=" + ShipperApplication.getToken() + "&user_fundaccno=" + capitalAccount + "&p=" + page;
        Log.v("PrintOut", "转账记录:" + url.replaceAll("token=[^&]*", "token=***"));
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // Stopping the pull indicator before parsing means it also stops when
                            // the response cannot be parsed.
                            recordsList.onRefreshComplete();
                            if ("success".equals(resData.getString("exp"))) {
                                // pw_page_total must be a numeric string. If it is not, the
                                // exception skips the append.
                                totalPage = Integer.parseInt(resData.getJSONObject("result").getString("pw_page_total"));
                                List<TranRecord> list_refund = JSONArray.parseArray(resData.getString("list_refund"), TranRecord.class);
                                // Records are appended, not replaced: after page 2 the list holds
                                // page 1's records followed by page 2's.
                                list.addAll(list_refund);
                                showRecordList();
                                recordsList.onRefreshComplete();
                                // With totalPage 3, the labels switch to the end text once page 3
                                // has loaded.
                                if(page >= totalPage)
                                {
                                    layoutProxy.setRefreshingLabel("已经到底了");
                                    layoutProxy.setReleaseLabel("已经到底了");
                                }
                            } else if (resData.getString("exp").equals("login_token_error")) {
                                View v = LayoutInflater.from(TranRecordsAty.this).inflate(R.layout.activity_transfer_records, null);
                                showPwdPopup(v, type1);
                            } else {
                                // The failed page is asked for again on the next pull-up.
                                if (page > 1) page--;
                                toast(resData.getString("exp"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void showRecordList() {
        // An empty first result hides the list and shows the no-content text instead.
        if (list.size() == 0) {
            recordsTips.setVisibility(View.VISIBLE);
            recordsList.setVisibility(View.GONE);
        } else {
            recordsTips.setVisibility(View.GONE);
            recordsList.setVisibility(View.VISIBLE);
            adapter.setNewList(list);
        }
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pull-to-refresh list reports positions one higher than the adapter's, so a tap
            // at position 1 opens adapter item 0.
            TranRecord tranRecord = adapter.getItem(position - 1);
            Intent intent = new Intent(TranRecordsAty.this, RecordDetailActivity.class);
            intent.putExtra("tranRecord", tranRecord);
            startActivity(intent);
        }
    };
}
