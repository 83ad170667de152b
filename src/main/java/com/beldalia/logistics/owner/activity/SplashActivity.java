/*
 * Decides where the app goes at launch. After a one-second delay it checks a stored privacy
 * consent flag: with consent it goes on to start, and otherwise it shows the privacy popup. The
 * popup's listener either records consent and goes on, or offers to quit or to show the popup
 * again. start sends users without both saved credentials to the login screen and signs the rest
 * in with the saved ones.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.popup.PrivacyPopup;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ScreenUtils;

public class SplashActivity extends BaseActivity {

    private Handler mHandler;
    private PrivacyPopup privacyPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);

        ScreenUtils.fullScreenCompat(this);
        privacyPopup = new PrivacyPopup(this);

        // The listener must be attached before startPage can show the popup.
        privacyPopup.setListener(listener);

        startPage();
    }

    private PrivacyPopup.PrivacyListener listener = new PrivacyPopup.PrivacyListener() {
        @Override
        public void backPopup(String result) {

            // agree is saved under PRIVACY, the same key startPage reads, so later launches skip
            // the popup.
            if (result.equals("agree")) {
                //同意，跳转。
                ShipperApplication.getPreferenceUtils().saveParam("PRIVACY","agree");
                start();

            } else {
                // A declined policy gets a second chance: the first button finishes the activity,
                // and the second dismisses the dialog and shows the popup again.
                new ProgressUtil(SplashActivity.this, "我们非常重视对您个人信息的保护，承诺严格按照云货主隐私政策保护及处理您的信息，如不同意该政策，很遗憾我们将无法提供服务",
                        "退出应用", "再次查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // showAtLocation needs an anchor view, and a freshly inflated copy of the
                        // splash layout is passed as that anchor.
                        View rootview=LayoutInflater.from(SplashActivity.this).inflate(R.layout.activity_splash,null);
                        privacyPopup.showAtLocation(rootview, Gravity.CENTER,0,0);
                        privacyPopup.setPopupBackGround(0.7f);
                    }
                });


            }
        }
    };

    private void startPage() {
        mHandler = new Handler();
        // The one-second check is posted on mHandler so that onDestroy can remove it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String privacy = ShipperApplication.getPreferenceUtils().getStringParam("PRIVACY", "");
                if (privacy.equals("agree")) {
                    start();
                } else {
                    View rootview=LayoutInflater.from(SplashActivity.this).inflate(R.layout.activity_splash,null);
                    privacyPopup.showAtLocation(rootview, Gravity.CENTER,0,0);
                    privacyPopup.setPopupBackGround(0.7f);
                }

            }
        }, 1000);
    }

    private void start() {

        //读出账号数据
        String account = ShipperApplication.getPreferenceUtils().getStringParam("ACCOUNT", "");
        String password = ShipperApplication.getPreferenceUtils().getStringParam("PASSWORD", "");

        // Both the account and the password must be non-empty; if either is missing, the user goes
        // to LoginActivity and the splash screen closes.
        if (!(account.length() > 0 && password.length() > 0)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            login(account, password, true, false);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen left within the first second neither goes on to sign in nor shows the popup.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
