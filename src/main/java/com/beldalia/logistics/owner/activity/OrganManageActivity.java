/*
 * Shows a carrier-organization screen with two tabs. The first tab shows one company's detail,
 * fetched from view_company and cached in ShipperApplication. The second tab shows a company list,
 * fetched by readCompany into company_list or net_list and then filtered in memory by the search
 * box or by a province or city picked in the CityTopPop popup. The popup reports back through
 * selectProvince, selectCity and searchContent. Tapping a row opens DetailActivity for a result,
 * and an OK result reloads the list. Switching tabs clears the search text and the region
 * selection.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.CompanyAdapter;
import com.beldalia.logistics.owner.bean.Address;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.popup.CityTopPop;
import com.beldalia.logistics.owner.utils.ExtendedRadioButton;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;
import com.beldalia.logistics.owner.utils.ValueChangeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 承运机构管理
 */

public class OrganManageActivity extends Base1Activity implements CityTopPop
        .AreaListener {
    /**
     * Tab group. rb_first selects the detail view and rb_second the list view, and the region
     * popup drops down below this group.
     */
    private RadioGroup rg_head;
    private RadioButton rb_first;
    private RadioButton rb_second;
    /**
     * The province and city labels double as state: the text "省级区域" or "全部" on rb_province means
     * no province is chosen, which is how showCityCompany decides whether a city can be picked.
     */
    protected ExtendedRadioButton rb_province;
    protected ExtendedRadioButton rb_city;
    protected ExtendedRadioButton rb_status;
    /**
     * Shown instead of the lists when the data to display is null or empty.
     */
    private TextView nocontent;
    private EditText search;
    private Button btn_search;
    private LinearLayout ll_list;
    private LinearLayout ll_detail;
    private ListView netList;
    private ListView companyList;
    /**
     * Cache for the list tab, filled by readCompany and filtered by search and region. An empty
     * cache makes setListOrDetail fetch again, so a list that legitimately loads empty is
     * requested on every return to the tab.
     */
    private List<Company> company_list;
    /**
     * Cache that readCompany fills when the first tab is checked as its reply arrives.
     */
    private List<Company> net_list;
    private CompanyAdapter companyAdapter;
    private CompanyAdapter netAdapter;
    /**
     * Last detail parsed by readDetailNet; the same object is stored in ShipperApplication, which
     * is what setNetDetail reads.
     */
    private Company net;
    private CityTopPop pop;
    protected ValueChangeUtils valueChangeUtils;
    /**
     * Region chosen in the popup. screening reads its id, and a tab change resets it to null.
     */
    private Address selectProvince;
    private Address selectCity;
    //详情模块处理
    private TextView netName;                            //公司名称
    private TextView netShort;                           //公司简称
    private TextView netArea;                            //所在地区
    private TextView netAddress;                         //公司地址
    private TextView netIntro;                           //公司介绍
    private TextView netContact;                         //联系人
    private TextView netTel;                             //公司电话
    private TextView netFax;                             //公司传真
    private TextView netMobile;                          //移动电话
    private TextView netEmail;                           //邮件地址
    private TextView netNumber;                          //组织机构代码
    /**
     * Request codes for DetailActivity, used by the company-list and net-list clicks;
     * onActivityResult treats both the same way.
     */
    public static final int FLAG1 = 0x1;
    public static final int FLAG2 = 0x2;
    /**
     * The "from" extra is compared with FLAG3: "net" opens on the detail tab, and any other value
     * opens on the list tab. FLAG4 is passed as the type key to the list filtering helpers.
     */
    public static final String FLAG3 = "net";
    public static final String FLAG4 = "company";
    public String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_organ_manage);
        super.onCreate(savedInstanceState);
        from = getIntent().getStringExtra("from");
        // initData must run first, because setData and the first load use the views, lists and
        // adapters it creates.
        initData();
        setData();

    }

    /**
     * Runs once. It selects the starting tab, loads its content, then wires the tab, search,
     * list-item and region listeners and sets the placeholder texts.
     */
    private void setData() {
        // The tab is checked before the change listener is attached, so this does not fire
        // it. setListOrDetail is therefore called directly.
        if (from.equals(FLAG3))
            rb_first.setChecked(true);
        else
            rb_second.setChecked(true);
        head_title.setText("承运机构管理");
        setListOrDetail();
        rg_head.setOnCheckedChangeListener(listener);
        btn_search.setOnClickListener(this);
        companyList.setOnItemClickListener(companyListener);
        netList.setOnItemClickListener(netListener);
        rb_province.setText("省级区域");
        rb_city.setText("市级区域");
        rb_province.setOnClickListener(this);
        rb_city.setOnClickListener(this);
        rb_status.setOnClickListener(this);
        pop.setAreaListener(this);
        search.setHint("物流公司名称");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboardFrom(search);
        return super.onTouchEvent(event);
    }

    //根据选择列表显示详情和列表
    private void setListOrDetail() {
        // Visibility is switched before loading, so the correct panel is already showing while the
        // request is in flight.
        if (rb_second.isChecked()) {
            ll_detail.setVisibility(View.GONE);
            ll_list.setVisibility(View.VISIBLE);
            companyList.setVisibility(View.VISIBLE);
            netList.setVisibility(View.GONE);
            //请求服务器数据
            if (company_list.size() == 0)
                readCompany();
            else
                setContent(company_list);
        } else {
            ll_detail.setVisibility(View.VISIBLE);
            ll_list.setVisibility(View.GONE);
            //请求服务器数据
            if (ShipperApplication.getNet() == null)
                readDetailNet();
            else
                setNetDetail();
        }
    }

    //选择结果改变监听
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup
            .OnCheckedChangeListener() {
        // Fires only for tab changes made after setData attached it.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //更新相应页面，区域选项随之清除
            selectProvince = null;
            selectCity = null;
            clearProvince();
            search.setText("");
            setListOrDetail();

        }
    };

    /**
     * Fetches the company list for the current tab. On "active" it replaces that tab's cache with
     * the parsed "list" array and displays it; any other "exp" value is shown as a toast. Parse or
     * view errors are printed and otherwise ignored.
     */
    private void readCompany() {
        String url;
        // The endpoint depends on the tab checked when the request starts. The list the reply goes
        // into depends on the tab checked when it arrives (checked again in the callback).
        if (rb_second.isChecked())
            url = ValueChangeUtils.urlChange("https://app.logistics.example/index.php",
                    "shipper_info", "list_logistic");
        else
            url = ValueChangeUtils.urlChange("https://app.logistics.example/index.php",
                    "shipper_info", "list_net_relation");
        // The progress view is hidden at the start of the callback, whatever the reply.
        progress.setVisibility(View.VISIBLE);
        Log.v("printOut", "承运机构列表下的承运公司:" + url);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil
                .ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    (rb_second.isChecked() ? company_list : net_list).clear();
                                    List<Company> list = JSONArray.parseArray
                                            (resData.getString
                                                    ("list"), Company.class);
                                    if (rb_second.isChecked())
                                        company_list.addAll(list);
                                    else
                                        net_list.addAll(list);
                                    // The freshly parsed list is displayed directly, so any search
                                    // or region filter shown before the reload is dropped.
                                    setContent(list);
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
     * A null or empty list shows the no-content text and hides both lists. Otherwise the adapter
     * of the checked tab gets the list. For example, a search that matches nothing passes an empty
     * list and leaves only nocontent visible.
     */
    private void setContent(List<Company> list) {
        if (list == null || list.size() == 0)
            setInVisable();
        else if (rb_second.isChecked()) {
            companyAdapter.setList(list);
            setVisable(nocontent, companyList);
        } else {
            netAdapter.setList(list);
            setVisable(nocontent, netList);
        }
    }

    private void setInVisable() {
        nocontent.setVisibility(View.VISIBLE);
        companyList.setVisibility(View.GONE);
        netList.setVisibility(View.GONE);
    }

    /**
     * Makes only the given list visible; the visibility of the other list is left as it was.
     */
    private void setVisable(TextView noContent, ListView list) {
        list.setVisibility(View.VISIBLE);
        noContent.setVisibility(View.GONE);
    }

    /**
     * Requests the company detail with the login, token and editor values from ShipperApplication.
     * On "active" it parses the reply, caches it in ShipperApplication, then renders it.
     */
    private void readDetailNet() {
        String url = "https://app.logistics.example/index.php?_a=shipper_info&f=view_company" +
                "&login=" + ShipperApplication.getLogin() +
                "&token=" + ShipperApplication.getToken() +
                "&poster=" + ShipperApplication.getEditor();
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    // The whole top-level reply is mapped onto Company, not a
                                    // nested field.
                                    net = JSONObject.parseObject
                                            (resData.toJSONString(), Company
                                                    .class);
                                    ShipperApplication.setNet(net);
                                    setNetDetail();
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
     * Reads ShipperApplication.getNet() rather than the net field, so cached and freshly fetched
     * details render the same way. It expects that value to be non-null.
     */
    private void setNetDetail() {
        netName.setText(ShipperApplication.getNet().getCompany());
        netShort.setText(ShipperApplication.getNet().getCompany_short());
        netArea.setText(ShipperApplication.getNet().getRegional_name());
        netAddress.setText(ShipperApplication.getNet().getAddress());
        netIntro.setText(ShipperApplication.getNet().getIntro());
        netContact.setText(ShipperApplication.getNet().getContact());
        netTel.setText(ShipperApplication.getNet().getTel());
        netFax.setText(ShipperApplication.getNet().getFax());
        netMobile.setText(ShipperApplication.getNet().getMobile());
        netEmail.setText(ShipperApplication.getNet().getEmail());
        netNumber.setText(ShipperApplication.getNet().getReg_no());
    }

    /**
     * Binds the views and builds the popup. The two adapters are created over the two cache lists,
     * and the filtering helper is created here too.
     */
    private void initData() {
        rb_province = (ExtendedRadioButton) findViewById(R.id.rb_province);
        rb_city = (ExtendedRadioButton) findViewById(R.id.rb_city);
        rb_status = (ExtendedRadioButton) findViewById(R.id.rb_status);
        pop = new CityTopPop(this, "commonCompany");
        nocontent = (TextView) findViewById(R.id.nocontent);
        btn_search = (Button) findViewById(R.id.btn_search);
        //详情
        netName = (TextView) findViewById(R.id.netName);
        netShort = (TextView) findViewById(R.id.netShort);
        netArea = (TextView) findViewById(R.id.netArea);
        netAddress = (TextView) findViewById(R.id.netAddress);
        netIntro = (TextView) findViewById(R.id.netIntro);
        netContact = (TextView) findViewById(R.id.netContact);
        netTel = (TextView) findViewById(R.id.netTel);
        netFax = (TextView) findViewById(R.id.netFax);
        netMobile = (TextView) findViewById(R.id.netMobile);
        netEmail = (TextView) findViewById(R.id.netEmail);
        netNumber = (TextView) findViewById(R.id.netNumber);

        search = (EditText) findViewById(R.id.companySearch);
        rg_head = (RadioGroup) findViewById(R.id.rg_head);
        rb_first = (RadioButton) findViewById(R.id.rb_first);
        rb_second = (RadioButton) findViewById(R.id.rb_second);
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        companyList = (ListView) findViewById(R.id.companyList);
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        netList = (ListView) findViewById(R.id.netList);
        company_list = new ArrayList<>();
        net_list = new ArrayList<>();
        companyAdapter = new CompanyAdapter(this,
                company_list, false);
        companyList.setAdapter(companyAdapter);
        netAdapter = new CompanyAdapter(this,
                net_list, false);
        netList.setAdapter(netAdapter);
        valueChangeUtils = new ValueChangeUtils();
    }

    //展示省级
    private void clearProvince() {
        rb_province.setText("省级区域");
        rb_city.setText("市级区域");
        StyleUtils.setBlackBottomStyle(this, rb_province);
        StyleUtils.setBlackBottomStyle(this, rb_city);
    }

    //展示市级
    private void showCityCompany() {
        // A popup that is already open is not reopened.
        if (!pop.isShowing()) {
            // "全部" and the "省级区域" placeholder both mean no province is chosen, so city selection
            // is refused with a toast.
            if (rb_province.getText().toString().equals("全部") || rb_province
                    .getText().toString().equals("省级区域"))
                toast("请选择省级区域");
            else {
                pop.showAsDropDown(rg_head);
                pop.setPopupBackGround(0.7f);
                // Opens the popup in city mode (true) with the chosen province, the current labels
                // and the trimmed search text.
                pop.setPCData(true, selectProvince, rb_province.getText()
                        .toString(), rb_city.getText().toString(), search
                        .getText().toString().trim());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so base-class handling of shared views still happens.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                hideKeyboardFrom(search);
                String content = search.getText().toString().trim();
                //清除省级市级区域选项
                clearProvince();
                searchConent(content);

                break;
            case R.id.rb_province:
                if (!pop.isShowing()) {
                    // The listener is set again before each province popup, so replies keep
                    // reaching this activity.
                    pop.setAreaListener(this);
                    pop.showAsDropDown(rg_head);
                    pop.setPopupBackGround(0.7f);
                    // Province mode (false) with no parent region.
                    pop.setPCData(false, null, rb_province.getText()
                            .toString(), rb_city.getText().toString(), search
                            .getText().toString().trim());
                }
                break;
            case R.id.rb_city:
                showCityCompany();
                break;
        }
    }

    /**
     * Opens DetailActivity for a company-list row, passing page=true, the row's logistic value as
     * "poster" and its follow status. FLAG1 lets the result trigger a reload.
     */
    private AdapterView.OnItemClickListener companyListener = new
            AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(OrganManageActivity.this,
                    DetailActivity.class);
            intent.putExtra("page", true);
            intent.putExtra("poster", companyAdapter.getItem(position)
                    .getLogistic());
            intent.putExtra("status", companyAdapter.getItem(position)
                    .getStatus_follow());
            startActivityForResult(intent, FLAG1);
        }
    };
    /**
     * Same as the company click, but with page=false, the row's logisticnet value as "poster", and
     * FLAG2.
     */
    private AdapterView.OnItemClickListener netListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(OrganManageActivity.this,
                    DetailActivity.class);
            intent.putExtra("page", false);
            intent.putExtra("poster", netAdapter.getItem(position)
                    .getLogisticnet());
            intent.putExtra("status", netAdapter.getItem(position)
                    .getStatus_follow());
            startActivityForResult(intent, FLAG2);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        // Only RESULT_OK from either detail request reloads. readCompany then chooses its endpoint
        // by whichever tab is checked at that moment.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case FLAG1:
                    case FLAG2:
                        //刷新页面
                        readCompany();
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Popup callback: puts the text in the search box with the cursor at its end, clears the
     * region labels, then filters.
     */
    @Override
    public void searchContent(String content) {
        search.setText(content);
        search.setSelection(content.length());
        clearProvince();
        searchConent(content);
    }

    /**
     * Filters the checked tab's cache by the text and displays the result; the cache itself is
     * left unchanged.
     */
    private void searchConent(String content) {
        setContent(listViewUtils.setNewList(rb_second.isChecked() ?
                company_list : net_list, content, FLAG4));
    }

    /**
     * flag=true means a province was just chosen, and false means a city. A city pick whose label
     * reads "全部" falls back to filtering by the province id, so choosing "all cities" shows the
     * whole province.
     */
    private void screening(boolean flag) {
        List<Company> list = new ArrayList<>();
        if (!flag && !(rb_city.getText().toString().equals
                ("全部"))) {
            list = valueChangeUtils.screeningCity(selectCity.getId(),
                    rb_second.isChecked() ? company_list : net_list,
                    FLAG4);
        } else {
            list = valueChangeUtils.screeningProvice(selectProvince.getId(),
                    rb_second.isChecked() ? company_list : net_list,
                    FLAG4);
        }
        setContent(list);
    }

    @Override
    public void selectProvince(Address province) {
        search.setText("");
        setSelect(rb_province, province);
        rb_city.setText("市级区域");
        StyleUtils.setBlackBottomStyle(OrganManageActivity.this, rb_city);
        selectProvince = province;
        //筛选
        screening(true);
    }

    @Override
    public void selectCity(Address city) {
        search.setText("");
        setSelect(rb_city, city);
        selectCity = city;
        //筛选
        screening(false);
    }
}
