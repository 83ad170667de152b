/*
 * Shows and edits the signed-in shipper's profile, and manages the shipper's frequent contacts and
 * frequent addresses across three header tabs. The profile lives in ShipperApplication.getInfor(),
 * and setInfor copies it into either the individual or the company form, locking fields according
 * to the review status. Submitting runs putInfor to validate, then startThread to Base64-encode
 * newly picked pictures off the UI thread, then upLoadPic to post every field. Contact and address
 * lists are fetched by readPersonData and readAddressData, cached in ShipperApplication and reused
 * on later tab switches. Adding or editing an entry goes through AddEditActivity, and
 * onActivityResult reloads the affected list.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.MyInforAdapter;
import com.beldalia.logistics.owner.adapter.PersonAdapter;
import com.beldalia.logistics.owner.bean.CommonAddress;
import com.beldalia.logistics.owner.bean.Infor;
import com.beldalia.logistics.owner.bean.Person;
import com.beldalia.logistics.owner.popup.CityBottomPop;
import com.beldalia.logistics.owner.popup.UpLoadPicPopup;
import com.beldalia.logistics.owner.utils.BitmapStringUtils;
import com.beldalia.logistics.owner.utils.ListViewUtils;
import com.beldalia.logistics.owner.utils.PictruesUtiles;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInforActivity<T> extends PictruesActivity {
    private LinearLayout ll_type, progress, ll_status, ll_common, company;
    /**
     * list backs the consignor list and consigneeList the consignee list; readPersonData refills
     * each in place from a fresh response.
     */
    private List<Person> list, consigneeList;
    /**
     * addList backs the pick-up address list and receiveList the delivery address list, both
     * refilled by readAddressData.
     */
    private List<CommonAddress> addList, receiveList;
    /**
     * FLAG1 to FLAG4 name the four list kinds; they select the request URL, the adapter mode, the
     * search key and the ShipperApplication cache slot.
     */
    public static final String FLAG1 = "consignor";
    public static final String FLAG2 = "consignee";
    public static final String FLAG3 = "pick";
    public static final String FLAG4 = "delivery";
    /**
     * FLAG5 to FLAG9 are request codes for startActivityForResult. onActivityResult maps 1 to 4 to
     * reloading consignors, consignees, pick-up or delivery addresses, and 5 to the result of the
     * type picker.
     */
    public static final int FLAG5 = 1;
    public static final int FLAG6 = 2;
    public static final int FLAG7 = 3;
    public static final int FLAG8 = 4;
    public static final int FLAG9 = 5;
    private EditText name, address, email, idNum, cName, contact, cfax, cemail, caddress, code, search, tel;
    private TextView mobile, cmobile, area, carea, licenseTip, positiveTip, reverseTip, status, tv_type, tv_right, nocontent, tv_modify;
    private RadioGroup rg_choice, rg_address;
    private RadioButton rb_pick, rb_receive, rb_consignor, rb_consignee;
    private Button deliver, btn_search;
    private CityBottomPop pop;
    /**
     * Region codes picked for the individual form (p) and the company form (c); an empty value
     * counts as "no region chosen" and putInfor rejects it.
     */
    private String areaCodep = "", areaCodec = "";
    private ImageView add_pic, idPositive, idReverse, imgLicense, imgStatus;
    private LinearLayout person, ll_infor, ll_put;
    private ListView commonPList, commonAList;
    private PersonAdapter personAdapter;
    private MyInforAdapter adapter;
    private UpLoadPicPopup picPop;
    private RelativeLayout positivePic, reversePic, licensePic;
    /**
     * A second inflation of the layout, used only as the anchor view passed to showAtLocation for
     * both popups.
     */
    private View view;
    private ScrollView scrollView;
    /**
     * The *Path fields hold local files picked in this session, and empty means none. The *Str
     * fields hold what upLoadPic sends for pic_front, pic_back and pic_license: either a Base64
     * encoding or the stored server name.
     */
    private String positivePath = "", reversePath = "", licensePath = "", idpStr = "", idrStr = "", licenseStr = "";
    /**
     * Set by backPicPath when the front ID, back ID or licence picture is replaced and cleared
     * after a successful submit; putInfor uses them to decide whether encoding is needed.
     */
    private boolean isAlter1, isAlter2, isAlter3;

    protected ListViewUtils listViewUtils;
    private CityBottomPop.AreaListener alistener = new CityBottomPop.AreaListener() {
        @Override
        public void selectResult(String areaName, String areaCode, boolean isPrimary) {
            // The popup reports which form opened it through isPrimary, set by setFlag in onClick:
            // true for the individual area field, false for the company one.
            if (isPrimary) {
                areaCodep = areaCode;
                area.setText(areaName);
                StyleUtils.setBlackFont(MyInforActivity.this, area);
            } else {
                areaCodec = areaCode;
                carea.setText(areaName);
                StyleUtils.setBlackFont(MyInforActivity.this, carea);
            }
        }
    };

    private UpLoadPicPopup.OnPhotoClickListener pListener = new UpLoadPicPopup.OnPhotoClickListener() {
        @Override
        public void takePictureBack(String origin) {
            takePictrue(origin);
        }

        @Override
        public void albumBack(String origin) {
            album(origin);
        }

        @Override
        public void enlarge(String origin) {
            Intent intent = new Intent(MyInforActivity.this, EnlargePicActivity.class);
            String key = "url";
            // The origin strings here must match those passed to setOrigin in onClick and handled
            // in backPicPath.
            switch (origin) {
                case "idPic":
                    if (idPositive.getVisibility() == View.GONE) {
                        toast("还没有上传图片");
                        return;
                    }
                    // Sends a "path" extra for a picture picked locally in this session, otherwise
                    // a "url" extra built from the stored name. For example, with positivePath
                    // empty and a stored front name of "a.jpg", the extra is url = images host +
                    // "/show/a.jpg".
                    intent.putExtra(positivePath.isEmpty() ? key : "path",
                            positivePath.isEmpty() ? ("https://images.example/show/" + ShipperApplication.getInfor().getPic_front()) : positivePath);
                    break;
                case "reverseIdPic":
                    if (idReverse.getVisibility() == View.GONE) {
                        toast("还没有上传图片");
                        return;
                    }
                    intent.putExtra(reversePath.isEmpty() ? key : "path",
                            reversePath.isEmpty() ? ("https://images.example/show/" + ShipperApplication.getInfor().getPic_back()) : reversePath);
                    break;
                case "licensePic":
                    if (imgLicense.getVisibility() == View.GONE) {
                        toast("还没有上传图片");
                        return;
                    }
                    intent.putExtra(licensePath.isEmpty() ? key : "path",
                            licensePath.isEmpty() ? ("https://images.example/show/" + ShipperApplication.getInfor().getPic_license()) : licensePath);
                    break;
            }
            startActivity(intent);
        }
    };
    /**
     * Returning false leaves the touch unconsumed, so the ScrollView still scrolls after the
     * keyboard is hidden.
     */
    private View.OnTouchListener sListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hidesoft();
            return false;
        }
    };
    /**
     * Switching between consignor and consignee clears the search box, then uses the cached list
     * if one exists and fetches it otherwise.
     */
    private RadioGroup.OnCheckedChangeListener personListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_consignor:
                    search.setText("");
                    // A null cache means the list has not been fetched yet; an empty but non-null
                    // cache is shown as is, without refetching.
                    if (ShipperApplication.getCommonConsignor() == null)
                        readPersonData(FLAG1);
                    else
                        setPersonList(ShipperApplication.getCommonConsignor(), FLAG1);
                    break;
                case R.id.rb_consignee:
                    search.setText("");
                    if (ShipperApplication.getCommonConsignee() == null)
                        readPersonData(FLAG2);
                    else
                        setPersonList(ShipperApplication.getCommonConsignee(), FLAG2);
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener addressListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_pick:
                    search.setText("");
                    if (ShipperApplication.getCommonPick() == null)
                        readAddressData(FLAG3);
                    else
                        setAddressList(ShipperApplication.getCommonPick(), FLAG3);
                    break;
                case R.id.rb_receive:
                    search.setText("");
                    if (ShipperApplication.getCommonDelivery() == null)
                        readAddressData(FLAG4);
                    else
                        setAddressList(ShipperApplication.getCommonDelivery(), FLAG4);
                    break;
            }
        }
    };
    /**
     * Drives the three header tabs. The first shows the profile form and the refresh button. The
     * other two hide the form, show the add button and search bar, and load that tab's default
     * sub-list.
     */
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_first:
                    ll_infor.setVisibility(View.VISIBLE);
                    ll_common.setVisibility(View.GONE);
                    add_pic.setVisibility(View.GONE);
                    ll_put.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_second:
                    tv_right.setVisibility(View.GONE);
                    // Checking the consignor button can also fire personListener, which may load
                    // the same list as the code below.
                    rb_consignor.setChecked(true);
                    search.setText("");
                    search.setHint("姓名/公司名");
                    rg_choice.setVisibility(View.VISIBLE);
                    rg_address.setVisibility(View.GONE);
                    commonPList.setVisibility(View.VISIBLE);
                    commonAList.setVisibility(View.GONE);
                    ll_infor.setVisibility(View.GONE);
                    ll_common.setVisibility(View.VISIBLE);
                    add_pic.setVisibility(View.VISIBLE);
                    ll_put.setVisibility(View.GONE);
                    if (ShipperApplication.getCommonConsignor() == null)
                        readPersonData(FLAG1);
                    else
                        setPersonList(ShipperApplication.getCommonConsignor(), FLAG1);
                    break;
                case R.id.rb_third:
                    tv_right.setVisibility(View.GONE);
                    rb_pick.setChecked(true);
                    search.setText("");
                    search.setHint("地址");
                    rg_choice.setVisibility(View.GONE);
                    rg_address.setVisibility(View.VISIBLE);
                    commonPList.setVisibility(View.GONE);
                    commonAList.setVisibility(View.VISIBLE);
                    ll_infor.setVisibility(View.GONE);
                    ll_common.setVisibility(View.VISIBLE);
                    add_pic.setVisibility(View.VISIBLE);
                    ll_put.setVisibility(View.GONE);
                    if (ShipperApplication.getCommonPick() == null)
                        readAddressData(FLAG3);
                    else
                        setAddressList(ShipperApplication.getCommonPick(), FLAG3);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initData and setData then look up and wire
        // views from it, so it must be in place first.
        setContentView(R.layout.activity_my_infor);
        super.onCreate(savedInstanceState);
        initData();
        setData();
    }

    private void initData() {
        consigneeList = new ArrayList<>();
        receiveList = new ArrayList<>();
        rb_consignor = (RadioButton) findViewById(R.id.rb_consignor);
        rb_consignee = (RadioButton) findViewById(R.id.rb_consignee);
        rg_choice = (RadioGroup) findViewById(R.id.rg_choice);
        list = new ArrayList<>();
        commonPList = (ListView) findViewById(R.id.commonPList);
        // The adapters start on the empty field lists; later content is supplied through setFlag
        // and setNewList.
        personAdapter = new PersonAdapter(MyInforActivity.this, list, FLAG1);
        commonPList.setAdapter(personAdapter);
        addList = new ArrayList<>();
        adapter = new MyInforAdapter(MyInforActivity.this, addList, FLAG3);
        commonAList = (ListView) findViewById(R.id.commonAList);
        commonAList.setAdapter(adapter);
        rg_address = (RadioGroup) findViewById(R.id.rg_address);
        rb_pick = (RadioButton) findViewById(R.id.rb_pick);
        rb_receive = (RadioButton) findViewById(R.id.rb_receive);
        search = (EditText) findViewById(R.id.search);
        nocontent = (TextView) findViewById(R.id.nocontent);
        btn_search = (Button) findViewById(R.id.btn_search);
        add_pic = (ImageView) findViewById(R.id.add_pic);
        ll_infor = (LinearLayout) findViewById(R.id.ll_infor);
        ll_common = (LinearLayout) findViewById(R.id.ll_common);
        ll_put = (LinearLayout) findViewById(R.id.ll_put);
        company = (LinearLayout) findViewById(R.id.company);
        person = (LinearLayout) findViewById(R.id.person);
        idPositive = (ImageView) findViewById(R.id.idPositive);
        idReverse = (ImageView) findViewById(R.id.idReverse);
        imgLicense = (ImageView) findViewById(R.id.imgLicense);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_modify = (TextView) findViewById(R.id.tv_modify);
        area = (TextView) findViewById(R.id.area);
        positiveTip = (TextView) findViewById(R.id.positiveTip);
        reverseTip = (TextView) findViewById(R.id.reverseTip);
        carea = (TextView) findViewById(R.id.carea);
        licenseTip = (TextView) findViewById(R.id.licenseTip);
        name = (EditText) findViewById(R.id.name);
        mobile = (TextView) findViewById(R.id.mobile);
        address = (EditText) findViewById(R.id.address);
        email = (EditText) findViewById(R.id.email);
        idNum = (EditText) findViewById(R.id.idNum);
        cName = (EditText) findViewById(R.id.cName);
        contact = (EditText) findViewById(R.id.contact);
        tel = (EditText) findViewById(R.id.tel);
        cmobile = (TextView) findViewById(R.id.cmobile);
        cfax = (EditText) findViewById(R.id.cfax);
        cemail = (EditText) findViewById(R.id.cemail);
        caddress = (EditText) findViewById(R.id.caddress);
        code = (EditText) findViewById(R.id.code);
        deliver = (Button) findViewById(R.id.deliver);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        positivePic = (RelativeLayout) findViewById(R.id.positivePic);
        reversePic = (RelativeLayout) findViewById(R.id.reversePic);
        licensePic = (RelativeLayout) findViewById(R.id.licensePic);
        pop = new CityBottomPop(MyInforActivity.this);
        picPop = new UpLoadPicPopup(MyInforActivity.this);
        view = LayoutInflater.from(MyInforActivity.this).inflate(R.layout.
                activity_my_infor, null);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        imgStatus = (ImageView) findViewById(R.id.imgStatus);
        status = (TextView) findViewById(R.id.status);
        listViewUtils = new ListViewUtils();
        progress = (LinearLayout) findViewById(R.id.progress);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    private void setData() {
        head_title.setText("我的信息");
        rb_first.setText("用户信息");
        rb_second.setText("常用联系人");
        rb_third.setText("常用地址");
        tv_right.setText("刷新");
        rg_head.setOnCheckedChangeListener(listener);
        rg_choice.setOnCheckedChangeListener(personListener);
        rg_address.setOnCheckedChangeListener(addressListener);
        btn_search.setOnClickListener(this);
        add_pic.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        area.setOnClickListener(this);
        carea.setOnClickListener(this);
        pop.setAreaListener(alistener);
        positivePic.setOnClickListener(this);
        reversePic.setOnClickListener(this);
        licensePic.setOnClickListener(this);
        deliver.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        picPop.setOnPhotoClickListener(pListener);
        scrollView.setOnTouchListener(sListener);
        // Fills the form from whatever profile is already held by ShipperApplication, without a
        // network call.
        reflush();
    }

    /**
     * Only the types "1" (individual) and "2" (company) fill the form. A null profile or any other
     * type leaves the fields as laid out.
     */
    private void reflush() {
        if (ShipperApplication.getInfor() != null) {
            if ("1".equals(ShipperApplication.getInfor().getType())) { // 个人
                setInfor("个人");
            } else if ("2".equals(ShipperApplication.getInfor().getType())) { // 公司
                setInfor("公司");
            }
        }
    }

    public static final String[] statusList = {"审核中", "审核通过", "审核失败"};

    /**
     * Fetches the profile again for the refresh button. On "active" the whole response is parsed
     * into Infor, stored globally and rendered through reflush; any other "exp" value is shown as
     * a toast.
     */
    private void readDetailInfor() {
        progress.setVisibility(View.VISIBLE);
        String url = "https://api.example/index.php?_a=shipper_info&f=view_shipper&login="
                + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // The callback may arrive off the UI thread, so every view change is posted back
                // with runOnUiThread; this pattern repeats in each request below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            String exp = resData.getString("exp");
                            switch (exp) {
                                case "active":
                                    progress.setVisibility(View.GONE);
                                    ShipperApplication.setInfor(JSONObject.parseObject(resData.toJSONString(), Infor.class));
                                    reflush();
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
     * Loads consignors when the flag is FLAG1 and consignees for any other flag. The result is
     * shown at once, copied into the matching field list and stored as the ShipperApplication
     * cache that the tab listeners check for null.
     */
    private void readPersonData(final String flag) {
        progress.setVisibility(View.VISIBLE);
        String url = "";
        if (flag.equals(FLAG1)) {
            url = "https://api.example/index.php?_a=shipper_info&f=list_often_consignor&login="
                    + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        } else {
            url = "https://api.example/index.php?_a=shipper_info&f=list_often_consignee&login="
                    + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        }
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
                                    // A missing or empty "list" field can make this null or throw.
                                    // Any exception is caught below after the progress bar is
                                    // already hidden, so the screen stays as it was.
                                    List<Person> data = JSONArray.parseArray(resData.getString("list"), Person.class);
                                    setPersonList(data, flag);
                                    // Only FLAG1 and FLAG2 update a field list and cache; another
                                    // flag still renders through setPersonList but caches nothing.
                                    switch (flag) {
                                        case FLAG1:
                                            list.clear();
                                            list.addAll(data);
                                            ShipperApplication.setCommonConsignor(data);
                                            break;
                                        case FLAG2:
                                            consigneeList.clear();
                                            consigneeList.addAll(data);
                                            ShipperApplication.setCommonConsignee(data);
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
     * ListViewUtils decides whether the person list, the other list or the empty-state text is
     * visible for this data, and the adapter then switches to the given list and flag.
     */
    private void setPersonList(List<Person> data, String flag) {
        listViewUtils.setListVisible(commonPList, commonAList, nocontent, data);
        personAdapter.setFlag(flag, data);
    }

    /**
     * Mirror of setPersonList for addresses, with the two ListViews passed in swapped order.
     */
    private void setAddressList(List<CommonAddress> data, String flag) {
        listViewUtils.setListVisible(commonAList, commonPList, nocontent, data);
        adapter.setNewList(flag, data);
    }

    /**
     * Same flow as readPersonData: FLAG3 loads pick-up addresses and any other flag loads delivery
     * addresses, with the result cached for the address tab listener.
     */
    private void readAddressData(final String flag) {
        progress.setVisibility(View.VISIBLE);
        String url = "";
        if (flag.equals(FLAG3)) {
            url = "https://api.example/index.php?_a=shipper_info&f=list_often_pick_goods&login="
                    + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        } else {
            url = "https://api.example/index.php?_a=shipper_info&f=list_often_take_goods&login="
                    + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        }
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
                                    List<CommonAddress> data = JSONArray.parseArray(resData.getString("list"), CommonAddress.class);
                                    setAddressList(data, flag);
                                    switch (flag) {
                                        case FLAG3:
                                            addList.clear();
                                            addList.addAll(data);
                                            ShipperApplication.setCommonPick(data);
                                            break;
                                        case FLAG4:
                                            receiveList.clear();
                                            receiveList.addAll(data);
                                            ShipperApplication.setCommonDelivery(data);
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
     * One entry point for the search button (isSearch true) and the add button (false), dispatched
     * on the checked tab and sub-tab. A search filters the cached list by the trimmed text, using
     * a key that picks the fields to match. Add opens AddEditActivity with a request code whose
     * result reloads the same list.
     */
    private void judge(boolean isSearch) {
        String str = search.getText().toString().trim();
        if (rb_second.isChecked()) {
            if (rb_consignor.isChecked()) {
                if (isSearch) {
                    setPersonList(listViewUtils.setNewList(ShipperApplication.getCommonConsignor(), str, "pconPerson"),
                            FLAG1);
                } else {
                    Intent intent = new Intent(this, AddEditActivity.class);
                    intent.putExtra("from", "addConsignor");
                    startActivityForResult(intent, FLAG5);
                }
            } else {
                if (isSearch) {
                    setPersonList(listViewUtils.setNewList(ShipperApplication.getCommonConsignee(), str, "sconPerson"),
                            FLAG2);
                } else {
                    Intent intent = new Intent(this, AddEditActivity.class);
                    intent.putExtra("from", "addConsignee");
                    startActivityForResult(intent, FLAG6);
                }
            }
        } else if (rb_third.isChecked()) {
            if (rb_pick.isChecked()) {
                if (isSearch) {
                    setAddressList(listViewUtils.setNewList(ShipperApplication.getCommonPick(), str, "commonAddress"), FLAG3);
                } else {
                    Intent intent = new Intent(this, AddEditActivity.class);
                    intent.putExtra("from", "addPickAddress");
                    startActivityForResult(intent, FLAG7);
                }
            } else {
                if (isSearch) {
                    setAddressList(listViewUtils.setNewList(ShipperApplication.getCommonDelivery(), str, "commonAddress"),
                            FLAG4);
                } else {
                    Intent intent = new Intent(this, AddEditActivity.class);
                    intent.putExtra("from", "addReceiveAddress");
                    startActivityForResult(intent, FLAG8);
                }
            }
        }
    }

    /**
     * The flag picks the edit screen and the request code, so onActivityResult reloads the list
     * that was edited. The position indexes the adapter currently showing that flag's list.
     */
    public void editLink(String flag, int position) {
        switch (flag) {
            case FLAG1:
                Intent intent = new Intent(this, AddEditActivity.class);
                intent.putExtra("from", "editConsignor");
                intent.putExtra("person", personAdapter.getItem(position));
                startActivityForResult(intent, FLAG5);
                break;
            case FLAG2:
                Intent intent2 = new Intent(this, AddEditActivity.class);
                intent2.putExtra("from", "editConsignee");
                intent2.putExtra("person", personAdapter.getItem(position));
                startActivityForResult(intent2, FLAG6);
                break;
            case FLAG3:
                Intent intent3 = new Intent(this, AddEditActivity.class);
                intent3.putExtra("from", "editPickAddress");
                intent3.putExtra("address", adapter.getItem(position));
                startActivityForResult(intent3, FLAG7);
                break;
            case FLAG4:
                Intent intent4 = new Intent(this, AddEditActivity.class);
                intent4.putExtra("from", "editReceiveAddress");
                intent4.putExtra("address", adapter.getItem(position));
                startActivityForResult(intent4, FLAG8);
                break;
        }
    }

    /**
     * Validates the form for the type shown in tv_type, one toast per first missing field in
     * screen order. For example, an individual with a name but no region gets only the region
     * toast.
     */
    private void putInfor() {
        String str = tv_type.getText().toString();
        String pname = name.getText().toString().trim();
        String pAddress = address.getText().toString().trim();
        String idnum = idNum.getText().toString().trim();
        String name = cName.getText().toString().trim();
        String contact = this.contact.getText().toString().trim();
        String cAddress = this.caddress.getText().toString().trim();
        String code = this.code.getText().toString().trim();

        if (str.equals("个人")) {
            if (pname.isEmpty()) {
                toast("请输入姓名");
            } else if (areaCodep.isEmpty()) {
                toast("请选择区域");
            } else if (pAddress.isEmpty()) {
                toast("请输入详细地址");
            } else if (idnum.isEmpty()) {
                toast("请输入身份证号");
            } else {
                // A visible tip means no picture has been loaded into that slot yet, either from
                // the profile or by a local pick.
                if (positiveTip.getVisibility() == View.VISIBLE) {
                    toast("请上传身份证照正面");
                } else if (reverseTip.getVisibility() == View.VISIBLE) {
                    toast("请上传身份证照反面");
                } else if (isAlter1 || isAlter2) {
                    progress.setVisibility(View.VISIBLE);
                    startThread(true);
                } else {
                    // Nothing changed, so the stored server names are sent back as they are. The
                    // licence value keeps whatever it last held, initially empty.
                    idpStr = ShipperApplication.getInfor().getPic_front();
                    idrStr = ShipperApplication.getInfor().getPic_back();
                    upLoadPic();
                }
            }
        } else {
            // Any type label other than the individual one is validated as a company.
            if (name.isEmpty()) {
                toast("请输入企业名称");
            } else if (contact.isEmpty()) {
                toast("请输入联系人");
            } else if (areaCodec.isEmpty()) {
                toast("请选择区域");
            } else if (cAddress.isEmpty()) {
                toast("请输入详细地址");
            } else if (code.isEmpty()) {
                toast("请输入统一社会信用代码");
            } else {
                // Only the length is checked: a 17- or 19-character credit code is rejected, while
                // any 18 characters pass.
                if (code.length() != 18) {
                    toast("请输入正确的统一社会信用代码");
                } else if (licenseTip.getVisibility() == View.VISIBLE) {
                    toast("请上传营业执照");
                } else if (isAlter3) {
                    progress.setVisibility(View.VISIBLE);
                    startThread(false);
                } else {
                    licenseStr = ShipperApplication.getInfor().getPic_license();
                    upLoadPic();
                }
            }
        }
    }

    private void upLoadPic() {
        // A null here comes from a stored picture name that is null or from an encoding that
        // returned null, so the request is stopped and the spinner hidden.
        if (idpStr == null || idrStr == null || licenseStr == null) {
            toast("请选择正确的图片");
            progress.setVisibility(View.GONE);
            return;
        }
        String str = tv_type.getText().toString();
        String pname = name.getText().toString();
        String pAddress = address.getText().toString();
        String idnum = idNum.getText().toString();
        String name = cName.getText().toString();
        String cAddress = caddress.getText().toString();
        String code = this.code.getText().toString();
        String pemail = email.getText().toString();
        String cemail = this.cemail.getText().toString();
        String cfax = this.cfax.getText().toString();
        String contact = this.contact.getText().toString();
        String tel = this.tel.getText().toString();
        // Posts both form variants at once. Fields such as idcard, fax, contact, tel and
        // creditcode go whichever type is selected, while name, region, email and address are
        // chosen by the type label.
        Map<String, Object> map = new HashMap<>();
        map.put("login", "1");
        map.put("isAlter1", isAlter1);
        map.put("isAlter2", isAlter2);
        map.put("isAlter3", isAlter3);
        // The type label is turned back into the server's code: the individual label gives "1" and
        // anything else "2".
        map.put("type", !str.equals("个人") ? "2" : "1");
        map.put("name", str.equals("个人") ? pname : name);
        map.put("regional", !str.equals("个人") ? areaCodec : areaCodep);
        map.put("email", str.equals("个人") ? pemail : cemail);
        map.put("address", str.equals("个人") ? pAddress : cAddress);
        map.put("pic_front", idpStr);
        map.put("pic_back", idrStr);
        map.put("idcard", idnum);
        map.put("fax", cfax);
        map.put("contact", contact);
        map.put("tel", tel);
        map.put("creditcode", code);
        map.put("pic_license", licenseStr);
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://api.example/index.php", "uploadPic", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    // Clearing the change flags after success means a second
                                    // submit without new pictures sends the stored names instead
                                    // of re-encoding.
                                    toast("提交成功");
                                    isAlter1 = false;
                                    isAlter2 = false;
                                    isAlter3 = false;
                                    readDetailInfor(new Base1Activity.LoginListener() {
                                        @Override
                                        public void pwdLogin(String str) {
                                            setInfor(str);
                                        }
                                    });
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

    // Encodes the changed pictures as Base64 off the UI thread, then uploads on the UI thread
    private void startThread(final boolean isId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread and writes the shared *Str fields. upLoadPic reads them
                // only after the runOnUiThread hand-off below.
                if (isId) {
                    idpStr = isAlter1 ? BitmapStringUtils.imageBase64(MyInforActivity.this, new File(positivePath)) :
                            ShipperApplication.getInfor().getPic_front();
                    idrStr = isAlter2 ? BitmapStringUtils.imageBase64(MyInforActivity.this, new File(reversePath)) :
                            ShipperApplication.getInfor().getPic_back();
                } else {
                    // Company path: only the licence is encoded, and idpStr and idrStr keep their
                    // previous values.
                    licenseStr = BitmapStringUtils.imageBase64(MyInforActivity.this, new File(licensePath));
                }
                // Uploading needs the views and the progress bar, so it is handed back to the UI
                // thread once encoding finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upLoadPic();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; hidesoft then closes the keyboard before
        // any popup or screen opens.
        super.onClick(v);
        hidesoft();
        switch (v.getId()) {
            case R.id.ll_type:
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("from", "type");
                startActivityForResult(intent, FLAG9);
                break;
            case R.id.area:
                // The isShowing checks keep a second tap from showing the same popup twice; the
                // flag tells the area popup which form receives the result.
                if (!pop.isShowing()) {
                    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    pop.setPopupBackGround(0.7f);
                    pop.setFlag(true);
                }
                break;
            case R.id.carea:
                if (!pop.isShowing()) {
                    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    pop.setPopupBackGround(0.7f);
                    pop.setFlag(false);
                }
                break;
            case R.id.btn_search:
                judge(true);
                break;
            case R.id.add_pic:
                judge(false);
                break;
            case R.id.positivePic:
                if (!picPop.isShowing()) {
                    picPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    picPop.setPopupBackGround(0.7f);
                    // setOrigin tags the popup so the chosen picture, or the enlarge request,
                    // comes back labelled for the right slot.
                    picPop.setOrigin("idPic");
                }
                break;
            case R.id.reversePic:
                if (!picPop.isShowing()) {
                    picPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    picPop.setPopupBackGround(0.7f);
                    picPop.setOrigin("reverseIdPic");
                }
                break;
            case R.id.licensePic:
                if (!picPop.isShowing()) {
                    picPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    picPop.setPopupBackGround(0.7f);
                    picPop.setOrigin("licensePic");
                }
                break;
            case R.id.deliver:
                putInfor();
                break;
            case R.id.tv_right:
                readDetailInfor();
                break;
        }
    }

    /**
     * Copies the global profile into both the individual and company fields and shows only the
     * panel matching the given label. It reads getInfor() without a null check, so the profile
     * must already be set; reflush checks this before calling.
     */
    private void setInfor(String type) {
        person.setVisibility(type.equals("个人") ? View.VISIBLE : View.GONE);
        company.setVisibility(type.equals("个人") ? View.GONE : View.VISIBLE);
        // ll_status is hidden for a profile type of "0" and shown for any other type.
        StyleUtils.changeStatus(this, status, ShipperApplication.getInfor().getStatus(), imgStatus, ll_status);
        ll_status.setVisibility("0".equals(ShipperApplication.getInfor().getType()) ? View.GONE : View.VISIBLE);
        tv_type.setText(type);
        tv_type.setTextColor(getResources().getColor(R.color.black1));
        String str = ShipperApplication.getInfor().getName();
        // Editing is treated as closed when status is "1" or "2", or when status is "0" and a name
        // is already saved. For example, status "0" with an empty name leaves tv_modify visible;
        // status "0" with a name hides it. The same condition locks ll_type below.
        tv_modify.setVisibility((str != null && str.length() > 0 && "0".equals(ShipperApplication.getInfor().getStatus()))
                || "1".equals(ShipperApplication.getInfor().getStatus()) || "2".equals(ShipperApplication.getInfor().getStatus()) ? View.GONE : View.VISIBLE);
        name.setText(ShipperApplication.getInfor().getName());
        mobile.setText(ShipperApplication.getInfor().getMobile());
        address.setText(ShipperApplication.getInfor().getAddress());
        email.setText(ShipperApplication.getInfor().getEmail());
        idNum.setText(ShipperApplication.getInfor().getIdcard());
        cName.setText(ShipperApplication.getInfor().getName());
        contact.setText(ShipperApplication.getInfor().getContact());
        tel.setText(ShipperApplication.getInfor().getTel());
        cmobile.setText(ShipperApplication.getInfor().getMobile());
        cfax.setText(ShipperApplication.getInfor().getFax());
        cemail.setText(ShipperApplication.getInfor().getEmail());
        // The region name fills both area fields, but its code is stored only in the field for the
        // current type, so the other form still has no region code.
        if (ShipperApplication.getInfor().getRegional_name() != null && ShipperApplication.getInfor().getRegional_name().length() > 0) {
            carea.setText(ShipperApplication.getInfor().getRegional_name());
            area.setText(ShipperApplication.getInfor().getRegional_name());
            carea.setTextColor(getResources().getColor(R.color.black1));
            area.setTextColor(getResources().getColor(R.color.black1));
            if (type.equals("个人"))
                areaCodep = ShipperApplication.getInfor().getRegional();
            else
                areaCodec = ShipperApplication.getInfor().getRegional();
        }
        caddress.setText(ShipperApplication.getInfor().getAddress());
        code.setText(ShipperApplication.getInfor().getCreditcode());
        // Each stored picture is loaded from the image host and its "please upload" tip hidden.
        // That hidden tip is what lets putInfor skip the upload check.
        if (ShipperApplication.getInfor().getPic_front() != null && ShipperApplication.getInfor().getPic_front().length() > 0) {
            bitmapUtils.display(idPositive, "https://images.example/show/" + ShipperApplication.getInfor().getPic_front());
            showImageView(idPositive, positiveTip);
        }
        if (ShipperApplication.getInfor().getPic_back() != null && ShipperApplication.getInfor().getPic_back().length() > 0) {
            bitmapUtils.display(idReverse, "https://images.example/show/" + ShipperApplication.getInfor().getPic_back());
            showImageView(idReverse, reverseTip);
        }
        if (ShipperApplication.getInfor().getPic_license() != null && ShipperApplication.getInfor().getPic_license().length() > 0) {
            bitmapUtils.display(imgLicense, "https://images.example/show/" + ShipperApplication.getInfor().getPic_license());
            showImageView(imgLicense, licenseTip);
        }
        ll_type.setEnabled((str != null && str.length() > 0 && "0".equals(ShipperApplication.getInfor().getStatus()))
                || "1".equals(ShipperApplication.getInfor().getStatus()) || "2".equals(ShipperApplication.getInfor().getStatus()) ? false : true);
        ll_type.setBackgroundResource((str != null && str.length() > 0 && "0".equals(ShipperApplication.getInfor().getStatus()))
                || "1".equals(ShipperApplication.getInfor().getStatus()) || "2".equals(ShipperApplication.getInfor().getStatus()) ? R.drawable.readbg :
                R.drawable.account_shape);
        // Status "1" makes the identity fields and the three picture slots read-only; email,
        // address, contact and similar fields stay editable.
        name.setEnabled(!"1".equals(ShipperApplication.getInfor().getStatus()));
        name.setBackgroundResource("1".equals(ShipperApplication.getInfor().getStatus()) ? R.drawable.readbg :
                R.drawable.account_shape);
        idNum.setEnabled(!"1".equals(ShipperApplication.getInfor().getStatus()));
        idNum.setBackgroundResource("1".equals(ShipperApplication.getInfor().getStatus()) ? R.drawable.readbg :
                R.drawable.account_shape);
        cName.setEnabled(!"1".equals(ShipperApplication.getInfor().getStatus()));
        cName.setBackgroundResource("1".equals(ShipperApplication.getInfor().getStatus()) ? R.drawable.readbg :
                R.drawable.account_shape);
        code.setEnabled(!"1".equals(ShipperApplication.getInfor().getStatus()));
        code.setBackgroundResource("1".equals(ShipperApplication.getInfor().getStatus()) ? R.drawable.readbg :
                R.drawable.account_shape);
        licensePic.setEnabled(!"1".equals(ShipperApplication.getInfor().getStatus()));
        positivePic.setEnabled(!"1".equals(ShipperApplication.getInfor().getStatus()));
        reversePic.setEnabled(!"1".equals(ShipperApplication.getInfor().getStatus()));
    }

    /**
     * Only RESULT_OK is handled, so a cancelled add or edit leaves the cached lists unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FLAG5:
                    readPersonData(FLAG1);
                    break;
                case FLAG6:
                    readPersonData(FLAG2);
                    break;
                case FLAG7:
                    readAddressData(FLAG3);
                    break;
                case FLAG8:
                    readAddressData(FLAG4);
                    break;
                case FLAG9:
                    // The type picker returns its label under "result", and setInfor switches the
                    // form to that type.
                    setInfor(data.getStringExtra("result"));
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The image replaces the upload tip in the same slot; putInfor reads the tip's visibility to
     * tell whether a picture exists.
     */
    private void showImageView(ImageView imageView, TextView textView) {
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    /**
     * Receives a newly taken or chosen picture. It is rotated by its stored orientation for the
     * preview, and its path and change flag are recorded so putInfor encodes this file rather than
     * reusing the stored name.
     */
    @Override
    public void backPicPath(String picturePath, String origin) {
        // Orientation is read from the file and applied to the decoded bitmap, so a photo taken
        // sideways previews upright.
        int degree = PictruesUtiles.readPictureDegree(picturePath);
        Bitmap bit = PictruesUtiles.rotaingImageView(degree, BitmapFactory.decodeFile(picturePath));
        switch (origin) {
            case "idPic":
                positivePath = picturePath;
                idPositive.setImageBitmap(bit);
                showImageView(idPositive, positiveTip);
                isAlter1 = true;
                break;
            case "reverseIdPic":
                reversePath = picturePath;
                idReverse.setImageBitmap(bit);
                showImageView(idReverse, reverseTip);
                isAlter2 = true;
                break;
            case "licensePic":
                licensePath = picturePath;
                imgLicense.setImageBitmap(bit);
                showImageView(imgLicense, licenseTip);
                isAlter3 = true;
                break;
        }
    }

    /**
     * Closes the keyboard for every text field, since any of them may hold focus; it is called
     * from each click and from touches on the scroll view.
     */
    protected void hidesoft() {
        hideKeyboardFrom(search);
        hideKeyboardFrom(name);
        hideKeyboardFrom(address);
        hideKeyboardFrom(email);
        hideKeyboardFrom(idNum);
        hideKeyboardFrom(cName);
        hideKeyboardFrom(contact);
        hideKeyboardFrom(tel);
        hideKeyboardFrom(cfax);
        hideKeyboardFrom(cemail);
        hideKeyboardFrom(caddress);
        hideKeyboardFrom(code);
    }
}
