/*
 * Lets the user pick one entry from a list, or several entries for drivers, and returns the choice
 * to the calling screen through setResult. The "from" extra picks the list kind. setData then sets
 * the title and fills the list from a local JSON asset, from fixed arrays in this class, or from a
 * list cached in ShipperApplication. When that cache is null, readList fetches the list over HTTP,
 * shows it and stores it back in the cache. Single picks are kept in pos through the adapter's
 * choose callback, while a driver counts as picked when its count is odd. The header's right
 * button opens add screens and the adapter's result callback opens edit screens; a RESULT_OK
 * return from either clears the pick and reloads the list from the network.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.ListAdapter;
import com.beldalia.logistics.owner.bean.CommonAddress;
import com.beldalia.logistics.owner.bean.Driver;
import com.beldalia.logistics.owner.bean.Lnsurance;
import com.beldalia.logistics.owner.bean.Net;
import com.beldalia.logistics.owner.bean.Person;
import com.beldalia.logistics.owner.bean.TypeOfCar;
import com.beldalia.logistics.owner.utils.LocalJsonResolutionUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 各类选择列表页
 */
public class ListActivity<T> extends BaseActivity implements ListAdapter.EditInterface {
    /**
     * Request codes for the add and edit screens; onActivityResult reloads the list for CONSIGNOR
     * through COMPANY.
     */
    public static final int CONSIGNOR = 1;
    public static final int CONSIGNEE = 2;
    public static final int PICK = 3;
    public static final int DELIVERY = 4;
    public static final int DRIVER = 5;
    public static final int COMPANY = 6;
    public static final int CAUSE = 7;

    /**
     * Possible values of the "from" extra. Each one selects the title, data source, extra keys and
     * validation used below, and is handed to ListAdapter and compared with the flag its callbacks
     * pass back.
     */
    public static final String FLAG1 = "typeofgoods";
    public static final String FLAG2 = "company";
    public static final String FLAG3 = "net";
    public static final String FLAG4 = "driver";
    public static final String FLAG5 = "consignor";
    public static final String FLAG6 = "consignee";
    public static final String FLAG7 = "select";
    public static final String FLAG8 = "pick";
    public static final String FLAG9 = "delivery";
    public static final String FLAG10 = "lnsurance";
    public static final String FLAG11 = "type";
    public static final String FLAG12 = "allNet";
    public static final String FLAG13 = "cause";

