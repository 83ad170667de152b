/*
 * Shows one evaluation the user has already submitted, read-only. onCreate takes the waybill id
 * "xid", which is only displayed, and the evaluation id "id", which is used to query. It then
 * binds the views, sets the title and touch blocking, and fetches the record. On an "active"
 * response, the three aspect scores fill the star bars and their labels, and the overall score and
 * comment text are shown; any other "exp" is toasted.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;
import com.xl.ratingbar.MyRatingBar;

public class EvaluateDetailActivity extends BaseActivity {

    private TextView eva_id, evaluation, eva_content;
    private MyRatingBar serviceStar, transportStar, securityStar;//评价
    private TextView serviceTv, transportTv, securityTv;

    /**
     * Both values are replaced in onCreate by getStringExtra, which yields null when the extra is
     * absent.
     */
    private String xid = "", id = "";//运单id和评价id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.evaluate_detail);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        xid = intent.getStringExtra("xid");
        id = intent.getStringExtra("id");

        initData();
        setData();
        readDataFromServer();
    }

    private void initData() {
        eva_id = (TextView) findViewById(R.id.eva_id);
        evaluation = (TextView) findViewById(R.id.evaluation);
        eva_content = (TextView) findViewById(R.id.eva_content);
        serviceStar = (MyRatingBar) findViewById(R.id.serviceStar);
        transportStar = (MyRatingBar) findViewById(R.id.transportStar);
        securityStar = (MyRatingBar) findViewById(R.id.securityStar);
        serviceTv = (TextView) findViewById(R.id.serviceTv);
        transportTv = (TextView) findViewById(R.id.transportTv);
        securityTv = (TextView) findViewById(R.id.securityTv);
    }

    private void setData() {
        tv_title.setText("我的评价");
        eva_id.setText(xid);
        serviceStar.setOnTouchListener(listener);
        transportStar.setOnTouchListener(listener);
        securityStar.setOnTouchListener(listener);
    }

    /**
     * Returning true consumes every touch, so the bars only display the loaded scores.
     */
    private View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;//屏蔽事件
        }
    };

    private void readDataFromServer() {
        progress.setVisibility(View.VISIBLE);
        // The query uses the evaluation id, not the waybill id.
        String url = "https://app-wl.logistics.example/index.php?_a=shipper_info&f=detail_appraise" + "&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&id=" + id;
        Log.v("PrintOut", "查看评价:id=" + id);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The progress view is hidden before the response is read, so it
                            // clears even if parsing fails.
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    // Each score is parsed as a float for its bar and also passed
                                    // as a string to setScore for its label. A non-numeric value
                                    // throws; the catch below handles it, and the fields after it
                                    // stay unfilled.
                                    serviceStar.setStar(Float.parseFloat(resData.getString("service")));
                                    serviceTv.setText(StyleUtils.setScore(resData.getString("service")));
                                    transportStar.setStar(Float.parseFloat(resData.getString("speed")));
                                    transportTv.setText(StyleUtils.setScore(resData.getString("speed")));
                                    securityStar.setStar(Float.parseFloat(resData.getString("safety")));
                                    securityTv.setText(StyleUtils.setScore(resData.getString("safety")));
                                    // StyleUtils.changeEvaluate turns the overall score value into
                                    // the text that is shown.
                                    evaluation.setText(StyleUtils.changeEvaluate(resData.getString("score")));
                                    eva_content.setText(resData.getString("content"));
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
}
