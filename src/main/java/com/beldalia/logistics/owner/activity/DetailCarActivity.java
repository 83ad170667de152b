/*
 * Displays one of three detail screens, chosen by the "page" extra. CAR and DRIVER both use
 * activity_detail_car and load a vehicle by poster from view_car. NEWS uses activity_detail_news
 * and shows a News object passed in the intent, with no request. Each mode sets its layout, calls
 * the base onCreate, binds its views, and sets its title in that order. Tapping the car image
 * opens an ImagePopup with the URL from the last successful load.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.News;
import com.beldalia.logistics.owner.popup.ImagePopup;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

public class DetailCarActivity extends BaseActivity{
    /**
     * Values of the "page" extra; the caller passes one of these to choose the mode.
     */
    public static final String FLAG1="CAR";
    public static final String FLAG2="NEWS";
    public static final String FLAG3="DRIVER";
    private String page;
    //车辆详情相关控件
    private TextView tv_title, tv_car_num, tv_car_owner
            , tv_owner_tel, tv_car_type, tv_car_form
            , tv_car_length, tv_car_height, tv_car_mass
            , tv_car_use, tv_tax_num, tv_tax_trans
            ,remark;
    private ImageView img_car_body;
    /**
     * imgUrl stays null until readCar succeeds, and the image popup reads it from there.
     */
    private String poster,imgUrl;
    //资讯详情相关控件
    private TextView news_title,news_time,news_content;
    private ImageView img_news;
    private News news;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent=getIntent();
        page=intent.getStringExtra("page");
        // page must be one of the three flags. A null extra makes the string switch throw
        // NullPointerException, and any other value skips setContentView and the base onCreate
        // entirely.
        switch (page){
            case FLAG1:{
                poster = intent.getStringExtra("poster");
                setContentView(R.layout.activity_detail_car);
                super.onCreate(savedInstanceState);
                initData();
                setData();
                readCar();
                break;
            }
            case FLAG2:{
                // The News object arrives serialized in the intent, so this mode needs no network
                // call.
                news = (News)intent.getSerializableExtra("news");
                setContentView(R.layout.activity_detail_news);
                super.onCreate(savedInstanceState);
                initNewsData();
                setData();
                break;
            }
            case FLAG3:{
                poster = intent.getStringExtra("poster");
                setContentView(R.layout.activity_detail_car);
                super.onCreate(savedInstanceState);
                initData();
                setData();
                readCar();
                break;
            }
        }
    }

    /**
     * CAR and DRIVER differ only in the title text. NEWS fills its fields straight from the News
     * object and prefixes the image host to pic_name1.
     */
    private void setData() {
        switch (page){
            case FLAG1:{
                tv_title.setText("车辆详情");
                img_car_body.setOnClickListener(this);
                break;
            }
            case FLAG2:{
                tv_title.setText("资讯详情");
                news_title.setText(news.getTitle());
                news_content.setText(news.getContent());
                news_time.setText(news.getCtime());
                bitmapUtils.display(img_news,"https://img.logistics.example/show/"+news.getPic_name1());
                break;
            }
            case FLAG3:{
                tv_title.setText("司机详情");
                img_car_body.setOnClickListener(this);
                break;
            }
        }
    }

    private void initData() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_car_owner = (TextView) findViewById(R.id.tv_car_owner);
        tv_owner_tel = (TextView) findViewById(R.id.tv_owner_tel);
        tv_car_type = (TextView) findViewById(R.id.tv_car_type);
        tv_car_form = (TextView) findViewById(R.id.tv_car_form);
        tv_car_length = (TextView) findViewById(R.id.tv_car_length);
        tv_car_height = (TextView) findViewById(R.id.tv_car_height);
        tv_car_mass = (TextView) findViewById(R.id.tv_car_mass);
        tv_car_use = (TextView) findViewById(R.id.tv_car_use);
        tv_tax_num = (TextView) findViewById(R.id.tv_tax_num);
        tv_tax_trans = (TextView) findViewById(R.id.tv_tax_trans);
        // The car image uses the same id, img_news, as the news image. That is why onClick handles
        // the car image under R.id.img_news.
        img_car_body = (ImageView) findViewById(R.id.img_news);
        remark = (TextView) findViewById(R.id.remark);
    }

    private void initNewsData(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        news_title = (TextView)findViewById(R.id.news_title);
        news_time = (TextView)findViewById(R.id.news_time);
        news_content = (TextView)findViewById(R.id.news_content);
        img_news = (ImageView)findViewById(R.id.img_news);
    }
    private void readCar(){
        String url;
        // Without a login, only poster is sent. With one, login and token come before poster.
        if(ShipperApplication.getLogin()==null){
            url="https://app.logistics.example/index.php?_a=shipper_info&f=view_car&poster="
                    +poster;
        }else {
            url="https://app.logistics.example/index.php?_a=shipper_info&f=view_car&login="
                    +ShipperApplication.getLogin()
                    +"&token="
                    +ShipperApplication.getToken()
                    +"&poster="
                    +poster;
        }
        progress.setVisibility(View.VISIBLE);
        // the token is kept out of the log
        Log.v("PrintOut","司机详情poster："+poster);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                DetailCarActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")){
                                case "active":{
                                    // Values are shown as received. Length gets a "米" suffix, and
                                    // height and grossMass get "吨". A missing key yields null,
                                    // which concatenation turns into the text "null" followed by
                                    // the unit.
                                    tv_car_num.setText(resData.getString("car_num"));
                                    tv_car_owner.setText(resData.getString("driver_name"));
                                    tv_owner_tel.setText(resData.getString("driver_mobile"));
                                    remark.setText(resData.getString("remark"));
                                    tv_car_type.setText(resData.getString("car_type_name"));
                                    tv_car_form.setText(resData.getString("car_form_name"));
                                    tv_car_length.setText(resData.getString("car_length")+"米");
                                    tv_car_height.setText(resData.getString("car_height")+"吨");
                                    tv_car_mass.setText(resData.getString("grossMass")+"吨");
                                    tv_car_use.setText(resData.getString("useCharacter"));
                                    tv_tax_num.setText(resData.getString("tax_num"));
                                    tv_tax_trans.setText(resData.getString("tax_trans"));
                                    // Stores the full image URL so that a later tap on the image
                                    // opens the same picture in the popup.
                                    imgUrl="https://img.logistics.example/show/"+resData.getString("car_pic1");
                                    bitmapUtils.display(img_car_body,imgUrl);
                                    break;
                                }
                                default:{
                                    // Any non-"active" result shows the exp value itself as a
                                    // toast.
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
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // A freshly inflated, unattached copy of the car layout serves only as the anchor view
            // for showAtLocation. The popup is centred with zero offsets, and the background is
            // then dimmed to 0.4.
            case R.id.img_news:{
                ImagePopup imagePopup = new ImagePopup(this,imgUrl);
                View parentView = LayoutInflater.from(this).
                        inflate(R.layout.activity_detail_car, null);
                imagePopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                imagePopup.setPopupBackGround(0.4f);
            }
        }
    }

}
