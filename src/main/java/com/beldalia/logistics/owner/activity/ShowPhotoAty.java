/*
 * Shows the proof images for one record in a grid. onCreate takes the id and poster extras and
 * sets up the grid with an adapter over a shared list of image names. It then requests the image
 * list, and the response appends names to that list and refreshes the grid. Tapping an image opens
 * it enlarged, using a URL built from its name.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.ImageAdapter;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoAty extends BaseActivity implements View.OnClickListener {

    private GridView photo_grid;
    private String id;
    /**
     * This list is shared with the adapter. readPics appends to it rather than replacing it, so
     * the adapter sees the new names after notifyDataSetChanged.
     */
    private List<String> list;
    private TextView nocontent;
    private String poster;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_photo);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        poster = intent.getStringExtra("poster");
        initData();
        setData();
        readPics();
    }

    //读取凭证
    private void readPics() {
        //显示加载进度条
        progress.setVisibility(View.VISIBLE);

        // The record id is sent as xid, together with poster and the stored login and token.
        String url = "https://app.freight.example/index.php" + "?_a=shipper_info&f=show_pic&login=" +
                ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&xid=" + id +
                "&poster=" + poster;

        Log.v("PrintOut", "凭证:xid=" + id + "&poster=" + poster);
        ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The spinner is hidden before parsing, so a failing response still
                            // clears it.
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")) {
                                case "active":
                                    JSONArray array = resData.getJSONArray("list");
                                    // Each entry contributes only its pic_name string to the list.
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        list.add(object.getString("pic_name"));
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Passes the grid, the empty-content view and the filled list,
                                    // so the helper can choose what to show for the current list.
                                    listViewUtils.setGridVisible(photo_grid, nocontent, list);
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

    private void initData() {
        list = new ArrayList<>();
        nocontent = (TextView) findViewById(R.id.nocontent);
        photo_grid = (GridView) findViewById(R.id.photo_grid);
        adapter = new ImageAdapter(this, list);
        photo_grid.setAdapter(adapter);
    }

    private void setData() {
        tv_title.setText("凭证图片");
        photo_grid.setOnItemClickListener(lisener);
    }

    private AdapterView.OnItemClickListener lisener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ShowPhotoAty.this, EnlargePicActivity.class);
            // Only the file name is stored, so the full address is rebuilt from the image host
            // plus the show path.
            intent.putExtra("url", "https://img.freight.example/" + "show/" + adapter.getItem(position));
            startActivity(intent);
        }
    };
}
