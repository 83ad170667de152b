/*
 * Runs the login screen, which has two modes: account plus password, or phone number plus an SMS
 * verification code. The text of tv_login names the mode the user can switch to, and which of the
 * ll_* rows are visible decides what judge() validates and which credentials it passes to login().
 * readCode() requests an SMS code for the entered phone number. It runs the server reply on the UI
 * thread and starts a 60-second countdown on the code button. A global-layout listener scrolls the
 * form up while the soft keyboard is open. A touch listener on the same container hides the
 * keyboard.
 */
package com.beldalia.logistics.owner.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.CountDownTimerUtils;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_login, btn_code;
    private TextView tv_register, tv_login;
    private EditText et_account, passOrCode, et_phone, et_code;
    private LinearLayout eyes;
    private LinearLayout ll_phone, ll_code, ll_account, ll_pass;
    private ImageView img_eye;
    private LinearLayout ll_scroll;

    /**
     * Runs on every layout pass of ll_scroll's view tree, including the one triggered when the
     * soft keyboard opens or closes. It scrolls the container by a fixed 180 dp while the keyboard
     * is detected and back to the top otherwise.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            float logicDensity = ScreenUtils.getScreenDensity(LoginActivity.this);
            // Converts 180 dp to pixels and rounds to the nearest pixel. For example, at a density
            // of 2.75 this gives 180 * 2.75 + 0.5 = 495.5, which truncates to 495.
            int pix = (int) (180 * logicDensity + 0.5f);
            if (isKeyboardShown(getWindow().getDecorView())) {
                ll_scroll.scrollTo(0, pix);
            } else {
                ll_scroll.scrollTo(0, 0);
            }
        }
    };

    /**
     * Hides the keyboard on any touch of the scroll container. Returning false leaves the touch
     * unconsumed, so child views still receive it.
     */
    private View.OnTouchListener sListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            lostSoftWindow();
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        ScreenUtils.fullScreenCompat(LoginActivity.this);//状态栏透明
        initData();
        setData();
    }

    private void initData() {
        et_account = (EditText) findViewById(R.id.et_account);
        passOrCode = (EditText) findViewById(R.id.passOrCode);
        btn_code = (Button) findViewById(R.id.btn_code);
        tv_register = (TextView) findViewById(R.id.tv_register);
        btn_login = (Button) findViewById(R.id.btn_login);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        ll_pass = (LinearLayout) findViewById(R.id.ll_pass);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        progress = (LinearLayout) findViewById(R.id.progress);
        tv_login = (TextView) findViewById(R.id.tv_login);
        eyes = (LinearLayout) findViewById(R.id.eyes);
        img_eye = (ImageView) findViewById(R.id.img_eye);
        ll_scroll = (LinearLayout) findViewById(R.id.ll_scroll);
    }

    private void setData() {
        // Prefills the account and password saved under the ACCOUNT and PASSWORD preference keys.
        // If nothing is stored, the fields are left empty.
        et_account.setText(ShipperApplication.getPreferenceUtils().getStringParam("ACCOUNT", ""));
        passOrCode.setText(ShipperApplication.getPreferenceUtils().getStringParam("PASSWORD", ""));
        //点击
        tv_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        eyes.setOnClickListener(this);

        // The listener is registered once here and is never removed in this class.
        ll_scroll.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        ll_scroll.setOnTouchListener(sListener);
    }

    /**
     * Treats the keyboard as shown when the visible window frame ends more than 100 dp above the
     * root view's bottom. For example, at density 3 the threshold is 300 px. A root bottom of 2000
     * with a visible frame bottom of 1200 gives a difference of 800, so the keyboard counts as
     * shown.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    private void readCode() {
        // Accepts only a trimmed phone number of exactly 11 characters. An empty string also fails
        // the length check.
        if (et_phone.getText().toString().trim().equals("") || et_phone.getText().toString().trim().length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        String url = "https://auth.example/index.php?_a=member_hz&f=verification_mess&mobile="
                + et_phone.getText().toString().trim();
        // The number is appended to the query string exactly as typed and trimmed.
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // Moves the reply handling to the UI thread, because it shows toasts and starts a
                // timer that changes btn_code.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the reply has no "exp" value, fastjson's getString returns null and
                        // the equals call throws. The catch block then swallows that exception, so
                        // the user sees nothing.
                        try {
                            if (resData.getString("exp").equals("active")) {
                                // Starts a 60 000 ms countdown with 1 000 ms ticks on btn_code.
                                // Any other "exp" value is shown to the user as the error text.
                                new CountDownTimerUtils(LoginActivity.this, btn_code, 60 * 1000, 1000).start();
                                toast("验证码已发送,请查收短信");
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

    private void judge() {
        String account = et_account.getText().toString().trim();
        String pass = passOrCode.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // The password check is also keyed on ll_account, because changeLogin always toggles
        // ll_account and ll_pass together. The same holds for ll_phone and ll_code in the SMS
        // checks.
        if (ll_account.getVisibility() == View.VISIBLE && account.isEmpty()) {
            toast("请输入账号");
            return;
        }
        if (ll_account.getVisibility() == View.VISIBLE && pass.isEmpty()) {
            toast("请输入密码");
            return;
        }
        if (ll_phone.getVisibility() == View.VISIBLE && (phone.isEmpty() || phone.length() != 11)) {
            toast("请输入正确的手机号码");
            return;
        }
        if (ll_phone.getVisibility() == View.VISIBLE && code.isEmpty()) {
            toast("请输入验证码");
            return;
        }
        // In account mode the account and password go to login() with true as its third argument.
        // In SMS mode the phone number and code go with false.
        if (ll_account.getVisibility() == View.VISIBLE)
            login(account, pass, true, true);
        else
            login(phone, code, false, true);
    }

    /**
     * Each line reads tv_login's current label before it changes. When the label names SMS login,
     * the account rows are hidden, the phone rows are shown, and the label switches to name
     * account-password login. The next call reverses all of this.
     */
    private void changeLogin() {
        ll_account.setVisibility("短信验证码登录".equals(tv_login.getText().toString()) ? View.GONE : View.VISIBLE);
        ll_pass.setVisibility("短信验证码登录".equals(tv_login.getText().toString()) ? View.GONE : View.VISIBLE);
        ll_phone.setVisibility("短信验证码登录".equals(tv_login.getText().toString()) ? View.VISIBLE : View.GONE);
        ll_code.setVisibility("短信验证码登录".equals(tv_login.getText().toString()) ? View.VISIBLE : View.GONE);
        // This must stay the last step, because the four lines above it compare against the old
        // label.
        tv_login.setText("短信验证码登录".equals(tv_login.getText().toString()) ? "账号密码登录" : "短信验证码登录");
    }

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed before any action, then the base class gets the click before
        // this class dispatches on the view id.
        lostSoftWindow();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_register:
                toAty(RegisterActivity.class);
                break;
            case R.id.btn_login:
                judge();
                break;
            case R.id.tv_login:
                changeLogin();
                break;
            case R.id.btn_code:
                readCode();
                break;
            case R.id.eyes:
                StyleUtils.changePwdType(LoginActivity.this, passOrCode, img_eye);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard from all four input fields, because it is not tracked which one currently
     * has focus.
     */
    private void lostSoftWindow() {
        hideKeyboardFrom(et_account);
        hideKeyboardFrom(passOrCode);
        hideKeyboardFrom(et_phone);
        hideKeyboardFrom(et_code);
    }

}