    /**
     * Every method switches on this value, so the "from" extra must be present.
     */
    private String flag;//判断从哪个activity跳过来
    private ListView itemList;//联系人列表
    private Button deliver;//确定
    private TextView right, nocontent;
    private ListAdapter adapter;
    /**
     * The items shown, replaced as a whole by showList. After a network load it is the same list
     * object that was stored in ShipperApplication.
     */
    private List<T> list;
    /**
     * Index of the single picked row; -1 means nothing is picked, and onClick refuses to deliver
     * in that case for every flag except the driver flag.
     */
    private int pos = -1;
    /**
     * ids and names are paired by index to build the three FLAG7 options, for example id "0" goes
     * with the second name.
     */
    private String[] ids = {"1", "0", "2"};
    /**
     * id1s and cause are paired by index the same way for the FLAG13 options.
     */
    private String[] id1s = {"1", "2", "3"};
    private String[] names = {"物流网络", "物流公司", "司机"};
    /**
     * FLAG11 shows these plain strings as items and returns the picked one as a String.
     */
    private String[] type = {"个人", "企业"};
    private String[] cause = {"货物损坏", "未在规定内送达", "其他"};
    /**
     * From the "driverStr" extra. An empty value makes setData reset every cached driver's count
     * so no driver starts out picked.
     */
    private String driverStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        flag = intent.getStringExtra("from");
        driverStr = intent.getStringExtra("driverStr");
        // initData must run first because setData uses the adapter, list and buttons it creates.
        initData();
        setData();
    }

    /**
     * The adapter starts on an empty list. FLAG7, FLAG11 and FLAG13 append to this same list and
     * then only call notifyDataSetChanged instead of setNewList.
     */
    private void initData() {
        list = new ArrayList<>();
        itemList = findViewById(R.id.itemList);
        deliver = findViewById(R.id.deliver);
        right = findViewById(R.id.right);
        adapter = new ListAdapter(this, list, flag);
        itemList.setAdapter(adapter);
        nocontent = findViewById(R.id.nocontent);
    }

    @Override
    protected void onResume() {
        // The company list is reloaded on every resume, including the first one right after
        // onCreate, so it runs on top of setData's cached or network load and always drops the
        // current pick.
        if (FLAG2.equals(flag)) {
            pos = -1;
            readList();
        }
        super.onResume();
    }

    //从网络读取当前类型的列表
    private void readList() {
        // The spinner shown here is hidden again on the UI thread when the response arrives.
        progress.setVisibility(View.VISIBLE);
        // Flags with no case below leave the endpoint empty.
        String url = "";
        switch (flag) {
            case FLAG1:
                break;
            case FLAG2:
                url = "https://app.logistics.example/index.php?_a=shipper_info&f=list_wl";
                break;
            case FLAG3:
                url = "https://app.logistics.example/index.php?_a=shipper_info&f=list_net";
                break;
            case FLAG4:
                url = "https://app.logistics.example/index.php?_a=shipper_info&f=list_often_driver";
                break;
            case FLAG5:
                url = "https://app.logistics.example/index.php?_a=shipper_info&f=list_often_consignor";
                break;
            case FLAG6:
                url = "https://app.logistics.example/index.php?_a=shipper_info&f=list_often_consignee";
                break;
            case FLAG8:
                url = "https://app.logistics.example/index.php?_a=shipper_info&f=list_often_pick_goods";
                break;
            case FLAG9:
                url = "https://app.logistics.example/index.php?_a=shipper_info&f=list_often_take_goods";
                break;
            case FLAG10:
                url = "https://app.logistics.example/index.php?_a=shipper_info&f=list_insurance";
                break;
        }
        Log.v("printOut", "物流公司列表url:" + url);
        // Each endpoint already carries a query string, so the login and token are joined with
        // '&'.
        url += "&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // Views are changed only inside runOnUiThread, so it does not matter which thread
                // delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The spinner is hidden before any parsing, so a parse failure caught
                            // below still leaves it hidden.
                            progress.setVisibility(View.GONE);
                            // The value "active" means success; any other value of "exp" is shown
                            // to the user as the toast text.
                            switch (resData.getString("exp")) {
                                case "active":
                                    // Each branch parses "list" into its bean type, shows it, and
                                    // caches the same list object so the next setData for that
                                    // flag shows it without a request.
                                    switch (flag) {
                                        case FLAG2:
                                            // The company list is parsed into Net beans, just like
                                            // the network list.
                                            List<Net> lists = JSONArray.parseArray(resData.getString("list"), Net.class);
                                            // T is erased at runtime, so this cast only satisfies
                                            // the compiler and checks nothing.
                                            showList((List<T>) lists);
                                            ShipperApplication.setCommonCompany(lists);
                                            break;
                                        case FLAG3:
                                            List<Net> backLists = JSONArray.parseArray(resData.getString("list"), Net.class);
                                            showList((List<T>) backLists);
                                            ShipperApplication.setCommonNet(backLists);
                                            break;
                                        case FLAG4:
                                            List<Driver> driverLists = JSONArray.parseArray(resData.getString("list"), Driver.class);
                                            showList((List<T>) driverLists);
                                            ShipperApplication.setCommonDriver(driverLists);
                                            break;
                                        case FLAG5:
                                            List<Person> consignorLists = JSONArray.parseArray(resData.getString("list"), Person.class);
                                            showList((List<T>) consignorLists);
                                            ShipperApplication.setCommonConsignor(consignorLists);
                                            break;
                                        case FLAG6:
                                            List<Person> consigneeLists = JSONArray.parseArray(resData.getString("list"), Person.class);
                                            showList((List<T>) consigneeLists);
                                            ShipperApplication.setCommonConsignee(consigneeLists);
                                            break;
                                        case FLAG8:
                                            List<CommonAddress> pickLists = JSONArray.parseArray(resData.getString("list"), CommonAddress.class);
                                            showList((List<T>) pickLists);
                                            ShipperApplication.setCommonPick(pickLists);
                                            break;
                                        case FLAG9:
                                            List<CommonAddress> deliverLists = JSONArray.parseArray(resData.getString("list"), CommonAddress.class);
                                            showList((List<T>) deliverLists);
                                            ShipperApplication.setCommonDelivery(deliverLists);
                                            break;
                                        case FLAG10:
                                            List<Lnsurance> insuranceLists = JSONArray.parseArray(resData.getString("list"), Lnsurance.class);
                                            showList((List<T>) insuranceLists);
                                            ShipperApplication.setLnsuranceList(insuranceLists);
                                            break;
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

    /**
     * Sets the title, shows the right button with its label where adding is possible, and fills
     * the list for the current flag.
     */
    private void setData() {
        TypeOfCar carType;
        switch (flag) {
            case FLAG1:
                tv_title.setText("货物类型");
                // The goods types come from the bundled asset's "category" array, parsed as
                // Lnsurance beans. This path skips showList, so listViewUtils is not called for
                // it.
                String ss = LocalJsonResolutionUtils.getJson(this, "type_of_goods.json");
                JSONObject jsonObject = JSONObject.parseObject(ss);
                String category = jsonObject.getString("category");
                List<Lnsurance> categorys = JSONArray.parseArray(category, Lnsurance.class);
                list = (List<T>) categorys;
                adapter.setNewList(list);
                break;
            case FLAG2:
                right.setVisibility(View.VISIBLE);
                tv_title.setText("物流公司列表");
                right.setText("添加公司");
                // Only a null cache leads to a network load; a cached empty list is shown as is.
                if (ShipperApplication.getCommonCompany() == null) {
                    readList();
                } else {
                    showList((List<T>) ShipperApplication.getCommonCompany());
                }
                break;
            case FLAG3:
                tv_title.setText("物流网络列表");
                if (ShipperApplication.getCommonNet() == null) {
                    readList();
                } else {
                    showList((List<T>) ShipperApplication.getCommonNet());
                }
                break;
            case FLAG4:
                right.setVisibility(View.VISIBLE);
                tv_title.setText("司机列表");
                right.setText("添加司机");
                if (ShipperApplication.getCommonDriver() == null) {
                    readList();
                } else {
                    // With no driverStr, each cached driver's count is set to 0 in place and a new
                    // list of the same drivers is cached. For example, counts 1 and 3 both become
                    // 0, so neither is picked. With a non-empty driverStr the old counts stay, so
                    // earlier picks remain picked.
                    if (driverStr.isEmpty()) {
                        List<Driver> lls = new ArrayList<>();
                        for (Driver driver : ShipperApplication.getCommonDriver()) {
                            driver.setCounts(0);
                            lls.add(driver);
                        }
                        ShipperApplication.setCommonDriver(lls);
                    }
                    showList((List<T>) ShipperApplication.getCommonDriver());
                }
                break;
            case FLAG5:
                right.setVisibility(View.VISIBLE);
                right.setText("添加发货人");
                tv_title.setText("选择发货人");
                if (ShipperApplication.getCommonConsignor() == null) {
                    readList();
                } else {
                    showList((List<T>) ShipperApplication.getCommonConsignor());
                }
                break;
            case FLAG6:
                right.setVisibility(View.VISIBLE);
                right.setText("添加收货人");
                tv_title.setText("选择收货人");
                if (ShipperApplication.getCommonConsignee() == null) {
                    readList();
                } else {
                    showList((List<T>) ShipperApplication.getCommonConsignee());
                }
                break;
            case FLAG7:
                tv_title.setText("承运人选择");
                // Builds the three carrier options from ids and names.
                for (int i = 0; i < ids.length; i++) {
                    carType = new TypeOfCar();
                    carType.setId(ids[i]);
                    carType.setName(names[i]);
                    list.add((T) carType);
                }
                adapter.notifyDataSetChanged();
                break;
            case FLAG8:
                right.setVisibility(View.VISIBLE);
                right.setText("添加新地址");
                tv_title.setText("选择取货地址");
                if (ShipperApplication.getCommonPick() == null) {
                    readList();
                } else {
                    showList((List<T>) ShipperApplication.getCommonPick());
                }
                break;
            case FLAG9:
                right.setVisibility(View.VISIBLE);
                right.setText("添加新地址");
                tv_title.setText("选择送货地址");
                if (ShipperApplication.getCommonDelivery() == null) {
                    readList();
                } else {
                    showList((List<T>) ShipperApplication.getCommonDelivery());
                }
                break;
            case FLAG10:
                tv_title.setText("选择保险公司");
                if (ShipperApplication.getLnsuranceList() == null) {
                    readList();
                } else {
                    showList((List<T>) ShipperApplication.getLnsuranceList());
                }
                break;
            case FLAG11:
                tv_title.setText("选择类型");
                for (int j = 0; j < type.length; j++) {
                    list.add((T) type[j]);
                }
                adapter.notifyDataSetChanged();
                break;
            case FLAG13:
                tv_title.setText("选择理赔理由");
                // Builds the three claim reasons from id1s and cause, with ids "1" to "3".
                for (int i = 0; i < id1s.length; i++) {
                    carType = new TypeOfCar();
                    carType.setId(id1s[i]);
                    carType.setName(cause[i]);
                    list.add((T) carType);
                }
                adapter.notifyDataSetChanged();
                break;
        }
        // Listeners are attached last, after the list is set up; this activity handles both button
        // clicks in onClick and both adapter callbacks.
        deliver.setOnClickListener(this);
        right.setOnClickListener(this);
        adapter.setListener(this);
    }

    //展示列表
    private void showList(List<T> lists) {
        // Replacing list keeps the driver loop in onClick working on the items actually shown.
        list = lists;
        listViewUtils.setListVisible(itemList, nocontent, lists);
        // Only the company list passes pos to the adapter; when it is reached from onResume or
        // onActivityResult, pos has just been set to -1.
        if (FLAG2.equals(flag)) {
            adapter.setNewList(lists, pos);
        } else {
            adapter.setNewList(lists);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deliver:
                Intent intent = new Intent();
                String driverName = "";
                String driverId = "";
                // Drivers allow several picks. Each tap in choose adds one to a driver's count, so
                // an odd count means picked. For example, counts 3 and 2 give picked and not
                // picked.
                if (flag.equals(FLAG4)) {
                    for (int i = 0; i < list.size(); i++) {
                        Driver driver = (Driver) list.get(i);
                        if (driver.getCounts() % 2 == 1) {
                            // Names and ids are each joined with a trailing comma, which the FLAG4
                            // branch below strips. For example, picking A (id 7) and B (id 9)
                            // returns "A,B" and "7,9".
                            driverName += driver.getDriver_name() + ",";
                            driverId += driver.getId() + ",";
                        }
                    }
                    // An empty name string means no driver had an odd count; returning keeps the
                    // screen open.
                    if (driverName.isEmpty()) {
                        toast("请选择司机");
                        return;
                    }
                } else {
                    // Every other flag needs a row picked through choose; the toast names what to
                    // pick and the return keeps the screen open.
                    if (pos == -1) {
                        switch (flag) {
                            case FLAG2:
                                toast("请选择物流公司");
                                break;
                            case FLAG3:
                                toast("请选择物流网络");
                                break;
                            case FLAG5:
                                toast("请选择发货人");
                                break;
                            case FLAG6:
                                toast("请选择收货人");
                                break;
                            case FLAG8:
                                toast("请选择取货地址");
                                break;
                            case FLAG9:
                                toast("请选择送货地址");
                                break;
                            case FLAG10:
                                toast("请选择保险公司");
                                break;
                            case FLAG11:
                                toast("请选择客户类型");
                                break;
                            case FLAG13:
                                toast("请选择赔付理由");
                                break;
                            case FLAG1:
                                toast("请选择货物类型");
                                break;
                        }
                        return;
                    }
                }
                // The pick is returned under "result", except FLAG10 which uses "select".
                // driverOrCompany is true for drivers and false for companies and networks, so the
                // caller can tell which kind it got back.
                switch (flag) {
                    case FLAG1:
                        // The cast matches the Lnsurance beans parsed from the goods asset in
                        // setData.
                        intent.putExtra("result", (Lnsurance) adapter.getItem(pos));
                        break;
                    case FLAG2:
                        intent.putExtra("result", (Net) adapter.getItem(pos));
                        intent.putExtra("driverOrCompany", false);
                        break;
                    case FLAG4:
                        driverName = driverName.substring(0, driverName.length() - 1);
                        driverId = driverId.substring(0, driverId.length() - 1);
                        intent.putExtra("result", driverName);
                        intent.putExtra("ids", driverId);
                        intent.putExtra("driverOrCompany", true);
                        break;
                    case FLAG5:
                    case FLAG6:
                        intent.putExtra("result", (Person) adapter.getItem(pos));
                        break;
                    case FLAG3:
                        intent.putExtra("result", (Net) adapter.getItem(pos));
                        intent.putExtra("driverOrCompany", false);
                        break;
                    case FLAG7:
                    case FLAG13:
                        intent.putExtra("result", (TypeOfCar) adapter.getItem(pos));
                        break;
                    case FLAG8:
                    case FLAG9:
                        intent.putExtra("result", (CommonAddress) adapter.getItem(pos));
                        break;
                    case FLAG10:
                        intent.putExtra("select", (Lnsurance) adapter.getItem(pos));
                        break;
                    case FLAG11:
                        intent.putExtra("result", (String) adapter.getItem(pos));
                        break;
                }
                // The caller receives the intent only with RESULT_OK; the screen closes right
                // after.
                setResult(RESULT_OK, intent);
                finish();
                break;
            // The right button opens the add screen for the current flag, with the request code
            // that onActivityResult uses to trigger a reload.
            case R.id.right:
                switch (flag) {
                    case FLAG2:
                        Intent intent1 = new Intent(this, OrganManageActivity.class);
                        // The company add screen is OrganManageActivity opened with "from" set to
                        // "company", unlike the others, which use AddEditActivity.
                        intent1.putExtra("from", "company");
                        startActivityForResult(intent1, COMPANY);
                        break;
                    case FLAG4:
                        Intent intent2 = new Intent(this, AddDriverActivity.class);
                        startActivityForResult(intent2, DRIVER);
                        break;
                    case FLAG5:
                        Intent intent3 = new Intent(this, AddEditActivity.class);
                        intent3.putExtra("from", "addConsignor");
                        startActivityForResult(intent3, CONSIGNOR);
                        break;
                    case FLAG6:
                        Intent intent4 = new Intent(this, AddEditActivity.class);
                        intent4.putExtra("from", "addConsignee");
                        startActivityForResult(intent4, CONSIGNEE);
                        break;
                    case FLAG8:
                        Intent intent5 = new Intent(this, AddEditActivity.class);
                        intent5.putExtra("from", "addPickAddress");
                        startActivityForResult(intent5, PICK);
                        break;
                    case FLAG9:
                        Intent intent6 = new Intent(this, AddEditActivity.class);
                        intent6.putExtra("from", "addReceiveAddress");
                        startActivityForResult(intent6, DELIVERY);
                        break;
                }
                break;
        }
        // Runs after delivery too, but the early returns for an empty pick skip it.
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled add or edit screens change nothing. A RESULT_OK return clears the pick in both
        // this class and the adapter, then refetches the list, which also refreshes the cache.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONSIGNOR:
                case CONSIGNEE:
                case PICK:
                case DRIVER:
                case DELIVERY:
                case COMPANY:
                    pos = -1;
                    adapter.setCheckPosition(pos);
                    readList();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //编辑联系人或地址信息
    @Override
    public void result(String flag, Object o) {
        Intent intent = new Intent(this, AddEditActivity.class);
        switch (flag) {
            case FLAG5:
                intent.putExtra("from", "editConsignor");
                intent.putExtra("person", (Person) o);
                startActivityForResult(intent, CONSIGNOR);
                break;
            case FLAG6:
                intent.putExtra("from", "editConsignee");
                intent.putExtra("person", (Person) o);
                startActivityForResult(intent, CONSIGNOR);
                break;
            case FLAG8:
                intent.putExtra("from", "editPickAddress");
                intent.putExtra("address", (CommonAddress) o);
                startActivityForResult(intent, PICK);
                break;
            case FLAG9:
                intent.putExtra("from", "editReceiveAddress");
                intent.putExtra("address", (CommonAddress) o);
                startActivityForResult(intent, DELIVERY);
                break;
        }
    }

    @Override
    public void choose(String flag, int pos) {
        if (flag.equals(FLAG4)) {
            List<Driver> driverList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (i != pos) {
                    driverList.add((Driver) list.get(i));
                } else {
                    // The tapped driver comes from the adapter and its count is changed in place;
                    // onClick later reads counts from list, not from the new driverList.
                    Driver driver = (Driver) adapter.getItem(pos);
                    driver.setCounts(driver.getCounts() + 1);
                    driverList.add(driver);
                }
            }
            adapter.setNewList(driverList);
        } else {
            // For single-pick lists the tapped index is stored for onClick and passed to the
            // adapter to mark the row.
            this.pos = pos;
            adapter.setCheckPosition(pos);
        }
    }
}
