/*
 * Lets the user search banks and branch offices by typed text, page through the results by pulling
 * up, pick one row and send it back to the caller. A search click resets the list, the page and
 * the selection. readDataFromSever then posts the text, plus any bank extra from the intent, with
 * the page number. Its callback appends the parsed rows on the UI thread and switches between the
 * list and the empty view. Pull-ups raise page and call the same loader, which lowers page again
 * when a request fails. The adapter's choose callback records the picked position, and the deliver
 * button sends that row back as a Net under "result".
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.ListAdapter;
import com.beldalia.logistics.owner.bean.Net;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenBankAty extends BaseActivity implements View.OnClickListener {


    private EditText et_search;
    private Button btn_search;
    private PullToRefreshListView putoList;
    private ListAdapter adapter;
    private ListView bankListView;
    private Button deliver;
    private TextView nocontent;

    /**
     * Backing list shared with the adapter: each page is appended here, and only a new search
     * clears it.
     */
    private List<Net> list;
    private LoadingLayoutProxy layoutProxy;
    private String pageInfor="";
    /**
     * Page count reported by the server as pw_page_total; it stays 0 until the first successful
     * reply, which does no harm because the end-of-list check only applies from page 2.
     */
    private int totalPage;
    /**
     * One-based page sent as p; it is raised before each pull-up request and lowered again when
     * that request fails.
     */
    private int page=1;
    /**
     * Index of the chosen row in the adapter, or -1 when nothing is chosen; each new search resets
     * it.
     */
    private int pos=-1;
    /**
     * Optional intent extra, appended after a space to the search text sent to the server.
     */
    private String bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is attached before super.onCreate, so the base class's onCreate already runs
        // with this layout in place.
        setContentView(R.layout.activity_open_bank);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pageInfor=intent.getStringExtra("page");
        bank=intent.getStringExtra("bank");
        initInfor();
        setInfor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity close the keyboard and are still passed on to the
        // default handling.
        hideSoft();
        return super.onTouchEvent(event);
    }

    private void initInfor() {
        list = new ArrayList<>();
        et_search = (EditText) findViewById(R.id.search);
        btn_search = (Button) findViewById(R.id.btn_search);
        putoList = (PullToRefreshListView) findViewById(R.id.putoList);
        // One adapter over list feeds both the pull-to-refresh list and bankListView, so appended
        // pages and the checked row show in both.
        adapter = new ListAdapter(this, list, "company");
        putoList.setAdapter(adapter);
        bankListView = (ListView) findViewById(R.id.bankListView);
        bankListView.setAdapter(adapter);
        deliver = (Button) findViewById(R.id.deliver);
        nocontent = (TextView) findViewById(R.id.nocontent);

    }

    private void setInfor() {
        tv_title.setText("搜索银行及开户行");
        et_search.setHint("银行名称  开户行(空格分隔)");
        // Only pull-from-end is enabled; a pull-up advances page and loads the next batch into the
        // same list.
        putoList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        layoutProxy = (LoadingLayoutProxy) putoList.getLoadingLayoutProxy();
        layoutProxy.setRefreshingLabel("正在加载中");
        layoutProxy.setReleaseLabel("松开加载更多");

        putoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                readDataFromSever();
            }
        });
        btn_search.setOnClickListener(this);
        deliver.setOnClickListener(this);
        adapter.setListener(listener);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                // The button stays disabled until the reply is handled or the input is refused as
                // empty, so a second search cannot start while one is pending.
                btn_search.setClickable(false);
                hideSoft();
                list.clear();
                page = 1;
                adapter.setCheckPosition(pos = -1);
                // The labels are restored because reaching the last page replaced them with the
                // end-of-list text.
                layoutProxy.setRefreshingLabel("正在加载中");
                layoutProxy.setReleaseLabel("松开加载更多");
                readDataFromSever();
                break;
            case R.id.deliver:
                // With no row chosen, the user gets a prompt and the screen stays open.
                if (pos == -1) {
                    toast("请输入银行名称及开户行（空格分隔）");

                } else {
                    // The chosen Net goes back to the caller under "result" with RESULT_OK, and
                    // the screen closes.
                    Net net = (Net) adapter.getItem(pos);
                    Intent intent = new Intent();
                    intent.putExtra("result", net);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
        }
    }


    private void readDataFromSever() {
        String search_str = et_search.getText().toString().trim();
        if (search_str.isEmpty()) {
            toast("请输入银行名称及开户行（空格分隔）");
            btn_search.setClickable(true);
            // A pull-up with an empty box ends, and the next one asks for the same page.
            putoList.onRefreshComplete();
            if (page > 1) page--;
            return;
        }
        // Past the last page no request is sent. For example, with totalPage 3 a pull-up that made
        // page 4 switches the labels to the end text and closes the spinner after 500 ms. page is
        // not lowered here, so later pull-ups keep landing past the end.
        if (page > 1 && page > totalPage) {
            layoutProxy.setRefreshingLabel("已经到底了");
            layoutProxy.setReleaseLabel("已经到底了");
            putoList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    putoList.onRefreshComplete();
                }
            }, 500);
            return;
        }
        progress.setVisibility(View.VISIBLE);

        String url = "https://app-wl.shipper.example/index.php" + "?_a=logistic_fund&f=search_bank_name&login=" + ShipperApplication.getLogin() + "&bank_name=" + search_str + "&p=" + page;
        Log.v("PrintOut", "开户行组合搜索url:" + url);

        // The POST carries the text, the page and a fixed login flag; the URL built above only
        // goes to the log.
        Map<String, Object> params = new HashMap<>();
        params.put("login", "1");
        if (bank != null) {
            search_str+=" "+bank;
        }
        params.put("bank_name", search_str);
        params.put("p", page);
        ShipperHttpUtil.httpPost("https://app-wl.shipper.example/index.php", "OpenBank", params, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // The reply is applied on the UI thread because it updates views and the shared
                // list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        putoList.onRefreshComplete();
                        // A failed response shows the server's exp text. A parse error, such as a
                        // non-numeric pw_page_total, is only printed. Either way the button is
                        // re-enabled below and the failed page is asked for again on the next pull-up.
                        try { if (resData.getString("exp").equals("success")) {

                            List<Net>list1=new ArrayList<>();
                            totalPage = Integer.parseInt(resData.getString("pw_page_total"));
                            JSONArray array2 = resData.getJSONArray("pw_rec_list");
                            // Each record yields a Net whose company is its bank_name; the new
                            // rows are appended to list, so earlier pages stay above them.
                            for (int i = 0; i < array2.size(); i++) {
                                Net net = new Net();
                                JSONObject object = (JSONObject) array2.get(i);
                                net.setCompany(object.getString("bank_name"));
                                list1.add(net);
                            }
                            list.addAll(list1);
                            adapter.setNewList(list);
                            putoList.onRefreshComplete();
                            // When the list is still empty, as after a first page with no records,
                            // the empty-result text is shown instead.
                            showList();
                        } else {
                            if (page > 1) page--;
                            toast(resData.getString("exp"));
                        }
                        }catch (Exception e){
                            if (page > 1) page--;
                            e.printStackTrace();
                        }
                        btn_search.setClickable(true);
                    }
                });
            }
        });
    }

    private void showList() {
        // Exactly one of the list and the empty-result text is visible, depending on whether list
        // has rows.
        putoList.setVisibility(list.size()>0?View.VISIBLE:View.GONE);
        nocontent.setVisibility(list.size()>0?View.GONE:View.VISIBLE);
    }

    private void hideSoft() {
        hideKeyboardFrom(et_search);
    }

    /**
     * choose stores the row position for the deliver button and marks that row checked in the
     * adapter; the result callback does nothing.
     */
    private ListAdapter.EditInterface listener = new ListAdapter.EditInterface() {

        @Override
        public void choose(String flag, int position) {
            pos = position;
            adapter.setCheckPosition(position);
        }

        @Override
        public void result(String field, Object object) {
        }
    };
}
