/*
 * Shows an account's fund records in two tabs: recharge records, fetched once at start into a
 * plain ListView, and cash-out records, fetched page by page into a pull-up-to-load list. Both
 * requests carry the capitalAccount passed in the intent. The page counter, totalPage and the
 * cashoutList buffer are shared by readData, the pull-up listener and cancelCashOut, which resets
 * them and reloads from page 1 after a successful cancel. When readData or cancelCashOut gets
 * login_token_error, the password popup is shown with type1 or type2, and pwdListener uses that
 * tag to repeat the matching request once loginAccount calls back.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.RecordsAdapter;
import com.beldalia.logistics.owner.bean.RecordBean;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordsActivity extends BaseActivity {

    /**
     * Cash-out records grow by appending each loaded page; only cancelCashOut clears them.
     */
    private List<RecordBean> rechargeList;
    private List<RecordBean> cashoutList;
    private ListView listView;
    private PullToRefreshListView cashList;
    private RecordsAdapter adapter, recordAdapter;
    private LoadingLayoutProxy layoutProxy;
    /**
     * page is the cash-out page last asked for, starting at 1; totalPage comes from each reply's
     * pw_page_total and decides when the footer labels switch to the end-of-list text.
     */
    private int totalPage;
    private int page = 1;
    private String capitalAccount = "";
    /**
     * Id of the record whose cancellation is pending, kept so the same cancel can be sent again
     * after the password is re-entered.
     */
    private String refundId = "";
    private TextView recordsTips;
    private RadioGroup rg_records;
    private RadioButton rb_recharge, rb_cashout;
    /**
     * Tags telling pwdListener which request to repeat: type1 for readData, type2 for
     * cancelCashOut.
     */
    private String type1 = "1";
    private String type2 = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_records);
        super.onCreate(savedInstanceState);
        // If the extra is absent this is null, and string concatenation then puts the text null
        // into both request URLs.
        capitalAccount = getIntent().getStringExtra("capitalAccount");
        initInfor();
        setInfor();
        // Only the recharge list is fetched at start; cash-out records load when their tab is
        // first chosen.
        readDataFromServer();
    }

    private void initInfor() {
        rechargeList = new ArrayList<>();
        adapter = new RecordsAdapter(this, rechargeList, true);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        cashoutList = new ArrayList<>();
        cashList = (PullToRefreshListView) findViewById(R.id.cashList);
        recordAdapter = new RecordsAdapter(this, cashoutList, false);
        cashList.setAdapter(recordAdapter);

        recordsTips = (TextView) findViewById(R.id.nocontent);
        rg_records = (RadioGroup) findViewById(R.id.rg_records);
        rb_recharge = (RadioButton) findViewById(R.id.rb_recharge);
        rb_cashout = (RadioButton) findViewById(R.id.rb_cashout);
    }

    private void setInfor() {
        tv_title.setText("充值提现记录");

        // Only pulling up from the bottom is enabled, so this list works as load-more paging and
        // onPullDownToRefresh stays empty.
        cashList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        layoutProxy = (LoadingLayoutProxy) cashList.getLoadingLayoutProxy();
        layoutProxy.setRefreshingLabel("正在加载中");
        layoutProxy.setReleaseLabel("松开加载更多");
        cashList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number moves forward before the request is sent; e.g. after page 2 is
                // shown, pulling up asks for page 3.
                page++;
                readData();
            }
        });

        pwdPopup.setPwdPopup(pwdListener);

        rg_records.setOnCheckedChangeListener(listener);

        recordAdapter.setListener(cancelListener);
    }

    // 输入密码的回调
    private PwdPopup.PwdListener pwdListener = new PwdPopup.PwdListener() {
        @Override
        public void putPwd(String s) {
            loginAccount(s, new LoginListener() {
                @Override
                public void pwdLogin(String type) {
                    // For type2, refundId still holds the record chosen in the confirm dialog, so
                    // the same cancel is sent again.
                    if (type.equals(type1)) {
                        readData();
                    } else if (type.equals(type2)) {
                        cancelCashOut(refundId);
                    }

                }
            });
        }
    };

    // 切换列表
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.rb_recharge:
                    showList();
                    break;
                case R.id.rb_cashout:
                    // An empty cash-out list is treated as not loaded yet, so each switch to this
                    // tab while it is empty sends another request for the current page.
                    if (cashoutList.size() == 0) {
                        readData();
                    } else {
                        showRecordList();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 取消提现的确认框
    private RecordsAdapter.CancelInterface cancelListener = new RecordsAdapter.CancelInterface() {

        @Override
        public void cancel(final RecordBean record) {
            new ProgressUtil(RecordsActivity.this, "确定取消提现吗?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Stored in the field before the call so that a login_token_error reply can
                    // repeat this same cancel after the password popup.
                    refundId = record.getId();
                    cancelCashOut(refundId);
                }
            });
        }
    };

    // 取消提现
    private void cancelCashOut(String refundId) {
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("refund_id", refundId);
        ShipperHttpUtil.httpPost("https://server.example/index.php", "cashCancel", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // After a cancel the list is rebuilt from page 1: the buffer is
                            // cleared and the footer labels are put back, since readData may have
                            // switched them to the end-of-list text.
                            if ("success".equals(resData.getString("exp"))) {
                                page = 1;
                                cashoutList.clear();
                                layoutProxy.setRefreshingLabel("正在加载中");
                                layoutProxy.setReleaseLabel("松开加载更多");
                                readData();
                            } else if ("login_token_error".equals(resData.getString("exp"))) {
                                // A fresh copy of the layout is inflated only to be handed to
                                // showPwdPopup together with type2.
                                View view = LayoutInflater.from(RecordsActivity.this).inflate(R.layout.activity_records, null);
                                showPwdPopup(view, type2);
                            } else {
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

    // 读取服务器的充值记录信息
    private void readDataFromServer() {
        progress.setVisibility(View.VISIBLE);
        // Recharge records come in a single request with no page parameter, and every item is
        // appended to rechargeList.
        String url = "https://server.example/index.php" + "?_a=logistic_fund&f=list_quick&login=" + ShipperApplication.getLogin()
                + "&token=" + ShipperApplication.getToken() + "&user_fundaccno=" + capitalAccount;
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if ("success".equals(resData.getString("exp"))) {
                                JSONArray jsonArray = resData.getJSONArray("list_quicks");
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject object = (JSONObject) jsonArray.get(i);
                                    RecordBean bean = new RecordBean();
                                    // Fields are copied by hand because the server's keys differ
                                    // from the bean's, e.g. amount goes to Amt and accNo1 to
                                    // Bank_accno.
                                    bean.setId(object.getString("id"));
                                    bean.setAmt(object.getString("amount"));
                                    bean.setPost_time(object.getString("post_time"));
                                    bean.setFee(object.getString("fee"));
                                    bean.setReal_amt(object.getString("real_amount"));
                                    bean.setBank_accno(object.getString("accNo1"));
                                    bean.setState(object.getString("status"));
                                    rechargeList.add(bean);
                                }
                                // showList is called even when the array is empty, which shows the
                                // no-content tip instead of the list.
                                showList();

                            } else {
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

    /**
     * Exactly one of the tip, the recharge list and the cash-out list is left visible; the tip
     * view is shared by both tabs.
     */
    private void showList() {
        if (rechargeList.size() == 0) {
            recordsTips.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            cashList.setVisibility(View.GONE);
        } else {
            recordsTips.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            cashList.setVisibility(View.GONE);
            adapter.setNewList(rechargeList, true);
        }
    }

    // 显示提现到列表
    private void showRecordList() {
        // Same visibility rule as showList, applied to the cash-out records.
        if (cashoutList.size() == 0) {
            recordsTips.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            cashList.setVisibility(View.GONE);
        } else {
            recordsTips.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            cashList.setVisibility(View.VISIBLE);

            recordAdapter.setNewList(cashoutList, false);
        }
    }

    // 读取服务器的提现记录信息
    private void readData() {
        // The full-screen progress view is shown only for the first page; later pages rely on the
        // pull-up footer.
        if (page == 1) progress.setVisibility(View.VISIBLE);
        String url = "https://server.example/index.php" + "?_a=logistic_fund&f=refund_list&login=" + ShipperApplication.getLogin() +
                "&token=" + ShipperApplication.getToken() + "&user_fundaccno=" + capitalAccount + "&p=" + page;
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // The footer animation is ended for every reply, errors included.
                            cashList.onRefreshComplete();
                            if ("success".equals(resData.getString("exp"))) {
                                // A missing or non-numeric pw_page_total throws here and is caught
                                // below, so nothing from that reply is appended.
                                totalPage = Integer.parseInt(resData.getJSONObject("result").getString("pw_page_total"));
                                // fastjson fills RecordBean by matching property names, unlike the
                                // hand mapping used for recharge records.
                                List<RecordBean> list = JSONArray.parseArray(resData.getString("list_refund"), RecordBean.class);
                                cashoutList.addAll(list);
                                showRecordList();
                                cashList.onRefreshComplete();
                                // Example: with pw_page_total 3, loading page 3 switches both
                                // labels to the end-of-list text; they stay until cancelCashOut
                                // restores them.
                                if (page >= totalPage) {
                                    layoutProxy.setRefreshingLabel("已经到底了");
                                    layoutProxy.setReleaseLabel("已经到底了");
                                }
                            } else if (resData.getString("exp").equals("login_token_error")) {
                                View view = LayoutInflater.from(RecordsActivity.this).inflate(R.layout.activity_records, null);
                                showPwdPopup(view, type1);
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
}
