/*
 * Lets the user set, change or reset a payment password, with the mode chosen by the "from" extra,
 * which must be one of FLAG1 to FLAG3. setData shows the matching layout sections and writes the
 * mode name into the inherited title view. onClick then reads that title to route the submit
 * button to setPwd, modifyPwd or resetPwd(FLAG5). The two code buttons run code() in modify mode
 * and resetPwd(FLAG4) in reset mode. Every request shows the inherited progress view, and its
 * callback hides it on the UI thread and treats an "exp" value of "success" as success, showing
 * any other value as a toast.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.beldalia.logistics.owner.utils.CountDownTimerUtils;
import com.beldalia.logistics.owner.utils.RegularUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.HashMap;
import java.util.Map;

/*
    编辑密码的activity
    flag1-设置支付密码
    flag2-修改支付密码
    flag3-重置支付密码
 */
public class PwdActivity extends BaseActivity {
    /**
     * These strings are the "from" extra values and the toolbar titles, and onClick also uses them
     * as submit keys by comparing the title text, so each one has three uses that must stay in
     * step.
     */
    public final static String FLAG1 = "设置支付密码";//定义标识符，用于区分操作动作
    public final static String FLAG2 = "修改支付密码";
    public final static String FLAG3 = "重置支付密码";
    /**
     * These are the int modes of resetPwd: FLAG4 only requests a code and sends flag=1, while
     * FLAG5 submits the new password and sends flag=2.
     */
    public final static int FLAG4 = 1;
    public final static int FLAG5 = 2;

    /**
     * setData switches on this value, so it must be non-null; a value that matches none of the
     * constants leaves the title unset.
     */
    private String flag;//记录标识
    /**
     * Kept so that setData can read the "mobile" extra in reset mode.
     */
    private Intent intent;//上层aty传来的intent

    private LinearLayout llcode;//验证码布局，区别于其他两个的布局
    /**
     * setData only ever makes ll_pwd, llcode and ll_reset visible and tip gone, so each one
     * otherwise keeps the state the layout gives it.
     */
    private LinearLayout ll_pwd;
    private LinearLayout ll_reset;
    private TextView tip;

    private LinearLayout lleyes;
    private LinearLayout eyes;
    /**
     * This is the reset-mode code button, handled by resetPwd(FLAG4); b_Code is the modify-mode
     * one, handled by code().
     */
    private Button btnCode;

    /**
     * Filled from the "mobile" extra only in reset mode; resetPwd reads it back and refuses to
     * send while it is empty.
     */
    private TextView mobile;
    /**
     * All three modes use this field for the new password, and every submit path checks it with
     * RegularUtil.isPassword.
     */
    private EditText capitalpwd;//支付密码输入
    private EditText pwd;//原支付密码输入

    private Button b_Code;//验证码按钮
    private EditText code;//验证码输入框
    private EditText v_code;//修改密码时的验证码输入


    private Button deliver;
    private TextView codeOrPassTip;//修改密码时显示的提示

