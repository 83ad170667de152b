/*
 * Runs one screen in three modes, picked by the "flag" extra: entering a waybill's insurance
 * policy, filing a complaint, or rating the delivery. onCreate reads the flag and the waybill,
 * initData binds every view of all three sections, and setData reveals the section for the mode
 * and wires the click, rating and radio listeners. Each submit or reset button first opens a
 * ProgressUtil confirmation; its positive handler runs commit, addComplaint, addEvaluate or clear.
 * Each submit posts the waybill id and a derived model value, and the server's "exp" field decides
 * the outcome: "active" means success and any other value is shown as a toast. Star ratings and
 * the radio choice are kept in string fields that addEvaluate reads, and the insurer comes either
 * from detail() or from ListActivity through onActivityResult.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.Lnsurance;
import com.beldalia.logistics.owner.bean.Waybill;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;
import com.xl.ratingbar.MyRatingBar;

import java.util.HashMap;
import java.util.Map;

public class EvaluateActivity extends BaseActivity {
    /**
     * Request code used when ListActivity is opened to pick an insurer; onActivityResult matches
     * on it.
     */
    public static final int REQUEST1 = 1;//保险

    /**
     * The three values of the "flag" extra: setData switches on them, and the shared btn_cancel
     * handler tells FLAG1 apart from the rest.
     */
    public static final String FLAG1 = "lnsurance";//保险
    public static final String FLAG2 = "complaint";//投诉
    public static final String FLAG3 = "evaluate";//评价


    private LinearLayout ll_lnsurance, ll_complaint, ll_evaluate;
    private String flag;

    private Waybill waybill;//运单
    /**
     * Stays null until detail() finds an existing policy or the user picks an insurer; commit
     * refuses to submit while it is null. When detail() fills it, only the code is set, and that
     * code is all commit sends.
     */
    private Lnsurance lnsurance;//保险公司

    private TextView transportId, lnsurance_name;
    private EditText lnsurance_num;
    private LinearLayout ll_btn;
    private Button btn_cancel;

    private Button btn_back, btn_comfirm;
    private TextView waybillId, eva_id;
    private EditText et_title, et_content, et_contact, et_tel, et_evaluate;//运单投诉、评价界面

    private MyRatingBar serviceStar, transportStar, securityStar;//评价
    private TextView serviceTv, transportTv, securityTv;
    private RadioGroup rg_evaluate;
    private RadioButton rb_good, rb_medium, rb_bad;
    /**
     * serviceStr, speedStr and safeStr stay empty until their bar is touched, and addEvaluate
     * rejects the form while any of them is empty.
     */
    private String serviceStr = "";
    private String speedStr = "";
    private String safeStr = "";
    /**
     * Stays "good" until the radio group reports a change, so an evaluation sent without touching
     * the radios carries "good".
     */
    private String scoreStr = "good";//评分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_evaluate);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The flag chooses which section setData shows and which submit action btn_cancel runs.
        flag = intent.getStringExtra("flag");
        waybill = (Waybill) intent.getSerializableExtra("waybill");
        initData();
        setData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity close the soft keyboard for these text fields.
        hideKeyboardFrom(lnsurance_num);
        hideKeyboardFrom(et_title);
        hideKeyboardFrom(et_content);
        hideKeyboardFrom(et_contact);
        hideKeyboardFrom(et_tel);
        return super.onTouchEvent(event);
    }

    private void initData() {
        ll_lnsurance = (LinearLayout) findViewById(R.id.ll_lnsurance);
        ll_complaint = (LinearLayout) findViewById(R.id.ll_complaint);
        ll_evaluate = (LinearLayout) findViewById(R.id.ll_evaluate);

        transportId = (TextView) findViewById(R.id.transportId);
        lnsurance_num = (EditText) findViewById(R.id.lnsurance_num);
        lnsurance_name = (TextView) findViewById(R.id.lnsurance_name);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
        waybillId = (TextView) findViewById(R.id.waybillId);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_contact = (EditText) findViewById(R.id.et_contact);
        et_tel = (EditText) findViewById(R.id.et_tel);
        eva_id = (TextView) findViewById(R.id.eva_id);
        serviceStar = (MyRatingBar) findViewById(R.id.serviceStar);
        serviceTv = (TextView) findViewById(R.id.serviceTv);
        transportStar = (MyRatingBar) findViewById(R.id.transportStar);
        transportTv = (TextView) findViewById(R.id.transportTv);
        securityStar = (MyRatingBar) findViewById(R.id.securityStar);
        securityTv = (TextView) findViewById(R.id.securityTv);
        rg_evaluate = (RadioGroup) findViewById(R.id.rg_evaluate);
        rb_good = (RadioButton) findViewById(R.id.rb_good);
        rb_medium = (RadioButton) findViewById(R.id.rb_medium);
        rb_bad = (RadioButton) findViewById(R.id.rb_bad);
        et_evaluate = (EditText) findViewById(R.id.et_evaluate);
    }

    private void setData() {
        // Only the chosen section is made visible. Insurance and evaluation modes use the single
        // btn_cancel as their submit button. Complaint mode instead shows the ll_btn row, with
        // btn_back relabelled as reset and btn_comfirm as submit.
        switch (flag) {
            case FLAG1:
                ll_lnsurance.setVisibility(View.VISIBLE);
                tv_title.setText("运单保险");
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setText("提 交");
                transportId.setText(waybill.getId());
                // In insurance mode, an already registered policy is loaded from the server.
                detail();
                break;
            case FLAG2:
                ll_complaint.setVisibility(View.VISIBLE);
                tv_title.setText("运单投诉");
                ll_btn.setVisibility(View.VISIBLE);
                btn_back.setText("重 置");
                btn_comfirm.setText("提 交");
                waybillId.setText(waybill.getId());
                // Contact is prefilled from the logged-in account: its name when the account type
                // is "1", otherwise its contact field.
                et_contact.setText("1".equals(ShipperApplication.getInfor().getType()) ? ShipperApplication.getInfor().getName() : ShipperApplication.getInfor().getContact());
                et_tel.setText(ShipperApplication.getInfor().getMobile());
                break;
            case FLAG3:
                ll_evaluate.setVisibility(View.VISIBLE);
                tv_title.setText("运单评价");
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setText("发表评论");
                eva_id.setText(waybill.getId());
                break;
        }

        // Styling and listeners are set after the switch, so they apply in every mode, including
        // views that stay hidden.
        btn_cancel.setBackgroundResource(R.drawable.blue);
        btn_cancel.setTextColor(getResources().getColor(R.color.white));
        btn_cancel.setOnClickListener(this);
        lnsurance_name.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
        serviceStar.setOnRatingChangeListener(listener);
        transportStar.setOnRatingChangeListener(listener);
        securityStar.setOnRatingChangeListener(listener);
        rg_evaluate.setOnCheckedChangeListener(rgListener);
    }

    private void clear() {
        et_title.setText("");
        et_content.setText("");
    }

    private void detail() {
        progress.setVisibility(View.VISIBLE);
        // The model is "1" when the waybill model is "2" and "0" for any other value, including
        // null. The three POSTs use the same mapping, but here it is sent as "mold".
        String model = "0";
        if ("2".equals(waybill.getModel())) {
            model = "1";
        }

        String url = "https://app-wl.logistics.example/index.php?_a=shipper_info&f=detail_policy&login="
                + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken()
                + "&xid=" + waybill.getId() + "&mold=" + model;
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The progress view is hidden before resData is read, so it clears
                            // even when reading the response throws.
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    // On "active", a new Lnsurance holding only the returned
                                    // company code lets commit resubmit without a new pick; the
                                    // policy number and insurer name are shown in the form.
                                    lnsurance = new Lnsurance();
                                    lnsurance.setCode(resData.getString("insuranceCompany"));
                                    lnsurance_num.setText(resData.getString("policyNumber"));
                                    lnsurance_name.setText(resData.getString("insuranceName"));
                                    break;
                                default:
                                    // An empty "exp" ends silently, and any other non-"active"
                                    // value is shown to the user.
                                    if (!"".equals(resData.getString("exp")))
                                        toast(resData.getString("exp"));
                                    break;
                            }
                        } catch (Exception e) {
                            // Parsing or view errors are only printed, and the form stays as it
                            // was.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    private void addComplaint() {
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        String contact = et_contact.getText().toString().trim();
        String tel = et_tel.getText().toString().trim();

        // The checks run in order: the first empty or invalid field shows its message and stops
        // the submit.
        if (title.isEmpty()) {
            toast("请输入标题");
            return;
        }
        if (content.isEmpty()) {
            toast("请输入投诉内容");
            return;
        }
        if (contact.isEmpty()) {
            toast("请输入联系人");
            return;
        }
        if (tel.isEmpty()) {
            toast("请输入的电话");
            return;
        }
        // Phone rule: a number starting with "1" must be exactly 11 characters, and one starting
        // with "0" must be 11 to 13. Other first characters pass at any length. Example:
        // "0571123456" has 10 characters, so it is rejected. charAt(0) is reached only after the
        // empty check above.
        if ("1".equals(String.valueOf(tel.charAt(0))) && tel.length() != 11) {
            toast("请输入正确的电话");
            return;
        }
        if ("0".equals(String.valueOf(tel.charAt(0))) && (tel.length() < 11 || tel.length() > 13)) {
            toast("请输入正确的电话");
            return;
        }

        // The progress view is shown here and hidden in the callback once the server answers.
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("id", waybill.getId());//运单id
        map.put("model", "2".equals(waybill.getModel()) ? "1" : "0");
        map.put("title", title);//标题
        map.put("content", content);//文本内容
        map.put("contact", contact);//联系人
        map.put("tel", tel);//联系电话
        ShipperHttpUtil.httpPost("https://app-wl.logistics.example/index.php", "complaint", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("提交成功");
                                    // On success the screen is left through backAty, while commit
                                    // uses finish().
                                    backAty();
                                    break;
                                default:
                                    // Any non-"active" value, even an empty one, is toasted here.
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
     * One listener serves all three bars, told apart by view id. The rating is cut to an int
     * before storing, for example 4.5 becomes "4", and the label text comes from
     * StyleUtils.setScore on that string.
     */
    private MyRatingBar.OnRatingChangeListener listener = new MyRatingBar.OnRatingChangeListener() {
        @Override
        public void onRatingChange(MyRatingBar bar, float rating) {
            switch (bar.getId()) {
                case R.id.serviceStar:
                    serviceStr = String.valueOf((int) rating);
                    serviceTv.setText(StyleUtils.setScore(serviceStr));
                    break;
                case R.id.transportStar:
                    speedStr = String.valueOf((int) rating);
                    transportTv.setText(StyleUtils.setScore(speedStr));
                    break;
                case R.id.securityStar:
                    safeStr = String.valueOf((int) rating);
                    securityTv.setText(StyleUtils.setScore(safeStr));
                    break;
            }
        }
    };
    /**
     * Maps the checked radio button to the overall score sent as "score"; any other id leaves
     * scoreStr unchanged.
     */
    private RadioGroup.OnCheckedChangeListener rgListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_good:
                    scoreStr = "good";
                    break;
                case R.id.rb_medium:
                    scoreStr = "medium";
                    break;
                case R.id.rb_bad:
                    scoreStr = "bad";
                    break;
            }
        }
    };

    private void addEvaluate() {
        // The comment text is neither trimmed nor required; only the three star scores must be
        // set.
        String content = et_evaluate.getText().toString();

        if (serviceStr.isEmpty()) {
            toast("请选择服务质量");
            return;
        }
        if (speedStr.isEmpty()) {
            toast("请选择运输效率");
            return;
        }
        if (safeStr.isEmpty()) {
            toast("请选择运输安全");
            return;
        }
        // The request carries the three per-aspect scores, the overall score and the free text.
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("id", waybill.getId());//运单id
        map.put("model", "2".equals(waybill.getModel()) ? "1" : "0");
        map.put("service", serviceStr);//服务分数
        map.put("speed", speedStr);//速度分数
        map.put("safety", safeStr);//安全分数
        map.put("score", scoreStr);//综合评分：good 好，medium 中，bad差
        map.put("content", content);//评论内容
        ShipperHttpUtil.httpPost("https://app-wl.logistics.example/index.php", "evaluate", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("提交成功");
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


    /**
     * The policy number is checked first, then that an insurer is chosen, either picked by the
     * user or loaded by detail().
     */
    private void commit() {
        String policyNumber = lnsurance_num.getText().toString().trim();
        if (policyNumber.isEmpty()) {
            toast("请输入保险单号");
            return;
        }
        if (lnsurance == null) {
            toast("请选择保险公司");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("id", waybill.getId());//运单id
        map.put("model", "2".equals(waybill.getModel()) ? "1" : "0");
        map.put("policyNumber", policyNumber);//保险单号
        map.put("insuranceCompany", lnsurance.getCode());//保险公司代码
        ShipperHttpUtil.httpPost("https://app-wl.logistics.example/index.php", "insurance", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("提交成功");
                                    // An accepted policy closes the screen with finish().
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


    @Override
    public void onClick(View v) {
        // super.onClick runs first so that BaseActivity can handle its own views before the ids
        // below are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_comfirm:
                // btn_comfirm is visible only in complaint mode, so its confirmation leads
                // straight to addComplaint.
                new ProgressUtil(this, "确定提交吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addComplaint();
                    }
                });
                break;
            case R.id.btn_back:
                // Reset empties only the title and content; contact and phone keep their prefilled
                // values.
                new ProgressUtil(this, "确定重置吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clear();
                    }
                });
                break;
            case R.id.lnsurance_name://选择保险公司
                // The "from" extra asks ListActivity for the insurer list, and the choice comes
                // back with REQUEST1.
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("from", "lnsurance");
                startActivityForResult(intent, REQUEST1);
                break;

            case R.id.btn_cancel:
                new ProgressUtil(this, "确定提交吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // btn_cancel is shown only in insurance and evaluation modes, so every
                        // flag other than FLAG1 here means evaluation.
                        if (flag.equals(FLAG1))
                            commit();
                        else
                            addEvaluate();
                    }
                });
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick keeps whatever lnsurance held before.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST1://保险
                    // The picked insurer, read from the "select" extra, replaces any one loaded by
                    // detail(), and its name is shown.
                    lnsurance = (Lnsurance) data.getSerializableExtra("select");
                    lnsurance_name.setText(lnsurance.getName());
                    break;
            }
        }
    }

}
