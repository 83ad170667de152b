/*
 * Runs the shipper's delivery center, with three tabs: organization-carried waybills,
 * driver-carried waybills and a payment center. Each tab has its own pull-to-refresh list, adapter
 * and backing list. Tab changes, the search button, the province/city and status popups, pulls,
 * and returns from child screens all end in initPage or refresh. Those pick the checked tab's flag
 * and call readDataFromServer. That method builds a GET URL from shared state (page, search text,
 * areaCode, statusCode or statusPayCode), clears the backing list for page 1, and appends the
 * parsed rows on the UI thread. Tab buttons are disabled while a request is out and re-enabled
 * when its callback runs.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.DeliveryAdapter;
import com.beldalia.logistics.owner.adapter.PayAdapter;
import com.beldalia.logistics.owner.bean.Address;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.bean.Waybill;
import com.beldalia.logistics.owner.popup.CityTopPop;
import com.beldalia.logistics.owner.popup.StatusPopup;
import com.beldalia.logistics.owner.utils.ExtendedRadioButton;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;
import com.beldalia.logistics.owner.utils.ValueChangeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子业务板块》发货中心
 */
public class DeliveryActivity<T> extends Base1Activity implements
        CityTopPop.AreaListener {

    /**
     * These flags are the switch keys in readDataFromServer and are also passed to statusPopup.
     * Both waybill tabs use FLAG2 there, so they share one status set.
     */
    private final static String FLAG1 = "organization";
    private final static String FLAG2 = "driver";
    private final static String FLAG3 = "pay";
    /**
     * Request codes for startActivityForResult. onActivityResult reacts only to resultCode, so
     * which code was used does not change the reload.
     */
    private final static int REQUEST1 = 1;
    private final static int REQUEST2 = 2;
    private final static int REQUEST3 = 3;
    private final static int REQUEST4 = 4;
    private final static int REQUEST5 = 5;

    /**
     * Only the three down*layoutProxy fields are assigned. They come from
     * getLoadingLayoutProxy(false, true), so they control the end (pull-up) loading layout, whose
     * labels setInitLayoutProxy switches between "more" and "at the end".
     */
    private LoadingLayoutProxy up1layoutProxy, down1layoutProxy,
            up2layoutProxy, down2layoutProxy,
            up3layoutProxy, down3layoutProxy;// 下拉上拉控制
    private TextView nocontent;// 无内容时显示
    private EditText search;
    private Button btn_search;

    private TextView tv_right;// 顶部栏右侧

    /**
     * The three lists share one screen area. setVisiable and showList keep exactly one of them
     * visible.
     */
    private PullToRefreshListView waybillList, dList, pList;// 机构承运、司机承运与付款中心列表

    private PayAdapter centerAdapter;
    private DeliveryAdapter driverAdapter;
    private DeliveryAdapter deliveryAdapter;
    protected ExtendedRadioButton rb_province;
    protected ExtendedRadioButton rb_city;//收货地点
    protected ExtendedRadioButton rb_status;//配载状态
    private CityTopPop pop;
    private Address selectProvince;// 已选中省份
    private Address selectCity;// 已选中地市
    private String styleStr = "";// 为"2"时默认选中司机承运运单
    /**
     * One page counter serves all three tabs. It is reset to 1 by tab switches, filter changes and
     * pull-down, and pull-up increments it before loading.
     */
    private int page = 1;// 页码
    private List<Waybill> list;
    private List<Waybill> driverList;
    private List<PayCenter> payList;
    private List<Waybill> lastPageList;
    /**
     * Sent as to_area only for the two waybill tabs. After a city is picked it holds the city id,
     * replacing the province id.
     */
    private String areaCode = "";//收货地省市区代码
    /**
     * Shared by both waybill tabs. It comes from statusList, indexed by the popup position.
     */
    private String statusCode = "";//司机订单的配载状态代码
    /**
     * Used only by the payment-center request. It comes from listStr, indexed by the popup
     * position.
     */
    private String statusPayCode = "";//付款中心的状态代码
    private StatusPopup statusPopup;
    protected ValueChangeUtils valueChangeUtils;
    //弹窗中的状态对应的标识
    public static String statusList[] = {"-4", "0", "1", "2", "3", "4", "5", "-1", "-2"};
    //付款中心弹窗中的状态对应的标识
    public static String listStr[] = {"", "12", "11", "13", "3", "1", "2"};

    /**
     * The layout is set before super.onCreate, so the inflated views already exist when
     * Base1Activity.onCreate runs. initData then looks up views and builds adapters, and setData
     * wires listeners and starts the first load; setData needs the fields initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_delivery);
        super.onCreate(savedInstanceState);
        styleStr = getIntent().getStringExtra("style");
        initData();
        setData();
    }

    @Override
    protected void onResume() {
        // On the payment tab every resume clears search, area and status filters and reloads page
        // 1. This includes returning from SettleDetailActivity, which is why onActivityResult
        // skips this tab.
        if(rb_third.isChecked()){
            search.setText("");
            clearProvince();
            clearStatus();
            initPage();
        }
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initData() {
        btn_search = (Button) findViewById(R.id.btn_search);
        search = (EditText) findViewById(R.id.companySearch);
        nocontent = (TextView) findViewById(R.id.nocontent);
        tv_right = (TextView) findViewById(R.id.tv_right);

        // Each adapter is built around its backing list. readDataFromServer later clears and
        // appends to these same list objects, then hands them back with setNewList.
        list = new ArrayList<>();
        driverList = new ArrayList<>();
        payList = new ArrayList<>();
        waybillList = (PullToRefreshListView) findViewById(R.id.list);
        dList = (PullToRefreshListView) findViewById(R.id.dList);
        pList = (PullToRefreshListView) findViewById(R.id.pList);

        deliveryAdapter = new DeliveryAdapter(this, list, true);
        driverAdapter = new DeliveryAdapter(this, driverList, true);
        centerAdapter = new PayAdapter(this, payList, "paycenter");
        waybillList.setAdapter(deliveryAdapter);
        dList.setAdapter(driverAdapter);
        pList.setAdapter(centerAdapter);
        statusPopup = new StatusPopup(this);
        rb_province = (ExtendedRadioButton) findViewById(R.id.rb_province);
        rb_city = (ExtendedRadioButton) findViewById(R.id.rb_city);
        rb_status = (ExtendedRadioButton) findViewById(R.id.rb_status);
        pop = new CityTopPop(this,"delivery");
        valueChangeUtils = new ValueChangeUtils();
    }

    /**
     * 设置控件初始状态
     */
    private void setData() {
        head_title.setText("发货中心");
        rb_first.setText("机构承运运单");
        rb_second.setText("司机承运运单");
        rb_third.setText("付款中心");
        tv_right.setOnClickListener(this);
        rg_head.setOnCheckedChangeListener(aListener);
        waybillList.setOnItemClickListener(itemListener);
        dList.setOnItemClickListener(itemListener);
        pList.setOnItemClickListener(itemListener);
        deliveryAdapter.setListener(deliveryListener);
        driverAdapter.setListener(deliveryListener);
        btn_search.setOnClickListener(this);
        search.setHint("商品名称");
        rb_status.setOnClickListener(this);
        statusPopup.setStatusListener(statusListener);

        // BOTH enables pull-down (rListener reloads page 1) and pull-up (rListener loads the next
        // page).
        waybillList.setMode(PullToRefreshBase.Mode.BOTH);
        dList.setMode(PullToRefreshBase.Mode.BOTH);
        pList.setMode(PullToRefreshBase.Mode.BOTH);
        down1layoutProxy = (LoadingLayoutProxy) waybillList
                .getLoadingLayoutProxy(false, true);
        down2layoutProxy = (LoadingLayoutProxy) dList
                .getLoadingLayoutProxy(false, true);
        down3layoutProxy =  (LoadingLayoutProxy) pList
                .getLoadingLayoutProxy(false, true);
        // Every footer starts in the "can load more" state. A load that reaches the last page
        // switches it to the end text.
        setInitLayoutProxy(down1layoutProxy, true);
        setInitLayoutProxy(down2layoutProxy, true);
        setInitLayoutProxy(down3layoutProxy, true);
        waybillList.setOnRefreshListener(rListener);
        dList.setOnRefreshListener(rListener);
        pList.setOnRefreshListener(rListener);

        // When the "style" extra is missing, styleStr is null. "2".equals then returns false and
        // the organization tab stays selected. Checking the driver tab loads it through aListener.
        rb_second.setChecked("2".equals(styleStr));
        // setChecked(false) on an already unchecked button fires no change event. So when the
        // driver tab is not selected, the organization list has to be loaded explicitly here.
        if (!rb_second.isChecked()) readDataFromServer(FLAG1);

        rb_province.setOnClickListener(this);
        rb_city.setOnClickListener(this);
        rb_status.setOnClickListener(this);
        pop.setAreaListener(this);

        rb_status.setVisibility(View.VISIBLE);
    }

    /**
     * 初始刷新
     */
    private void initPage() {
        // Besides resetting the page, the checked tab's footer goes back to the "more" labels,
        // because an earlier load may have reached the last page and set the end text.
        page = 1;
        if (rb_first.isChecked())
            setInitLayoutProxy(down1layoutProxy, true);
        else if(rb_second.isChecked())
            setInitLayoutProxy(down2layoutProxy, true);
        else
            setInitLayoutProxy(down3layoutProxy, true);
        refresh();
        // All three lists are scrolled, not just the visible one, so a later tab switch also shows
        // its list from the top.
        scrollTop(waybillList);
        scrollTop(dList);
        scrollTop(pList);
    }

    private void scrollTop(PullToRefreshListView mPullRefreshListView) {
        // Turning stackFromBottom on and then back off makes the ListView lay its rows out again
        // anchored to the top, which jumps to the first row. If the flag is already on, only the
        // reset runs.
        ListView lv = mPullRefreshListView.getRefreshableView();

        if (!lv.isStackFromBottom()) {
            lv.setStackFromBottom(true);
        }
        lv.setStackFromBottom(false);
    }

    /**
     * 设置刷新提示
     *
     * @param layoutProxy
     * @param more        可更多
     */
    private void setInitLayoutProxy(LoadingLayoutProxy layoutProxy,
                                    boolean more) {
        // With more false, both the refreshing and release labels show the end text, while pull-up
        // handling itself stays enabled.
        layoutProxy.setRefreshingLabel(more ? "正在加载中" : "已经到底了");
        layoutProxy.setReleaseLabel(more ? "松开加载更多" : "已经到底了");
    }

    /**
     * 刷新方法
     */
    private void refresh() {
        // The payment tab is the fallback branch, so any state where neither waybill tab is
        // checked loads payments.
        if (rb_first.isChecked())
            readDataFromServer(FLAG1);
        else if(rb_second.isChecked()){
            readDataFromServer(FLAG2);
        }else
            readDataFromServer(FLAG3);
    }

    // 跳转到详情
    private void jumpDetail(int position) {
        // Called only from the two waybill tabs. The checked tab decides the detail flag, which
        // adapter supplies the id, and the request code. The position must already be a 0-based
        // adapter index.
        Intent intent = new Intent(this, WaybillDetailActivity.class);
        intent.putExtra("flag", rb_first.isChecked() ? "organDetail"
                : "driverDetail");
        intent.putExtra("id", (rb_first.isChecked() ? deliveryAdapter
                : driverAdapter).getItem(position)
                .getId());
        startActivityForResult(intent, rb_first.isChecked() ? REQUEST1
                : REQUEST2);
    }

    /**
     * 读取数据
     *
     * @param flag 机构运单、司机运单或付款中心
     */
    private void readDataFromServer(final String flag) {
        // Tabs are locked for the whole request because the callback chooses the footer proxy and
        // the target view from the tab checked when the reply arrives, while the rows go to the
        // list chosen by flag. A tab switch in between would mix them.
        setClickable(false);
        String url = null;
        // Only the search text is trimmed and Uri.encode'd. areaCode and the status codes are
        // appended as they are.
        String terms = search.getText().toString().trim();
        switch (flag) {
            case FLAG1:
                // The two waybill URLs differ only in the f value. The payment URL below sends no
                // to_area and uses statusPayCode instead of statusCode.
                url = "https://app-wl.example/index.php?_a=shipper_info&f=list_order_jg&login="
                        + ShipperApplication.getLogin() + "&token="
                        + ShipperApplication.getToken() + "&p=" + page + "&terms="
                        + Uri.encode(terms) + "&to_area=" + areaCode + "&status=" + statusCode;
                // Page 1 clears the old rows before the request, so rows from a previous filter or
                // tab state never mix with the new result. Later pages append.
                if (page == 1)
                    list.clear();
                break;
            case FLAG2:
                url = "https://app-wl.example/index.php?_a=shipper_info&f=list_order_driver&login="
                        + ShipperApplication.getLogin() + "&token="
                        + ShipperApplication.getToken() + "&p=" + page + "&terms="
                        + Uri.encode(terms) + "&to_area=" + areaCode + "&status=" + statusCode;
                if (page == 1)
                    driverList.clear();
                break;
            case FLAG3:
                url = "https://app-wl.example/index.php?_a=shipper_info&f=list_order_payment&login="
                        + ShipperApplication.getLogin() + "&token="
                        + ShipperApplication.getToken() + "&p=" + page + "&terms="
                        + Uri.encode(terms) + "&status=" + statusPayCode;
                if (page == 1)
                    payList.clear();
                break;
        }
        // While progress is visible, rListener ignores both pulls, so a second load cannot start
        // on top of this one.
        progress.setVisibility(View.VISIBLE);
        Log.v("printOUT","运单列表:"+flag+" p="+page);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject data) {
                // The reply is handled inside runOnUiThread because it touches views, adapters and
                // the backing lists.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // Only "active" adds rows. Any other exp value leaves the lists as
                            // they are and just re-enables the tabs at the end. A null data makes
                            // getString throw, which the catch below handles.
                            switch (data.getString("exp")) {
                                case "active":
                                    JSONObject page_ress = data
                                            .getJSONObject("result");
                                    // fastjson's getIntValue yields 0 when the key is missing, and
                                    // then any page counts as the last. Example: with
                                    // pw_page_total 3, pages 1 and 2 keep the "more" labels, and
                                    // after page 3 loads, 3 >= 3 switches the footer to "已经到底了".
                                    int pageTotal = page_ress
                                            .getIntValue("pw_page_total");
                                    switch (flag) {
                                        case FLAG1:
                                            // If "list" is missing, parseArray gives null and
                                            // addAll then throws, which lands in the catch below.
                                            List<Waybill> array = JSONArray
                                                    .parseArray(
                                                            data.getString("list"),
                                                            Waybill.class);
                                            list.addAll(array);
                                            showList(list);
                                            waybillList.onRefreshComplete();
                                            break;
                                        case FLAG2:
                                            List<Waybill> array1 = JSONArray
                                                    .parseArray(
                                                            data.getString("list"),
                                                            Waybill.class);
                                            driverList.addAll(array1);
                                            showList(driverList);
                                            dList.onRefreshComplete();
                                            break;
                                        case FLAG3:
                                            List<PayCenter> array2 = JSONArray
                                                    .parseArray(data.getString("list"), PayCenter.class);
                                            payList.addAll(array2);
                                            showPayList(payList);
                                            pList.onRefreshComplete();
                                            break;
                                        default:
                                            toast(data.getString("exp"));
                                            break;
                                    }
                                    // The end check compares against the tab checked now. Because
                                    // tabs are locked during the request, that is normally the tab
                                    // that sent it.
                                    if (page >= pageTotal) {
                                        if (rb_first.isChecked())
                                            setInitLayoutProxy(down1layoutProxy, false);
                                        else if(rb_second.isChecked())
                                            setInitLayoutProxy(down2layoutProxy, false);
                                        else
                                            setInitLayoutProxy(down3layoutProxy, false);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            setClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that cannot be read still frees the tabs and ends the pull.
                            setClickable(true);
                            waybillList.onRefreshComplete();
                            dList.onRefreshComplete();
                            pList.onRefreshComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the three tab buttons are locked. The search button, filter buttons and popups stay
     * usable during a load.
     */
    private void setClickable(boolean flag) {
        rb_first.setClickable(flag);
        rb_second.setClickable(flag);
        rb_third.setClickable(flag);
    }

    /**
     * 设置内容显示
     *
     * @param array
     */
    private void showList(List<Waybill> array) {
        // The view to show is chosen by the checked tab, not by which list was passed. The target
        // view goes first to setListVisible1, followed by the two others and the empty-content
        // label.
        if (rb_first.isChecked()) {
            listViewUtils.setListVisible1(waybillList, dList, pList, nocontent, array);
            deliveryAdapter.setNewList(array);
        } else {
            listViewUtils.setListVisible1(dList, waybillList, pList, nocontent, array);
            driverAdapter.setNewList(array);
        }
    }

    /**
     * 设置内容显示
     *
     * @param array
     */
    private void showPayList(List<PayCenter> array) {
        listViewUtils.setListVisible1(pList, waybillList, dList, nocontent, array);
        centerAdapter.setNewList(array);
    }

    /**
     * The default labels set here are the sentinel values that showCityCompany checks before it
     * opens the city popup. Changing one text means changing the other too.
     */
    private void clearProvince(){
        areaCode = "";
        rb_province.setText("收货地(省)");
        rb_city.setText("收货地(市)");
        StyleUtils.setBlackBottomStyle(this,rb_province);
        StyleUtils.setBlackBottomStyle(this,rb_city);
    }

    /**
     * Both status codes are cleared together, so switching tabs never carries a waybill status
     * into the payment query or the reverse.
     */
    private void clearStatus(){
        statusCode = "";
        statusPayCode = "";
        rb_status.setText("状态选择");
        StyleUtils.setBlackBottomStyle(this,rb_status);
    }

    // 单击选择页头部状态按钮时
    private RadioGroup.OnCheckedChangeListener aListener = new RadioGroup.OnCheckedChangeListener() {

        // Filters and page are reset before loading, so the newly selected tab starts on page 1
        // with no search, area or status. refresh is used rather than initPage, so the footer
        // labels and scroll position are left as they were.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            search.setText("");
            clearProvince();
            clearStatus();
            page = 1;
            switch (checkedId) {
                case R.id.rb_first:
                    search.setHint("商品名称");
                    rb_province.setVisibility(View.VISIBLE);
                    rb_city.setVisibility(View.VISIBLE);
                    setVisiable(waybillList, dList, pList);
                    statusPopup.setInitView(FLAG2);
                    break;
                case R.id.rb_second:
                    search.setHint("商品名称");
                    rb_province.setVisibility(View.VISIBLE);
                    rb_city.setVisibility(View.VISIBLE);
                    setVisiable(dList, waybillList, pList);
                    statusPopup.setInitView(FLAG2);
                    break;
                case R.id.rb_third:
                    search.setHint("承运人名称");
                    // The province and city filters are hidden on the payment tab because its URL
                    // sends no to_area.
                    rb_province.setVisibility(View.GONE);
                    rb_city.setVisibility(View.GONE);
                    rb_status.setVisibility(View.VISIBLE);
                    setVisiable(pList,waybillList,dList);
                    statusPopup.setInitView(FLAG3);
                    break;
            }
            refresh();
        }
    };

    // listview单击监听
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
            // The position is reduced by 1 to skip the header row that PullToRefreshListView
            // places above the items. The payment tab opens the settlement detail instead of the
            // waybill detail.
            if (rb_first.isChecked() || rb_second.isChecked())
                jumpDetail(position - 1);
            else{
                Intent intent = new Intent(DeliveryActivity.this,SettleDetailActivity.class);
                intent.putExtra("id",centerAdapter.getItem(position - 1).getId());
                intent.putExtra("from","1");
                startActivityForResult(intent,REQUEST3);
            }
        }
    };

    // listview内部控件回调监听
    private DeliveryAdapter.DeliveryCallBack deliveryListener = new DeliveryAdapter.DeliveryCallBack() {

        // This listener is shared by both waybill adapters, so the same screens open from either
        // tab.
        @Override
        public void lnsurance(Waybill bean) {
            Intent intent = new Intent(DeliveryActivity.this, EvaluateActivity.class);
            intent.putExtra("flag", "lnsurance");
            intent.putExtra("waybill", bean);
            startActivity(intent);
        }

        @Override
        public void evaluate(Waybill bean, String title, int position) {
            // The evaluate callback passes its position straight to jumpDetail, without the header
            // offset used in itemListener.
            if ("取消".equals(title)) {// 取消时进入详情
                jumpDetail(position);
            } else if (1 == bean.getPingjia()) {// 查看评价
                // Viewing screens use startActivity, so returning from them does not reload.
                // Screens that create an evaluation or complaint use REQUEST5, and a RESULT_OK
                // return reloads page 1.
                Intent intent = new Intent(DeliveryActivity.this, EvaluateDetailActivity.class);
                intent.putExtra("id", String.valueOf(bean.getPingjia_id()));
                intent.putExtra("xid", bean.getId());
                startActivity(intent);
            } else {//新增评价
                Intent intent = new Intent(DeliveryActivity.this, EvaluateActivity.class);
                intent.putExtra("flag", "evaluate");
                intent.putExtra("waybill", bean);
                startActivityForResult(intent, REQUEST5);
            }
        }

        @Override
        public void complaint(Waybill bean) {
            if (1 == bean.getTousu()) {// 查看投诉
                Intent intent = new Intent(DeliveryActivity.this, DetailComplaintAty.class);
                intent.putExtra("id", bean.getTousu_id());
                startActivity(intent);
            } else {//新增投诉
                Intent intent = new Intent(DeliveryActivity.this, EvaluateActivity.class);
                intent.putExtra("flag", "complaint");
                intent.putExtra("waybill", bean);
                startActivityForResult(intent, REQUEST5);
            }
        }
    };

    /**
     * A status choice clears search and area, so only one kind of filter is active at a time.
     */
    private StatusPopup.BackListener statusListener = new StatusPopup.BackListener() {
        @Override
        public void backStatus(String row, int position) {
            if(rb_third.isChecked()){
                // The position indexes the array for the checked tab. For example, position 2
                // gives "11" on the payment tab and "1" on a waybill tab. A position past the end
                // (7 entries for payments, 9 for waybills) would throw.
                statusPayCode = listStr[position];
            }else{
                statusCode = statusList[position];
            }
            rb_status.setText(row);
            StyleUtils.setYellowBottomStyle(DeliveryActivity.this,rb_status);
            // This uses refresh rather than initPage, so page is reset by hand and the footer
            // label and scroll position stay as they were.
            page = 1;
            search.setText("");
            clearProvince();
            refresh();
        }

        @Override
        public void searchLogistic(String s) {
            search.setText(s);
            // The cursor is moved to the end of the text copied in from the popup.
            search.setSelection(s.length());
            clearProvince();
            clearStatus();
            initPage();
        }
    };

    // 下拉刷新、上拉加载下一页
    private PullToRefreshBase.OnRefreshListener2<ListView> rListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pulls during a running load are dropped, and the list already loading keeps its
            // state.
            if (progress.getVisibility() == View.VISIBLE) {
                return;
            }
            initPage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (progress.getVisibility() == View.VISIBLE) {
                return;
            }
            // The counter is advanced before the request. readDataFromServer then sends the new
            // page and appends its rows.
            page++;
            refresh();
        }
    };

    @Override
    public void onClick(View v) {
        // The keyboard is hidden and super.onClick runs for every click before this activity's own
        // ids are handled.
        hideKeyboardFrom(search);
        super.onClick(v);
        switch (v.getId()) {
            // A text search clears the area and status filters. Together with the province and
            // status handlers below, this keeps search, area and status mutually exclusive.
            case R.id.btn_search:
                clearProvince();
                clearStatus();
                initPage();
                break;
            case R.id.rb_province:
                clearStatus();
                if(!pop.isShowing()){
                    pop.showAsDropDown(rg_head);
                    pop.setPopupBackGround(0.7f);
                    // false with a null province asks for the province level. showCityCompany
                    // passes true with selectProvince for the city level. The current labels and
                    // search text go along so the popup can show the current state.
                    pop.setPCData(false,null,rb_province.getText().toString(),rb_city.getText().toString(),
                            search.getText().toString().trim());
                }
                break;
            case R.id.rb_city:
                showCityCompany();
                break;
            case R.id.rb_status:
                clearProvince();
                if(rb_third.isChecked()){
                    statusPopup.setView(FLAG3,rb_status.getText().toString(),search.getText().toString().trim());
                }else {
                    statusPopup.setView(FLAG2, rb_status.getText().toString(), search.getText().toString().trim());
                }
                statusPopup.showAsDropDown(rg_head);
                statusPopup.setPopupBackGround(0.7f);
                break;
        }
    }

    /**
     * 弹窗显示地市
     */
    private void showCityCompany() {
        if(!pop.isShowing()){
            // "全部" or the default label means no province is selected. The city popup needs one,
            // so the user is told to pick a province first.
            if(rb_province.getText().toString().equals("全部") ||
                    rb_province.getText().toString().equals("收货地(省)")){
                toast("请选择收货地(省)");
            }else {
                pop.showAsDropDown(rg_head);
                pop.setPopupBackGround(0.7f);
                pop.setPCData(true, selectProvince, rb_province.getText().toString(), rb_city.getText().toString(),
                        search.getText().toString().trim());
            }
        }
    }

    /**
     * 设置内容可见性
     *
     * @param show
     * @param hide1
     * @param hide2
     */
    private void setVisiable(PullToRefreshListView show,
                             PullToRefreshListView hide1, PullToRefreshListView hide2) {
        // Hidden lists use GONE, so the visible list takes the whole area.
        show.setVisibility(View.VISIBLE);
        hide1.setVisibility(View.GONE);
        hide2.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child screen that returns RESULT_OK reloads page 1 of the current tab, whatever the
        // request code. A canceled return keeps the current rows. The pay tab reloads in onResume.
        if (resultCode == RESULT_OK && !rb_third.isChecked()) {
            initPage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void selectProvince(Address province) {
        search.setText("");
        areaCode = province.getId();
        setSelect(rb_province,province);
        rb_city.setText("收货地(市)");
        StyleUtils.setBlackBottomStyle(this,rb_city);
        this.selectProvince = province;
        initPage();
    }

    @Override
    public void selectCity(Address city) {
        search.setText("");
        // The city id replaces the province id, so the query always carries a single area code.
        areaCode = city.getId();
        setSelect(rb_city,city);
        this.selectCity = city;
        initPage();
    }

    // 弹窗内搜索回调方法
    @Override
    public void searchContent(String string) {
        // A search started from inside the popup works like the search button: it clears the area
        // and status filters and reloads page 1.
        search.setText(string);
        clearProvince();
        clearStatus();
        initPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads page 1 of the current tab with the current filters. The new intent is not read
        // and setIntent is not called, so styleStr keeps its earlier value.
        initPage();
        super.onNewIntent(intent);
    }
}
