/*
 * Runs a shipper's home screen that pages through driver, logistics-company or network waybills,
 * or through driver and company lists, fetched from a server. The top group rg_head picks the
 * source and rg_choice picks waybills or the list. The listeners and callbacks turn the checked
 * buttons into one of five flag strings and call readDataFromServer. That method picks the
 * endpoint and, on page 1, clears the matching list; its reply appends parsed rows and passes them
 * to showList, which binds the matching adapter. The fields page, areaCode and the search text
 * form the shared query, so every new query resets page to 1 before it fetches. The views must be
 * bound by initData before setData or any fetch runs.
 */
package com.beldalia.logistics.owner.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.activity.DetailActivity;
import com.beldalia.logistics.owner.activity.DetailCarActivity;
import com.beldalia.logistics.owner.activity.WaybillActivity;
import com.beldalia.logistics.owner.adapter.CompanyAdapter;
import com.beldalia.logistics.owner.adapter.DeliveryAdapter;
import com.beldalia.logistics.owner.adapter.DriverAdapter;
import com.beldalia.logistics.owner.bean.Address;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.bean.Driver;
import com.beldalia.logistics.owner.bean.Waybill;
import com.beldalia.logistics.owner.popup.CityTopPop;
import com.beldalia.logistics.owner.utils.ExtendedRadioButton;
import com.beldalia.logistics.owner.utils.ListViewUtils;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;
import com.beldalia.logistics.owner.utils.ValueChangeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T is used only by showList, which receives the backing lists as raw List values and casts them
 * back to each adapter's element type.
 */
