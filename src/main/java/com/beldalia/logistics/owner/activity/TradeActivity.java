/*
 * Shows one payment order either as a pay screen, where the user types a payment password and
 * submits, or as a read-only trade detail view; the origin extra picks which. On open it fetches
 * the order with flag "2", fills the views from the parsed PayCenter, then fetches the buyer fund
 * account's balance and mobile. Alongside that, queryPwd(false) checks whether a payment password
 * exists. Pressing pay runs queryPwd(true), which on success sends the order again with flag "1"
 * and the typed password. Any login_token_error shows a password popup with a retry code, and
 * pwdListener logs in again and repeats the request that code names.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

public class TradeActivity extends BaseActivity {

    /**
     * Both values are sent as the flag query parameter: "1" submits the payment together with
     * pay_passwd, "2" only fetches order_info for display.
     */
    public static final String FLAG1 = "1";
    public static final String FLAG2 = "2";
    private TextView trade_id, amount, fee, a_price, a_balance, o_date, o_remark, s_status, account, deliver;
    private TextView o_id, s_id, payee, payer, t_price, pay_fee, a_amount, date, remark, t_status, retrieve, amt; //交易信息

    /**
     * id is the order id sent as order_id; mobile stays empty until update() succeeds and is then
     * handed to the reset-password screen.
     */
    private String id = "", seller = "", mobile = "";
    /**
     * Retry codes passed to showPwdPopup and matched again in pwdListener: "1" repeats update(),
     * "2" repeats readDataFromServer with the last flag, "3" repeats queryPwd(true).
     */
    private String type1 = "1", type2 = "2", type3 = "3";
    private ImageView img_eye, img_status, i_status;
    private PayCenter payCenter;
    private EditText capitalpwd;
    private LinearLayout eyes, ll_trade, pay_infor, ll_continue, ll_put;
    /**
     * from "1" sends back navigation and the post-payment dialog to DeliveryActivity; origin "1"
     * selects the pay layout in setData; flag keeps the last value given to readDataFromServer so
     * a retry after re-login repeats the same kind of request.
     */
    private String from, flag, origin;
    private Button btnPay;
    /**
     * The result string that loginAccount hands to pwdLogin is compared with type1 to type3; any
     * other value starts no retry.
     */
    private PwdPopup.PwdListener pwdListener = new PwdPopup.PwdListener() {
        @Override
        public void putPwd(String pwd) {
            loginAccount(pwd, new LoginListener() {
                @Override
                public void pwdLogin(String result) {
                    if (result.equals(type1))
                        update();
                    else if (result.equals(type2))
                        readDataFromServer(flag);
                    else if (result.equals(type3)) {
                        queryPwd(true);
                    }
                }
            });
        }
    };

    /**
     * Declining to set a payment password closes this screen entirely, not just the dialog.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Opens the password screen with the set-password label as from; this activity stays
     * underneath, so the user comes back to it afterwards.
     */
    private DialogInterface.OnClickListener determineListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent i = new Intent(TradeActivity.this, PwdActivity.class);
            i.putExtra("from", "设置支付密码");
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trade);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        seller = intent.getStringExtra("seller");
        origin = intent.getStringExtra("origin");
        from = intent.getStringExtra("from");
        initData();
        // The order must load first, because setData and update() both dereference payCenter,
        // which stays null until this request succeeds.
        readDataFromServer(FLAG2); //获取支付中心信息
        // With false, a success or a token error has no visible effect; only the not-set case
        // shows a dialog and other errors show a toast.
        queryPwd(false); //查询支付密码
    }

    private void initData() {
        trade_id = (TextView) findViewById(R.id.trade_id);
        amount = (TextView) findViewById(R.id.amount);
        fee = (TextView) findViewById(R.id.fee);
        a_price = (TextView) findViewById(R.id.a_price);
        a_balance = (TextView) findViewById(R.id.a_balance);
        o_date = (TextView) findViewById(R.id.o_date);
        o_remark = (TextView) findViewById(R.id.o_remark);
        s_status = (TextView) findViewById(R.id.s_status);
        account = (TextView) findViewById(R.id.account);
        img_status = (ImageView) findViewById(R.id.img_status);
        deliver = (Button) findViewById(R.id.deliver);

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
        i_status = (ImageView) findViewById(R.id.i_status);
        ll_trade = (LinearLayout) findViewById(R.id.ll_trade);
        pay_infor = (LinearLayout) findViewById(R.id.pay_infor);

        capitalpwd = (EditText) findViewById(R.id.capitalpwd);
        eyes = (LinearLayout) findViewById(R.id.eyes);
        img_eye = (ImageView) findViewById(R.id.img_eye);
        retrieve = (TextView) findViewById(R.id.retrieve);
        amt = (TextView) findViewById(R.id.amt);
        btnPay = (Button) findViewById(R.id.btnPay);
        ll_continue = (LinearLayout) findViewById(R.id.ll_continue);
        ll_put = (LinearLayout) findViewById(R.id.ll_put);
        // origin "2" swaps the pay block for the trade block; for any other value the layout keeps
        // its default visibility.
        if (origin.equals("2")) {
            pay_infor.setVisibility(View.GONE);
            ll_trade.setVisibility(View.VISIBLE);
        }
        // Registers pwdListener so that a password typed into the shared popup reaches the retry
        // logic above.
        pwdPopup.setPwdPopup(pwdListener);
        // Moving focus to the back container at start keeps the password field from taking the
        // initial focus.
        ll_base_back.requestFocus();
        ll_base_back.setFocusable(true);
        ll_base_back.setFocusableInTouchMode(true);
    }

    /**
     * Runs only after order_info is parsed, and the click listeners are attached only here, so
     * deliver, eyes, retrieve and pay do nothing until the order has loaded.
     */
    private void setData() {
        if (origin.equals("1")) {
            tv_title.setText("支付订单详情");
            capitalpwd.setHint("");
            trade_id.setText(payCenter.getId());
            // Amounts get a yuan suffix; amt shows real_amt after the fee with a yuan sign, and
            // this is the figure the user pays.
            amount.setText(payCenter.getAmt() + "(元)");
            fee.setText(payCenter.getFee() + "(元)");
            a_price.setText(payCenter.getReal_amt() + "(元)");
            amt.setText("￥" + payCenter.getReal_amt());
            o_date.setText(payCenter.getCtime());
            o_remark.setText(payCenter.getRemark());
            account.setText(payCenter.getS_name());
            ll_put.setVisibility(View.GONE);
            ll_continue.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("交易详情");
            o_id.setText(payCenter.getId());
            s_id.setText(payCenter.getOrigin_id());
            payee.setText(payCenter.getS_name());
            payer.setText(payCenter.getB_name());
            t_price.setText(payCenter.getAmt() + "(元)");
            pay_fee.setText(payCenter.getFee() + "(元)");
            a_amount.setText(payCenter.getReal_amt() + "(元)");
            date.setText(payCenter.getCtime());
            remark.setText(payCenter.getRemark());
            StyleUtils.setPayStatus(payCenter.getStatus(), i_status, t_status, null, false);
            // Only status "5" relabels deliver, and the deliver case in onClick reacts only to
            // that label, so for other statuses the button does nothing.
            if ("5".equals(payCenter.getStatus()))
                deliver.setText("回到结算订单");
            ll_put.setVisibility(View.VISIBLE);
        }
        deliver.setOnClickListener(this);
        eyes.setOnClickListener(this);
        retrieve.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    /**
     * Asks the server whether a payment password is set; isPay says whether the user pressed pay,
     * and so whether success should go on to submit the payment.
     */
    private void queryPwd(final boolean isPay) { //查询是否设置支付密码
        progress.setVisibility(View.VISIBLE);
        String url = "https://app.shipper.example/index.php?_a=logistic_fund&f=query_pay_passwd&login="
                + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "success": //已设置支付密码，转入支付中心
                                    if (isPay)
                                        readDataFromServer(FLAG1);
                                    break;
                                case "login_token_error":
                                    // A token error only prompts when the user is paying; after
                                    // re-login, code "3" runs this check again with isPay true.
                                    if (isPay) {
                                        View v = LayoutInflater.from(TradeActivity.this).inflate(R.layout.activity_trade, null);
                                        showPwdPopup(v, type3);
                                    }
                                    break;
                                // This dialog appears whether or not isPay is set, so it already
                                // shows when the screen opens.
                                case "支付密码未设置": //提示去设置支付密码
                                    new ProgressUtil(TradeActivity.this, "还未设置支付密码", "取消", "去设置",
                                            cancelListener, determineListener);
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
    public boolean onTouchEvent(MotionEvent event) { //当点击屏幕空白页面时,使键盘消失
        hideKeyboardFrom(capitalpwd);
        return super.onTouchEvent(event);
    }

    private void readDataFromServer(String flag) {
        // Stored before validation, so even a payment stopped for an empty password is what a
        // later code "2" retry repeats.
        this.flag = flag;
        String pwd = capitalpwd.getText().toString().trim();
        // An empty password with FLAG1 stops before any request, and the progress view is never
        // shown.
        if (flag.equals(FLAG1) && pwd.isEmpty()) {
            toast("请输入支付密码");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        String url = "https://app.shipper.example/index.php?_a=logistic_fund&f=order_pay&login=" + ShipperApplication.getLogin()
                + "&token=" + ShipperApplication.getToken() + "&order_id=" + id + "&flag=" + flag;
        // The password goes into the query only for a payment; a flag "2" fetch never carries it.
        if (flag.equals(FLAG1))
            url += "&pay_passwd=" + pwd;
        // The regex masks both secrets before logging, e.g.
        // "&token=ab12&order_id=9&flag=1&pay_passwd=123456" becomes
        // "&token=***&order_id=9&flag=1&pay_passwd=***".
        Log.v("PrintOut", "交易详情url：" + url.replaceAll("(token|pay_passwd)=[^&]*", "$1=***"));
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if (resData.getString("exp").equals("success")) {
                                // This reads the method parameter captured by the callback, not
                                // the field, so a later call that changes the field cannot change
                                // which branch this response takes.
                                switch (flag) {
                                    case FLAG1:
                                        new ProgressUtil(TradeActivity.this, "支付申请成功", "确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (from.equals("1"))
                                                            toAty(DeliveryActivity.class);
                                                        else
                                                            backAty();
                                                    }
                                                });
                                        break;
                                    case FLAG2:
                                        // order_info is parsed and shown before update() runs,
                                        // because update() builds its URL from
                                        // payCenter.getB_user_fundaccno().
                                        payCenter = JSONObject.parseObject(resData.getString("order_info"), PayCenter.class);
                                        setData();
                                        update();
                                        break;
                                }
                            } else if (resData.getString("exp").equals("login_token_error")) {
                                View v = LayoutInflater.from(TradeActivity.this).inflate(R.layout.activity_trade, null);
                                showPwdPopup(v, type2);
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

    private void update() {
        progress.setVisibility(View.VISIBLE);
        // Fetches the buyer fund account named in the loaded order, so it must run after a
        // successful FLAG2 fetch; the one other caller is the code "1" retry, which can only
        // follow this method's own error.
        String url = "https://app.shipper.example/index.php?_a=logistic_fund&f=detail_user_account_fund&login=" + ShipperApplication.getLogin() +
                "&token=" + ShipperApplication.getToken() + "&user_fundaccno=" + payCenter.getB_user_fundaccno() + "&update_amt=0";
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if (resData.getString("exp").equals("success")) {
                                a_balance.setText(resData.getString("bal"));
                                // Saved for the retrieve button, which passes it to the
                                // reset-password screen.
                                mobile = resData.getString("mobile");
                            } else if (resData.getString("exp").equals("login_token_error")) {
                                View v = LayoutInflater.from(TradeActivity.this).inflate(R.layout.activity_trade, null);
                                showPwdPopup(v, type1);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back in the title bar behaves like the hardware back key in onKeyDown: from "1" goes
            // to DeliveryActivity, anything else just closes this screen.
            case R.id.ll_base_back:
                if (from.equals("1"))
                    toAty(DeliveryActivity.class);
                else
                    finish();
                break;
            case R.id.eyes:
                StyleUtils.changePwdType(this, capitalpwd, img_eye);
                break;
            case R.id.retrieve:
                Intent intent = new Intent(this, PwdActivity.class);
                intent.putExtra("from", "重置支付密码");
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                break;
            case R.id.btnPay:
                // Pressing pay first checks that a password exists; the payment request is sent
                // only when that check returns success.
                queryPwd(true);
                break;
            case R.id.deliver:
                String text = deliver.getText().toString();
                switch (text) {
                    case "回到结算订单":
                        // From "1" this screen closes, otherwise the settlement detail for the
                        // order's origin_id opens with from set to "2".
                        if(from.equals("1"))
                            finish();
                        else {
                            intent = new Intent(this, SettleDetailActivity.class);
                            intent.putExtra("id", payCenter.getOrigin_id());
                            intent.putExtra("from", FLAG2);
                            startActivity(intent);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when from is "1" is the back key consumed and redirected; every other case keeps
        // the default back behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && from.equals("1")) {
            toAty(DeliveryActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
