/*
 * Serves as the shared base screen for the shipper app: it binds a common title bar, back button
 * and progress overlay, builds the popups and helpers, and holds the login flows. A login posts
 * credentials and, on success, stores login, token and editor in ShipperApplication, then calls
 * setLoginData. setLoginData fires the profile, company and eight address-book requests, and their
 * callbacks fill the application-wide caches. Network replies arrive on ShipperHttpUtil's callback
 * thread, so each handler that touches views posts back with runOnUiThread. Subclasses must
 * already have their layout set when this onCreate runs, because init looks the shared views up at
 * once.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.CommonAddress;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.bean.Driver;
import com.beldalia.logistics.owner.bean.Infor;
import com.beldalia.logistics.owner.bean.Lnsurance;
import com.beldalia.logistics.owner.bean.Net;
import com.beldalia.logistics.owner.bean.Person;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.popup.TipPopup;
import com.beldalia.logistics.owner.utils.CodeUtils;
import com.beldalia.logistics.owner.utils.CommonUtils;
import com.beldalia.logistics.owner.utils.ListViewUtils;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动基类
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    //基本信息缓存
    public static final String COMPANY = "company";
    public static final String NET = "net";
    public static final String DRIVER = "driver";
    public static final String CONSIGNOR = "consignor";
    public static final String CONSIGNEE = "consignee";
    public static final String PICK = "pick";
    public static final String DELIVERY = "delivery";
    public static final String LNSURANCE = "lnsurance";
    public static final String INFOR = "information";
    /**
     * The eight cache keys that setLoginData loads after login, one readCommonData request each;
     * INFOR is not among them, since the profile is loaded by readDetailInfor instead.
     */
    private static final String[] baseList = {COMPANY, NET, DRIVER, CONSIGNOR, CONSIGNEE, PICK, DELIVERY, LNSURANCE};
    //工具类
    protected CodeUtils codeUtils;
    //视图、布局
    protected LinearLayout ll_base_back, progress;
    protected TextView tv_title;
    //图片类
    protected BitmapUtils bitmapUtils;
    //常用工具
    protected ListViewUtils listViewUtils;
    //弹窗
    protected TipPopup tipPopup;
    protected PwdPopup pwdPopup;
    protected String mbalance = "";
    /**
     * Holds the value given to showPwdPopup until loginAccount succeeds and hands it to the
     * listener, so showPwdPopup must run first or the listener receives null.
     */
    private String affairType;
    // Set once this screen has been created in this process
    private static boolean created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被系统回收后重建时，重新启动应用；同一进程内重建（如旋转）时 created 已为 true
        if (savedInstanceState != null && !created) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Ending the process right after starting the launch intent means the rest of onCreate
            // never runs for a screen restored into a fresh process; the app starts over in a
            // cleared task.
            System.exit(0);
        }
        created = true;

        ScreenUtils.setWindowStatusBarColor(this, R.color.commonColor);

        // init must run before set, because set dereferences ll_base_back, which init looks up; a
        // layout without that id would throw here.
        init();
        set();
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only tipPopup is checked: while it shows, the back press is consumed so the
                // warning cannot be skipped; otherwise the default back handling applies.
                if ((event.getAction() == KeyEvent.ACTION_DOWN && tipPopup.isShowing())) {
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化
     */
    private void init() {
        // findViewById finds these views only if the subclass called setContentView before
        // super.onCreate.
        ll_base_back = (LinearLayout) findViewById(R.id.ll_base_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        progress = (LinearLayout) findViewById(R.id.progress);

        bitmapUtils = new BitmapUtils(this);
        listViewUtils = new ListViewUtils();

        pwdPopup = new PwdPopup(this);
        tipPopup = new TipPopup(this);
        codeUtils = CodeUtils.getInstance();
    }

    /**
     * 弹出警告框
     */
    protected void showTipPopup(View view, String content) {
        // The tip popup is shown centred over the given anchor view's window, and the password
        // popup's background dim is set alongside it.
        tipPopup.setTitle(content);
        tipPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        pwdPopup.setPopupBackGround(0.7f);
    }

    /**
     * 显示登录弹窗
     */
    protected void showPwdPopup(View view, String affairType) {
        this.affairType = affairType;
        // The password popup slides up from the bottom of the anchor's window; the dim is set
        // after showing.
        pwdPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        pwdPopup.setPopupBackGround(0.7f);

    }

    /**
     * Callback through which a subclass learns that the fund password was accepted, receiving the
     * affair type stored by showPwdPopup.
     */
    protected interface LoginListener {
        void pwdLogin(String affairType);
    }

    /**
     * 登录账号
     */
    protected void loginAccount(String pwd, final LoginListener listener) {
        // The overlay is hidden again in the callback before the reply is inspected, so it also
        // clears when parsing fails.
        progress.setVisibility(LinearLayout.VISIBLE);
        // The password goes in the form body, with the session's login and token.
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("passwd", pwd);
        ShipperHttpUtil.httpPost("https://app.shipper.example/index.php", "fundLogin", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                BaseActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(LinearLayout.GONE);
                            // Only the exact string "success" counts as a pass: the popup closes
                            // and the listener runs; any other exp value is shown to the user as a
                            // toast.
                            if (resData.getString("exp").equals("success")) {//登录成功
                                pwdPopup.dismiss();
                                listener.pwdLogin(affairType);
                            } else {
                                toast(resData.getString("exp"));
                            }
                        } catch (Exception e) {
                            // A null reply or a missing exp ends up here after the overlay is
                            // already hidden, so the popup simply stays open.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * passOrCode picks password or SMS-code login and also decides whether the credentials are
     * saved; loginPage tells whether the caller already is the login screen.
     */
    protected void login(final String accountStr, final String passStr, final boolean passOrCode, final boolean loginPage) {

        Map<String, Object> params = new HashMap<>();
        params.put("login", "0");
        params.put("account", accountStr);
        params.put("passsms", passStr);
        params.put("passOrCode", passOrCode);
        params.put("version", CommonUtils.getVersion(this));
        progress.setVisibility(LinearLayout.VISIBLE);

        String loginString = "https://auth.shipper.example/index.php?_a=member_hz" + "&f=login_sms" + "&verifiyCode=" + "***" + "&code=" + "wlhz"
                + "&login=" + accountStr + "&source=android" + "&version=" + CommonUtils.getVersion(BaseActivity.this);
        Log.v("PrintOut", "短信验证码登录:" + loginString);
        ShipperHttpUtil.httpPost("https://auth.shipper.example/index.php", "login", params, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                BaseActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(LinearLayout.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    // getInteger returns a boxed value that is unboxed here, so a
                                    // reply without status throws and the rest of the handler is
                                    // skipped in the catch block.
                                    if (resData.getInteger("status") == 1) {
                                        ShipperApplication.setLogin(resData.getString("login"));
                                    }
                                    ShipperApplication.setToken(resData.getString("token"));
                                    // Account and password are written to preferences only for
                                    // password logins; code logins save nothing.
                                    if (passOrCode) {
                                        ShipperApplication.getPreferenceUtils().saveParam(
                                                "ACCOUNT", accountStr);
                                        ShipperApplication.getPreferenceUtils().saveParam(
                                                "PASSWORD", passStr);
                                    }

                                    // An empty or missing editor sends the user to JoinActivity
                                    // with the account string and closes this screen, so no cache
                                    // loading happens on that path.
                                    if (resData.getString("editor") == null || resData.getString("editor").isEmpty()) {
                                        Intent intent = new Intent(BaseActivity.this, JoinActivity.class);
                                        intent.putExtra("loginStr", accountStr);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // setEditor must come before setLoginData, since
                                        // readDetailNet reads the editor into its poster
                                        // parameter.
                                        ShipperApplication.setEditor(resData.getString("editor"));
                                        setLoginData(resData);//放入登陆后的参数
                                    }

                                    break;
                                default:
                                    toast(resData.getString("exp"));
                                    // After any non-active reply the user is sent back to
                                    // LoginActivity, unless this screen already is the login page.
                                    toLoginPage(loginPage);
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

    private void toLoginPage(boolean loginPage) {
        // Starting LoginActivity and finishing here keeps at most one login screen on the back
        // stack.
        if (!loginPage) toAtyfinish(LoginActivity.class);
    }

    /**
     * The resData argument is not read; the requests below are independent and asynchronous, so
     * readDetailInfor(true) may move to MainActivity and finish this screen while the other
     * replies are still pending.
     */
    protected void setLoginData(JSONObject resData) {
        // readCommonData is called once per entry of baseList, eight requests in all, each filling
        // its own cache.
        readDetailInfor(true);
        readDetailNet();
        for (int i = 0; i < baseList.length; i++) {
            readCommonData(baseList[i]);
        }
    }

    /**
     * 读取联系人资料
     */
    protected void readDetailInfor(final boolean isfinish) {
        // The query string carries the login and token stored by the preceding login; if none was
        // stored they are appended as whatever ShipperApplication returns.
        String url = "https://app.shipper.example/index.php?_a=shipper_info&f=view_shipper"
                + "&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                BaseActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The whole reply object is mapped onto Infor, so its fields are read
                            // from the top level of the response rather than from a nested list.
                            if (resData.getString("exp").equals("active")) {
                                ShipperApplication.setInfor(JSONObject.parseObject(resData.toJSONString(),
                                        Infor.class));
                            }
                            // Navigation does not depend on the reply being active: with isfinish
                            // true the app goes to MainActivity even when the profile could not be
                            // read.
                            if (isfinish) {
                                toAtyfinish(MainActivity.class);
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
     * 读取用户的企业资料
     */
    protected void readDetailNet() {
        String url = "https://app.shipper.example/index.php?_a=shipper_info&f=view_company"
                + "&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&poster=" + ShipperApplication.getEditor();
        // The overlay is turned on here and turned off in the callback, unlike readDetailInfor,
        // which shows no progress.
        progress.setVisibility(LinearLayout.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                BaseActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(LinearLayout.GONE);
                            if (resData.getString("exp").equals("active")) {
                                // The company details are parsed into Company and stored through
                                // setNet, distinct from the NET list cache filled by
                                // readCommonData.
                                ShipperApplication.setNet(JSONObject.parseObject(
                                        resData.toJSONString(), Company.class));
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
     * 获取通讯录联系人
     */
    protected void readCommonData(final String flag) {
        // The function name is chosen by flag; for example PICK appends "&f=list_often_pick_goods"
        // and then the login and token. A flag outside the eight cases adds no function name, and
        // the request is still sent.
        String url = "https://app.shipper.example/index.php?_a=shipper_info";
        switch (flag) {//拼接链接
            case COMPANY:
                url += "&f=list_wl";
                break;
            case NET:
                url += "&f=list_net";
                break;
            case DRIVER:
                url += "&f=list_often_driver";
                break;
            case CONSIGNOR:
                url += "&f=list_often_consignor";
                break;
            case CONSIGNEE:
                url += "&f=list_often_consignee";
                break;
            case PICK:
                url += "&f=list_often_pick_goods";
                break;
            case DELIVERY:
                url += "&f=list_often_take_goods";
                break;
            case LNSURANCE:
                url += "&f=list_insurance";
                break;
        }
        url += "&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // Unlike the other handlers, the cache setters run directly on the callback
                // thread; only the toast below is posted to the UI thread.
                try {
                    switch (resData.getString("exp")) {
                        case "active":
                            switch (flag) {
                                case PICK://获取提货地址
                                    // Each active reply's "list" string is parsed into typed beans
                                    // and replaces the matching application-wide list.
                                    ShipperApplication.setCommonPick(JSONArray.parseArray(
                                            resData.getString("list"), CommonAddress.class));
                                    break;
                                case DELIVERY://获取送货地址
                                    ShipperApplication.setCommonDelivery(JSONArray.parseArray(
                                            resData.getString("list"), CommonAddress.class));
                                    break;
                                case CONSIGNEE://获取收货人联系人
                                    ShipperApplication.setCommonConsignee(JSONArray.parseArray(
                                            resData.getString("list"), Person.class));
                                    break;
                                case CONSIGNOR://获取发货人联系人
                                    ShipperApplication.setCommonConsignor(JSONArray.parseArray(
                                            resData.getString("list"), Person.class));
                                    break;
                                case NET://获取网点
                                    ShipperApplication.setCommonNet(JSONArray.parseArray(
                                            resData.getString("list"), Net.class));
                                    break;
                                case COMPANY://获取物流公司
                                    // The logistics-company list is parsed into Net, the same bean
                                    // type as the outlet list.
                                    ShipperApplication.setCommonCompany(JSONArray.parseArray(
                                            resData.getString("list"), Net.class));
                                    break;
                                case DRIVER://获取司机
                                    ShipperApplication.setCommonDriver(JSONArray.parseArray(
                                            resData.getString("list"), Driver.class));
                                    break;
                                case LNSURANCE://获取保险
                                    ShipperApplication.setLnsuranceList(JSONArray.parseArray(
                                            resData.getString("list"), Lnsurance.class));
                                    break;
                            }
                            break;
                        default:
                            // The toast needs the UI thread, so it is posted there even though the
                            // parsing above is not.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast(resData.getString("exp"));
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置监听器
     */
    private void set() {
        // Every subclass gets back-button handling through this registration; a subclass that
        // overrides onClick keeps it only by passing unhandled ids to super.onClick.
        ll_base_back.setOnClickListener(this);
    }

    protected void loginPage() {
        toAty(LoginActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_base_back:
                // The title-bar back area just finishes the screen, without setting a result.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 显示短消息
     */
    protected void toast(String string) {
        // A long toast is used so that server messages, which are shown as returned in exp, stay
        // readable.
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden by the window token of the given view, so any view attached to
        // the current window works; the flag value 0 adds no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void toAty(Class<?> mClass) {
        Intent intent = new Intent(this, mClass);
        startActivity(intent);
    }

    /**
     * Opens the target screen and removes this one from the back stack, so back from the target
     * skips this screen.
     */
    protected void toAtyfinish(Class<?> mClass) {
        Intent intent = new Intent(this, mClass);
        startActivity(intent);
        finish();
    }

    protected void backAty() {
        Intent intent = new Intent();
        // The empty intent is returned with RESULT_OK to a caller that opened this screen for a
        // result, telling it to refresh or continue.
        setResult(RESULT_OK, intent);
        finish();
    }
}
