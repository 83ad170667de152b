/*
 * Serves as a shared base screen, giving subclasses the header views, a loading overlay, toast and
 * navigation helpers, and a payment-password flow. During onCreate the base restarts the app if
 * the process was rebuilt after being killed, and then finds the common views. A subclass opens
 * the password popup with showPwdPopup, which stores the operation, and then calls loginAccount
 * with the entered password; on success the stored operation comes back through LoginListener.
 * readDetailInfor reuses the same listener to report whether the account is personal or a company
 * after it caches the profile in ShipperApplication.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.Address;
import com.beldalia.logistics.owner.bean.Infor;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.ExtendedRadioButton;
import com.beldalia.logistics.owner.utils.ListViewUtils;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.HashMap;
import java.util.Map;

public class Base1Activity extends AppCompatActivity implements View.OnClickListener {

    protected LinearLayout ll_base_back,progress;
    protected TextView head_title;
    protected RelativeLayout ll_head;
    protected RadioGroup rg_head;
    protected RadioButton rb_first, rb_second, rb_third;

    protected ListViewUtils listViewUtils;
    protected PwdPopup pwdPopup;
    protected BitmapUtils bitmapUtils;
    //执行的业务类型
    private String affairType;
    // Set once this screen has been created in this process
    private static boolean created;

    /**
     * Subclasses must set their layout before calling this, because init looks up views and set()
     * attaches a listener to ll_base_back at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //防止应用程序在后台被回收后，从桌面点击应用，重启应用程序
        // A screen recreated in the same process (rotation) finds created set and is kept.
        if (savedInstanceState != null && !created) { //判断栈是否被回收了  savedInstanceState不为null表示stack被回收了
            // A saved state with the static flag still false means the process was killed and
            // rebuilt, so the app is relaunched from its launcher entry in a cleared task and this
            // process exits.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            System.exit(0);
        }
        // Being static, this stays true for the life of the process, so later screens and
        // recreated ones skip the restart.
        created = true;

        ScreenUtils.setWindowStatusBarColor(this, R.color.commonColor);
        init();
        set();
    }

    private void init() {
        ll_head = (RelativeLayout) findViewById(R.id.ll_head);
        progress=(LinearLayout)findViewById(R.id.progress);

        ll_base_back = (LinearLayout) findViewById(R.id.ll_base_back);
        head_title = (TextView) findViewById(R.id.head_title);

        rg_head = (RadioGroup) findViewById(R.id.rg_head);
        rb_first = (RadioButton) findViewById(R.id.rb_first);
        rb_second = (RadioButton) findViewById(R.id.rb_second);
        rb_third = (RadioButton) findViewById(R.id.rb_third);

        listViewUtils = new ListViewUtils();

        //输入密码popup
        pwdPopup = new PwdPopup(this);
        bitmapUtils=new BitmapUtils(this);
    }

    private void set() {
        ll_base_back.setOnClickListener(this);
    }


    //判断用户角色是否申请
    protected boolean judgeStatus() {
        // Returns false and offers a dialog that opens MyInforActivity when the profile is absent
        // or has an empty name, or when its status is "2"; only in other cases does it return
        // true.
        boolean isApply = true;
        if (ShipperApplication.getInfor() == null 
               ||ShipperApplication.getInfor().getName().isEmpty()){
            new ProgressUtil(this, "您未完善用户信息，是否完善用户信息？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toAty(MyInforActivity.class);
                }
            });
            isApply= false;
        }else {
            if (ShipperApplication.getInfor().getName().length()>0&&"2".equals(ShipperApplication.getInfor().getStatus())){
                new ProgressUtil(this, "您的用户信息审核被拒绝，是否重新完善用户信息？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toAty(MyInforActivity.class);
                    }
                });
                isApply =false;
            }
        }
        return isApply;
    }

    /**
     * Records the operation here so that loginAccount can pass it back once the password has been
     * accepted.
     */
    protected void showPwdPopup(View rootView, String operation) {
        this.affairType = operation;
        pwdPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        pwdPopup.setPopupBackGround(0.7f);
    }

    protected void loginAccount(String pwd, final LoginListener listener) {
        progress.setVisibility(View.VISIBLE);
        // The password goes in the form body, with the session's login and token.
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("passwd", pwd);
        ShipperHttpUtil.httpPost("https://api.shipper.example/index.php", "fundLogin", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // This call treats "success" as its success value, while the other
                            // calls in these screens check for "active"; on failure the popup
                            // stays open and the server text is shown.
                            if (resData.getString("exp").equals("success")) {
                                pwdPopup.dismiss();
                                listener.pwdLogin(affairType);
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
     * A single callback that serves both the password check, which returns the stored operation,
     * and readDetailInfor, which returns an account-kind label.
     */
    protected interface LoginListener {
        void pwdLogin(String affairType);
    }

    //读取详细的个人信息，然后判断用户是个人还是公司
    protected void readDetailInfor(final LoginListener listener) {
        String url = "https://api.shipper.example/index.php?_a=shipper_info&f=view_shipper&login=" + ShipperApplication.getLogin()
                + "&token=" + ShipperApplication.getToken();
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When the result is not "active", nothing is cached, the listener is
                            // not called and no message appears.
                            if (resData.getString("exp").equals("active")) {
                                ShipperApplication.setInfor(JSONObject.parseObject(resData.toJSONString(), Infor.class));
                                // Type "1" yields the personal label, and any other type,
                                // including null, yields the company label.
                                listener.pwdLogin("1".equals(ShipperApplication.getInfor().getType())?"个人":"公司");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    protected void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // The back area closes the screen; subclasses that handle other clicks call super.onClick
        // first so that this still works.
        switch (v.getId()) {
            case R.id.ll_base_back:
                finish();
                break;
        }
    }

    // 隐藏输入法
    protected void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*** 快速启动Activity */
    protected void toAty(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /*** 快速启动Activity，跳转后finish*/
    protected void toAtyfinish(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        finish();
    }

    /*** 以RESULT_OK结果退出当前页面*/
    protected void backAty() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /*** 带跳转参数       */
    protected void toAtyParams(Class<?> cls, Map<String, String> params) {
        Intent intent = new Intent(this, cls);
        // Each entry becomes a string extra under its own key.
        for (String key : params.keySet()) {
            intent.putExtra(key, params.get(key));
        }
        startActivity(intent);
    }

    /**
     * 设置下拉选择数据
     */
    protected void setSelect(ExtendedRadioButton rb_add, Address address) {
        // Names longer than five characters are cut short, e.g. "ABCDEFG" shows as "ABCDE...".
        rb_add.setText(address.getName().length()>5?address.getName().substring(0,5)+"...":address.getName());
        StyleUtils.setYellowBottomStyle(this, rb_add);
    }


}
