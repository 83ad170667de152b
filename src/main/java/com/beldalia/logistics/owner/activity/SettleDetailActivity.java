/*
 * Shows one settlement record fetched by its id and lets the shipper act on it. onCreate reads the
 * id and from extras, binds views and listeners, then starts a GET request. Its callback fills the
 * PayCenter field and the waybill adapter, and then setDetailData lays out the status, labels and
 * buttons. The cancel button's action is chosen later in onClick from the label setDetailData gave
 * it, so the two must stay in step. The reject and agree buttons post to the server and leave the
 * screen on success, and tapping a waybill row opens its detail screen.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.DeliveryAdapter;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.bean.Waybill;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettleDetailActivity extends BaseActivity {

    private TextView s_shipper, c_remark, pay_date, c_date, s_carrier, s_num, s_price, s_amount, payer, payee, s_id, s_status;
    private Button btn_cancel, btn_back, btn_comfirm;
    private List<Waybill> list;
    private ListView listView;
    private DeliveryAdapter adapter;
    private String id;
    /**
     * Filled only by a successful detail response; onClick and link read it, and the cancel button
     * only gets a label once it is set.
     */
    private PayCenter payCenter;
    private ImageView img_status;
    /**
     * FLAG1 is compared with the from extra and with each waybill's mold value.
     */
    public static final String FLAG1 = "1", FLAG2 = "2";
    private String from;
    private LinearLayout ll_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so whatever the base class does during its own
        // onCreate already sees this content view.
        setContentView(R.layout.activity_settle_detail);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        from = intent.getStringExtra("from");
        // Views must be bound before setData attaches listeners and before the network callback
        // writes into them.
        initData();
        setData();
        readDataFromServer();

    }


    private void initData() {

        img_status = (ImageView) findViewById(R.id.img_status);
        s_status = (TextView) findViewById(R.id.s_status);
        s_id = (TextView) findViewById(R.id.s_id);
        s_carrier = (TextView) findViewById(R.id.s_carrier);
        payer = (TextView) findViewById(R.id.payer);
        payee = (TextView) findViewById(R.id.payee);
        s_amount = (TextView) findViewById(R.id.s_amount);
        s_num = (TextView) findViewById(R.id.s_num);
        s_price = (TextView) findViewById(R.id.s_price);
        c_date = (TextView) findViewById(R.id.c_date);
        pay_date = (TextView) findViewById(R.id.pay_date);
        c_remark = (TextView) findViewById(R.id.c_remark);
        s_shipper = (TextView) findViewById(R.id.s_shipper);

        list = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with an empty list; the server response swaps in the waybills through
        // setNewList.
        adapter = new DeliveryAdapter(this, list, false);
        listView.setAdapter(adapter);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_comfirm = (Button) findViewById(R.id.btn_comfirm);

        // The cancel button is only restyled here; setDetailData gives it a label and makes it
        // visible, and only for status_ok 11.
        btn_cancel.setBackgroundResource(R.drawable.blue);
        btn_cancel.setTextColor(getResources().getColor(R.color.white));
    }

    private void setData() {
        tv_title.setText("结算详情");
        listView.setOnItemClickListener(listener);

        btn_back.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    //读服务器数据，获取详情
    private void readDataFromServer() {
        //显示加载进度条
        progress.setVisibility(View.VISIBLE);

        // The stored login and token from ShipperApplication and the settlement id are sent as
        // query parameters.
        String url = "https://app.freight.example/index.php" + "?_a=shipper_info&f=view_order_payment" +
                "&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() +
                "&id=" + id;
        Log.v("PrintOut", "结算详情:id=" + id);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // The callback may arrive off the main thread, so view updates are posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Hiding the spinner first means it disappears even when the parsing
                            // below throws, since the catch only prints the trace.
                            progress.setVisibility(View.GONE);
                            // An exp value of active marks success; any other exp value is shown
                            // to the user as toast text.
                            switch (resData.getString("exp")) {
                                case "active":
                                    // The whole response is parsed again as a PayCenter, so its
                                    // top-level fields map onto the bean.
                                    payCenter = JSONObject.parseObject(resData.toJSONString(), PayCenter.class);

                                    List<Waybill> account = JSONArray.parseArray(resData.getString("list_account"), Waybill.class);
                                    // An absent or empty list_account leaves the adapter's current
                                    // empty list in place.
                                    if (account != null && account.size() > 0) {
                                        adapter.setNewList(account);
                                    }
                                    setDetailData();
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

    //加载详情数据
    private void setDetailData() {
        String status_ok = payCenter.getStatus_ok();
        // Status codes 00 and 01 are styled by status_ok alone, and 11 by the secondary status
        // field; any other value leaves the status views untouched.
        if ("00".equals(status_ok) || "01".equals(status_ok)) {
            StyleUtils.setStatus(payCenter.getStatus_ok(), img_status, s_status);
        } else if ("11".equals(status_ok)) {
            StyleUtils.setStatus11(payCenter.getStatus(), img_status, s_status, null, false);
        }

        // With status_ok 11, the secondary status sets the cancel button's role: 0, 2 or 3 gives
        // the 现金支付 label and 1 gives 查看支付订单; otherwise it keeps its layout state and onClick
        // matches no label.
        if ("11".equals(status_ok) && ("0".equals(payCenter.getStatus()) || "2".equals(payCenter.getStatus())
                || "3".equals(payCenter.getStatus()))) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText("现金支付");
        }

        if ("11".equals(status_ok) && ("1").equals(payCenter.getStatus())) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText("查看支付订单");
        }

        // Only status_ok 01 shows the button row, with btn_back labelled as reject and btn_comfirm
        // as agree.
        if ("01".equals(status_ok)) {
            ll_btn.setVisibility(View.VISIBLE);
            btn_back.setText("拒绝");
            btn_comfirm.setText("同意结算");
        }

        s_id.setText(payCenter.getId());
        s_shipper.setText(payCenter.getPoster_name());
        s_carrier.setText(payCenter.getLogistic_name());
        payer.setText(payCenter.getPoster_name());
        payee.setText(payCenter.getLogistic_name());
        // The amount and settlement price get a yuan suffix, and the record count gets a count
        // suffix.
        s_amount.setText(payCenter.getAmount() + "元");
        s_num.setText(payCenter.getRecord() + "笔");
        s_price.setText(payCenter.getJs_price() + "元");
        c_date.setText(payCenter.getCdate());
        pay_date.setText(payCenter.getAgree_date());
        c_remark.setText(payCenter.getRemark());

        btn_cancel.setOnClickListener(this);
    }

    //货主拒绝或确认结算
    private void backOrcomfirm(final boolean isCancel) {
        //显示加载进度条
        progress.setVisibility(View.VISIBLE);

        //生成参数数据
        Map<String, Object> param = new HashMap<>();
        param.put("login", "1");
        param.put("id", id);
        // isCancel is true for the reject button and false for agree; both post the same
        // sBackOrComfirm action.
        param.put("isCancel", isCancel);

        ShipperHttpUtil.httpPost("https://app.freight.example/index.php", "sBackOrComfirm", param, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    if (isCancel) {
                                        toast("拒绝结算成功");
                                    } else {
                                        toast("同意结算成功");
                                    }

                                    // On success the screen is left through backAty; a failure
                                    // keeps it open and shows the server's exp text.
                                    backAty();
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
    public void onClick(View v) {
        // The base handler runs first, then this switch handles the three buttons of this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                backOrcomfirm(true);
                break;
            case R.id.btn_comfirm:
                backOrcomfirm(false);
                break;
            case R.id.btn_cancel:
                // The cancel button's action is keyed on its current label, so changing the
                // strings in setDetailData needs matching changes here. For example, status_ok 11
                // with status 0 shows the cash label and opens CreateTradeAty with the PayCenter,
                // while status 2 or 3 with the same label calls link(true).
                String text = btn_cancel.getText().toString();
                switch (text) {
                    case "查看支付订单":
                        // A from value of 1 opens the trade screen with origin 2; any other value
                        // just closes this screen.
                        if (from.equals(FLAG1)) {
                            link(false);
                        } else {
                            finish();
                        }
                        break;
                    case "现金支付":
                        if ("0".equals(payCenter.getStatus())) {
                            Intent intent = new Intent(this, CreateTradeAty.class);
                            intent.putExtra("payCenter", payCenter);
                            startActivity(intent);
                        } else {
                            link(true);
                        }
                        break;
                }

                break;
        }
    }

    /**
     * Opens TradeActivity for the fund order with the payee as seller. isLink picks origin 1 on
     * the cash path and 2 on the view path, and from is always 1.
     */
    private void link(boolean isLink) {
        Intent intent = new Intent(this, TradeActivity.class);
        intent.putExtra("id", payCenter.getFund_order_id());
        intent.putExtra("seller", payCenter.getPayee());
        intent.putExtra("origin", isLink ? "1" : "2");
        intent.putExtra("from", "1");
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SettleDetailActivity.this, WaybillDetailActivity.class);
            String flag;
            // A mold of 1 opens the waybill in driverDetail mode; any other value, null included,
            // opens organDetail mode.
            if (FLAG1.equals(adapter.getItem(position).getMold())) {
                //司机模式
                flag = "driverDetail";
            } else {
                //货主模式
                flag = "organDetail";
            }
            intent.putExtra("flag", flag);
            // The detail screen gets the waybill's xid, not the row id passed to this listener.
            intent.putExtra("id", adapter.getItem(position).getXid());
            startActivity(intent);
        }
    };

}
