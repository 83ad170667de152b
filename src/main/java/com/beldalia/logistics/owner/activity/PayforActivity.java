/*
 * Shows the shipper's claim list, fetched from the server one page at a time and added to one
 * shared list that feeds the adapter. A pull-down, a search tap or an OK result from the edit
 * screen resets the page counter num and the list to page 1. Each of these resets calls clearData
 * before readDataFromServer. A pull-up only raises num, so its reply is added after the rows
 * already shown. Row taps and the adapter's callbacks open the detail or edit screens, and an edit
 * started with FLAG1 reloads the whole list when it returns OK.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.beldalia.logistics.owner.adapter.PayforAdapter;
import com.beldalia.logistics.owner.bean.Payfor;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 赔付列表
 */
public class PayforActivity extends Base1Activity implements View.OnClickListener, PayforAdapter.PListener {

    private Button btn_search;
    /**
     * 赔付列表
     */
    private PullToRefreshListView payforList;
    private EditText titleSearch;
    /**
     * Handed to the adapter when it is built; each page's rows are appended here, and it is
     * emptied before each reload.
     */
    private List<Payfor> list;
    private PayforAdapter adapter;
    /**
     * Holds the pull-to-refresh labels, which switch to the end-of-list text once the last page
     * loads and are put back by clearData.
     */
    private LoadingLayoutProxy proxy;
    /**
     * Page number sent as p, starting at 1. A pull-up raises it, every reload resets it to 1, and
     * it steps back when a later page fails.
     */
    private int num = 1;
    private TextView nocontent;
    private LinearLayout ll_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payfor);
        super.onCreate(savedInstanceState);
        ScreenUtils.setWindowStatusBarColor(this, R.color.commonColor);
        initData();
        setData();
        readDataFromServer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboardFrom(titleSearch);
        return super.onTouchEvent(event);
    }

    private void initData() {
        list = new ArrayList<>();
        ll_list = findViewById(R.id.ll_list);
        btn_search = findViewById(R.id.btn_search);
        nocontent = findViewById(R.id.nocontent);
        titleSearch = findViewById(R.id.titleSearch);
        payforList = findViewById(R.id.payforList);
        adapter = new PayforAdapter(this, list);
        payforList.setAdapter(adapter);
        // Mode BOTH turns on pull-down (reload from page 1) and pull-up (next page) on the same
        // list.
        payforList.setMode(PullToRefreshBase.Mode.BOTH);
        proxy = (LoadingLayoutProxy) payforList.getLoadingLayoutProxy();

    }

    private void setData() {
        head_title.setText("赔付列表");
        btn_search.setOnClickListener(this);
        payforList.setOnItemClickListener(listener);
        rb_first.setText("我的托运赔付列表");
        rb_second.setVisibility(View.GONE);
        rb_third.setVisibility(View.GONE);
        proxy.setRefreshingLabel("正在加载中");
        proxy.setReleaseLabel("松开加载更多");
        payforList.setOnRefreshListener(clistener);
        adapter.setListener(this);
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(PayforActivity.this,PayDetailActivity.class);
            // The tapped position is read as adapter item i-1, so the first data row is taken to
            // sit at position 1; that item's xid and mold go to the detail screen.
            intent.putExtra("xid",adapter.getItem(i-1).getXid());
            intent.putExtra("mold",adapter.getItem(i-1).getMold());
            startActivity(intent);
        }
    };
    private PullToRefreshBase.OnRefreshListener2<ListView> clistener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down returns to page 1 with no rows and an empty search, so the whole list is
            // fetched again.
            num = 1;
            list.clear();
            titleSearch.setText("");
            clearData();
            readDataFromServer();

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-up asks for the next page, and the reply is appended to the rows already
            // held.
            num++;
            readDataFromServer();

        }
    };

    private void readDataFromServer() {
        // Stays disabled until the reply has been handled on the UI thread, so the search button
        // can't start a second request in the meantime.
        btn_search.setEnabled(false);
        String search = titleSearch.getText().toString().trim();
        if (num == 1) {
            progress.setVisibility(View.VISIBLE);
        }

        // p carries the page and terms carries the search text, encoded with Uri.encode so spaces
        // or symbols stay inside the query value.
        String url = "https://app.shipper.example/index.php?_a=shipper_info&f=list_claim_order&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&p=" + num + "&terms=" + Uri.encode(search);
        Log.v("PrintOut", "赔付url p=" + num + "&terms=" + search);
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {

            @Override
            public void result(final JSONObject resData) {
                // The reply is handled inside runOnUiThread because it changes views and the list
                // the adapter reads.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            payforList.onRefreshComplete();
                            // If exp is missing, getString gives null and the switch throws a
                            // NullPointerException. The catch below absorbs it, and the button is
                            // still re-enabled.
                            String exp = resData.getString("exp");
                            switch (exp) {
                                // Only an "active" reply adds rows. Any other value leaves the
                                // list unchanged and is shown.
                                case "active": {
                                    JSONObject result = resData.getJSONObject("result");
                                    int pw_page_total = result.getIntValue("pw_page_total");
                                    // Rows come from the top-level list field, not from result,
                                    // and are parsed into Payfor objects.
                                    List<Payfor> sublist = JSONArray.parseArray(resData.getString("list"), Payfor.class);
                                    list.addAll(sublist);
                                    showPayforList();
                                    payforList.onRefreshComplete();
                                    // Example: with pw_page_total 3 and num 3, the last page has
                                    // arrived, so both labels switch to the end-of-list text.
                                    if (num >= pw_page_total) {
                                        proxy.setRefreshingLabel("已经到底了");
                                        proxy.setReleaseLabel("已经到底了");
                                    }
                                    break;
                                }
                                default:
                                    toast(exp);
                                    // The failed page is asked for again on the next pull-up.
                                    if (num > 1) num--;
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after success, an error reply or a caught exception, so the
                        // button does not stay disabled once a reply comes back.
                        btn_search.setEnabled(true);

                    }
                });
            }
        });
    }




    /**
     * With no rows, the empty-state text replaces the list. Only the non-empty branch notifies the
     * adapter; clearData already did so when the rows were emptied.
     */
    private void showPayforList() {
        if (list.size() == 0) {
            nocontent.setVisibility(View.VISIBLE);
            payforList.setVisibility(View.GONE);
        } else {
            nocontent.setVisibility(View.GONE);
            payforList.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                hideKeyboardFrom(titleSearch);
                // A search starts again from page 1 with the typed terms, which readDataFromServer
                // reads from titleSearch.
                num = 1;
                list.clear();
                clearData();
                readDataFromServer();
                break;
            default:
                break;
        }
    }

    /**
     * Request code for the edit screen opened by modify; onActivityResult matches it.
     */
    public static final int FLAG1 = 1;
    @Override
    public void lookDetailed(String id) {
        Intent intent = new Intent(PayforActivity.this, PayActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void modify(Payfor payfor) {
        // Opens the edit screen in modify mode with the claim's xid, its mold and the whole Payfor
        // object, which putExtra accepts only as Serializable or Parcelable.
        Intent intent = new Intent(PayforActivity.this, ApplyPayAty.class);
        intent.putExtra("from", "modify");
        intent.putExtra("id", payfor.getXid());
        intent.putExtra("mold", payfor.getMold());
        intent.putExtra("pay", payfor);
        startActivityForResult(intent, FLAG1);
    }

    // 恢复刷新面板
    private void clearData() {

        // Undoes the end-of-list labels set when the last page loaded, and tells the list that its
        // rows were cleared.
        proxy.setRefreshingLabel("正在加载中");
        proxy.setReleaseLabel("松开加载更多");
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the FLAG1 edit screen reloads page 1 with an empty search, so the
        // edited claim is fetched again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FLAG1:
                    num = 1;
                    list.clear();
                    titleSearch.setText("");
                    clearData();
                    readDataFromServer();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
