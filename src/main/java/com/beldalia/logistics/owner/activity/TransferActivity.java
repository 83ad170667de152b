/*
 * Lets a shipper move money from one capital account to another in three server steps: create a
 * transfer record from the entered amount, have a verification code sent for that record, then
 * confirm with that code. The record id from the first step is kept in refund_id, and both the
 * code request and the confirmation send it, so confirmation is refused until a record exists.
 * Each request shows the progress view and handles its reply on the UI thread. On a
 * login_token_error reply it opens the password popup tagged with its own type, so pwdListener can
 * rerun that same request after logging in again.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.CapitalAccount;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.CountDownTimerUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class TransferActivity extends BaseActivity {

    private EditText price, code;
    private TextView tip, balance, available, allwrite, all, tv_account, tv_right;
    private Button btnCode, deliver;
    /**
     * Source account (intent extra "out") whose balances are shown and used to fill the amount,
     * and destination account (extra "in") whose account number is displayed. setData reads both
     * without a null check, so both extras are required.
     */
    private CapitalAccount account, inAccount;
    private String title;
    /**
     * Empty until submitApply gets a success reply, then holds the server's record id, which
     * readCode and submit send. A later successful submitApply replaces it.
     */
    private String refund_id = ""; // 转账记录的id
    private ImageView img_updte;
    // 记录调用的方法
    private String type1 = "1", type2 = "2", type3 = "3", type4 = "4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        account = (CapitalAccount) intent.getSerializableExtra("out");
        inAccount = (CapitalAccount) intent.getSerializableExtra("in");
        title = intent.getStringExtra("title");
        // Views are bound in initData before setData fills and wires them, so this order must
        // stay.
        initData();
        setData();
    }

    private void initData() {
        tv_right = (TextView) findViewById(R.id.tv_right);
        deliver = (Button) findViewById(R.id.deliver);
        tip = (TextView) findViewById(R.id.tip);
        price = (EditText) findViewById(R.id.price);
        code = (EditText) findViewById(R.id.code);
        balance = (TextView) findViewById(R.id.balance);
        all = (TextView) findViewById(R.id.all);
        available = (TextView) findViewById(R.id.available);
        allwrite = (TextView) findViewById(R.id.allwrite);
        tv_account = (TextView) findViewById(R.id.tv_account);
        img_updte = (ImageView) findViewById(R.id.img_updte);
        btnCode = (Button) findViewById(R.id.btnCode);
        // Registers pwdListener, so a password entered in the popup leads to a re-login and a
        // retry of whichever request hit a token error.
        pwdPopup.setPwdPopup(pwdListener);
    }

    private void setData() {
        tv_title.setText(title);
        tv_right.setText("转账记录");
        tv_right.setVisibility(View.VISIBLE);
        balance.setText("可提金额: " + account.getBal_refund() + " ");
        available.setText("可用金额: " + account.getBal() + " ");
        // Tells the user that a transfer no larger than the withdrawable balance can be withdrawn
        // the same day, and a larger one only the next day.
        tip.setText("*转账金额≤" + account.getBal_refund() + "时，转账后当天可提现，否则需要次日提");
        tv_account.setText(inAccount.getUser_fundaccno());
        // Every clickable view routes to this activity's onClick, which dispatches on the view id.
        img_updte.setOnClickListener(this);
        all.setOnClickListener(this);
        allwrite.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        deliver.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    /**
     * 读取转账验证码
     */
    private void readCode() {
        progress.setVisibility(View.VISIBLE);
        // Asks the server to send the verification code for the record in refund_id; the login and
        // token go in the query string.
        String url = "https://logistics.example/index.php?_a=logistic_fund&f=tran_get_mobile_validate&login=" +
                ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&id=" + refund_id;

        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if (resData.getString("exp").equals("success")) {
                                // Starts a 120000 ms countdown ticking every 1000 ms on btnCode,
                                // that is 120 one-second steps, and only after the server confirms
                                // the code was sent.
                                new CountDownTimerUtils(TransferActivity.this, btnCode, 120000, 1000).start();
                                toast("验证码已发送");
                            } else if (resData.getString("exp").equals("login_token_error")) {
                                View view = LayoutInflater.from(TransferActivity.this).inflate(R.layout.activity_change, null);
                                // The inflated layout serves only as the anchor view for the
                                // popup; tag type2 makes the post-login retry call readCode.
                                showPwdPopup(view, type2);
                            } else {
                                // Any other exp value is shown to the user as it is.
                                toast(resData.getString("exp"));
                            }
                        } catch (Exception e) {
                            // Progress is hidden before resData is read, so a malformed reply
                            // still clears the spinner; the exception is only printed.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * After loginAccount runs with the entered password, the tips string is matched against type1
     * to type4 to rerun submitApply, readCode, submit or update; an unmatched value does nothing.
     */
    private PwdPopup.PwdListener pwdListener = new PwdPopup.PwdListener() {
        @Override
        public void putPwd(String pwd) {
            loginAccount(pwd, new LoginListener() {
                @Override
                public void pwdLogin(String tips) {
                    if (tips.equals(type1)) {
                        submitApply();
                    } else if (tips.equals(type2)) {
                        readCode();
                    } else if (tips.equals(type3)) {
                        submit();
                    } else if (tips.equals(type4)) {
                        update();
                    }
                }
            });
        }
    };

    // 提交申请
    private void submitApply() {
        // The trimmed text, not the parsed double, is what gets sent as amt, so " 12.50 " goes out
        // as "12.50".
        String amount = price.getText().toString().trim();
        if (amount.isEmpty()) {
            toast("请输入金额");
            return;
        }
        try {
            // For example, "0.005" parses but is below 0.01 and is rejected, "0.01" passes, and
            // "abc" throws NumberFormatException, which is caught below as a bad format.
            double d = Double.parseDouble(amount);
            if (d < 0.01) {
                toast("金额需大于等于0.01");
                return;
            }
        } catch (Exception e) {
            toast("金额格式不正确");
            return;
        }
        Map<String, Object> para = new HashMap<>();
        para.put("login", "1");
        para.put("in_user_fundaccno", inAccount.getUser_fundaccno());
        para.put("out_user_fundaccno", account.getUser_fundaccno());
        para.put("amt", amount);
        progress.setVisibility(View.VISIBLE);
        // This URL is built only for the log line below; the request itself is the POST carrying
        // para.
        String URL = "https://logistics.example/index.php?_a=logistic_fund&f=create_tran&out_user_fundaccno="+account.getUser_fundaccno()+
                "&in_user_fundaccno="+inAccount.getUser_fundaccno()+"&login="+ShipperApplication.getLogin()+"&token=***&amt="+amount;
        Log.v("PrintOut", "转账id:" + URL);

        // Posts para with the "transfer" argument; on success the reply's id becomes refund_id.
        ShipperHttpUtil.httpPost("https://logistics.example/index.php", "transfer", para, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if (resData.getString("exp").equals("success")) {
                                // The id is stored before readCode runs because readCode puts
                                // refund_id into its URL, so a single tap creates the record and
                                // then requests its code.
                                refund_id = resData.getString("id");
                                readCode();
                            } else if (resData.getString("exp").equals("login_token_error")) {
                                View view = LayoutInflater.from(TransferActivity.this).inflate(R.layout.activity_change, null);
                                // Tag type1 makes the post-login retry call submitApply, which
                                // reads the amount field again.
                                showPwdPopup(view, type1);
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

    // 确认转账
    private void submit() {
        // The code is taken without trimming.
        String yzm = code.getText().toString();
        // The record check comes first, so without a created record the user is told to get a code
        // even if one was typed.
        if (refund_id.isEmpty()) {
            toast("请先获取验证码");
            return;
        }
        if (yzm.isEmpty()) {
            toast("请输入验证码");
            return;
        }
        Map<String, Object> para = new HashMap<>();
        para.put("login", "1");
        para.put("id", refund_id);
        para.put("mobile_code", yzm);

        progress.setVisibility(View.VISIBLE);
        Log.v("PrintOut", "转账url:https://logistics.example/index.php?_a=logistic_fund&f=tranpay&login="+ ShipperApplication.getLogin() +"&token=***&id="+refund_id);

        // Confirms the record in refund_id with the entered code.
        ShipperHttpUtil.httpPost("https://logistics.example/index.php", "applyTran", para, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // Inflated on every reply, but used only as the popup anchor in the
                            // token-error branch.
                            View view = LayoutInflater.from(TransferActivity.this).inflate(R.layout.activity_change, null);
                            if (resData.getString("exp").equals("success")) {
                                toast("转账成功");
                                // A successful transfer closes the screen through backAty.
                                backAty();
                            } else if (resData.getString("exp").equals("login_token_error")) {
                                // Tag type3 reruns submit after re-login, with the same refund_id
                                // and whatever code is in the field at that time.
                                showPwdPopup(view, type3);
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
        // Sends the source account number with update_amt=1; a success reply carries bal_refund
        // and bal.
        String url = "https://logistics.example/index.php?_a=logistic_fund&f=detail_user_account_fund&login="
                + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&user_fundaccno="
                + account.getUser_fundaccno() + "&update_amt=1";
        // The logged URL has the token replaced by ***.
        Log.v("PrintOut", "更新余额" + url.replace("&token=" + ShipperApplication.getToken(), "&token=***"));

        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if ("success".equals(resData.getString("exp"))) {
                                toast("更新账户成功");
                                // The account object takes the new balances too, which the "all" and
                                // "allwrite" buttons use; the tip keeps the value from the intent.
                                balance.setText("可提金额: " + resData.getString("bal_refund") + " ");
                                available.setText("可用金额: " + resData.getString("bal") + " ");
                                account.setBal_refund(resData.getString("bal_refund"));
                                account.setBal(resData.getString("bal"));
                            } else if ("login_token_error".equals(resData.getString("exp"))) {
                                View view = LayoutInflater.from(TransferActivity.this).inflate(R.layout.activity_change, null);
                                // Tag type4 reruns update after re-login.
                                showPwdPopup(view, type4);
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
     * Hides the keyboard for both input fields; onClick calls this before every action.
     */
    private void hideSoft() {
        hideKeyboardFrom(price);
        hideKeyboardFrom(code);
    }

    public void onClick(View v) {
        // The base class handles the click first, then the keyboard is hidden and the id picks the
        // action; ids not listed do nothing more.
        super.onClick(v);
        hideSoft();
        switch (v.getId()) {
            case R.id.img_updte:
                update();
                break;
            case R.id.btnCode:
                // The code button starts with submitApply, not readCode: each tap creates a new
                // transfer record, requests its code only on success, and replaces refund_id.
                submitApply();
                break;
            case R.id.deliver:
                submit();
                break;
            case R.id.all:
                // Fills the amount with the withdrawable balance held in account, which update
                // keeps current, and moves the cursor to the end.
                price.setText(account.getBal_refund());
                price.setSelection(price.getText().toString().length());
                break;
            case R.id.allwrite:
                // Same as above, but with the available balance.
                price.setText(account.getBal());
                price.setSelection(price.getText().toString().length());
                break;
            case R.id.tv_right:
                // Opens the records screen for the source account, with this screen's title plus
                // the records suffix as its title.
                Intent intent = new Intent(this, TranRecordsAty.class);
                intent.putExtra("capitalAccount", account.getUser_fundaccno());
                intent.putExtra("tip", title + "记录");
                startActivity(intent);
                break;
        }
    }
}
