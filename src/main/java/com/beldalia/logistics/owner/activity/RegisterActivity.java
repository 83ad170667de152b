/*
 * Runs account registration: a picture code drawn locally by CodeUtils, an SMS code requested from
 * the SMS server, and a registration GET request built from the form. register checks the fields
 * in a fixed order and stops at the first failure with a toast; only when all pass is the request
 * sent. A reply whose exp is active stores the returned login and token in ShipperApplication and
 * opens JoinActivity with the account name; any other exp text is shown as a toast. The agreement
 * text gets two tappable spans that open PrivacyAty with from set to agreement or privacy.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.CodeUtils;
import com.beldalia.logistics.owner.utils.CountDownTimerUtils;
import com.beldalia.logistics.owner.utils.RegularUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    // 验证码本地生成
    private ImageView register_Code;
    /**
     * Produces both the picture code bitmap and the code text that register compares against; a
     * new bitmap is drawn on each tap of register_Code.
     */
    private CodeUtils codeUtils;
    private ImageView img_eye;
    private LinearLayout eyes;
    // 用户、密码、验证码、短信验证码
    private EditText name, capitalpwd, picCode, code;
    private Button btnCode;
    private Button register;
    private EditText mobile;
    private CheckBox cb_privacy;
    private TextView tv_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
        initData();
        setData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity rather than a child view close the keyboard; the event
        // is still passed on to the superclass.
        hideSoft();
        return super.onTouchEvent(event);
    }

    private void initData() {
        // 生成图形验证码
        register_Code = (ImageView) findViewById(R.id.register_Code);
        codeUtils = CodeUtils.getInstance();
        Bitmap bitmap = codeUtils.createBitmap(this);
        register_Code.setImageBitmap(bitmap);

        img_eye = (ImageView) findViewById(R.id.img_eye);
        eyes = (LinearLayout) findViewById(R.id.eyes);
        name = (EditText) findViewById(R.id.name);
        capitalpwd = (EditText) findViewById(R.id.capitalpwd);
        picCode = (EditText) findViewById(R.id.picCode);
        code = (EditText) findViewById(R.id.code);
        btnCode = (Button) findViewById(R.id.btnCode);
        register = (Button) findViewById(R.id.register);
        mobile = (EditText) findViewById(R.id.mobile);
        cb_privacy = (CheckBox) findViewById(R.id.cb_privacy);
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
    }

    private void setData() {
        register_Code.setOnClickListener(this);
        register.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        eyes.setOnClickListener(this);

        // The text must contain 《 with at least six characters from it onward; a missing 《 gives
        // index -1 and setSpan throws.
        String s = tv_privacy.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        // Each span covers six characters starting at a 《, enough for a title such as 《用户协议》 with
        // both brackets; the first 《 gets the agreement link and the last gets the privacy link.
        builder.setSpan(sListener, s.indexOf("《"), s.indexOf("《") + 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);     // 用户协议
        builder.setSpan(jListener, s.lastIndexOf("《"), s.lastIndexOf("《") + 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);     // 隐私政策
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy.setText(builder, TextView.BufferType.SPANNABLE);

        capitalpwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        capitalpwd.setHint("请设置8-16位字母、数字组合");
    }

    /**
     * Both spans open PrivacyAty and differ only in the from extra; updateDrawState restyles the
     * link text through StyleUtils.setUnderLine.
     */
    private Object jListener = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            Intent intent1 = new Intent(RegisterActivity.this, PrivacyAty.class);
            intent1.putExtra("from", "privacy");
            startActivity(intent1);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            StyleUtils.setUnderLine(RegisterActivity.this, textPaint);
        }
    };

    private Object sListener = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(RegisterActivity.this, PrivacyAty.class);
            intent.putExtra("from", "agreement");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            StyleUtils.setUnderLine(RegisterActivity.this, textPaint);
        }
    };

    // 注册
    private void register() {
        // Declared final so the callback can pass the account name on to JoinActivity.
        final String loginStr = name.getText().toString().trim();
        String pwd = capitalpwd.getText().toString().trim();
        String mobileStr = mobile.getText().toString().trim();
        String picCodeStr = picCode.getText().toString().trim();
        String smsCode = code.getText().toString().trim();
        // The account name is checked with isPassword and the password with isPasswd; the toasts
        // state the 6-16 and 8-16 character rules.
        if (!RegularUtil.isPassword(loginStr)) {
            toast("账号需6-16位字母与数字组合");
            return;
        }
        if (!RegularUtil.isPasswd(pwd)) {
            toast("密码需8-16位字母与数字组合");
            return;
        }
        // Only the length is checked: e.g. a 10-digit entry is rejected, while any 11 characters
        // pass.
        if (mobileStr.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        // The picture code is checked locally, ignoring case, and is not sent to the server.
        if (!codeUtils.getCode().equalsIgnoreCase(picCodeStr)) {
            toast("请输入正确的图形验证码");
            return;
        }
        if (smsCode.isEmpty()) {
            toast("请输入短信验证码");
            return;
        }
        if (!cb_privacy.isChecked()) {
            toast("请勾选同意《用户协议》及《隐私政策》");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // The SMS code from the form travels as verification; the server's exp field alone decides
        // the outcome below.
        String url = "https://server.example/index.php" + "?_a=shipper_info&f=reg_hz&login=" + loginStr + "&passwd=" + pwd +
                "&mobile=" + mobileStr + "&verification=" + smsCode;
        // 日志中隐藏密码
        Log.v("PrintOut", "注册：" + url.replace("&passwd=" + pwd, "&passwd=***"));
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
                                    toast("注册成功");
                                    // Login and token are saved before JoinActivity starts; this
                                    // activity is not finished here.
                                    ShipperApplication.setLogin(resData.getString("login"));
                                    ShipperApplication.setToken(resData.getString("token"));
                                    Intent intent = new Intent(RegisterActivity.this, JoinActivity.class);
                                    intent.putExtra("loginStr", loginStr);
                                    startActivity(intent);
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

    // 获取验证码
    private void getCode() {
        // Only the mobile number is validated; the account name may be empty and is passed through
        // Uri.encode before sending.
        String loginStr = name.getText().toString().trim();
        String mobileStr = mobile.getText().toString().trim();
        if (mobileStr.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        String url = "https://sms.example/index.php" + "?_a=member_hz&f=verification&login=" + Uri.encode(loginStr) + "&mobile=" + mobileStr;
        Log.v("PrintOut", "注册短信验证：" + url);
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
                                    // On success btnCode runs a 60-second countdown ticking every
                                    // second (60000 ms and 1000 ms); a failed request leaves the
                                    // button as it was.
                                    new CountDownTimerUtils(RegisterActivity.this, btnCode, 60000, 1000).start();
                                    toast("发送短信验证码成功");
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
        hideSoft();
        // hideSoft runs first for every click, then the superclass gets the same view before the
        // ids here are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register_Code://  验证码
                Bitmap bitmap = codeUtils.createBitmap(this);
                register_Code.setImageBitmap(bitmap);
                break;
            case R.id.register://  注册
                register();
                break;
            case R.id.btnCode:   // 获取验证码
                getCode(); // 请求服务器，获取短信验证码
                break;
            case R.id.eyes:
                // Passes the password field and the eye icon to StyleUtils.changePwdType on each
                // tap.
                StyleUtils.changePwdType(this, capitalpwd, img_eye);
                break;
        }
    }

    /**
     * Each of the five input fields is handed to hideKeyboardFrom in turn.
     */
    private void hideSoft() {
        hideKeyboardFrom(name);
        hideKeyboardFrom(capitalpwd);
        hideKeyboardFrom(picCode);
        hideKeyboardFrom(code);
        hideKeyboardFrom(mobile);
    }
}
