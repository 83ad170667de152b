/*
 * Runs the account screen, which has two panels switched by the header radio group: changing the
 * password and rebinding the phone number, plus a logout action in the header. Each action posts
 * to the login server with an action name and a map of fields, then handles the reply on the UI
 * thread. There, exp equal to "active" means success and any other value is shown as a toast.
 * Asking for an SMS code starts a 60-second countdown on the button used, and rebinding the phone
 * also checks a locally drawn picture code first. Logging out and a successful password change
 * both call loginOut, which clears the session kept in ShipperApplication and restarts
 * LoginActivity in a fresh task.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.AppContants;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.CodeUtils;
import com.beldalia.logistics.owner.utils.CountDownTimerUtils;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.RegularUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号管理
 */

public class AccountActivity extends Base1Activity {

    private ImageView img_code,img_eye;
    private EditText newMobile,picCode,code,modifyCode,capitalpwd;
    private Button btnCode,commit,btn_code,submit;
    private LinearLayout modifyPassword,changePhone,eyes;
    private TextView tv_right,phone,bindPhone;
    /**
     * Draws the picture code and keeps its text; updateMobile compares the user's entry against
     * the text of the most recently drawn image.
     */
    private CodeUtils codeUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout is set before super.onCreate and before initData looks up the views.
        setContentView(R.layout.activity_account);
        super.onCreate(savedInstanceState);
        initData();
        setData();
    }

    // 点击edittext 外统一 让软键盘消失
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Runs only for touches no child view consumed, such as taps on empty space, and hides the
        // keyboard for all five input fields.
        hideSoft();
        return super.onTouchEvent(me);
    }

    private void setData() {
        head_title.setText("账号管理");
        tv_right.setText("退出登录");
        // rg_head, rb_first, rb_second and head_title come from Base1Activity; the listener is
        // attached before rb_second is checked, so that check shows the password panel.
        rg_head.setOnCheckedChangeListener(listener);
        codeUtils = CodeUtils.getInstance();
        Bitmap bitmap = codeUtils.createBitmap(this);
        img_code.setImageBitmap(bitmap);
        img_code.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        commit.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        submit.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // The first tab is hidden, leaving only the password and phone tabs.
        rb_first.setVisibility(View.GONE);
        rb_second.setChecked(true);
        // Requires ShipperApplication.getInfor() to be set; both labels show the currently bound
        // mobile.
        phone.setText(ShipperApplication.getInfor().getMobile());
        bindPhone.setText(ShipperApplication.getInfor().getMobile());
        eyes.setOnClickListener(this);
        capitalpwd.setHint("请设置8-16位字母、数字组合");
    }

    private void initData() {
        modifyPassword=(LinearLayout)findViewById(R.id.modifyPassword);
        changePhone=(LinearLayout)findViewById(R.id.changePhone);
        img_code=(ImageView)findViewById(R.id.img_code);
        btnCode=(Button)findViewById(R.id.btnCode);
        commit=(Button)findViewById(R.id.commit);
        btn_code=(Button)findViewById(R.id.btn_code);
        submit=(Button)findViewById(R.id.submit);
        newMobile=(EditText)findViewById(R.id.newMobile);
        picCode=(EditText)findViewById(R.id.picCode);
        code=(EditText)findViewById(R.id.code);
        tv_right=(TextView)findViewById(R.id.tv_right);
        phone=(TextView)findViewById(R.id.phone);
        bindPhone=(TextView)findViewById(R.id.bindPhone);
        modifyCode=(EditText)findViewById(R.id.modifyCode);
        capitalpwd=(EditText)findViewById(R.id.capitalpwd);
        eyes=(LinearLayout)findViewById(R.id.eyes);
        img_eye=(ImageView)findViewById(R.id.img_eye);
    }

    /**
     * Only rb_second and rb_third are handled; any other id leaves both panels as they are.
     */
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_second:
                    modifyPassword.setVisibility(View.VISIBLE);
                    changePhone.setVisibility(View.GONE);
                    break;
                case R.id.rb_third:
                    changePhone.setVisibility(View.VISIBLE);
                    modifyPassword.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Local state is cleared only after the server replies "active"; on any other reply the
     * message is shown and the user stays signed in.
     */
    private void loginOff() {
        Map<String, Object> map = new HashMap<>();
        map.put("login","1");
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost(AppContants.LOGINURL, "loginOff", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The spinner is hidden first, so it goes away even when reading exp
                            // below throws.
                            progress.setVisibility(View.GONE);
                            // A reply without exp makes the switch on a null string throw, and the
                            // catch only logs it.
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("登出成功");
                                    loginOut();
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
     * Resets all session fields of ShipperApplication except the preference store: login and token
     * to null, editor, mlogo, title and domain to empty strings, and the eight lists, Infor and
     * net to null; the saved PASSWORD preference is blanked too.
     */
    private void loginOut() {
        ShipperApplication.setLogin(null);
        ShipperApplication.setToken(null);
        ShipperApplication.setEditor("");
        ShipperApplication.setMlogo("");
        ShipperApplication.setTitle("");
        ShipperApplication.setDomain("");
        ShipperApplication.setCommonNet(null);
        ShipperApplication.setCommonCompany(null);
        ShipperApplication.setCommonDriver(null);
        ShipperApplication.setCommonConsignor(null);
        ShipperApplication.setCommonConsignee(null);
        ShipperApplication.setCommonPick(null);
        ShipperApplication.setCommonDelivery(null);
        ShipperApplication.setLnsuranceList(null);
        ShipperApplication.setInfor(null);
        ShipperApplication.setNet(null);
        ShipperApplication.getPreferenceUtils().saveParam("PASSWORD", "");
        Intent intent=new Intent(AccountActivity.this,LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so Back from the
        // login screen cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Checks run in order: an empty code is reported before the password format, and both values
     * are trimmed, so surrounding spaces never reach the server.
     */
    private void modifyPass() {
        String verification=modifyCode.getText().toString().trim();
        String password=capitalpwd.getText().toString().trim();
        if (verification.isEmpty()){
            toast("请输入验证码");
            return;
        }
        if(!RegularUtil.isPasswd(password)){
            toast("请输入8-16位字母数字组合的密码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("verfication",verification);
        map.put("newPassword",password);
        progress.setVisibility(View.VISIBLE);
        // On success the session is cleared through loginOut, so the user must sign in again with
        // the new password.
        ShipperHttpUtil.httpPost(AppContants.LOGINURL, "modifypass", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if (resData.getString("exp").equals("active")) {
                                toast("修改密码成功");
                                loginOut();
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
     * Sends no phone number, unlike readCode; only the login flag goes to the server.
     */
    private void readModifyCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        ShipperHttpUtil.httpPost(AppContants.LOGINURL, "passwordCode", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resData.getString("exp").equals("active")) {
                                // The countdown starts only after an "active" reply: 60000 ms
                                // total with 1000 ms ticks gives 60 one-second steps on btnCode,
                                // and a failed request starts no countdown.
                                new CountDownTimerUtils(AccountActivity.this, btnCode, 60000, 1000).start();
                                toast("验证码已发送");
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
        super.onClick(v);
        // btnCode and commit belong to the password panel, btn_code and submit to the phone panel;
        // img_code redraws the picture code, which also changes the text that updateMobile
        // expects.
        switch (v.getId()){
            case R.id.img_code:
                Bitmap bitmap = codeUtils.createBitmap(this);
                img_code.setImageBitmap(bitmap);
                break;
            case R.id.submit:
                updateMobile();
                break;
            case R.id.btnCode:
                readModifyCode();
                break;
            case R.id.commit:
                modifyPass();
                break;
            case R.id.btn_code:
                readCode();
                break;
            case R.id.eyes:
                StyleUtils.changePwdType(this,capitalpwd,img_eye);
                break;
            case R.id.tv_right:
                // loginOff runs from the dialog's listener, not directly on the tap.
                new ProgressUtil(this, "确定登出吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginOff();
                    }
                });
                break;

        }
    }

    private void updateMobile() {
        final String mobileStr = newMobile.getText().toString().trim();
        String picCodeText = picCode.getText().toString().trim();
        String verifyCode = code.getText().toString().trim();
        // Only the length is checked: an 11-character entry passes, while 10 or 12 characters stop
        // here.
        if (mobileStr.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        if (picCodeText.isEmpty()) {
            toast("请输入图形验证码");
            return;
        }
        // Compared locally and ignoring case, so entry "ab3d" matches a drawn "AB3D"; no request
        // is sent when it differs.
        if (!codeUtils.getCode().equalsIgnoreCase(picCodeText)) {
            toast("图形验证码不正确");
            return;
        }
        if (verifyCode.isEmpty()) {
            toast("请输入验证码");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("phone", mobileStr);
        map.put("code", verifyCode);
        String mUrl = AppContants.LOGINURL + "?_a=member_hz&f=binding"
                + "&login=" + ShipperApplication.getLogin() + "&mobile=" + mobileStr
                + "&verification=" + verifyCode;
        ShipperHttpUtil.httpPost(AppContants.LOGINURL, "bindmobile", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            if (resData.getString("exp").equals("active")) {
                                toast("更新手机号成功");
                                // The cached record is updated so other screens see the new number
                                // without reloading, then this screen closes.
                                ShipperApplication.getInfor().setMobile(mobileStr);
                                finish();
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

    private void readCode() {
        // The SMS code goes to the new number typed in newMobile, with the same 11-character
        // length check as updateMobile.
        String mobile = newMobile.getText().toString().trim();
        if (mobile.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("phone", mobile);
        ShipperHttpUtil.httpPost(AppContants.LOGINURL, "code", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resData.getString("exp").equals("active")) {
                                // Same 60-second countdown as the password code, but on btn_code.
                                new CountDownTimerUtils(AccountActivity.this, btn_code, 60000, 1000).start();
                                toast("验证码已发送,请查收短信");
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
     * 隐藏 软键盘
     */
    private void hideSoft() {
        // Hides the keyboard for each input field of both panels, whichever one holds focus.
        hideKeyboardFrom(newMobile);
        hideKeyboardFrom(picCode);
        hideKeyboardFrom(code);
        hideKeyboardFrom(modifyCode);
        hideKeyboardFrom(capitalpwd);
    }

}
