/*
 * Lets the user create, edit or view a compensation claim on an order, chosen by the "from" extra.
 * The "add" and "modify" modes fill the form from the intent at once, while any other mode first
 * fetches the claim with readDetail and then runs the same setData. The cause is picked in
 * ListActivity and comes back through onActivityResult into causeResult. deliver checks the form,
 * posts it as "addPay", and then leaves the screen in a way that depends on the same flag.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.Payfor;
import com.beldalia.logistics.owner.bean.TypeOfCar;
import com.beldalia.logistics.owner.utils.ExtendedRadioButton;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ApplyPayAty extends BaseActivity {

    /**
     * Values expected in the "from" extra; FLAG3 is not a mode but the request code for the cause
     * picker.
     */
    public static final String FLAG1 = "add";
    public static final String FLAG2 = "modify";
    public static final int FLAG3 = 1;
    public static final String FLAG4 = "modifyMore";

    private TextView tv_cause, pay_id,object_line;
    private ExtendedRadioButton incomplete, complete;
    private EditText et_price, remark;
    private TextView payerRemark;
    private Button btn_deliver;
    private LinearLayout ll_remark;
    private String flag, mold, id;
    private Payfor pay;
    /**
     * Cause labels indexed by the server's cause code minus one, so code "1" maps to index 0.
     */
    private String[] cause = {"货物损坏", "未在规定内送达", "其他"};
    /**
     * Holds the chosen cause; its id is what gets posted, and a null id blocks submission.
     */
    private TypeOfCar causeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_pay_aty);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        flag = intent.getStringExtra("from");
        id = intent.getStringExtra("id");
        mold = intent.getStringExtra("mold");
        pay = (Payfor) intent.getSerializableExtra("pay");
        initData();

        // The "from" extra must be present, since equals is called on it; every value other than
        // "add" or "modify" (including "modifyMore") loads the claim from the server first.
        if (flag.equals(FLAG1) || flag.equals(FLAG2)) {
            setData();
        } else {
            readDetail();
        }

    }

    private void initData() {
        pay_id = findViewById(R.id.pay_id);
        incomplete = findViewById(R.id.incomplete);
        complete = findViewById(R.id.complete);
        tv_cause = findViewById(R.id.tv_cause);
        et_price = findViewById(R.id.et_price);
        remark = findViewById(R.id.remark);
        btn_deliver = findViewById(R.id.btn_deliver);
        object_line = findViewById(R.id.object_line);
        ll_remark = findViewById(R.id.ll_remark);
        payerRemark = findViewById(R.id.payerRemark);
        causeResult = new TypeOfCar();
    }

    /**
     * Also runs after readDetail succeeds, so in that path the title reads as a modification and
     * the form is filled only when the flag is "modifyMore".
     */
    private void setData() {
        tv_title.setText(flag.equals(FLAG1) ? "赔付详情" : "修改赔付");
        pay_id.setText(id);
        if (flag.equals(FLAG2) || flag.equals(FLAG4)) {
            if (pay != null && "1".equals(pay.getType())) {
                incomplete.setChecked(true);
            } else {
                complete.setChecked(true);
            }
            causeResult.setId(pay.getCause());
            // Matches the cause code to a label, e.g. cause "2" gives cause[1]; an unknown code
            // leaves the label blank but causeResult still keeps the raw id.
            for (int i = 1; i <= 3; i++) {
                if (pay != null && String.valueOf(i).equals(pay.getCause())) {
                    causeResult.setName(cause[i - 1]);
                    tv_cause.setText(cause[i - 1]);
                }
            }
            et_price.setText(pay.getPrice());
            remark.setText(pay.getRemark());
            payerRemark.setText(pay.getRemark_payer());
            // The payer's remark row and its divider are shown only when that remark is non-empty.
            if(pay.getRemark_payer()!=null&&!pay.getRemark_payer().isEmpty()) {
                object_line.setVisibility(View.VISIBLE);
                ll_remark.setVisibility(View.VISIBLE);
            }else{
                object_line.setVisibility(View.GONE);
                ll_remark.setVisibility(View.GONE);
            }
        }
        // Listeners are attached only here, so in the fetched-detail path the cause picker and the
        // submit button respond only after the detail call succeeds.
        tv_cause.setOnClickListener(this);
        btn_deliver.setOnClickListener(this);

    }

    private void readDetail() {
        progress.setVisibility(View.VISIBLE);
        // The query carries the session login and token with the claim id and mold taken from the
        // intent.
        String url = "https://api.shipper.example/index.php?_a=shipper_info&f=detail_claim_order&login=" + ShipperApplication.getLogin()
                + "&token=" + ShipperApplication.getToken() + "&xid=" + id + "&mold=" + mold;
        Log.v("PrintOut", "赔付详情:xid=" + id + "&mold=" + mold);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // An "exp" of "active" means success and the whole response is mapped
                            // onto Payfor; any other value is shown as the error text, and a
                            // missing "exp" ends in the catch.
                            switch (resData.getString("exp")) {
                                case "active":
                                    pay = JSONObject.parseObject(resData.toJSONString(), Payfor.class);
                                    setData();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK reply to the cause picker's request is read; the returned TypeOfCar
        // replaces the cause and its name fills the label.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FLAG3:
                    causeResult = (TypeOfCar) data.getSerializableExtra("result");
                    tv_cause.setText(causeResult.getName());
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void deliver() {

        String price = et_price.getText().toString().trim();
        final String remarkItem = remark.getText().toString().trim();

        //判断输入是否合规
        if (causeResult.getId() == null) {
            toast("请选择理赔理由");
            return;
        }
        if (price.isEmpty()) {
            toast("请输入理赔金额");
            return;
        } else {
            try {
                // Amounts below one cent are refused, e.g. "0.005", while text that is not a
                // number, such as "abc", falls to the format message.
                if (Double.parseDouble(price) < 0.01) {
                    toast("金额需大于等于0.01");
                    return;
                }
            } catch (Exception e) {
                toast("金额格式不正确");
                return;
            }
        }
        if (remarkItem.isEmpty()) {
            toast("请输入赔付备注");
            return;
        }

        // The posted fields, not the logged URL below, are what the server receives.
        Map<String, Object> params = new HashMap<>();
        params.put("login", 1 + "");
        params.put("xid", id);
        // Type "1" stands for incomplete and "2" for complete, matching how setData reads
        // pay.getType().
        params.put("type", incomplete.isChecked() ? 1 + "" : 2 + "");
        params.put("cause", causeResult.getId());
        params.put("price", price);
        params.put("remark", remarkItem);
        params.put("mold", mold);

        progress.setVisibility(View.VISIBLE);

        // Built only for the log line; it is not sent.
        String url = "https://api.shipper.example/index.php?_a=shipper_info&f=change_claim_order&login=" + ShipperApplication.getLogin()
                + "&xid=" + id + "&type=1"
                + "&cause=" + causeResult.getId() + "&price=" + price + "&remark=" + remarkItem + "&mold=" + mold;
        Log.v("PrintOut", "修改赔付url:" + url);
        ShipperHttpUtil.httpPost("https://api.shipper.example/index.php", "addPay", params, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    // A new claim goes to DeliveryActivity, a "modify" edit
                                    // returns RESULT_OK to its caller, and any other mode also
                                    // opens DeliveryActivity.
                                    if (flag.equals(FLAG1)) {
                                        toast("添加赔付成功");
                                        toAty(DeliveryActivity.class);
                                    } else {
                                        toast("修改赔付成功");
                                        if (flag.equals(FLAG2)) {
                                            backAty();
                                        } else {
                                            toAty(DeliveryActivity.class);
                                        }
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cause:
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("from", "cause");
                // FLAG3 ties the picker's reply to the branch in onActivityResult.
                startActivityForResult(intent, FLAG3);
                break;
            case R.id.btn_deliver:
                deliver();
                break;
        }
    }
}
