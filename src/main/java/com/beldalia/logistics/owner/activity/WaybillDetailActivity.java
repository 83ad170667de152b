/*
 * Shows one waybill fetched from the server by id and lets the shipper act on it: expand or
 * collapse its five sections, pick a bid, cancel the waybill, confirm or return a report, or open
 * the photo and compensation screens. onCreate reads id and flag from the intent, binds views,
 * wires listeners and sends the request. The response callback builds waybill and offerList, then
 * setDetailData fills the text and setStatus decides which bottom controls appear. The fields
 * waybill, offerList and pos are shared across these steps. Every action posts to the server and,
 * when "exp" is "active", shows a toast and calls backAty.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.OfferAdapter;
import com.beldalia.logistics.owner.bean.Offer;
import com.beldalia.logistics.owner.bean.Waybill;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single screen for one waybill; it is its own click listener, and onClick routes every button and
 * section header by view id.
 */
public class WaybillDetailActivity extends BaseActivity {
    /**
     * Waybill id from the intent extra "id"; it is sent as "id" or "xid" in every request and
     * handed on to the photo and compensation screens.
     */
    private String id;
    /**
     * Five clickable header rows; onClick pairs row N with arrow N and one collapsible section.
     */
    private LinearLayout ll_downOrUp1, ll_downOrUp2, ll_downOrUp3, ll_downOrUp4, ll_downOrUp5;
    private ImageView downOrUp1, downOrUp2, downOrUp3, downOrUp4, downOrUp5;
    private TextView d_id, shipper_offer, p_address, loading_date, c_address, limit_date, wremark;
    private TextView wstatus, ctime, s_company, s_name, s_address, r_company, r_name, r_address;
    private TextView goods_name, goods_type, goods_num, goods_volume, transport_remark, settle_price, settle_suggest, report_date;
    private ListView listView;
    /**
     * Starts empty and is replaced by the parsed offer array when the response arrives, then
     * handed to the adapter with setList.
     */
    private List<Offer> offerList;//报价列表
    private OfferAdapter adapter;
    /**
     * Stays -1 until a row whose offer status is "2" is tapped; acceptOffer refuses to post while
     * it is -1.
     */
    private int pos = -1;//中标选择的行标
    private LinearLayout transport_infor, sender_infor, receiver_infor, goods_infor, report_infor;
    private ImageView color_status;
    private TextView result;//汇报结果
    private LinearLayout ll_bottom, ll_offer_bottom;//底部悬浮
    private Button commit, btn_cancel, btn_back, btn_comfirm;//提交、取消、退回、确认
    private TextView showChoice;//显示被选中的报价方
    private LinearLayout transport_tip;
    private View report_divider;
    private TextView offer_tip;
    private LinearLayout ll_offer;
    private ScrollView scrollView;
    private LinearLayout ll_btn;//汇报确认退回
    private TextView tv_right;
    private Button btn_apply;

    /**
     * From the intent extra "flag"; compared to flag1 to pick the detail endpoint and also sent in
     * the cancel request.
     */
    private String flag;
    /**
     * Only flag1 is compared in this class, so any other value, including flag2 and flag3, takes
     * the driver-level detail endpoint.
     */
    public final static String flag1 = "organDetail";//代表机构调用该界面
    public final static String flag2 = "driverDetail";//代表司机调用该界面
    public final static String flag3 = "payDetail";//代表支付调用该界面
    /**
     * Sent as the "send" parameter of backOrcomfirm; the same two-character form appears in
     * status_ok, built from two status characters.
     */
    public final static String REPORTBACK = "00";//被汇报退回
    public final static String REPORTCOMFIRM = "11";//汇报被确认


