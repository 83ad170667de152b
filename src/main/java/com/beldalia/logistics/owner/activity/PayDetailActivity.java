/*
 * Shows the detail of one claim, identified by the "xid" and "mold" extras. onCreate binds the
 * views and calls readDetail, which requests detail_claim_order with the login, token, xid and
 * mold. On "active" it maps the whole reply onto a Payfor and calls setData to fill the views, and
 * any other reply is shown as a toast. The salesperson-remark row and its divider line appear only
 * when that remark is non-empty.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.Payfor;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

/**
 * 赔付管理的详情
 */

public class PayDetailActivity extends BaseActivity {
    private TextView pay_id;                    //赔付编号
    private TextView payee;                     //被索赔方
    private TextView payer;                     //支付方
    private TextView t_price;                   //最终索赔金额
    private TextView tv_cause;                  //索赔理由
    private TextView p_remark;                  //索赔说明
    private TextView date;                      //申请日期
    private ImageView i_status;
    private TextView t_status;                  //最终的赔付状态
    /**
     * Passed through unchanged as the xid and mold query parameters.
     */
    private String xid;
    private String mold;
    /**
     * Null until the reply is parsed; setData is only called after that.
     */
    private Payfor pay;
    private TextView remark;                    //业务员备注
    /**
     * Container of the remark row, hidden together with object_line when there is no remark.
     */
    private LinearLayout ll_remark;             //业务员备注
    private TextView object_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_paydetail);
        // The layout is set before super.onCreate, so it is in place when the base class's
        // onCreate runs.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        xid = intent.getStringExtra("xid");
        mold = intent.getStringExtra("mold");
        initData();
        readDetail();
    }

    private void initData() {
        pay_id = (TextView) findViewById(R.id.pay_id);
        payee = (TextView) findViewById(R.id.payee);
        payer = (TextView) findViewById(R.id.payer);
        t_price = (TextView) findViewById(R.id.t_price);
        tv_cause = (TextView) findViewById(R.id.tv_cause);
        p_remark = (TextView) findViewById(R.id.p_remark);
        date = (TextView) findViewById(R.id.date);
        t_status = (TextView) findViewById(R.id.t_status);
        remark = (TextView) findViewById(R.id.remark);
        i_status = (ImageView) findViewById(R.id.i_status);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        object_line = (TextView) findViewById(R.id.object_line);
    }

    /**
     * Requires pay to be set, which is why it runs from the request callback and not from
     * onCreate.
     */
    private void setData() {
        tv_title.setText("赔付详情");
        pay_id.setText(pay.getXid());
        payee.setText(pay.getPoster_name());
        payer.setText(pay.getPayer_name());
        t_price.setText(pay.getPrice() + "(元)");
        tv_cause.setText(pay.getCause_name());
        p_remark.setText(pay.getRemark());
        date.setText(pay.getCtime());
        // The status icon is chosen from the status name text, and the same text is shown next to
        // it.
        StyleUtils.setPayforStatus(pay.getStatus_name(), i_status);
        t_status.setText(pay.getStatus_name());
        remark.setText(pay.getRemark_payer());
        // A null or empty payer remark hides both the divider and the remark row; any other text
        // shows them both.
        if (pay.getRemark_payer() != null && !pay.getRemark_payer().isEmpty()) {
            object_line.setVisibility(View.VISIBLE);
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            object_line.setVisibility(View.GONE);
            ll_remark.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the claim detail and renders it on the UI thread. The progress view is hidden
     * first, whatever the reply.
     */
    private void readDetail() {
        progress.setVisibility(View.VISIBLE);
        String url = "https://app.logistics.example/index.php?_a=shipper_info&f=detail_claim_order" +
                "&login=" + ShipperApplication.getLogin() +
                "&token=" + ShipperApplication.getToken() +
                "&xid=" + xid +
                "&mold=" + mold;
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    // The whole top-level reply is mapped onto Payfor, not a
                                    // nested field.
                                    pay = JSONObject.parseObject(
                                            resData.toJSONString(),
                                            Payfor.class);
                                    setData();
                                    break;
                                default:
                                    toast(resData.getString("exp"));
                                    break;
                            }
                        } catch (Exception e) {
                            // Parse or view errors are printed, and the screen keeps its empty
                            // fields.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }
}
