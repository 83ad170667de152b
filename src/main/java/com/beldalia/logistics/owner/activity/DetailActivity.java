/*
 * Shows a company's profile and its cars, and lets a logged-in user follow or unfollow it.
 * onCreate reads the "page", "poster" and "status" extras, binds the views, sets up the follow
 * button and the visible rows, and then sends two separate GET requests: one fills the profile
 * fields and one fills the car list. Each callback moves to the UI thread with runOnUiThread, and
 * acts only when the response's "exp" field is "active". The car list shows at most three cars
 * until moreCar is tapped. The follow button asks for confirmation, posts the request, and closes
 * the screen on success.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.CarAdapter;
import com.beldalia.logistics.owner.adapter.RouteAdapter;
import com.beldalia.logistics.owner.bean.Car;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.utils.NoScrollListView;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;
import com.beldalia.logistics.owner.utils.ValueChangeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends BaseActivity {
    private Company company;
    private TextView company_name,companyArea,companyAddress,car_nums,moreCar;
    private TextView short_name,reg_no,contact,tel,mobile,fax,email,intro;
    private ImageView pic_name;
    private CarAdapter carAdapter;
    private RouteAdapter routeAdapter;
    /**
     * Taken from the boolean "page" extra, defaulting to false. When false, setData shows netMore
     * and hides the company-only rows. It is also sent as-is in the follow request.
     */
    private boolean companyOrNet;
    private NoScrollListView detailCarList,detailLineList;
    /**
     * Holds every car returned by the server, while the adapter may be showing only the first
     * three. moreCar swaps the adapter back to this full list.
     */
    private List<Car> carList;
    private Button btn_focus;
    private LinearLayout netMore,companyMore;
    private RelativeLayout code,reg,car;
    /**
     * poster identifies the company in every request. A status of "0" selects the follow wording
     * and yellow style; any other value, including null, selects the unfollow wording.
     */
    private String poster,status;
    private TextView carTip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.company_detail);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        companyOrNet = intent.getBooleanExtra("page",false);
        poster = intent.getStringExtra("poster");
        status = intent.getStringExtra("status");
        // initData must run first, because setData and both request callbacks use the views and
        // the carAdapter it creates.
        initData();
        setData();
        readDataFromServer();
        readCar();
    }
    /**
     * Opens DetailCarActivity in CAR mode for the tapped car. The car is read from the adapter, so
     * the position matches whichever list is shown, whether the three-car preview or the full
     * list.
     */
    private AdapterView.OnItemClickListener carListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(DetailActivity.this,DetailCarActivity.class);
            intent.putExtra("page", DetailCarActivity.FLAG1);
            intent.putExtra("poster",carAdapter.getItem(position).getPoster());
            startActivity(intent);
        }
    };

    private void initData() {
        carList=new ArrayList<>();
        detailCarList= (NoScrollListView) findViewById(R.id.detailCarList);
        // The adapter starts on the empty carList; readCar later replaces its list with setList.
        carAdapter=new CarAdapter(this,carList);
        routeAdapter=new RouteAdapter(this);
        detailCarList.setAdapter(carAdapter);
        company_name= (TextView) findViewById(R.id.company_name);
        short_name= (TextView) findViewById(R.id.short_name);
        companyArea= (TextView) findViewById(R.id.companyArea);
        companyAddress= (TextView) findViewById(R.id.companyAddress);
        reg_no= (TextView) findViewById(R.id.reg_no);
        intro= (TextView) findViewById(R.id.intro);
        contact= (TextView) findViewById(R.id.contact);
        fax= (TextView) findViewById(R.id.fax);
        tel= (TextView) findViewById(R.id.tel);
        mobile= (TextView) findViewById(R.id.mobile);
        email= (TextView) findViewById(R.id.email);
        pic_name= (ImageView) findViewById(R.id.pic_name);
        car_nums= (TextView) findViewById(R.id.car_nums);
        moreCar= (TextView) findViewById(R.id.moreCar);
        btn_focus= (Button) findViewById(R.id.btn_focus);
        netMore= (LinearLayout) findViewById(R.id.netMore);
        companyMore= (LinearLayout) findViewById(R.id.companyMore);
        code= (RelativeLayout) findViewById(R.id.code);
        reg= (RelativeLayout) findViewById(R.id.reg);
        car= (RelativeLayout) findViewById(R.id.car);
        carTip= (TextView) findViewById(R.id.carTip);
    }

    /**
     * Wires both clickable views to this activity's onClick. The button's colour and text depend
     * on status alone, so they describe the action a tap will perform.
     */
    private void setData() {

        detailCarList.setOnItemClickListener(carListener);
        if("0".equals(status)){
            StyleUtils.setYellowBg(this,btn_focus);
            btn_focus.setText("关注");
        }else {
            StyleUtils.setBlueBg(this,btn_focus);
            btn_focus.setText("取消关注");
        }
        moreCar.setOnClickListener(this);
        btn_focus.setOnClickListener(this);
        // In the non-company mode, the extended "more" block changes from companyMore to netMore,
        // and the code, car and reg rows are removed from the layout.
        if(!companyOrNet){
            netMore.setVisibility(View.VISIBLE);
            companyMore.setVisibility(View.GONE);
            code.setVisibility(View.GONE);
            car.setVisibility(View.GONE);
            reg.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the view_company URL with ValueChangeUtils.urlChange and appends poster. Any exp
     * value other than "active" leaves the fields empty. A response without "exp" makes the string
     * switch throw NullPointerException, which the catch block prints.
     */
    private void readDataFromServer() {
        String url=ValueChangeUtils.urlChange("https://app.logistics.example/index.php","shipper_info","view_company");
        url=url+"&poster="+poster;
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                DetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active": {
                                    // The response is serialized back to JSON text and parsed as a
                                    // Company, so Company's properties are matched against the
                                    // top-level keys of the response.
                                    company = JSONObject.parseObject(resData.toJSONString(), Company.class);
                                    setDetailData();
                                    break;
                                }
                                default: {
                                    String p = resData.getString("exp");
                                    break;
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void readCar(){
        String url="https://app.logistics.example/index.php?_a=shipper_info&f=list_logistic_car&poster="+poster;
        // Login and token are added only when a login exists, so anonymous users still get the
        // list.
        if(ShipperApplication.getLogin()!=null){
            url=url+"&login="+ShipperApplication.getLogin()+"&token="+ShipperApplication.getToken();
        }
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                DetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")){
                                case "active":{
                                    // If "list" is missing or null, parseArray yields null. The
                                    // method then hides moreCar and carTip and returns early,
                                    // leaving car_nums unchanged.
                                    List<Car> carInfoList=JSONArray.parseArray(resData.getString("list"), Car.class);
                                    if (carInfoList==null){
                                        moreCar.setVisibility(View.GONE);
                                        carTip.setVisibility(View.GONE);
                                        return;
                                    }
                                    // Cars are appended to carList rather than replacing it.
                                    // readCar runs once per onCreate, so the list starts empty.
                                    carList.addAll(carInfoList);
                                    if(carList.size()>3){
                                        // carInfoList is reused as the three-car preview, so
                                        // carList keeps every car. For example, 5 cars leave
                                        // carList at 5, the adapter shows cars 0 to 2, moreCar
                                        // becomes visible, and car_nums reads "5辆".
                                        carInfoList.clear();
                                        for (int i=0;i<3;i++){
                                            carInfoList.add(carList.get(i));
                                        }
                                        carAdapter.setList(carInfoList);
                                        moreCar.setVisibility(View.VISIBLE);
                                    }else if(carList.size()==0){
                                        carTip.setVisibility(View.GONE);
                                        moreCar.setVisibility(View.GONE);
                                    }else {
                                        moreCar.setVisibility(View.GONE);
                                        carAdapter.setList(carList);
                                    }
                                    car_nums.setText(carList.size()+"辆");
                                    break;
                                }
                                default:{
                                    String p=resData.getString("exp");
                                    break;
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     * Copies the parsed Company into the views. The title bar and the name field both use
     * getCompany, and the image URL is the image host prefix followed by pic_name1. Making
     * company_name focusable and requesting focus puts focus on the name once the data arrives.
     */
    private void setDetailData(){
        tv_title.setText(company.getCompany());
        company_name.setText(company.getCompany());
        short_name.setText(company.getCompany_short());
        companyArea.setText(company.getRegional_name());
        companyAddress.setText(company.getAddress());
        reg_no.setText(company.getReg_no());
        bitmapUtils.display(pic_name, "https://img.logistics.example/show/" + company.getPic_name1());
        intro.setText(company.getIntro());
        contact.setText(company.getContact());
        tel.setText(company.getTel());
        fax.setText(company.getFax());
        mobile.setText(company.getMobile());
        email.setText(company.getEmail());
        company_name.setFocusable(true);
        company_name.setFocusableInTouchMode(true);
        company_name.requestFocus();
    }

    /**
     * Posts poster, companyOrNet and login "1" to the "focus" action. The request carries no
     * status, and status is used only to choose the success toast.
     */
    private void focus(){
        progress.setVisibility(View.VISIBLE);
        Map<String,Object> map = new HashMap<>();
        map.put("poster",poster);
        map.put("companyOrNet",companyOrNet);
        map.put("login","1");

        ShipperHttpUtil.httpPost("https://app.logistics.example/index.php", "focus", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                DetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active": {
                                    toast("0".equals(status)?"关注成功":"取消关注成功");
                                    // On success the screen is closed with backAty, so the
                                    // button's label is never refreshed here.
                                    backAty();
                                    break;
                                }
                                default: {
                                    // On failure the raw exp value itself is shown as the toast
                                    // text.
                                    toast(resData.getString("exp"));
                                    break;
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a confirmation dialog whose question matches status. focus runs only from the dialog's
     * click listener, so no request is sent until the user responds.
     */
    private void focusTip(){
        new ProgressUtil(this, "0".equals(status)?"确定关注吗":"确定取消关注吗"
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                focus();
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_focus:{
                if(ShipperApplication.getLogin()!=null){
                    focusTip();
                }else {
                    loginPage();
                }
                break;
            }
            case R.id.moreCar:{
                carAdapter.setList(carList);
                moreCar.setVisibility(View.GONE);
                break;
            }
        }
    }
}
