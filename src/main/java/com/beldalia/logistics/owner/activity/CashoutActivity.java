/*
 * Runs the two-step cash-out or recharge against the fund account, chosen by the "page" extra.
 * submitApply checks the amount and asks the server to verify the account, returning an id kept in
 * refund_id. submit then confirms with that id. For cash-out, one tap runs both steps, with submit
 * sent from submitApply's success reply. For recharge, the first step is started by the code
 * button and the second by the main button after the SMS code is typed. Each amount edit triggers
 * a fee query, and an expired login reopens a password popup that reruns the step that failed.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.beldalia.logistics.owner.bean.RecordBean;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.CountDownTimerUtils;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.RegularUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:  提现/充值
 */
public class CashoutActivity extends BaseActivity {
    /**
     * Filled from the intent in onCreate, except refund_id, which starts empty and is set only by
     * a successful submitApply reply; submit sends it back as the id of the pending operation.
     */
    private String user_fundaccno = "",bal_refund="",refund_id="", bankNo = "",bindId = "",origin;
    private TextView card, a_price, b_charge,allcashout,amountTip,balanceTip,cashTip,codeOrPassTip;
    private ImageView img_eye;
    private EditText b_price, capitalpwd, cashoutcode;
    private Button btnCode, deliver;
    private LinearLayout llcode,llPass,eyes;
    public static final String FLAG1 = "cashout";//提现
    public static final String FLAG2 = "recharge";//充值
    /**
     * type1 and type3 are the tags passed to showPwdPopup; pwdListener maps type1 back to
     * submitApply and type3 back to submit after re-login.
     */
    private String type1 = "1";
    private String type2 = "2";
    private String type3 = "3";
    private String type4 = "4";
    private RecordBean recordBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cashout);
        super.onCreate(savedInstanceState);
        //接收传入数据
        Intent intent = getIntent();
        origin = intent.getStringExtra("page");
        bal_refund = intent.getStringExtra("bal");
        user_fundaccno = intent.getStringExtra("capitalAccount");
        bankNo = intent.getStringExtra("bankNo");
        // origin is read with equals throughout, so a missing "page" extra throws a
        // NullPointerException here; bindId is only read for recharge, and cash-out sends bankNo
        // instead.
        if (origin.equals(FLAG2)) {
            bindId = intent.getStringExtra("bindId");
        }
        initData();
        setData();
    }

    //点击屏幕任意位置，收起键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSoft();
        return super.onTouchEvent(event);
    }

    /**
     * Description: 页面设置
     */
    private void setData() {
        // A value other than the two flags matches no case, and the labels keep their layout
        // defaults.
        switch (origin) {
            case FLAG1:
                tv_title.setText("提现操作");
                amountTip.setText("提现金额");
                deliver.setText("提现");
                codeOrPassTip.setText("支付密码");
                llPass.setVisibility(View.VISIBLE);
                llcode.setVisibility(View.GONE);
                //银行卡加密
                card.setText(RegularUtil.encryption(bankNo, 6));
                break;
            case FLAG2:
                tv_title.setText("充值操作");
                amountTip.setText("充值金额");
                deliver.setText("充值");
                cashTip.setText("充值卡号：");
                card.setText(bankNo);
                break;
        }
        // The all-amount shortcut and the "withdrawable" wording exist only for cash-out; recharge
        // shows the plain available balance.
        allcashout.setVisibility(origin.equals(FLAG1)?View.VISIBLE:View.GONE);
        balanceTip.setText(origin.equals(FLAG1)?"当前可提余额:"+ bal_refund+ "元,":"当前可用余额:"+ bal_refund+ "元");
        btnCode.setOnClickListener(this);
        deliver.setOnClickListener(this);
        allcashout.setOnClickListener(this);
        b_price.addTextChangedListener(textListener);
        eyes.setOnClickListener(this);
    }

    /**
     * Description: 初始化数据
     */
    private void initData() {
        eyes = findViewById(R.id.eyes);
        capitalpwd = findViewById(R.id.capitalpwd);
        img_eye = findViewById(R.id.img_eye);
        llPass = findViewById(R.id.llPass);
        llcode = findViewById(R.id.llcode);
        codeOrPassTip = findViewById(R.id.codeOrPassTip);
        amountTip = findViewById(R.id.amountTip);
        cashTip = findViewById(R.id.cashTip);
        card = findViewById(R.id.card);
        deliver = findViewById(R.id.deliver);
        allcashout = findViewById(R.id.allcashout);
        balanceTip = findViewById(R.id.balanceTip);
        cashoutcode = findViewById(R.id.cashoutcode);
        btnCode = findViewById(R.id.btnCode);
        b_price = findViewById(R.id.b_price);
        b_charge = findViewById(R.id.b_charge);
        a_price = findViewById(R.id.a_price);
        // Registers pwdListener so that a password typed in the re-login popup is handled by this
        // screen.
        pwdPopup.setPwdPopup(pwdListener);
    }

    /**
     * Description: 充值提现第一步:验证账户
     */
    private void submitApply() {
        final String price = b_price.getText().toString().trim();
        final String pwd = capitalpwd.getText().toString();
        // The amount is trimmed before checking, so input of only spaces counts as empty.
        if (price.isEmpty()) {
            toast("请输入金额");
            return;
        }
        try {
            // parseDouble throws on text such as "1.2.3", which the catch turns into the format
            // message; "0.001" parses but is below 0.01 and is rejected.
            if (Double.parseDouble(price) < 0.01) {
                toast("金额需大于等于0.01");
                return;
            }
        }catch (Exception e){
            toast("金额格式不正确");
            return;
        }
        // Only cash-out needs the pay password at this step; recharge is confirmed by SMS code in
        // submit instead.
        if (origin.equals(FLAG1)&&pwd.isEmpty()) {
            toast("请输入支付密码");
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("login", "1");
        param.put("origin", origin);
        param.put("user_fundaccno", user_fundaccno);
        // The account field carries the bank number for cash-out and the bind id for recharge.
        param.put("bank_accno", origin.equals(FLAG1) ? bankNo : bindId);
        param.put("amt", price);
        progress.setVisibility(View.VISIBLE);
        String s = "https://app.logistics.example/index.php?_a=logistic_fund&f=refund_apply&bank_accno="+bankNo+"&amt="+price+
                "&login="+ShipperApplication.getLogin()+
                "&user_fundaccno="+user_fundaccno;
        Log.v("PrintOut","提现id:"+s);
        ShipperHttpUtil.httpPost("https://app.logistics.example/index.php", "apply", param, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            String exp = resData.getString("exp");
                            // On success the two modes split: cash-out stores refund_id and goes
                            // straight on to submit, which sends the password, while recharge
                            // stores the reply's id and counts down on the code button, passing
                            // 120000 and 1000 ms, until the user types the code and presses the
                            // main button.
                            if (exp.equals("success")) {
                                if (origin.equals(FLAG1)){
                                    //提现，去重新提交
                                    refund_id = resData.getString("refund_id");
                                    submit();
                                }else {
                                    //充值，开始验证码倒计时
                                    refund_id = resData.getString("id");
                                    new CountDownTimerUtils(CashoutActivity.this, btnCode, 120000, 1000).start();
                                    toast(resData.getString("txt"));
                                }
                            } else if (exp.equals("login_token_error")){
                                // A fresh copy of this screen's layout is inflated only to hand a
                                // view to showPwdPopup; type1 makes a successful re-login repeat
                                // this first step.
                                View inflate = LayoutInflater.from(CashoutActivity.this).inflate(R.layout.activity_cashout, null);
                                showPwdPopup(inflate,type1);
                            }else {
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
     * Description: 充值提现第二步:提交申请
     */
    private void submit() {
        String code = cashoutcode.getText().toString();
        String pwd = capitalpwd.getText().toString();
        // For recharge, submit is reached from the main button, so it must check that the code
        // step has already produced an id; cash-out only arrives here after that id is set.
        if (origin.equals(FLAG2)&&refund_id.isEmpty()){
            toast("请先获取验证码");
            return;
        }
        if (origin.equals(FLAG2)&&code.isEmpty()){
            toast("请输入验证码");
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("login","1");
        param.put("origin",origin);
        param.put("user_fundaccno",user_fundaccno);
        param.put("refund_id",refund_id);
        param.put("code",code);
        // The pay-password field text is sent as message_checkcode; for recharge it is sent as
        // typed, possibly empty.
        param.put("message_checkcode",pwd);
        progress.setVisibility(View.VISIBLE);
        String s = "https://app.logistics.example/index.php?_a=&f=refund&login="+ShipperApplication.getLogin()+
                "&user_fundaccno="+user_fundaccno+"&refund_id="+refund_id;
        Log.v("PrintOut","提现url:"+s);
        ShipperHttpUtil.httpPost("https://app.logistics.example/index.php", "applyComfirm", param, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            View inflate = LayoutInflater.from(CashoutActivity.this).inflate(R.layout.activity_cashout, null);
                            if (resData.getString("exp").equals("success")) {
                                // On success a dialog reports completion, and its button leaves
                                // the screen through backAty.
                                new ProgressUtil(CashoutActivity.this, origin.equals(FLAG1)?"提现申请完成":"充值申请完成", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        backAty();
                                    }
                                });
                            }
                            //登录失效，弹出密码框
                            else if (resData.getString("exp").equals("login_token_error")) {
                                // type3 makes a successful re-login repeat this confirm step
                                // rather than the first one, reusing the stored refund_id.
                                showPwdPopup(inflate,type3);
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
     * Description:  获取手续费
     */
    private void getCharge(final String amt) {
        // Cash-out queries refund_fee_query with "amt", and recharge queries quick_fee_query with
        // "amount"; both carry the login and token from ShipperApplication.
        ShipperHttpUtil.httpGet((origin.equals(FLAG1)?"https://app.logistics.example/index.php?_a=logistic_fund&f=refund_fee_query&login="+ ShipperApplication.getLogin()+
                "&token="+ShipperApplication.getToken()+"&amt="+amt:
                "https://app.logistics.example/index.php?_a=logistic_fund&f=quick_fee_query&login="+ ShipperApplication.getLogin()+
                "&token="+ShipperApplication.getToken()+"&amount="+amt), new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply for an amount that has since been changed is dropped.
                        if (!amt.equals(b_price.getText().toString())) return;
                        try {
                            if (resData.getString("exp").equals("success")) {
                                b_charge.setText(resData.getString("fee"));
                                // The received amount is shown as the typed amount minus the fee,
                                // for example "100" with fee "2" gives 98.0, shown with Double's
                                // default text form.
                                double v = Double.parseDouble(amt) - Double.parseDouble(resData.getString("fee"));
                                a_price.setText(v+"");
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

    //金额输入监听，查询手续费
    private TextWatcher textListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input or exactly "0" clears the fee and net fields without a query; any other
            // edit, including each keystroke, starts a new fee query.
            if (!s.toString().isEmpty()&&!"0".equals(s.toString())) {
                getCharge(s.toString());
                // "0" is prefixed so that input such as ".5" parses as 0.5; with a balance of 50,
                // typing 60 hides the all-amount link and turns the tip red until the amount drops
                // back.
                if (origin.equals(FLAG1)&&Double.parseDouble(bal_refund)<Double.parseDouble("0"+s)){
                    allcashout.setVisibility(View.GONE);
                    balanceTip.setText("*金额超过可提金额");
                    balanceTip.setTextColor(getResources().getColor(R.color.red));
                }else {
                    balanceTip.setText(origin.equals(FLAG1)?"当前可提余额:"+ bal_refund+ "元,":"当前可用余额:"+ bal_refund+ "元");
                    balanceTip.setTextColor(getResources().getColor(R.color.black));
                    allcashout.setVisibility(origin.equals(FLAG1)?View.VISIBLE:View.GONE);
                }
            } else {
                b_charge.setText("");
                a_price.setText("");
            }
        }
    };

    /**
     * password popup back listener
     */
    private PwdPopup.PwdListener pwdListener = new PwdPopup.PwdListener() {
        @Override
        public void putPwd(final String pwd) {
            // loginAccount is handed a callback that reruns submitApply for type1 or submit for
            // type3.
            loginAccount(pwd, new LoginListener() {
                @Override
                public void pwdLogin(String type) {
                    if (type.equals(type1)){
                        submitApply();
                    }else if (type.equals(type3)){
                        submit();
                    }
                }
            });
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key-down, and super still runs, so the default back handling also
        // follows back().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回
    private void back() {
        // Cash-out simply finishes, while recharge leaves through backAty.
        if (origin.equals(FLAG1)){
            finish();
        }else {
            backAty();
        }
    }

    @Override
    public void onClick(View view) {
        // All clicks are ignored while a request shows progress, which stops double submission of
        // either step.
        if (progress.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_base_back://返回
                back();
                break;
            case R.id.allcashout://全提
                // Filling the whole balance fires textListener, so the fee for that amount is
                // queried too; the cursor is placed after the last character.
                b_price.setText(bal_refund);
                b_price.setSelection(bal_refund.length());
                break;
            case R.id.btnCode://获取验证码
                hideSoft();
                submitApply();
                break;
            case R.id.deliver://提现|充值
                // For cash-out the main button runs both steps through submitApply; for recharge
                // it only confirms, since the code button already ran the first step.
                if (origin.equals(FLAG1)){
                    submitApply();
                }else {
                    submit();
                }
                break;
            case R.id.eyes:
                // Passes the password field and eye icon to StyleUtils.changePwdType.
                StyleUtils.changePwdType(this, capitalpwd,img_eye);
                break;
        }
    }
    /**
     * Description: 收起键盘
     */
    private void hideSoft() {
        // Both text inputs are cleared of the keyboard, since either may hold focus.
        hideKeyboardFrom(cashoutcode);
        hideKeyboardFrom(b_price);
    }
}
