/*
 * Shows the details of one payment record that the caller passes in as a serializable PayCenter
 * under "pay". initData binds the views, and setData, which must run after it, hides the action
 * button, the divider and the payment section. setData then shows the trade section and copies the
 * record's fields into it. Money values get a unit suffix, and StyleUtils draws the status into an
 * icon and a label.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.utils.StyleUtils;

public class OrderDetailActivity extends BaseActivity {

    private TextView o_id;
    private TextView s_id;
    private TextView payee;
    private TextView payer;
    private TextView t_price;
    private TextView pay_fee;
    private TextView a_amount;
    private TextView date;
    private TextView remark;
    private TextView t_status;
    private TextView tv_cause;
    private ImageView i_status;
    private LinearLayout pay_infor,ll_trade;
    private Button deliver;
    private View line;
    private TextView object_line;
    private TextView p_remark;
    private String xid;
    private PayCenter payCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trade);
        // The layout is attached before super.onCreate, so the base class's onCreate runs with
        // this layout already set.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // setData reads payCenter without a check, so callers must put a PayCenter under "pay".
        payCenter = (PayCenter) intent.getSerializableExtra("pay");
        initData();
        setData();
    }

    private void initData() {
        o_id = (TextView) findViewById(R.id.id);
        s_id = (TextView) findViewById(R.id.s_id);
        payee = (TextView) findViewById(R.id.payee);
        payer = (TextView) findViewById(R.id.payer);
        t_price = (TextView) findViewById(R.id.t_price);
        pay_fee = (TextView) findViewById(R.id.pay_fee);
        a_amount = (TextView) findViewById(R.id.a_amount);
        date = (TextView) findViewById(R.id.date);
        remark = (TextView) findViewById(R.id.remark);
        t_status = (TextView) findViewById(R.id.t_status);
        i_status= (ImageView) findViewById(R.id.i_status);
        pay_infor= (LinearLayout) findViewById(R.id.pay_infor);
        ll_trade= (LinearLayout) findViewById(R.id.ll_trade);
        deliver = (Button) findViewById(R.id.deliver);
        line = findViewById(R.id.line);
    }
    /**
     * Runs after initData, which binds every view used here.
     */
    private void setData() {
        tv_title.setText("交易详情");
        // The layout's action button, divider and payment block are hidden, so only the trade
        // block is shown.
        deliver.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        pay_infor.setVisibility(View.GONE);
        ll_trade.setVisibility(View.VISIBLE);
        o_id.setText(payCenter.getId());
        s_id.setText(payCenter.getOrigin_id());
        payee.setText(payCenter.getS_name());
        payer.setText(payCenter.getB_name());
        // Amount, fee and actual amount each show the record's value with the same unit suffix;
        // for example, amt 100 becomes 100(元).
        t_price.setText(payCenter.getAmt()+"(元)");
        pay_fee.setText(payCenter.getFee()+"(元)");
        a_amount.setText(payCenter.getReal_amt()+"(元)");
        date.setText(payCenter.getCtime());
        remark.setText(payCenter.getRemark());
        // StyleUtils maps the status value onto both the status icon and the status text.
        StyleUtils.setSellPayStatus(payCenter.getStatus(),i_status,t_status);


    }
}
