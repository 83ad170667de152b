/*
 * Shows the About screen: the installed version, links to the introduction, privacy and agreement
 * pages, a dial shortcut and an update check. Clicks from every row go to onClick, which opens
 * PrivacyAty with a "from" extra, opens the dialer, or calls checkUpdate. checkUpdate asks the app
 * server for the latest release and compares its version string with the installed one. If they
 * differ, it offers a dialog whose confirm button opens the download address in a browser.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.AppContants;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

public class AboutUsAty extends BaseActivity {
    private TextView tv_number,about_privacy,agreement;
    private LinearLayout ll_introduce,ll_update,ll_tel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initData runs after it, so its findViewById
        // calls look up this screen's views.
        setContentView(R.layout.activity_about_us);
        super.onCreate(savedInstanceState);
        initData();
        setData();
    }

    private void checkUpdate() {
        // The response is handled inside runOnUiThread because toasts and dialogs must be shown on
        // the main thread.
        ShipperHttpUtil.httpGet(AppContants.APPURL+"?_a=apk&name=android_hz", new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only exp equal to "active" means success; any other exp value is
                            // itself the message shown to the user.
                            if ("active".equals(resData.getString("exp"))) {
                                final String version = resData.getJSONObject("res").getString("version");
                                final String VersionUrl = resData.getJSONObject("res").getString("url");
                                // Plain string equality: installed "1.1.1" against server "1.1.2"
                                // shows the dialog, and so would any other difference, including
                                // an older server version.
                                if (ScreenUtils.getVersion(AboutUsAty.this).equals(version)) {
                                    toast("当前已是最新版本");
                                } else {
                                    new ProgressUtil(AboutUsAty.this, "检测到有新版本", "取消", "去下载", null,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 到达下载页面
                                                    goBrowser(VersionUrl);

                                                }
                                            });
                                }
                            } else {
                                toast(resData.getString("exp"));
                            }
                        } catch (Exception e) {
                            // A missing res object or a null response throws inside the try and is
                            // only logged, so the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void goBrowser(String url) {
        // ACTION_VIEW lets the system pick an app, usually a browser, to open the download
        // address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void initData() {
        about_privacy=(TextView)findViewById(R.id.about_privacy);
        tv_number = (TextView) findViewById(R.id.tv_number);
        ll_introduce=(LinearLayout)findViewById(R.id.ll_introduce);
        ll_update=(LinearLayout)findViewById(R.id.ll_update);
        ll_tel=(LinearLayout)findViewById(R.id.ll_tel);
        agreement=(TextView)findViewById(R.id.agreement);
    }

    private void setData() {
        tv_title.setText("关于APP");
        // With version name 1.1.1 this reads "For Android V1.1.1".
        tv_number.setText("For Android V" + ScreenUtils.getVersion(this));
        ll_introduce.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_tel.setOnClickListener(this);
        about_privacy.setOnClickListener(this);
        agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent=null;
        // The three PrivacyAty entries differ only in the "from" extra passed with the intent.
        switch (v.getId()) {
            case R.id.ll_introduce:
                intent=new Intent(this, PrivacyAty.class);
                intent.putExtra("from","introduce");
                startActivity(intent);
                break;
            case R.id.ll_update:
                checkUpdate();
                break;
            case R.id.ll_tel:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000")));
                break;
            case R.id.about_privacy:
                intent=new Intent(this, PrivacyAty.class);
                intent.putExtra("from","privacy");
                startActivity(intent);
                break;
            case R.id.agreement:
                intent=new Intent(this, PrivacyAty.class);
                intent.putExtra("from","agreement");
                startActivity(intent);
                break;
        }
    }

}
