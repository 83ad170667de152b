/*
 * Runs a two-stage bank-card binding screen whose mode comes from the "from" extra. The "bind"
 * mode collects holder, bank, card and phone details and asks the server for a verification code.
 * The two continue modes show an existing binding and submit the SMS code together with the small
 * verification amount. Personal accounts receive the SMS code and bind on this same screen, while
 * accounts of type "B" relaunch this activity in continue mode with a Bank built from the server's
 * bind_id. Each request shows the shared progress view and handles its reply on the UI thread. On
 * "login_token_error" it opens the password popup tagged with a type string, so pListener can
 * rerun the same request after re-login.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.Bank;
import com.beldalia.logistics.owner.bean.CapitalAccount;
import com.beldalia.logistics.owner.bean.Lnsurance;
import com.beldalia.logistics.owner.bean.Net;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.CountDownTimerUtils;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindCardAty extends BaseActivity {
    /**
     * Request code for the OpenBankAty pick; its result's company name fills open_bank.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE_BANK = 2;
    private static final int REQUEST_CODE_SCAN = 3;
    /**
     * Values of the "from" extra. FLAG1 shows the entry form. FLAG2 and FLAG3 show the
     * verification-amount form. FLAG3 also turns the back button into a cancel. After a successful
     * bind, only FLAG2 goes on to CapitalActivity.
     */
    public static final String FLAG1 = "bind";
    public static final String FLAG2 = "continue";
    public static final String FLAG3 = "CapitalContinue";
    private EditText bind_name, bind_id_num, cardNum, et_mobile, bind_code, et_code,
            amount, legalName, legalNo;
    private Button get_code, btn_back, btn_comfirm, btn_open;
    private TextView open_bank, tip, cname, ccode, cnum, coBank, tv_privacy,
            nameTip, idTip, codeTip;
    private LinearLayout ll_bind, ll_continue, ll_code, ll_btn, ll_legal;
    private CheckBox cb_privacy;
    private List<Lnsurance> tempList;
    private List<String> list;
    private ScrollView scroll;
    private Bank bankBean;
    private CapitalAccount account, collAccount;
    /**
     * bind_id stays empty until a personal code request succeeds, and bindCard(true) refuses to
     * run while it is empty.
     */
    private String code = "", payOrColl, from, bind_id = "";
    /**
     * Tags handed to showPwdPopup and matched in pListener after re-login: 5 resends the code, 6
     * binds a personal card, 7 submits the verification amount and 8 cancels the binding.
     */
    private String type5 = "5";
    private String type6 = "6";
    private String type7 = "7";
    private String type8 = "8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_card_aty);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        account = (CapitalAccount) intent.getSerializableExtra("capitalAccount");
        collAccount = (CapitalAccount) intent.getSerializableExtra("collAccount");
        payOrColl = intent.getStringExtra("payOrColl");
        from = intent.getStringExtra("from");
        // bankBean is read only in the two continue modes and stays null in bind mode; setData's
        // continue branch, cancelBind and bindCard(false) all read it.
        if (from.equals(FLAG2) || from.equals(FLAG3))
            bankBean = (Bank) intent.getSerializableExtra("bank");
        // initData has to run first because setData writes into the views it looks up.
        initData();
        setData();

    }

    private void initData() {
        ll_btn = findViewById(R.id.ll_btn);
        btn_back = findViewById(R.id.btn_back);
        btn_comfirm = findViewById(R.id.btn_comfirm);
        btn_open = findViewById(R.id.btn_open);
        ll_bind = findViewById(R.id.ll_bind);
        ll_continue = findViewById(R.id.ll_continue);
        cname = findViewById(R.id.cname);
        ccode = findViewById(R.id.ccode);
        cnum = findViewById(R.id.cnum);
        coBank = findViewById(R.id.coBank);
        tip = findViewById(R.id.tip);
        et_code = findViewById(R.id.et_code);
        amount = findViewById(R.id.amount);
        codeTip = findViewById(R.id.codeTip);
        ll_code = findViewById(R.id.ll_code);
        tv_privacy = findViewById(R.id.tv_privacy);
        cb_privacy = findViewById(R.id.cb_privacy);
        nameTip = findViewById(R.id.nameTip);
        idTip = findViewById(R.id.idTip);
        open_bank = findViewById(R.id.open_bank);
        bind_name = findViewById(R.id.bind_name);
        bind_id_num = findViewById(R.id.bind_id_num);
        cardNum = findViewById(R.id.cardNum);
        et_mobile = findViewById(R.id.et_mobile);
        bind_code = findViewById(R.id.bind_code);
        get_code = findViewById(R.id.get_code);
        list = new ArrayList<>();
        tempList = new ArrayList<>();
        scroll = findViewById(R.id.scroll);
        ll_legal = findViewById(R.id.ll_legal);
        legalName = findViewById(R.id.legalName);
        legalNo = findViewById(R.id.legalNo);
    }

    private void setData() {
        if (from.equals(FLAG2) || from.equals(FLAG3)) {
            // Fills the continue form from the Bank passed in, and the tip repeats the phone the
            // SMS went to.
            tip.setText("短信已发至" + bankBean.getMobile() + ",鉴权金额将在24小时内打款至上述银行卡内");
            cname.setText(bankBean.getBank_accname());
            ccode.setText(bankBean.getCard_id());
            cnum.setText(bankBean.getBank_accno());
            coBank.setText(bankBean.getBank_name());
            ll_btn.setVisibility(View.VISIBLE);
        }

        // Only bind mode shows the entry block and the submit button; both other modes show the
        // verification block instead.
        tv_title.setText(from.equals(FLAG1) ? "绑定提现银行卡" : "鉴权金额");
        ll_bind.setVisibility(from.equals(FLAG1) ? View.VISIBLE : View.GONE);
        ll_continue.setVisibility(from.equals(FLAG1) ? View.GONE : View.VISIBLE);
        btn_open.setVisibility(from.equals(FLAG1) ? View.VISIBLE : View.GONE);
        btn_open.setText("提交");
        // The "取消" label set here for FLAG3 is compared again in onClick to choose between
        // cancelling the binding and leaving.
        btn_back.setText(from.equals(FLAG3) ? "取消" : "稍后填写");

        open_bank.setOnClickListener(this);
        get_code.setOnClickListener(this);
        btn_open.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
        // Any touch on the scroll area hides the keyboard; returning false leaves the touch to the
        // scroll view, so scrolling still works.
        scroll.setOnTouchListener(listener);
        // Routes a password entered in the popup to pListener, which re-authenticates and retries
        // the interrupted request.
        pwdPopup.setPwdPopup(pListener);
        // 企业
        nameTip.setText(("B".equals(account.getType()) ?
                "企业名称:" : "姓名:"));
        bind_name.setText(account.getName());
        idTip.setText(("B".equals(account.getType()) ?
                "统一社会信用代码:" : "身份证号:"));
        bind_id_num.setText(account.getReg_no());
        ll_legal.setVisibility("B".equals(account.getType()) ?
                View.VISIBLE : View.GONE);
        codeTip.setVisibility("B".equals(account.getType()) ?
                View.GONE : View.VISIBLE);
        ll_code.setVisibility("B".equals(account.getType()) ?
                View.GONE : View.VISIBLE);
        setTextStyle();
    }

    /**
     * Shared touch handler that only dismisses the keyboard.
     */
    private View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideSoft();
            return false;
        }
    };

    private PwdPopup.PwdListener pListener = new PwdPopup.PwdListener() {
        @Override
        public void putPwd(String password) {
            // loginAccount reports back the tag given to showPwdPopup, and the matching request is
            // repeated. A tag outside 5 to 8 does nothing.
            loginAccount(password, new LoginListener() {
                @Override
                public void pwdLogin(String type) {
                    if (type.equals(type5))
                        getCode();
                    else if (type.equals(type6))
                        bindCard(true);
                    else if (type.equals(type7))
                        bindCard(false);
                    else if (type.equals(type8))
                        cancelBind();

                }
            });
        }
    };

    /**
     * Span over the first agreement title; a tap opens RechargeAty with "service", and the drawn
     * text is underlined via StyleUtils.
     */
    private Object sListener = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(BindCardAty.this, RechargeAty.class);
            intent.putExtra("from", "service");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            StyleUtils.setUnderLine(BindCardAty.this, ds);
        }
    };

    /**
     * Span over the second agreement title; same as sListener but passes "bankservice".
     */
    private Object eListener = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(BindCardAty.this, RechargeAty.class);
            intent.putExtra("from", "bankservice");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            StyleUtils.setUnderLine(BindCardAty.this, ds);
        }
    };

    private void setTextStyle() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("我已阅读并接受《平安数字用户服务协议》和《平安银行电子商务“见证宝”商户服务协议》");
        // The prefix "我已阅读并接受" is 7 characters, so 7 to 19 covers the first title including both
        // brackets. The "和" at 19 stays plain, and 20 to 41 covers the second title. Any change to
        // the text needs these offsets recounted.
        builder.setSpan(sListener, 7, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(eListener, 20, 41, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy.setText(builder, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(final View v) {
        // Hides the keyboard, then passes the click to the base class before this screen's own
        // cases are handled.
        hideSoft();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_code:
                getCode();
                break;
            case R.id.open_bank:
                //打开银行列表
                Intent intent = new Intent(this, OpenBankAty.class);
                intent.putExtra("page", "openbank");
                // The chosen bank comes back in onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);

                break;
            case R.id.btn_back:
                // The button's current label decides the action: "取消" warns about the 24-hour
                // lockout and cancels the binding, and any other label points the user to the fund
                // centre and opens CapitalActivity.
                final String backTip = btn_back.getText().toString();
                new ProgressUtil(this, backTip.equals("取消") ?
                        "如取消,24小时内不能再绑定提现银行卡，确认取消鉴权?" :
                        "可在\"资金中心-现金账户\"中继续鉴权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (backTip.equals("取消"))
                            cancelBind();
                        else
                            toAty(CapitalActivity.class);
                    }
                });
                break;
            case R.id.btn_comfirm:
                // Confirm in the continue form always submits the verification amount.
                bindCard(false);
                break;
            case R.id.btn_open:
                // 法人户
                if ("B".equals(account.getType()))
                    getCode();
                else
                    bindCard(true);
                break;
        }
    }


    /**
     * 取消绑定
     */
    private void cancelBind() {
        // GET request carrying the login and token from ShipperApplication plus the binding id
        // from bankBean; cancel=1 asks the server to drop that binding.
        String url = "https://app.example/index.php" + "?" +
                "_a=logistic_fund&f=bind_detail" +
                "&login=" + ShipperApplication.getLogin() +
                "&token=" + ShipperApplication.getToken() +
                "&bind_id=" + bankBean.getId() +
                "&cancel=1";
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // The "exp" field carries the outcome. "success" closes the screen. A
                            // token error inflates a throwaway copy of the layout as the popup
                            // anchor and tags it 8. Any other value is shown as the message. If
                            // "exp" is missing, the switch on null throws and the catch swallows
                            // it, after the progress view has already been hidden.
                            switch (resData.getString("exp")) {
                                case "success":
                                    toast("取消成功");
                                    backAty();
                                    break;
                                case "login_token_error":
                                    View view = LayoutInflater.from(BindCardAty.this)
                                            .inflate(R.layout.activity_bind_card_aty, null);
                                    showPwdPopup(view, type8);
                                    break;
                                default:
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
     * 绑定银行卡
     */
    private void bindCard(final boolean isPerson) {
        // All three inputs are read in both modes, and only the ones relevant to isPerson are
        // validated.
        String bcode = bind_code.getText().toString().trim();
        String ecode = et_code.getText().toString().trim();
        String am = amount.getText().toString().trim();
        // Personal checks run in order: the agreement tick, then a bind_id from an earlier code
        // request, then the typed code. The amount path checks the code and then the amount.
        if (isPerson) {
            if (!cb_privacy.isChecked()) {
                toast("请阅读服务协议并选中");
                return;
            } else if (bind_id.isEmpty()) {
                toast("请先获取验证码");
                return;
            } else if (bcode.isEmpty()) {
                toast("请输入验证码");
                return;
            }
        } else {
            if (ecode.isEmpty()) {
                toast("请输入验证码");
                return;
            } else if (am.isEmpty()) {
                toast("请输入鉴权金额");
                return;
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        // id and code come from the personal fields or from bankBean and et_code, depending on the
        // mode; "amt" is sent in both modes.
        map.put("isPerson", isPerson);
        map.put("id", isPerson ? bind_id : bankBean.getId());
        map.put("code", isPerson ? bcode : ecode);
        map.put("amt", am);
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://app.example/index.php",
                "bindCard",
                map,
                new ShipperHttpUtil.ShipperHttpCallBack() {
                    @Override
                    public void result(final JSONObject resData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progress.setVisibility(View.GONE);
                                    if (resData.getString("exp").equals("success")) {
                                        // On success a dialog confirms the result. Its button
                                        // opens CapitalActivity for FLAG2 and returns otherwise.
                                        readDetailInfor(false);
                                        new ProgressUtil(BindCardAty.this,
                                                isPerson ? "绑定银行卡成功" : "鉴权金额成功", "确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (from.equals(FLAG2))
                                                            toAty(CapitalActivity.class);
                                                        else
                                                            backAty();
                                                    }
                                                });
                                    } else if (resData.getString("exp").equals("login_token_error")) {
                                        View view = LayoutInflater.from(BindCardAty.this)
                                                .inflate(R.layout.activity_bind_card_aty, null);
                                        // Tags 6 or 7 make the retry after re-login repeat the
                                        // same isPerson choice.
                                        showPwdPopup(view, isPerson ? type6 : type7);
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

    //发送绑定验证码
    private void getCode() {
        String cname = bind_name.getText().toString();
        String cid = bind_id_num.getText().toString();
        String lname = legalName.getText().toString();
        String lno = legalNo.getText().toString();
        String openBankName = open_bank.getText().toString();
        String cnum = cardNum.getText().toString().trim();
        final String phone = et_mobile.getText().toString().trim();
        // Only company accounts must tick the agreement at this step; personal accounts are
        // checked in bindCard(true).
        if ("B".equals(account.getType())) if (!cb_privacy.isChecked()) {
            toast("请阅读服务协议并选中");
            return;
        }
        if (cname.isEmpty()) {
            toast("B".equals(account.getType()) ? "请输入企业名称" : "请输入姓名");
            return;
        } else if (cid.isEmpty()) {
            toast("B".equals(account.getType()) ? "请输入统一社会信用代码" : "请输入身份证号");
            return;
        }
        // 个人户 暂无法人代表人字段
        if ("B".equals(account.getType())) {
            if (lname.isEmpty()) {
                toast("请输入法人代表人");
                return;
            } else if (lno.isEmpty()) {
                toast("请输入法人代表人身份证号");
                return;
            }
        }
        if (openBankName.isEmpty()) {
            toast("请选择开户行");
            return;
        } else if (cnum.isEmpty()) {
            toast("请输入卡号");
            return;
        } else if (phone.isEmpty() || phone.length() != 11) {
            toast("请输入正确的手机号");
            return;
        }
        // Final copies let the callback build the Bank from the values that were actually sent.
        final String idStr = cid;
        final String bankName = openBankName;
        final String num = cnum;
        final String mobile = phone;
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        // A payOrColl containing "付款" selects the payment account's fund account number; any other
        // value reads collAccount, so collAccount must then be present.
        map.put("account", payOrColl.contains("付款") ? account.getUser_fundaccno() :
                collAccount.getUser_fundaccno());
        map.put("bank_name", openBankName);
        map.put("bank_accno", cnum);
        map.put("mobile", phone);
        map.put("name", cname);
        map.put("idOrReg", cid);
        map.put("type", account.getType());
        map.put("legal_name", lname);
        map.put("lecerti_code", lno);
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://app.example/index.php",
                "cardCode",
                map,
                new ShipperHttpUtil.ShipperHttpCallBack() {
                    @Override
                    public void result(final JSONObject resData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progress.setVisibility(View.GONE);
                                    if (resData.getString("exp").equals("success")) {
                                        // A company account gets a Bank built from the reply's
                                        // bind_id and the entered details. This activity is then
                                        // restarted in FLAG2 mode so the next screen asks for the
                                        // code and amount.
                                        if ("B".equals(account.getType())) {
                                            Bank bankBean = new Bank();
                                            bankBean.setId(resData.getString("bind_id"));
                                            bankBean.setBank_accname(bind_name.getText().toString());
                                            bankBean.setCard_id(idStr);
                                            bankBean.setBank_accno(num);
                                            bankBean.setBank_name(bankName);
                                            bankBean.setMobile(mobile);
                                            Intent intent = new Intent(BindCardAty.this, BindCardAty.class);
                                            intent.putExtra("capitalAccount", account);
                                            intent.putExtra("collAccount", collAccount);
                                            intent.putExtra("payOrColl", payOrColl);
                                            intent.putExtra("from", FLAG2);
                                            intent.putExtra("bank", bankBean);
                                            startActivity(intent);
                                        } else {
                                            // A personal account keeps bind_id for bindCard(true).
                                            // The get_code button then counts down 2 * 60 * 1000 =
                                            // 120000 ms in 1000 ms ticks, which is two minutes.
                                            bind_id = resData.getString("bind_id");
                                            new CountDownTimerUtils(BindCardAty.this,
                                                    get_code,
                                                    2 * 60 * 1000L,
                                                    1000L).start();
                                            toast("发送短信成功");
                                        }
                                    } else if (resData.getString("exp").equals("login_token_error")) {
                                        View view = LayoutInflater.from(BindCardAty.this)
                                                .inflate(R.layout.activity_bind_card_aty, null);
                                        showPwdPopup(view, type5);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current bank name in place.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            Net bankBean = (Net) data.getSerializableExtra("result");
            open_bank.setText(bankBean.getCompany());
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BANK) {
            Net n = (Net) data.getSerializableExtra("result");
            code = n.getPoster();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard for all nine inputs, since any one of them may hold focus.
     */
    private void hideSoft(){
        hideKeyboardFrom(bind_name);
        hideKeyboardFrom(bind_id_num);
        hideKeyboardFrom(cardNum);
        hideKeyboardFrom(et_mobile);
        hideKeyboardFrom(bind_code);
        hideKeyboardFrom(legalName);
        hideKeyboardFrom(legalNo);
        hideKeyboardFrom(et_code);
        hideKeyboardFrom(amount);
    }
}
