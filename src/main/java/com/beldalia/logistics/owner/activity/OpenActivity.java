/*
 * Runs the screen for opening the user's fund account, or binding a payment-platform account that
 * already exists. The screen displays the user's stored identity and mobile number and fetches an
 * SMS code with getCapitalCode(). The deliver button's text acts as the mode: with the open label,
 * openAccount() posts the code and the fund password. If the server answers "exists", the reply's
 * account is stored in refundAccount and the button is relabelled. After that, bindAccount() posts
 * that account with the password. Every network reply is handled on the UI thread. Each reply
 * hides the progress view, then shows a toast or a success dialog.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.CountDownTimerUtils;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.RegularUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.HashMap;
import java.util.Map;

public class OpenActivity extends BaseActivity{

    private Button deliver, getcode;
    private EditText capitalcode, capitalpwd;
    private LinearLayout eyes;
    private ImageView img_eye;
    private TextView nameTip, name, idTip, code, mobile;
    private ScrollView scrollView;

    /**
     * Stays empty until an open attempt returns "exists". It then holds the reply's sinopay_login
     * value, which bindAccount sends back.
     */
    private String refundAccount = "";//已存在的sinopay账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_open);
        super.onCreate(savedInstanceState);
        initData();
        setData();
    }

    private void initData() {
        deliver = (Button) findViewById(R.id.deliver);
        getcode = (Button) findViewById(R.id.getcode);
        capitalcode = (EditText) findViewById(R.id.capitalcode);
        capitalpwd = (EditText) findViewById(R.id.capitalpwd);
        eyes = (LinearLayout) findViewById(R.id.eyes);
        img_eye = (ImageView) findViewById(R.id.img_eye);
        nameTip = (TextView) findViewById(R.id.nameTip);
        name = (TextView) findViewById(R.id.name);
        idTip = (TextView) findViewById(R.id.idTip);
        code = (TextView) findViewById(R.id.code);
        mobile = (TextView) findViewById(R.id.mobile);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    private void setData() {
        deliver.setText("开户");
        tv_title.setText("开通账户");
        getcode.setOnClickListener(this);
        deliver.setOnClickListener(this);
        eyes.setOnClickListener(this);
        // A user type of "1" gets personal labels and the ID card number. Any other type gets
        // company labels and the credit code.
        nameTip.setText("1".equals(ShipperApplication.getInfor().getType()) ? "姓名:" : "企业名称:");
        name.setText(ShipperApplication.getInfor().getName());
        idTip.setText("1".equals(ShipperApplication.getInfor().getType()) ? "身份证号:" : "统一社会信用代码:");
        code.setText("1".equals(ShipperApplication.getInfor().getType()) ? ShipperApplication.getInfor().getIdcard() :
                ShipperApplication.getInfor().getCreditcode());
        mobile.setText(ShipperApplication.getInfor().getMobile());
        // Touching the scroll area hides the keyboard but does not consume the touch.
        scrollView.setOnTouchListener(sListener);
    }

    /**
     * Shows the progress view, then requests a fund SMS code using the stored login and token. On
     * "success", a 60-second countdown starts on getcode and the server's "txt" message is shown.
     */
    private void getCapitalCode() {
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet("https://api.example/index.php?_a=logistic_fund&f=get_mobile_validate_hz&login="
                        + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken(), new ShipperHttpUtil.ShipperHttpCallBack() {
                    @Override
                    public void result(final JSONObject resData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progress.setVisibility(View.GONE);
                                    // If "exp" is missing, this switch on a null string throws.
                                    // The catch block swallows the exception after the progress
                                    // view has already been hidden.
                                    switch (resData.getString("exp")) {
                                        case "success":
                                            new CountDownTimerUtils(OpenActivity.this, getcode, 60 * 1000, 1000).start();
                                            toast(resData.getString("txt"));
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

    /**
     * Requires a non-empty code and a password accepted by RegularUtil.isPassword before showing
     * progress and posting.
     */
    private void openAccount() {
        String code = capitalcode.getText().toString().trim();
        String pwd = capitalpwd.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码");
            return;
        }
        if (!RegularUtil.isPassword(pwd)) {
            toast("请输入6-16位字母数字组合的资金密码");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        // Sends the code and the trimmed password under the action name "open". The "login" value
        // is the fixed string "1".
        map.put("login", "1");
        map.put("passwd", pwd);
        map.put("code", code);
        ShipperHttpUtil.httpPost("https://api.example/index.php", "open", map,
                new ShipperHttpUtil.ShipperHttpCallBack() {
                    @Override
                    public void result(final JSONObject resData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progress.setVisibility(View.GONE);
                                    // Success opens a dialog whose confirm button leaves the
                                    // screen through backAty().
                                    if (resData.getString("exp").equals("success")) {
                                        new ProgressUtil(OpenActivity.this, "开户成功", "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                backAty();
                                            }
                                        });
                                    } else {
                                        // "exists" means the phone number or ID is already
                                        // registered on the payment platform. The two status
                                        // values only change the toast text. Both are followed by
                                        // the same switch into binding mode.
                                        if (resData.getString("exp").equals("exists")) {
                                            if (resData.getString("status").equals("mobile_exists"))
                                                toast("您的手机号已在sinopay平台开户，账号为" + resData.getString("sinopay_login")
                                                        + ",请输入资金密码（即sinopay密码）绑定，以开通资金功能。");
                                            else if (resData.getString("status").equals("reg_no_exists"))
                                                toast("您的身份证号已在sinopay平台开户，账号为" + resData.getString("sinopay_login")
                                                        + ",请输入资金密码（即sinopay密码）绑定，以开通资金功能。");
                                            capitalpwd.setText("");//清空密码输入框
                                            capitalpwd.setHint("请输入6-16位字母数字组合的密码");//重新设置提示内容
                                            // Renaming the button is what makes the next deliver
                                            // click call bindAccount instead of openAccount.
                                            deliver.setText("绑定");
                                            // Saved here because bindAccount reads it as its
                                            // account parameter.
                                            refundAccount = resData.getString("sinopay_login");//获取sinopay账号
                                        } else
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
     * Validates only the password. The target account comes from refundAccount, set by an earlier
     * "exists" reply.
     */
    private void bindAccount() {
        String pwd = capitalpwd.getText().toString().trim();
        if (!RegularUtil.isPassword(pwd)) {
            toast("请输入正确的密码");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        // Binding needs the existing account and the password. The verification code is not sent.
        map.put("sinopayLogin", refundAccount);
        map.put("passwd", pwd);
        String url = "https://api.example/index.php?_a=logistic_fund&f=bind_sinopay_hz&sinopay_login="
                + refundAccount + "&passwd=" + pwd + "&login=" + ShipperApplication.getLogin() +
                "&token=" + ShipperApplication.getToken();
        // The request is posted to the same endpoint with the action name "bindAccount".
        ShipperHttpUtil.httpPost("https://api.example/index.php", "bindAccount", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if (resData.getString("exp").equals("success")) {
                                // readDetailInfor(false) is called before the success dialog is
                                // shown.
                                readDetailInfor(false);
                                new ProgressUtil(OpenActivity.this, "绑定成功", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        backAty();
                                    }
                                });
                            } else
                                toast(resData.getString("exp"));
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
        hideBoard();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.getcode:
                getCapitalCode();
                break;
            case R.id.deliver:
                // The button label, not a separate flag, chooses between opening and binding.
                if (deliver.getText().toString().equals("开户"))
                    openAccount();
                else
                    bindAccount();
                break;
            case R.id.eyes:
                StyleUtils.changePwdType(OpenActivity.this, capitalpwd, img_eye);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard from both input fields, because focus is not tracked.
     */
    private void hideBoard() {
        hideKeyboardFrom(capitalcode);
        hideKeyboardFrom(capitalpwd);
    }

    /**
     * Returning false leaves the touch unconsumed, so the ScrollView still scrolls normally.
     */
    private View.OnTouchListener sListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideBoard();
            return false;
        }
    };

}