    /**
     * Null until the first "active" response is parsed; setStatus, setDetailData, acceptOffer and
     * the click handlers all read it.
     */
    private Waybill waybill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists when the
        // base class's onCreate runs.
        setContentView(R.layout.activity_detail);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        flag = intent.getStringExtra("flag");
        // Order matters: setData uses the views bound in initData, and readDataFromServer needs id
        // and flag, which are read just above.
        initData();
        setData();
        readDataFromServer();
    }

    //初始化数据
    private void initData() {
        // Binds every view once; all later methods use these fields without checking for null.
        ll_downOrUp1 = (LinearLayout) findViewById(R.id.ll_downOrUp1);
        ll_downOrUp2 = (LinearLayout) findViewById(R.id.ll_downOrUp2);
        ll_downOrUp3 = (LinearLayout) findViewById(R.id.ll_downOrUp3);
        ll_downOrUp4 = (LinearLayout) findViewById(R.id.ll_downOrUp4);
        ll_downOrUp5 = (LinearLayout) findViewById(R.id.ll_downOrUp5);
        downOrUp1 = (ImageView) findViewById(R.id.downOrUp1);
        downOrUp2 = (ImageView) findViewById(R.id.downOrUp2);
        downOrUp3 = (ImageView) findViewById(R.id.downOrUp3);
        downOrUp4 = (ImageView) findViewById(R.id.downOrUp4);
        downOrUp5 = (ImageView) findViewById(R.id.downOrUp5);

        d_id = (TextView) findViewById(R.id.d_id);
        shipper_offer = (TextView) findViewById(R.id.shipper_offer);
        p_address = (TextView) findViewById(R.id.p_address);
        loading_date = (TextView) findViewById(R.id.loading_date);
        c_address = (TextView) findViewById(R.id.c_address);
        limit_date = (TextView) findViewById(R.id.limit_date);
        wremark = (TextView) findViewById(R.id.wremark);
        wstatus = (TextView) findViewById(R.id.wstatus);
        ctime = (TextView) findViewById(R.id.ctime);
        s_company = (TextView) findViewById(R.id.s_company);
        s_name = (TextView) findViewById(R.id.s_name);
        s_address = (TextView) findViewById(R.id.s_address);
        r_company = (TextView) findViewById(R.id.r_company);
        r_name = (TextView) findViewById(R.id.r_name);
        r_address = (TextView) findViewById(R.id.r_address);
        goods_name = (TextView) findViewById(R.id.goods_name);
        goods_type = (TextView) findViewById(R.id.goods_type);
        goods_num = (TextView) findViewById(R.id.goods_num);
        goods_volume = (TextView) findViewById(R.id.goods_volume);
        transport_remark = (TextView) findViewById(R.id.transport_remark);
        settle_price = (TextView) findViewById(R.id.settle_price);
        settle_suggest = (TextView) findViewById(R.id.settle_suggest);
        report_date = (TextView) findViewById(R.id.report_date);
        listView = (ListView) findViewById(R.id.listView);
        // The list starts empty in "organList" mode; the response swaps in the list and mode that
        // match the waybill's model.
        offerList = new ArrayList<>();
        adapter = new OfferAdapter(this, offerList, "organList");
        listView.setAdapter(adapter);
        transport_infor = (LinearLayout) findViewById(R.id.transport_infor);
        sender_infor = (LinearLayout) findViewById(R.id.sender_infor);
        receiver_infor = (LinearLayout) findViewById(R.id.receiver_infor);
        goods_infor = (LinearLayout) findViewById(R.id.goods_infor);
        report_infor = (LinearLayout) findViewById(R.id.report_infor);
        color_status = (ImageView) findViewById(R.id.color_status);
        result = (TextView) findViewById(R.id.result);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_offer_bottom = (LinearLayout) findViewById(R.id.ll_offer_bottom);
        commit = (Button) findViewById(R.id.commit);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
        showChoice = (TextView) findViewById(R.id.showChoice);
        transport_tip = (LinearLayout) findViewById(R.id.transport_tip);
        report_divider = findViewById(R.id.report_divider);
        offer_tip = (TextView) findViewById(R.id.offer_tip);
        ll_offer = (LinearLayout) findViewById(R.id.ll_offer);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        tv_right = (TextView) findViewById(R.id.tv_right);
        btn_apply = (Button) findViewById(R.id.btn_apply);
    }

    /**
     * Sets the title texts and makes this activity the click target for every header row and
     * button.
     */
    private void setData() {
        tv_title.setText("运单详情");
        tv_right.setText("查看凭证");
        ll_downOrUp1.setOnClickListener(this);//展开和收起
        ll_downOrUp2.setOnClickListener(this);
        ll_downOrUp3.setOnClickListener(this);
        ll_downOrUp4.setOnClickListener(this);
        ll_downOrUp5.setOnClickListener(this);
        ll_base_back.setFocusable(true);
        ll_base_back.setFocusableInTouchMode(true);
        // Bid selection is possible only while this listener stays attached; setStatus removes it
        // for every status except "0" and a null status.
        listView.setOnItemClickListener(listener);
        ll_offer.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        commit.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
    }

    /**
     * Only offers whose status is "2" can be chosen; taps on other rows leave pos and the
     * highlight unchanged. The shown name follows the model: "0" uses the logistic name, "1" the
     * net name, and any other value the driver name. For example, tapping row 3 with status "2" on
     * a model "1" waybill sets pos to 3 and shows getNet_name.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Offer offer = adapter.getItem(position);
            if ("2".equals(offer.getStatus())) {//已投标
                pos = position;
                adapter.setPosition(position);
                showChoice.setVisibility(View.VISIBLE);//底部悬浮显示选择的报价公司或者司机
                if ("0".equals(waybill.getModel())) {//协商合同制运单
                    StyleUtils.subStringOffer(offer.getLogistic_name(), showChoice);
                } else if ("1".equals(waybill.getModel())) {//网络货运运单
                    StyleUtils.subStringOffer(offer.getNet_name(), showChoice);
                } else {//司机抢单运单
                    StyleUtils.subStringOffer(offer.getDriver_name(), showChoice);
                }

            }
        }
    };

    /**
     * 从服务器请求运单详情
     */
    private void readDataFromServer() {
        // flag1 selects the view_order endpoint, and anything else selects view_order_driver;
        // login, token and id go in the query string.
        String url = "";
        if (flag.equals(flag1)) {
            url = "https://app.example/index.php?_a=shipper_info&f=view_order&login=" + ShipperApplication.getLogin()
                    + "&token=" + ShipperApplication.getToken() + "&id=" + id;//获取机构级运单详情数据
        } else {
            url = "https://app.example/index.php?_a=shipper_info&f=view_order_driver&login="
                    + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&id=" + id;//获取司机级运单详情数据
        }
        // The progress view is shown here and hidden as the first step of the callback, whatever
        // the outcome.
        progress.setVisibility(View.VISIBLE);
        Log.v("PrintOut", "运单详情id:" + id);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // Views are only touched inside runOnUiThread, so the parsing and view updates
                // below run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while parsing or filling views is printed and swallowed;
                        // the progress view is already hidden by then, and the screen keeps
                        // whatever it managed to set.
                        try {
                            progress.setVisibility(View.GONE);
                            // "exp" carries the result: "active" means success, and any other text
                            // is shown to the user as a toast.
                            switch (resData.getString("exp")) {
                                case "active":
                                    // The whole response is mapped onto Waybill first. The Report
                                    // fields below are then laid over it. Without smart matching the
                                    // "Report" object cannot stand in for the "report" flag.
                                    waybill = JSONObject.parseObject(resData.toJSONString(), Waybill.class, Feature.DisableFieldSmartMatch);
                                    // When Report is absent, type, cause, price, view, report date
                                    // and status_ok keep whatever the Waybill parse gave them.
                                    if (resData.getJSONObject("Report") != null) {//服务器可能传回空值
                                        waybill.setType(StyleUtils.changeType(resData.getJSONObject("Report").getString("type")));
                                        waybill.setCause(resData.getJSONObject("Report").getString("cause"));
                                        waybill.setPrice(resData.getJSONObject("Report").getString("price"));
                                        waybill.setView(StyleUtils.changeView(resData.getJSONObject("Report").getString("view")));
                                        waybill.setReportDate(resData.getJSONObject("Report").getString("cdate"));
                                        // Joins p_status and l_status, so for example "0" and "1"
                                        // give "01". A null part becomes the text "null", which
                                        // matches none of the values setStatus checks.
                                        String status_ok = resData.getJSONObject("Report").getString("p_status") + resData.getJSONObject("Report").getString("l_status");
                                        waybill.setStatus_ok(status_ok);//01或00或者11
                                    }
                                    // The model picks both the array key and the adapter mode: "0"
                                    // uses list_logistic and organList, "1" uses list_net and
                                    // netList, and anything else uses list_driver and driverList.
                                    // A missing array leaves the previous list in place (empty at
                                    // first).
                                    if ("0".equals(waybill.getModel())) {//协商合同模式
                                        if (resData.getJSONArray("list_logistic") != null) {
                                            offerList = JSONArray.parseArray(resData.getString("list_logistic"), Offer.class);
                                            adapter.setList(offerList, "organList");
                                        }
                                    } else if ("1".equals(waybill.getModel())) {//网络货车模式
                                        if (resData.getJSONArray("list_net") != null) {
                                            offerList = JSONArray.parseArray(resData.getString("list_net"), Offer.class);
                                            adapter.setList(offerList, "netList");
                                        }
                                    } else {
                                        if (resData.getJSONArray("list_driver") != null) {
                                            offerList = JSONArray.parseArray(resData.getString("list_driver"), Offer.class);
                                            adapter.setList(offerList, "driverList");
                                        }
                                    }
                                    // Runs only after waybill and offerList are both set, because
                                    // setStatus reads both.
                                    setDetailData();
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
     * Colours the status and turns on the bottom controls for the current state. Apart from the
     * report section that hideTransport hides, it only ever makes controls visible, so a second
     * call would not hide anything shown by the first.
     */
    private void setStatus() {

        // With no status, colours, controls and the bid listener are all left as they are.
        if (waybill.getStatus() == null) {
            return;
        }
        switch (waybill.getStatus()) {
            case "1"://已经完毕
                StyleUtils.setColor1(waybill, color_status, wstatus);
                // When claim is "1", only status_claim matters: "00" labels the button modify
                // compensation, "01" or "11" labels it view compensation, and any other value
                // leaves the button hidden.
                if ("1".equals(waybill.getClaim())) {//只看理赔情况
                    if ("00".equals(waybill.getStatus_claim())) {//理赔被退回
                        btn_apply.setText("修改赔付");
                        btn_apply.setVisibility(View.VISIBLE);
                    } else if ("01".equals(waybill.getStatus_claim()) || "11".equals(waybill.getStatus_claim())) {//待机构对承运商审核或者承运商已确认
                        btn_apply.setText("查看赔付");
                        btn_apply.setVisibility(View.VISIBLE);
                    }
                } else {//赔付和报价两个情况都显示
                    // Without a claim, a report of "1" decides: status_ok "00" shows the
                    // compensation button, renamed to modify only when claim_id is non-empty; "01"
                    // shows the confirm and return buttons. Any other report value shows the
                    // compensation button with its layout label.
                    if ("1".equals(waybill.getReport())) {//汇报显示在前，在显示退款情况之前
                        if ("00".equals(waybill.getStatus_ok())) {//汇报被退回
                            btn_apply.setVisibility(View.VISIBLE);
                            if (waybill.getClaim_id() != null && waybill.getClaim_id().length() > 0) {//已经申请过赔付，则显示修改赔付
                                btn_apply.setText("修改赔付");
                            }
                        } else if ("01".equals(waybill.getStatus_ok())) {//待审核
                            ll_btn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btn_apply.setVisibility(View.VISIBLE);
                    }
                }
                // Only a null report hides the report section; any non-null value keeps it
                // visible.
                if (waybill.getReport() == null) {//隐藏汇报信息
                    hideTransport();
                }
                // Finished waybills no longer accept bid selection.
                listView.setOnItemClickListener(null);
                break;
            case "5"://汇报完毕
                StyleUtils.setColor(waybill.getStatus(), color_status, wstatus);
                if (waybill.getReport() == null) {//隐藏汇报信息
                    hideTransport();
                }
                // Status "5" always offers view compensation, whatever the claim or report values
                // are.
                btn_apply.setText("查看赔付");
                btn_apply.setVisibility(View.VISIBLE);
                listView.setOnItemClickListener(null);
                break;
            case "0":
                // An open waybill has no report yet, so the report section is hidden before the
                // offers are checked.
                hideTransport();
                StyleUtils.setColorDetail0(offerList, color_status, wstatus);
                // This local boolean shadows the field flag within this case only.
                boolean flag = false;
                for (Offer offer : offerList) {
                    if ("2".equals(offer.getStatus())) {//已有报价，显示报价列表布局
                        flag = true;
                        break;
                    }
                }
                // If any offer has status "2", the bid bar is shown; otherwise, including when the
                // list is empty, only the cancel button is shown. For example, offers with
                // statuses "1" and "2" show the bid bar.
                if (flag) {//显示报价布局
                    ll_offer_bottom.setVisibility(View.VISIBLE);
                } else {//显示取消布局
                    btn_cancel.setVisibility(View.VISIBLE);
                }
                break;
            case "-1":
            case "-2":
                // For "-1" and "-2", only the colour is set, the report section is hidden and
                // bidding is disabled; no compensation button appears.
                hideTransport();
                StyleUtils.setColor(waybill.getStatus(), color_status, wstatus);
                listView.setOnItemClickListener(null);
                break;
            case "-3":
            case "2":
            case "3":
            case "4":
            default:
                // Unlisted status values fall here as well: they keep the report section visible,
                // get only a colour, and lose bid selection.
                StyleUtils.setColor(waybill.getStatus(), color_status, wstatus);
                listView.setOnItemClickListener(null);
                break;
        }
    }

    /**
     * 服务器获取数据，为数据设置初值
     */
    private void setDetailData() {
        // The status is read as a number: "1" through "5" show the view-proof link, while "0",
        // "-1", "-2" and "-3" hide it.
        tv_right.setVisibility(Integer.parseInt(waybill.getStatus()) >= 1 ? View.VISIBLE : View.GONE);//状态不小于1才显示查看凭证，否则不显示
        d_id.setText(waybill.getId());
        // The literal negotiable marker is shown as it is; any other amount gets a yuan suffix, so
        // "1200" shows as "1200元".
        if ("协商".equals(waybill.getAmount())) {
            shipper_offer.setText(waybill.getAmount());
        } else {
            shipper_offer.setText(waybill.getAmount() + "元");
        }
        // Area name and street address are joined with no separator, and a null part shows as
        // "null".
        p_address.setText(waybill.getFrom_area_name() + waybill.getFrom_address());
        loading_date.setText(waybill.getZc_date());
        c_address.setText(waybill.getTo_area_name() + waybill.getTo_address());
        limit_date.setText(waybill.getLatest_date());
        wremark.setText(waybill.getRemark());
        // setStatus runs here, after the waybill-level texts and before the sender, receiver,
        // goods and report texts; each of those texts goes to a different view.
        setStatus();
        ctime.setText(waybill.getCtime());
        s_company.setText(waybill.getPcon_company());
        s_name.setText(waybill.getPcon_contact() + "(" + waybill.getPcon_mobile() + ")");
        s_address.setText(waybill.getPcon_area_name() + waybill.getPcon_address());
        r_company.setText(waybill.getScon_company());
        r_name.setText(waybill.getScon_contact() + "(" + waybill.getScon_mobile() + ")");
        r_address.setText(waybill.getScon_area_name() + waybill.getScon_address());
        goods_name.setText(waybill.getProduct());
        goods_type.setText(waybill.getGoods_name());
        // The tonnage always gets its unit, while the volume is left blank when num2 is null or
        // empty; "12" shows as "12立方".
        goods_num.setText(waybill.getNum1() + "吨");
        goods_volume.setText((waybill.getNum2() == null || waybill.getNum2().length() <= 0) ? "" : waybill.getNum2() + "立方");
        result.setText(waybill.getType());
        transport_remark.setText(waybill.getCause());
        settle_price.setText(waybill.getPrice() + "元");
        settle_suggest.setText(waybill.getView());
        report_date.setText(waybill.getReportDate());
    }

    /**
     * The tip, the report section and its divider always hide together, so no stray divider or
     * heading is left behind.
     */
    private void hideTransport() {
        transport_tip.setVisibility(View.GONE);
        report_infor.setVisibility(View.GONE);
        report_divider.setVisibility(View.GONE);
    }

    /**
     * 设置可扩展属性
     */
    private void setExtension(ImageView imageView, LinearLayout linearLayout) {
        // Compares drawables by constant state. An arrow showing the drop image means the section
        // is open, so the tap collapses it and switches to blacklink; any other image expands it
        // and shows drop. The starting state therefore comes from the layout's images.
        if (imageView.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.drop).getConstantState())) {
            linearLayout.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.blacklink);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.drop);
        }
    }

    /**
     * 取消运单
     */
    private void cancelWaybill() {
        // Posts the action "cancelWaybill" with a literal login of "1", the waybill id and the
        // caller's flag. On success the user is told and backAty is called.
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("login", "1");
        params.put("id", id);
        params.put("flag", flag);
        ShipperHttpUtil.httpPost("https://app.example/index.php", "cancelWaybill", params, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("取消成功");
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
     * 选择报价并提交
     */
    private void acceptOffer() {
        // Refuses to post until a selectable bid has been tapped.
        if (pos == -1) {
            toast("请选择报价");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("login", "1");
        params.put("xid", id);
        // Four fields are joined by "|": offer id, price, then two fields chosen by model. Model
        // "2" uses driver_poster and logistic, "0" uses logistic and logistic_net, and any other
        // value uses trader and net_poster. For example, id 7, price 500, model "0", logistic "L1"
        // and net "N1" give "7|500|L1|N1".
        String priceStr = "";//报价ID|报价价格|接单人|接单机构
        if ("2".equals(waybill.getModel())) {//司机模式
            // driverOrOrgan is true only for model "2", which is the same split the item listener
            // uses when it shows the driver name.
            params.put("driverOrOrgan", true);
            Offer offer = adapter.getItem(pos);
            priceStr = offer.getId() + "|" + offer.getPrice() + "|" + offer.getDriver_poster() + "|" + offer.getLogistic();
        } else {//机构模式
            params.put("driverOrOrgan", false);
            Offer offer = adapter.getItem(pos);
            if ("0".equals(waybill.getModel())) {//传统合同模式
                priceStr = offer.getId() + "|" + offer.getPrice() + "|" + offer.getLogistic() + "|" + offer.getLogistic_net();
            } else {//网络货车模式
                priceStr = offer.getId() + "|" + offer.getPrice() + "|" + offer.getTrader() + "|" + offer.getNet_poster();
            }
        }
        params.put("priceStr", priceStr);
        String url = "https://app.example/index.php?_a=shipper_info&f=accept_price_driver&login="
                + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&xid=" + id
                + "&price_id=" + priceStr;
        // Sent as the "driverOffer" action; on success the screen toasts and calls backAty, as the
        // other actions do.
        ShipperHttpUtil.httpPost("https://app.example/index.php", "driverOffer", params, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast("选择报价成功");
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
     * 运单汇报退回或者确认
     */
    private void backOrcomfirm(final String send) {
        // Posts the "backOrComfirm" action with send, the waybill id and the waybill's model. The
        // success toast reads return for "00" and confirm for any other value.
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("login", "1");
        params.put("xid", id);
        params.put("send", send);
        params.put("model", waybill.getModel());
        String url = "https://app.example/index.php?_a=shipper_info&f=opera_finish_driver&login="
                + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&xid=" + id + "&send="
                + send;
        ShipperHttpUtil.httpPost("https://app.example/index.php", "backOrComfirm", params, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    toast(send.equals("00") ? "汇报退回成功" : "汇报确认成功");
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
        // super.onClick runs first for every click; ids not listed below are ignored here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_downOrUp1:
                // Each header row toggles its own section through setExtension, so all five
                // sections open and close independently.
                setExtension(downOrUp1, transport_infor);
                break;
            case R.id.ll_downOrUp2:
                setExtension(downOrUp2, sender_infor);
                break;
            case R.id.ll_downOrUp3:
                setExtension(downOrUp3, receiver_infor);
                break;
            case R.id.ll_downOrUp4:
                setExtension(downOrUp4, goods_infor);
                break;
            case R.id.ll_downOrUp5:
                setExtension(downOrUp5, report_infor);
                break;
            case R.id.btn_back://汇报退回
                // Each server action is only sent from the listener handed to ProgressUtil
                // together with its prompt text, never directly from the button tap.
                new ProgressUtil(this, "确定退回吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backOrcomfirm(REPORTBACK);//汇报退回
                    }
                });
                break;
            case R.id.btn_cancel://取消运单
                new ProgressUtil(this, "确定取消运单吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelWaybill();//取消运单
                    }
                });
                break;
            case R.id.commit://选择报价，并且提交
                new ProgressUtil(this, "确定提交报价吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptOffer();
                    }
                });
                break;
            case R.id.ll_offer:
                // Scrolls the whole page to its end.
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case R.id.btn_comfirm://汇报确认
                new ProgressUtil(this, "确定同意吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backOrcomfirm(REPORTCOMFIRM);//汇报确认
                    }
                });
                break;
            case R.id.tv_right:
                Intent intent1 = new Intent(this, ShowPhotoAty.class);
                intent1.putExtra("id", id);
                // The poster passed to the photo screen follows the model: "2" sends driver, "1"
                // sends trader, and any other value sends logistic.
                if ("2".equals(waybill.getModel())) {//司机模式
                    intent1.putExtra("poster", waybill.getDriver());
                } else if ("1".equals(waybill.getModel())) {//网络货车模式
                    intent1.putExtra("poster", waybill.getTrader());
                } else {
                    intent1.putExtra("poster", waybill.getLogistic());
                }
                startActivity(intent1);
                break;
            case R.id.btn_apply://赔付申请
                // The button's current label, set in setStatus, picks the target. The application
                // label opens ApplyPayAty in "add" mode, the view label opens PayDetailActivity
                // keyed by "xid", and any other label opens ApplyPayAty in "modifyMore" mode. In
                // each case mold is "1" for model "2" and "0" otherwise.
                if ("赔付申请".equals(btn_apply.getText().toString())) {
                    Intent intent = new Intent(this, ApplyPayAty.class);
                    intent.putExtra("from", "add");
                    intent.putExtra("id", id);
                    intent.putExtra("mold", "2".equals(waybill.getModel()) ? "1" : "0");//判断mold值
                    startActivity(intent);
                } else if ("查看赔付".equals(btn_apply.getText().toString())) {
                    Intent intent = new Intent(this, PayDetailActivity.class);
                    intent.putExtra("xid", id);//运单详情ID查询支付详情
                    intent.putExtra("mold", "2".equals(waybill.getModel()) ? "1" : "0");//判断mold值
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ApplyPayAty.class);
                    intent.putExtra("from", "modifyMore");
                    intent.putExtra("id", id);
                    intent.putExtra("mold", "2".equals(waybill.getModel()) ? "1" : "0");//判断mold值
                    startActivity(intent);
                }
                break;
        }
    }
}
