/*
 * Shows one image full screen in a zoomable PhotoView. A non-empty local "path" extra takes
 * precedence and is decoded and rotated by the degree PictruesUtiles reads from the file;
 * otherwise the "url" extra is loaded through xUtils BitmapUtils.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lidroid.xutils.BitmapUtils;
import com.liji.imagezoom.widget.PhotoView;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.utils.PictruesUtiles;
import com.beldalia.logistics.owner.utils.ScreenUtils;

public class EnlargePicActivity extends AppCompatActivity {
    /**
     * The "" defaults are overwritten in onCreate, becoming null when the intent lacks the extra.
     */
    private String path = "";
    private String url = "";
    private BitmapUtils bitmapUtils;

    private PhotoView showPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_img);
        super.onCreate(savedInstanceState);
        ScreenUtils.setWindowStatusBarColor(this, R.color.black1);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        url = intent.getStringExtra("url");
        initData();
    }

    private void initData() {
        bitmapUtils = new BitmapUtils(this);
        showPhoto = (PhotoView) findViewById(R.id.showPhoto);
        // Null and empty paths both fall through to the URL branch.
        if (path != null && path.length() > 0) {
            int degree = PictruesUtiles.readPictureDegree(path);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            showPhoto.setImageBitmap(PictruesUtiles.rotaingImageView(degree, bitmap));
        } else {
            // If neither extra was supplied, url is null here.
            bitmapUtils.display(showPhoto, url);
        }
    }
}
