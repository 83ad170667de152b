/*
 * Lets a shipper look up a driver by mobile number and then save that driver as a frequent driver.
 * initData binds the views and setData wires the title, click handlers and hint text. onClick
 * routes the search button to getDriverInfor and the add button to addDriver. The search stores
 * the driver's poster in driver_poster, and addDriver refuses to run until that field is set, so a
 * successful search must come before adding. Both requests show the progress view and hide it
 * again in their callbacks on the UI thread.
 */
package com.beldalia.logistics.owner.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class AddDriverActivity extends BaseActivity {

    private EditText addPhone, addCarRemark;
    private TextView addName, addCarNums, addCarBody, addCarType, addCarLength, addCarWeight, tip;

    private Button btn_get, addDriver;

    private LinearLayout ll_scroll;

    private String driver_poster;

    /**
     * Returns false so the touch is not consumed and the scroll container still scrolls; it only
     * dismisses the keyboard.
     */
    private View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboardFrom(addPhone);
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout is already in place when
        // the base class's onCreate runs.
        setContentView(R.layout.activity_add_driver);
        super.onCreate(savedInstanceState);
        initData();
        setData();
    }

    private void setData() {
        tv_title.setText("添加常用司机");
        btn_get.setOnClickListener(this);
        addDriver.setOnClickListener(this);
        ll_scroll.setOnTouchListener(listener);

        // The hint names the company of the current logistics network from ShipperApplication.
        tip.setText("\u3000\u3000\u20002.只有\"" + ShipperApplication.getNet().getCompany() + "\"物流网络旗下的司机才能被获取");
    }

    private void initData() {
        addPhone = (EditText) findViewById(R.id.addPhone);
        addName = (TextView) findViewById(R.id.addName);
        addCarNums = (TextView) findViewById(R.id.addCarNums);
        addCarBody = (TextView) findViewById(R.id.addCarBody);
        addCarType = (TextView) findViewById(R.id.addCarType);
        addCarLength = (TextView) findViewById(R.id.addCarLength);
        addCarWeight = (TextView) findViewById(R.id.addCarWeight);
        addCarRemark = (EditText) findViewById(R.id.addCarRemark);
        btn_get = (Button) findViewById(R.id.btn_get);
        addDriver = (Button) findViewById(R.id.addDriver);
        ll_scroll = (LinearLayout) findViewById(R.id.ll_scroll);
        tip = (TextView) findViewById(R.id.tip);
    }

    //司机信息
    private void getDriverInfor() {
        String phone = addPhone.getText().toString().trim();
        // Only an exact 11-character entry passes, so a 10-digit input is rejected with a toast
        // and no request is sent.
        if (phone.isEmpty() || phone.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        String url = "https://app.shipper.example/index.php" + "?_a=shipper_info&f=search_driver" + "&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&mobile=" + phone;

        // The editor parameter is appended only when the application holds a non-empty editor
        // value.
        if (!ShipperApplication.getEditor().isEmpty()) {
            url = url + "&editor=" + ShipperApplication.getEditor();
        }

        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // The view updates are posted with runOnUiThread so they run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // The server's exp field decides the outcome: "active" means success,
                            // and any other value is shown to the user as the message. If exp is
                            // missing, switching on the null string throws, and the catch only
                            // prints the trace after the progress view has already been hidden.
                            switch (resData.getString("exp")) {
                                case "active":
                                    // The poster is stored only on success. A search that returns
                                    // a non-active exp leaves the earlier poster and fields as
                                    // they were, and addDriver would then use that earlier driver.
                                    driver_poster = resData.getString("poster");
                                    addName.setText(resData.getString("driver_name"));
                                    addCarNums.setText(resData.getString("car_num"));
                                    addCarBody.setText(resData.getString("car_form_name"));
                                    addCarType.setText(resData.getString("car_type_name"));
                                    addCarLength.setText(resData.getString("car_length") + "米");
                                    addCarWeight.setText(resData.getString("car_height") + "吨");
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

    //添加常用司机
    private void addDriver() {
        // A successful search is a precondition; without a stored poster, nothing is sent.
        if (driver_poster == null || driver_poster.length() == 0) {
            toast("请用手机号码搜索司机信息");
            return;
        }
        String intro = addCarRemark.getText().toString().trim();

        // These fields form the POST body. The remark may be an empty string after trimming.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("login", "1");
        map.put("poster", driver_poster);
        map.put("intro", intro);
        progress.setVisibility(View.VISIBLE);

        // This string is built only for the log line below; the request itself goes through the
        // map.
        String url = "https://app.shipper.example/index.php" + "?_a=shipper_info&f=add_often_driver" + "&login=" + ShipperApplication.getLogin() + "&driver_poster=" + driver_poster + "&intro=" + intro;
        //日志
        Log.v("printOut", "添加常用司机url:" + url);

        ShipperHttpUtil.httpPost("https://app.shipper.example/index.php", "addDriver", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("成功添加常用司机");
                                    // On success, the screen is left via backAty after the toast.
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

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the base class handles the click and before
        // the buttons are dispatched.
        hideKeyboardFrom(addPhone);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get:
                getDriverInfor();
                break;
            case R.id.addDriver:
                addDriver();
                break;
        }
    }
}
