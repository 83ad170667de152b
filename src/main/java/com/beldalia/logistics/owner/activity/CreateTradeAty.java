/*
 * Builds a payment-order screen from the PayCenter passed in the intent and posts a createTrade
 * request when the create button is pressed. On success it opens TradeActivity with the new trade
 * id. On a login token error it shows a password popup; the entered password goes to loginAccount,
 * and a type1 result resends the same request. Other replies are shown as a toast.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class CreateTradeAty extends BaseActivity {

    private static final String type1="1";
    private PayCenter payCenter;
    private TextView payerName,payeeName,num,price,date;
    private EditText remark;
    private Button deliver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_create_trade_aty);
        super.onCreate(savedInstanceState);
        // A missing extra makes this null, and setData then throws when it dereferences payCenter.
        payCenter=(PayCenter)getIntent().getSerializableExtra("payCenter");

        initData();
        setData();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the child views leave unhandled hides the keyboard opened for the remark
        // field.
        hideKeyboardFrom(remark);
        return super.onTouchEvent(event);
    }

    private void initData() {
        payerName=(TextView)findViewById(R.id.payerName);
        payeeName=(TextView)findViewById(R.id.payeeName);
        num=(TextView)findViewById(R.id.num);
        price=(TextView)findViewById(R.id.price);
        date=(TextView)findViewById(R.id.date);
        remark=(EditText)findViewById(R.id.remark);
        deliver=(Button)findViewById(R.id.deliver);
    }

    private void setData() {
        tv_title.setText("创建支付订单");
        deliver.setText("创建");

        payeeName.setText(payCenter.getLogistic_name());
        payerName.setText(payCenter.getPoster_name());
        // For example, a record of 3 shows as "3(笔)" and a js_price of 120 shows as "120元".
        num.setText(payCenter.getRecord()+"(笔)");
        price.setText(payCenter.getJs_price()+"元");
        date.setText(payCenter.getAgree_date());

        deliver.setOnClickListener(this);
        // The listener must be set before the first login token error, or the popup's password has
        // nowhere to go.
        pwdPopup.setPwdPopup(pListener);
    }
    private PwdPopup.PwdListener pListener=new PwdPopup.PwdListener() {
        @Override
        public void putPwd(String pwd) {
            loginAccount(pwd, new LoginListener() {
                @Override
                public void pwdLogin(String type) {
                    // Only type1, the code createTrade opens the popup with, retries the trade.
                    // Anything else leaves the trade uncreated and silent.
                    if (type.equals(type1)) {
                        createTrade();
                    }
                }
            });
        }
    };

    private void createTrade(){
        // The remark is trimmed, and an empty remark is still sent as an empty string.
        String remarks = remark.getText().toString().trim();

        Map<String, Object> params = new HashMap<>();
        params.put("login", "1");
        params.put("seller", payCenter.getPayee());
        params.put("amount",payCenter.getJs_price());
        params.put("origin_id",payCenter.getId());
        params.put("remark", remarks);
        // The spinner stays up until the reply arrives, and the UI-thread runnable hides it first.
        progress.setVisibility(View.VISIBLE);

        ShipperHttpUtil.httpPost("https://api.example/index.php", "createTrade", params,new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // The callback may arrive off the main thread, so all view and activity work is
                // posted to the UI thread.
                CreateTradeAty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // fastjson's getString returns null for a missing key, and switching
                            // on null throws; the catch below swallows that after the spinner is
                            // hidden.
                            switch (resData.getString("exp")) {
                                case "success":
                                    Intent intent = new Intent(CreateTradeAty.this, TradeActivity.class);
                                    intent.putExtra("id", resData.getString("id"));
                                    intent.putExtra("seller", payCenter.getPayee());
                                    // A status of 10, 11 or 12 maps to origin "1". For example,
                                    // "11" gives "1", while "13" or a missing status gives "2".
                                    intent.putExtra("origin", ("10".equals(resData.getString("status"))||
                                            "11".equals(resData.getString("status"))||
                                            "12".equals(resData.getString("status"))) ? "1" : "2");
                                    intent.putExtra("from", "1");
                                    startActivity(intent);
                                    break;
                                case "login_token_error":
                                    // A fresh copy of this screen's layout is inflated only to
                                    // give showPwdPopup an anchor view.
                                    View view = LayoutInflater.from(CreateTradeAty.this).inflate(R.layout.activity_create_trade_aty, null);
                                    // Passing type1 lets pListener's callback recognise this popup
                                    // and call createTrade again.
                                    showPwdPopup(view,type1);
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
        // Only the create button is handled here, and super.onClick still runs for every click.
        switch (v.getId()) {
            case R.id.deliver:
                createTrade();
                break;
        }
        super.onClick(v);
    }
}
