/*
 * Shows the detail of one fund order, whose id comes in the "id" extra. onCreate binds the views,
 * sets the title, then readData requests order_detail_seller with the login, token and order id.
 * On "success" it fills the views from the nested "result" object, adding 元 to the amounts. It
 * sets the status text and icon through StyleUtils and labels the amount as received or paid
 * depending on whether the logged-in user is the seller. Any other reply is shown as a toast.
 */
package com.beldalia.logistics.owner.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

/**
 * 支付详情
 */

public class PayActivity extends BaseActivity {
    /**
     * Detail views filled from the reply. price_tip labels the amount according to the user's side
     * of the order.
     */
    private TextView o_id, payee, payer, t_price, remark;
    private TextView pay_fee, a_amount, date, t_status, price_tip;
    private ImageView i_status;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_pay);
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        initData();
        setData();
        readData();
    }

    private void initData() {
        o_id = (TextView) findViewById(R.id.id);
        payee = (TextView) findViewById(R.id.payee);
        payer = (TextView) findViewById(R.id.payer);
        t_price = (TextView) findViewById(R.id.t_price);
        pay_fee = (TextView) findViewById(R.id.pay_fee);
        a_amount = (TextView) findViewById(R.id.a_amount);
        date = (TextView) findViewById(R.id.date);
        remark = (TextView) findViewById(R.id.remark);
        t_status = (TextView) findViewById(R.id.t_status);
        i_status = (ImageView) findViewById(R.id.i_status);
        price_tip = (TextView) findViewById(R.id.price_tip);
    }

    private void setData() {
        tv_title.setText("交易详情");

    }

    /**
     * Fetches the order and fills the views on the UI thread. Errors thrown while reading the
     * reply are printed and leave the views as they were.
     */
    private void readData() {
        progress.setVisibility(View.VISIBLE);
        String url = "https://app.logistics.example/index.php?_a=logistic_fund&f=order_detail_seller" +
                "&login=" + ShipperApplication.getLogin() +
                "&token=" + ShipperApplication.getToken() +
                "&order_id=" + id;
        Log.v("PrintOut", "赔付支付详情：" + id);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                // This endpoint signals success with "success", not the "active"
                                // used by the other detail requests.
                                case "success":
                                    o_id.setText(resData.getJSONObject("result").getString("id"));
                                    payee.setText(resData.getJSONObject("result").getString("s_name"));
                                    payer.setText(resData.getJSONObject("result").getString("b_name"));
                                    // The total, the fee and the real received amount each get the
                                    // 元 suffix.
                                    t_price.setText(resData.getJSONObject("result").getString("amount") + "元");
                                    pay_fee.setText(resData.getJSONObject("result").getString("fee") + "元");
                                    a_amount.setText(resData.getJSONObject("result").getString("fee_real") + "元");
                                    date.setText(resData.getJSONObject("result").getString("ctime"));
                                    remark.setText(resData.getJSONObject("result").getString("remark"));
                                    String status = resData.getJSONObject("result").getString("status");
                                    // StyleUtils.setPayStatus sets the status icon and returns the
                                    // text that is shown.
                                    t_status.setText(StyleUtils.setPayStatus(PayActivity.this, status, i_status));
                                    // If the login equals the order's seller, the amount is money
                                    // received; otherwise it is money paid.
                                    if (ShipperApplication.getLogin().equals(resData.getJSONObject("result").getString("seller")))
                                        price_tip.setText("收款金额:");
                                    else
                                        price_tip.setText("支付金额:");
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

}