public class HomeFragment<T> extends BaseFragment implements View.OnClickListener,
        CityTopPop.AreaListener {

    /**
     * FLAG1 to FLAG5 name the five request kinds: readDataFromServer maps each to an endpoint and
     * backing list, showList maps each to an adapter, and refreshList and gListener pick one from
     * the checked buttons.
     */
    public static final String FLAG1 = "driverWaybill";

    public static final String FLAG2 = "driverList";

    public static final String FLAG3 = "companyWaybill";

    public static final String FLAG4 = "companyList";

    public static final String FLAG5 = "netWaybill";

    /**
     * Request code for the company detail screen; onActivityResult reloads the company list when
     * that screen returns RESULT_OK.
     */
    public static final int FLAG6 = 1;

    /**
     * rg_head picks driver, company or net; rg_choice picks waybills or a list; rg_aera holds the
     * province and city filter buttons and is shown only for waybill views.
     */
    private RadioGroup rg_head, rg_choice, rg_aera;

    private RadioButton rb_driver, rb_company, rb_net, rb_waybill, rb_list;

    private EditText search;

    private Button btn_search;

    /**
     * The texts of these buttons double as state: showCityCompany reads rb_province's text to tell
     * whether a real province has been chosen.
     */
    private ExtendedRadioButton rb_province, rb_city;

    private PullToRefreshListView listView;

    private LinearLayout progress;

    private TextView nocontent;

    /**
     * Header and footer label proxies of the pull-to-refresh list; only the footer one is
     * relabelled by setInitLayoutProxy.
     */
    private LoadingLayoutProxy downlayoutProxy, uplayoutProxy;

    private View homeView;

    private CityTopPop pop;

    /**
     * One delivery adapter per waybill source, so switching tabs only swaps which adapter the list
     * shows.
     */
    private DeliveryAdapter dwAdapter, cwAdapter, nwAdapter;

    private DriverAdapter dAdapter;

    private CompanyAdapter cAdapter;

    private ListViewUtils listViewUtils;

    /**
     * Backing lists created once in initData; readDataFromServer clears one on page 1 and its
     * reply appends the parsed page to it.
     */
    private List<Waybill> dwList, cwList, nwList;

    private List<Driver> dList;

    private List<Company> cList;

    /**
     * Area filter sent as the area parameter; empty means no area filter. It is set by
     * selectProvince and selectCity and reset by clearProvince.
     */
    private String areaCode = "";

    /**
     * One-based page sent as the p parameter; every new query resets it to 1 and only a pull-up
     * increments it.
     */
    private int page = 1;

    private ValueChangeUtils valueChangeUtils;

    /**
     * Handles a change of the top source tab by resetting the query, then loading waybills for the
     * new source.
     */
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // gListener is detached while rb_waybill is checked, so only the request below is sent.
            rg_choice.setOnCheckedChangeListener(null);
            rb_waybill.setChecked(true);
            rg_choice.setOnCheckedChangeListener(gListener);
            page = 1;
            search.setText("");
            search.setHint("商品名称");
            // Restores the "load more" footer labels, in case the previous query had reached its
            // last page.
            setInitLayoutProxy(true);
            rg_aera.setVisibility(View.VISIBLE);
            // Drops any province or city filter so the new source starts unfiltered.
            clearProvince();
            switch (checkedId) {
                case R.id.rb_driver:
                    rg_choice.setVisibility(View.VISIBLE);
                    rb_list.setVisibility(View.VISIBLE);
                    rb_list.setText("司机列表");
                    // dwList is emptied when the FLAG1 request is sent, so no rows show until the reply.
                    listView.setAdapter(dwAdapter);
                    readDataFromServer(FLAG1, false);
                    break;
                case R.id.rb_company:
                    rg_choice.setVisibility(View.VISIBLE);
                    rb_list.setVisibility(View.VISIBLE);
                    rb_list.setText("物流公司列表");
                    // No adapter is set here; because isSetAdapter is false, showList binds
                    // cwAdapter when the reply arrives.
                    readDataFromServer(FLAG3, false);
                    break;
                case R.id.rb_net:
                    // The net source has only waybills, so the waybill/list choice is hidden.
                    rg_choice.setVisibility(View.GONE);
                    readDataFromServer(FLAG5, false);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Pull down reloads from page 1 and pull up fetches the next page; both are ignored while the
     * progress view is showing, which marks a request in flight, so two page requests never
     * overlap.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> rListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (progress.getVisibility() == View.VISIBLE) {
                return;
            }
            page = 1;
            setInitLayoutProxy(true);
            refreshList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (progress.getVisibility() == View.VISIBLE) {
                return;
            }
            page++;
            // refreshList passes isSetAdapter true, so the current adapter stays bound and the new
            // page is appended in place.
            refreshList();
        }

    };

    /**
     * Handles a change between waybills and list by combining it with the checked source tab to
     * choose the flag. For example, driver with the list button checked sends FLAG2 with the
     * driver-name hint.
     */
    private RadioGroup.OnCheckedChangeListener gListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            page = 1;
            setInitLayoutProxy(true);
            clearProvince();
            search.setText("");
            if (rb_driver.isChecked()
                    && checkedId == R.id.rb_waybill) {
                search.setHint("商品名称");
                readDataFromServer(FLAG1, false);
            } else if (rb_driver.isChecked()
                    && checkedId == R.id.rb_list) {
                search.setHint("司机姓名");
                readDataFromServer(FLAG2, false);
            } else if (rb_company.isChecked()
                    && checkedId == R.id.rb_waybill) {
                search.setHint("商品名称");
                readDataFromServer(FLAG3, false);
            } else if (rb_company.isChecked()
                    && checkedId == R.id.rb_list) {
                search.setHint("物流公司名称");
                readDataFromServer(FLAG4, false);
            } else {
                search.setHint("商品名称");
                readDataFromServer(FLAG5, false);
            }
            // The area filter applies only to waybill views, so it is hidden for driver and
            // company lists.
            rg_aera.setVisibility(checkedId == R.id.rb_waybill ? View.VISIBLE : View.GONE);
        }
    };


    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // skip the pull-to-refresh header row
            position -= 1;
            // In waybill mode the adapter read depends on the checked source tab. Driver rows open
            // WaybillActivity with flag "driver"; company and net rows use "organization".
            if (rb_waybill.isChecked()) {
                Intent intent = new Intent(getActivity(), WaybillActivity.class);
                if (rb_driver.isChecked()) {
                    intent.putExtra("id", dwAdapter.getItem(position).getId());
                    intent.putExtra("poster", dwAdapter.getItem(position)
                            .getPoster());
                    intent.putExtra("flag", "driver");
                } else if (rb_company.isChecked()) {
                    intent.putExtra("id", cwAdapter.getItem(position).getId());
                    intent.putExtra("poster",
                            cwAdapter.getItem(position).getPoster());
                    intent.putExtra("flag", "organization");
                } else {
                    intent.putExtra("id", nwAdapter.getItem(position).getId());
                    intent.putExtra("poster",
                            nwAdapter.getItem(position).getPoster());
                    intent.putExtra("flag", "organization");
                }
                startActivity(intent);
            } else {

                // The list type is told apart by rb_list's label, which the tab listener sets to
                // the driver-list or company-list text.
                if (rb_list.getText().toString().equals("司机列表")) {

                    Intent intent = new Intent(getActivity(),
                            DetailCarActivity.class);
                    intent.putExtra("page", "DRIVER");
                    intent.putExtra("poster",
                            dAdapter.getItem(position).getDriver_poster());
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(),
                            DetailActivity.class);
                    intent.putExtra("page", true);
                    intent.putExtra("poster",
                            cAdapter.getItem(position).getLogistic());
                    intent.putExtra("status",
                            cAdapter.getItem(position).getStatus_follow());
                    // Started for a result so that a RESULT_OK return triggers a reload of the
                    // company list in onActivityResult.
                    startActivityForResult(intent, FLAG6);
                }

            }
        }

    };

    /**
     * initData must run first because setData wires listeners onto the views it finds. The first
     * load fetches driver waybills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the returned view becomes the fragment's root.
        homeView = inflater.inflate(R.layout.main_body, null);
        initData();
        setData();
        checkUpdate();
        readDataFromServer(FLAG1, false);
        return homeView;
    }

    /**
     * Looks up every view from homeView and builds each adapter over its own backing list.
     */
    private void initData() {
        valueChangeUtils = new ValueChangeUtils<>();
        rg_head = (RadioGroup) homeView.findViewById(R.id.rg_head);
        rg_choice = (RadioGroup) homeView.findViewById(R.id.rg_choice);
        rg_aera = (RadioGroup) homeView.findViewById(R.id.rg_aera);

        rb_driver = (RadioButton) homeView.findViewById(R.id.rb_driver);
        rb_company = (RadioButton) homeView.findViewById(R.id.rb_company);
        rb_net = (RadioButton) homeView.findViewById(R.id.rb_net);

        rb_waybill = (RadioButton) homeView.findViewById(R.id.rb_waybill);
        rb_list = (RadioButton) homeView.findViewById(R.id.rb_list);

        search = (EditText) homeView.findViewById(R.id.search);
        btn_search = (Button) homeView.findViewById(R.id.btn_search);

        rb_province = (ExtendedRadioButton) homeView
                .findViewById(R.id.rb_province);
        rb_city = (ExtendedRadioButton) homeView.findViewById(R.id.rb_city);

        listView = (PullToRefreshListView) homeView
                .findViewById(R.id.listView);
        progress = (LinearLayout) homeView.findViewById(R.id.progress);
        nocontent = (TextView) homeView.findViewById(R.id.nocontent);

        dwList = new ArrayList<>();
        cwList = new ArrayList<>();
        nwList = new ArrayList<>();
        dList = new ArrayList<>();
        cList = new ArrayList<>();

        dwAdapter = new DeliveryAdapter(getActivity(), dwList, false);
        cwAdapter = new DeliveryAdapter(getActivity(), cwList, false);
        nwAdapter = new DeliveryAdapter(getActivity(), nwList, false);

        dAdapter = new DriverAdapter(getActivity(), dList, false);
        cAdapter = new CompanyAdapter(getActivity(), cList, true);

        listViewUtils = new ListViewUtils<>();

        // Initial popup of the "company" kind; clicking the province button replaces it with one
        // that matches the checked tab.
        pop = new CityTopPop(getActivity(), "company");

    }

    /**
     * Sets the tab labels as two-line HTML text, attaches every listener, and configures
     * pull-to-refresh in both directions.
     */
    private void setData() {
        search.setHint("商品名称");
        rb_driver.setText(Html.fromHtml("司机<br/><small>" + "承运中心"
                + "</small>"));
        rb_company.setText(Html.fromHtml("物流公司<br/><small>" + "承运中心"
                + "</small>"));
        rb_net.setText(Html.fromHtml("物流网络<br/><small>" + "承运中心" + "</small>"));
        rg_head.setOnCheckedChangeListener(listener);
        rg_choice.setOnCheckedChangeListener(gListener);

        rb_province.setOnClickListener(this);
        rb_city.setOnClickListener(this);

        pop.setAreaListener(this);

        listView.setOnItemClickListener(itemListener);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(rListener);
        // The flag pair (true, false) selects the header proxy and (false, true) selects the
        // footer proxy.
        downlayoutProxy = (LoadingLayoutProxy) listView
                .getLoadingLayoutProxy(true, false);
        uplayoutProxy = (LoadingLayoutProxy) listView
                .getLoadingLayoutProxy(false, true);
        setInitLayoutProxy(true);
        btn_search.setOnClickListener(this);

    }

    /**
     * Fetches the latest app version and, on an "active" reply, compares it with the installed
     * version. The comparison is by string inequality, so any difference at all (for example "1.2"
     * against "1.10") opens the update dialog. Cancelling and the no-update path both call
     * judgeStatus(false); "download" opens the URL in a browser.
     */
    private void checkUpdate() {
        ShipperHttpUtil.httpGet(
                "https://app.example/index.php?_a=apk&name=android_hz",
                new ShipperHttpUtil.ShipperHttpCallBack() {

                    @Override
                    public void result(final JSONObject resData) {
                        // The callback's UI work is posted to the activity's UI thread before any
                        // view is touched.
                        // A reply that comes after the screen was left is dropped.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Replies whose exp is anything other than "active" are ignored,
                                // and no dialog is shown.
                                if ("active".equals(resData.getString("exp"))) {
                                    String latestVersion = resData
                                            .getJSONObject("res").getString(
                                                    "version"); // 最新版本号
                                    final String VersionUrl = resData
                                            .getJSONObject("res").getString(
                                                    "url"); // 最新版本地址

                                    String version = ScreenUtils
                                            .getVersion(getActivity()); // 当前版本号

                                    if (latestVersion != null
                                            && version != null
                                            && !version.equals(latestVersion)) {
                                        new ProgressUtil(getActivity(),
                                                "检测到有新版本", "取消", "去下载",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        judgeStatus(false);
                                                    }

                                                },
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        goBrowser(VersionUrl);
                                                    }

                                                });
                                    } else {
                                        judgeStatus(false);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW, usually a browser.
     */
    private void goBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * true shows the "load more" labels; false shows the "reached the bottom" labels, which
     * readDataFromServer sets once page reaches the page total.
     */
    private void setInitLayoutProxy(boolean flag) {
        uplayoutProxy.setRefreshingLabel(flag ? "正在加载中" : "已经到底了");
        uplayoutProxy.setReleaseLabel(flag ? "松开加载更多" : "已经到底了");
    }

    /**
     * Rebuilds the current flag from the checked buttons and fetches with isSetAdapter true, so
     * the bound adapter is kept. If no combination matches, nothing is sent.
     */
    private void refreshList() {
        if (rb_driver.isChecked() && rb_waybill.isChecked()) {
            readDataFromServer(FLAG1, true);
        } else if (rb_driver.isChecked() && rb_list.isChecked()) {
            readDataFromServer(FLAG2, true);
        } else if (rb_company.isChecked() && rb_waybill.isChecked()) {
            readDataFromServer(FLAG3, true);
        } else if (rb_company.isChecked() && rb_list.isChecked()) {
            readDataFromServer(FLAG4, true);
        } else if (rb_net.isChecked()) {
            readDataFromServer(FLAG5, true);
        }

    }

    /**
     * Clears the area filter and restores the placeholder texts and black styles. showCityCompany
     * looks for that placeholder text to block city selection.
     */
    private void clearProvince() {
        areaCode = "";
        rb_province.setText("收货地(省)");
        rb_city.setText("收货地(市)");
        StyleUtils.setBlackBottomStyle(getActivity(), rb_province);
        StyleUtils.setBlackBottomStyle(getActivity(), rb_city);
    }

    /**
     * Builds the request for the given flag, and on page 1 clears that flag's backing list so the
     * new query replaces the old rows. The reply is handled on the UI thread: rows are appended
     * and shown through showList, and the footer labels switch once the last page is reached.
     */
    private void readDataFromServer(final String flag,
                                    final boolean isSetAdapter) {
        // Locks the tab buttons until the reply is handled, so the tab cannot change mid-request.
        setClickable(false);
        String content = search.getText().toString().trim();
        String url = "https://app.example/index.php?_a=shipper_info";
        switch (flag) {
            case FLAG1:
                url = "https://app.example/index.php?_a=shipper_info"
                        + "&f=list_cy_driver_order";
                if (page == 1) {
                    dwList.clear();
                }
                break;
            case FLAG2:
                url = "https://app.example/index.php?_a=shipper_info"
                        + "&f=list_editor_driver";
                if (page == 1) {
                    dList.clear();
                }
                break;
            case FLAG3:
                url = "https://app.example/index.php?_a=shipper_info"
                        + "&f=list_cy_logistic_order";
                if (page == 1) {
                    cwList.clear();
                }
                break;
            case FLAG4:
                url = "https://app.example/index.php?_a=shipper_info"
                        + "&f=list_logistic";
                if (page == 1) {
                    cList.clear();
                }
                break;
            case FLAG5:
                url = "https://app.example/index.php?_a=shipper_info"
                        + "&f=list_cy_net_order";
                if (page == 1) {
                    nwList.clear();
                }
                break;
            default:
                break;
        }
        // Example: page 2, search text "abc" and no area give "&p=2&terms=abc&area=". The search
        // text is escaped with Uri.encode, while areaCode is appended as it is.
        String params = "&p=" + page + "&terms=" + Uri.encode(content) + "&area=" + areaCode;
        Log.v("PrintOut", "搜索地址:" + url + params);
        // Session values from ShipperApplication are added on every request.
        url += "&login=" + ShipperApplication.getLogin() + "&token="
                + ShipperApplication.getToken() + "&editor="
                + ShipperApplication.getEditor() + params;
        // Besides showing the spinner, this visibility is the busy flag that rListener checks.
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {

            @Override
            public void result(final JSONObject resData) {
                // A reply that comes after the screen was left is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The spinner and the pull animation are cleared before parsing, whatever
                        // the reply.
                        progress.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        switch (resData.getString("exp")) {
                            case "active":
                                // Total page count reported by the server, used below to stop
                                // offering more pages.
                                int page_total = resData.getJSONObject("result")
                                        .getIntValue("pw_page_total");
                                List list;
                                switch (flag) {
                                    case FLAG1:
                                        list = JSONArray.parseArray(
                                                resData.getString("list"),
                                                Waybill.class);
                                        dwList.addAll(list);
                                        showList((List) dwList, flag, isSetAdapter);
                                        break;
                                    case FLAG3:
                                        list = JSONArray.parseArray(
                                                resData.getString("list"),
                                                Waybill.class);
                                        cwList.addAll(list);
                                        showList((List) cwList, flag, isSetAdapter);
                                        break;
                                    case FLAG2:
                                        list = JSONArray.parseArray(
                                                resData.getString("list"),
                                                Driver.class);
                                        dList.addAll(list);
                                        showList((List) dList, flag, isSetAdapter);
                                        break;
                                    case FLAG4:
                                        list = JSONArray.parseArray(
                                                resData.getString("list"),
                                                Company.class);
                                        cList.addAll(list);
                                        showList((List) cList, flag, isSetAdapter);
                                        break;
                                    case FLAG5:
                                        list = JSONArray.parseArray(
                                                resData.getString("list"),
                                                Waybill.class);
                                        nwList.addAll(list);
                                        showList((List) nwList, flag, isSetAdapter);
                                        break;
                                    default:
                                        break;
                                }
                                // Example: on page 3 of 3 the footer switches to the "reached the
                                // bottom" labels.
                                if (page >= page_total) {
                                    setInitLayoutProxy(false);
                                }
                                break;
                            // Other exp values leave the lists as they are; on page 1 they were
                            // already cleared when the request was sent.
                            default:
                                break;
                        }
                        // Re-enabled only here, after a reply has been handled.
                        setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Toggles only the five tab buttons; the search and area buttons stay clickable.
     */
    private void setClickable(boolean flag) {
        rb_driver.setClickable(flag);
        rb_company.setClickable(flag);
        rb_net.setClickable(flag);
        rb_waybill.setClickable(flag);
        rb_list.setClickable(flag);
    }

    /**
     * Passes the list with listView and nocontent to listViewUtils, then binds the flag's adapter
     * unless isSetAdapter says it is already bound. The company adapter is filled through setList
     * rather than setNewList.
     */
    @SuppressWarnings("unchecked")
    private void showList(List<T> list, String flag, boolean isSetAdapter) {
        listViewUtils.setListVisible1(listView, nocontent, list);
        switch (flag) {
            case FLAG1:
                if (!isSetAdapter) {
                    listView.setAdapter(dwAdapter);
                }
                dwAdapter.setNewList((List<Waybill>) list);
                break;
            case FLAG3:
                if (!isSetAdapter) {
                    listView.setAdapter(cwAdapter);
                }
                cwAdapter.setNewList((List<Waybill>) list);
                break;
            case FLAG5:
                if (!isSetAdapter) {
                    listView.setAdapter(nwAdapter);
                }
                nwAdapter.setNewList((List<Waybill>) list);
                break;
            case FLAG2:
                if (!isSetAdapter) {
                    listView.setAdapter(dAdapter);
                }
                dAdapter.setNewList((List<Driver>) list);
                break;
            case FLAG4:
                if (!isSetAdapter) {
                    listView.setAdapter(cAdapter);
                }
                cAdapter.setList((List<Company>) list);
                break;
            default:
                break;
        }
    }

    /**
     * Last province picked. showCityCompany passes it to the popup for city choices, and
     * selectCity reuses its id when "全部" is picked.
     */
    private Address selectProvince;

    /**
     * Opens the popup in city mode, only when a real province has been chosen; while the province
     * button shows "全部" or its placeholder, a toast asks for a province instead.
     */
    private void showCityCompany() {
        if (pop.isShowing()) {
            return;
        }
        if (rb_province.getText().toString().equals("全部")
                || rb_province.getText().toString().equals("收货地(省)")) {
            toast("请选择收货地(省)");
            return;
        }
        pop.showAsDropDown(rg_head);
        // Sets the popup background value to 0.7.
        pop.setPopupBackGround(0.7f);
        pop.setPCData(true, selectProvince, rb_province.getText().toString(),
                rb_city.getText().toString(),
                search.getText().toString().trim());
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any button action runs.
        hideKeyboardFrom(search);
        switch (view.getId()) {
            case R.id.btn_search:
                search();
                break;
            case R.id.rb_city:
                showCityCompany();
                break;
            case R.id.rb_province:
                if (pop.isShowing()) {
                    return;
                }
                // A new popup is built on each province click, with a kind string matching the
                // checked tab, and the area listener is set again on the new instance.
                if (rb_driver.isChecked()) {
                    pop = new CityTopPop(getActivity(), "driver");
                } else if (rb_company.isChecked()) {
                    pop = new CityTopPop(getActivity(), "company");
                } else {
                    pop = new CityTopPop(getActivity(), "net");
                }
                pop.setAreaListener(this);
                pop.showAsDropDown(rg_head);
                pop.setPopupBackGround(0.7f);
                // false and null open province mode, unlike the true and selectProvince used for
                // city mode in showCityCompany.
                pop.setPCData(false, null, rb_province.getText().toString(),
                        rb_city.getText().toString(),
                        search.getText().toString().trim());
                break;

            default:
                break;
        }
    }

    /**
     * Only a RESULT_OK return for FLAG6 reloads the company list from page 1, and isSetAdapter
     * false rebinds cAdapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case FLAG6:
                        page = 1;
                        setInitLayoutProxy(true);
                        readDataFromServer(FLAG4, false);
                        break;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Names longer than five characters are cut: a seven-character name shows its first five
     * followed by "...". The yellow style marks an active filter.
     */
    private void setSelect(ExtendedRadioButton button, Address address) {
        button.setText(address.getName().length() > 5 ? address.getName()
                .substring(0, 5) + "..." : address.getName());
        StyleUtils.setYellowBottomStyle(getActivity(), button);
    }

    /**
     * Popup callback for a province: clears the search text, resets the city button, filters by
     * the province id, and reloads from page 1.
     */
    @Override
    public void selectProvince(Address selectProvince) {
        search.setText("");
        setSelect(rb_province, selectProvince);
        rb_city.setText("收货地(市)");
        StyleUtils.setBlackBottomStyle(getActivity(), rb_city);
        this.selectProvince = selectProvince;
        areaCode = selectProvince.getId();
        page = 1;
        setInitLayoutProxy(true);
        refreshList();
    }

    @Override
    public void selectCity(Address city) {
        // Picking "全部" as the city reuses the province id, so the filter covers the whole
        // province.
        if ("全部".equals(city.getName())) {
            city.setId(selectProvince.getId());
        }
        search.setText("");
        setSelect(rb_city, city);
        areaCode = city.getId();
        page = 1;
        setInitLayoutProxy(true);
        refreshList();
    }

    /**
     * Popup callback for typed text: copies it into the search box, moves the cursor to its end,
     * and runs the search.
     */
    @Override
    public void searchContent(String content) {
        search.setText(content);
        search.setSelection(content.length());
        search();
    }

    /**
     * Searching clears the area filter, so a text search and an area filter are never sent
     * together. The search text itself is kept and is read by readDataFromServer.
     */
    private void search() {
        page = 1;
        setInitLayoutProxy(true);
        clearProvince();
        refreshList();
    }
}
