/*
 * Shows a single complaint, identified by the int "id" extra, together with any reply. onCreate
 * binds the views, sets the title, and sends a detail_suggestion GET request with login, token and
 * id. On an "active" response the complaint fields are filled from the top-level keys, and the
 * reply block appears only when a non-empty reply is present. Other exp values are shown as a
 * toast.
 */
package com.beldalia.logistics.owner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

public class DetailComplaintAty extends BaseActivity {
    private TextView waybillId,replyTime,
            tv_reply,respondent_name,complaint_title,complaint_content,
            tv_contact, tv_tel,complaint_time;
    private LinearLayout ll_reply;
    private int id;//投诉id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail_complaint_aty);
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, and the request is still sent with id=0.
        id = getIntent().getIntExtra("id",0);
        initData();
        setData();
        readComplaint();
    }

    private void initData() {
        waybillId = (TextView)findViewById(R.id.waybillId);
        replyTime = (TextView)findViewById(R.id.replyTime);
        tv_reply = (TextView)findViewById(R.id.tv_reply);
        respondent_name = (TextView)findViewById(R.id.respondent_name);
        complaint_title = (TextView)findViewById(R.id.complaint_title);
        complaint_content = (TextView)findViewById(R.id.complaint_content);
        tv_contact = (TextView)findViewById(R.id.tv_contact);
        tv_tel = (TextView)findViewById(R.id.tv_tel);
        complaint_time= (TextView)findViewById(R.id.complaint_time);
        ll_reply = (LinearLayout)findViewById(R.id.ll_reply);
    }

    private void setData() {
        tv_title.setText("投诉详情");
    }

    private void readComplaint(){
        // Unlike the car list and car detail requests, login and token are always appended here.
        String url ="https://app.logistics.example/index.php?"
                +"_a=shipper_info"
                +"&f=detail_suggestion"
                +"&login="+ ShipperApplication.getLogin()
                +"&token="+ShipperApplication.getToken()
                +"&id="+id;
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")){
                                case "active":{
                                    // A null or empty reply leaves ll_reply at whatever visibility
                                    // the layout gives it, and reply_time is not shown.
                                    if(resData.getString("reply")!=null&&resData.getString("reply").length() > 0){
                                        ll_reply.setVisibility(View.VISIBLE);
                                        replyTime.setText(resData.getString("reply_time"));
                                        tv_reply.setText(resData.getString("reply"));
                                    }
                                    // These fields are filled whether or not there is a reply;
                                    // missing keys set the text to null.
                                    waybillId.setText(resData.getString("xid"));
                                    respondent_name.setText(resData.getString("respondent_name"));
                                    complaint_title.setText(resData.getString("title"));
                                    complaint_content.setText(resData.getString("content"));
                                    tv_contact.setText(resData.getString("contact"));
                                    tv_tel.setText(resData.getString("tel"));
                                    complaint_time.setText(resData.getString("ctime"));
                                    break;
                                }
                                default:{
                                    toast(resData.getString("exp"));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }
}