    /**
     * img_eye pairs with capitalpwd through the eyes row, and imgEye pairs with pwd through the
     * lleyes row.
     */
    private ImageView img_eye;
    private ImageView imgEye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pwd);
        super.onCreate(savedInstanceState);

        intent = getIntent();
        flag = intent.getStringExtra("from");
        // initData must run first, because setData dereferences the views that it binds.
        initData();
        setData();
    }

    private void initData() {
        //绑定控件
        tip = (TextView) findViewById(R.id.tip);
        ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
        ll_reset = (LinearLayout) findViewById(R.id.ll_reset);
        eyes = (LinearLayout) findViewById(R.id.eyes);
        capitalpwd = (EditText) findViewById(R.id.capitalpwd);
        img_eye = (ImageView) findViewById(R.id.img_eye);
        lleyes = (LinearLayout) findViewById(R.id.lleyes);
        pwd = (EditText) findViewById(R.id.pwd);
        imgEye = (ImageView) findViewById(R.id.imgEye);
        deliver = (Button) findViewById(R.id.deliver);
        mobile = (TextView) findViewById(R.id.mobile);
        code = (EditText) findViewById(R.id.code);
        btnCode = (Button) findViewById(R.id.btnCode);
        codeOrPassTip = (TextView) findViewById(R.id.codeOrPassTip);
        llcode = (LinearLayout) findViewById(R.id.llcode);
        v_code = (EditText) findViewById(R.id.v_code);
        b_Code = (Button) findViewById(R.id.b_Code);
    }

    private void setData() {
        //根据不同的标识动作改变布局内标题等内容
        switch (flag) {
            case FLAG1:
                // Set mode needs only capitalpwd, so no section visibility changes here.
                tv_title.setText(FLAG1);
                break;

            case FLAG2:
                tv_title.setText(FLAG2);
                // Modify mode hides tip and shows the old-password row, the code row and the tip
                // for the code.
                tip.setVisibility(View.GONE);
                ll_pwd.setVisibility(View.VISIBLE);
                llcode.setVisibility(View.VISIBLE);
                codeOrPassTip.setVisibility(View.VISIBLE);
                break;

            case FLAG3:
                tv_title.setText(FLAG3);
                tip.setVisibility(View.GONE);
                ll_reset.setVisibility(View.VISIBLE);
                // Reset mode hides tip, shows the reset section and fills in the caller's phone
                // number.
                mobile.setText(intent.getStringExtra("mobile"));
                break;
        }

        //设置监听事件
        eyes.setOnClickListener(this);
        lleyes.setOnClickListener(this);
        deliver.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        b_Code.setOnClickListener(this);

        // The hint is set here for every mode, so it replaces any hint the layout gives
        // capitalpwd.
        capitalpwd.setHint("请设置6-16位字母、数字组合");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no child view consumed, such as taps on
        // empty space, so those taps close the keyboard before normal handling continues.
        hideSoft();
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.b_Code:
                //获取验证码的接口
                code();
                break;

            case R.id.btnCode:
                // Requests a reset code; for this case resetPwd checks only that a phone number is
                // present.
                resetPwd(FLAG4);
                break;

            // Each eye row toggles only its own field and icon.
            case R.id.eyes:
                StyleUtils.changePwdType(PwdActivity.this, capitalpwd, img_eye);
                break;

            case R.id.lleyes:
                StyleUtils.changePwdType(PwdActivity.this, pwd, imgEye);
                break;

            case R.id.deliver:
                // The route is chosen from the title text written in setData rather than from the
                // flag field, so a title that matches no constant makes the submit button do
                // nothing.
                switch (tv_title.getText().toString()) {
                    case FLAG1:
                        setPwd();
                        break;

                    case FLAG2:
                        modifyPwd();
                        break;

                    case FLAG3:
                        resetPwd(FLAG5);
                        break;
                }
                break;
        }
    }

    /*
        获取验证码的接口
     */
    private void code() {
        // Login and token from ShipperApplication are sent as query parameters, and no phone
        // number is sent with this request.
        final String code1Url = "https://app.shipper.example/index.php"
                + "?_a=logistic_fund"
                + "&f=get_mobile_validate_passwd"
                + "&login=" + ShipperApplication.getLogin()
                + "&token=" + ShipperApplication.getToken();

        // The progress view is hidden as the first step of the callback, so it is cleared even if
        // reading "exp" then throws.
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(code1Url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // The result is handled on the UI thread because the handler changes views and
                // shows toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);

                            switch (resData.getString("exp")) {
                                case "success":
                                    toast("验证码发送成功");
                                    // Starts the countdown on b_Code, the button that requested
                                    // the code, passing 60000 and 1000 as total and step.
                                    new CountDownTimerUtils(PwdActivity.this, b_Code, 60000, 1000).start();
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

    /*
        重置密码的接口，flag=1获取验证码，flag=2重置密码
     */
    private void resetPwd(final int flag) {
        // The int parameter flag hides the String field of the same name, so inside this method
        // and its callback flag is FLAG4 or FLAG5. Inputs are trimmed here, so a password made
        // only of spaces becomes empty.
        String mobileStr = mobile.getText().toString().trim();
        String pwdStr = capitalpwd.getText().toString().trim();
        String codeStr = code.getText().toString().trim();

        String codeUrl = "https://app.shipper.example/index.php"
                + "?_a=logistic_fund"
                + "&f=reset_pay_passwd"
                + "&login=" + ShipperApplication.getLogin()
                + "&token=" + ShipperApplication.getToken();

        // Checks run in order: the phone check applies to both modes, FLAG4 then stops checking
        // and adds only flag=1, and FLAG5 also needs a code and a password that passes isPassword.
        if (mobileStr.isEmpty()) {
            toast("该账户没有已认证的手机号码,确定是否绑卡认证");
            return;
        } else if (flag == FLAG4) {
            codeUrl += "&flag=1";
        } else if (codeStr.isEmpty()) {
            toast("请输入验证码");
            return;
        } else if (!RegularUtil.isPassword(pwdStr)) {
            toast("请输入6-16位字母数字组合的支付密码");
            return;
        } else {
            // The one password input is sent as both npay_passwd and cpay_passwd; for example,
            // code 123456 with password abc123 appends
            // &flag=2&npay_passwd=abc123&cpay_passwd=abc123&code=123456.
            codeUrl += "&flag=2&npay_passwd=" + pwdStr + "&cpay_passwd=" + pwdStr + "&code=" + codeStr;
        }

        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(codeUrl, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);

                            switch (resData.getString("exp")) {
                                case "success":
                                    // What success means depends on the mode: FLAG4 starts the
                                    // countdown on btnCode, and FLAG5 closes the screen.
                                    if (flag == FLAG4) {
                                        toast("验证码发送成功");
                                        new CountDownTimerUtils(PwdActivity.this, btnCode, 60000, 1000).start();
                                    } else {
                                        toast("重置密码成功");
                                        finish();
                                    }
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

    /*
        修改支付密码
     */
    private void modifyPwd() {
        // Unlike in resetPwd these values are not trimmed, and only the new password and the code
        // are checked before sending.
        String passwd = pwd.getText().toString();
        String cpasswd = capitalpwd.getText().toString();
        String mobileCode = v_code.getText().toString();

        if (!RegularUtil.isPassword(cpasswd)) {
            toast("请输入6-16位字母数字组合的支付密码");
            return;
        }
        if (mobileCode.isEmpty()) {
            toast("请输入验证码");
            return;
        }

        // The form's login value is the literal "1", not the ShipperApplication login that the GET
        // requests send.
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("passwd", passwd);
        map.put("cpasswd", cpasswd);
        map.put("mobile_code", mobileCode);

        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://app.shipper.example/index.php", "modifyPwd",
                map, new ShipperHttpUtil.ShipperHttpCallBack() {
                    @Override
                    public void result(final JSONObject resData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progress.setVisibility(View.GONE);

                                    switch (resData.getString("exp")) {
                                        case "success":
                                            toast("修改成功");
                                            finish();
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

    /*
        设置支付密码
     */
    private void setPwd() {
        // Set mode sends only the new password, with no code and no old password.
        String passwd = capitalpwd.getText().toString();

        if (!RegularUtil.isPassword(passwd)) {
            toast("请输入6-16位字母数字组合的支付密码");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("passwd", passwd);

        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://app.shipper.example/index.php", "setPwd",
                map, new ShipperHttpUtil.ShipperHttpCallBack() {
                    @Override
                    public void result(final JSONObject resData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progress.setVisibility(View.GONE);

                                    switch (resData.getString("exp")) {
                                        case "success":
                                            toast("设置成功");
                                            // On success this flow leaves through backAty, while
                                            // the modify and reset flows call finish.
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

    /*
        隐藏软键盘
     */
    private void hideSoft(){
        // Closes the keyboard for capitalpwd, pwd and code in turn.
        hideKeyboardFrom(capitalpwd);
        hideKeyboardFrom(pwd);
        hideKeyboardFrom(code);
    }
}
