/*
 * Shows one of three remote pages in a WebView, chosen by the "from" extra: two fixed information
 * pages shown under an agreement title, or the card-binding page, which carries the login and
 * token. setData sets the title, turns on JavaScript, loads the URL and then installs clients that
 * hide the progress view at 100 percent, show a toast on load errors, keep every link inside the
 * WebView and cancel loads that fail the certificate check. In bind mode, the header back button
 * and the hardware back key leave through backAty once the WebView has no history left, while the
 * other modes use finish or the default handling.
 */
package com.beldalia.logistics.owner.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;

/*
    快捷支付，充值和银行卡的界面
    此页面的借助webview显示。具体的由flag标识指定显示那一部分的服务
 */
public class RechargeAty extends BaseActivity implements View.OnClickListener {
    /**
     * FLAG1 and FLAG2 load fixed pages with no account data, while FLAG3 loads the binding page
     * with the login and token.
     */
    public final static String FLAG1 = "service";
    public final static String FLAG2 = "bankservice";
    public final static String FLAG3 = "bindCard";

    private WebView bindWebView;

    /**
     * onClick and onKeyDown call flag.equals on this value, so it must be non-null.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recharge);
        super.onCreate(savedInstanceState);
        flag = getIntent().getStringExtra("from");

        initData();
        setData();
    }

    private void initData() {
        //绑定控件
        bindWebView = (WebView) findViewById(R.id.bindWebView);
    }

    private void setData() {
        //设置标题
        tv_title.setText(FLAG3.equals(flag) ? "绑定充值快捷银行卡" : "服务协议");

        //设置webview属性
        WebSettings webSettings = bindWebView.getSettings();
        // JavaScript is on for every page shown in this WebView, including pages reached through
        // links.
        webSettings.setJavaScriptEnabled(true);//设置支持js

        //获取跳转标识，加载不同的链接
        String webviewURL = "";
        switch (flag) {
            case FLAG1:
                // Both static pages open at 100 percent scale; the bind page keeps the WebView's
                // default until a link back to the site sets it.
                bindWebView.setInitialScale(100);
                webviewURL = "https://app.shipper.example/index.php?_a=driver&f=cDealOne";
                break;

            case FLAG2:
                bindWebView.setInitialScale(100);
                webviewURL = "https://app.shipper.example/index.php?_a=driver&f=get_faq_jzb";
                break;

            case FLAG3:
                // This is the only mode that puts login and token in the URL.
                webviewURL = "https://app.shipper.example/index.php" + "?_a=logistic_fund"
                + "&f=quick_bind"
                + "&login=" + ShipperApplication.getLogin()
                + "&token=" + ShipperApplication.getToken()
                + "&returnurl=https://app.shipper.example/index.php?_a=bank";
                break;
        }

        //加载网页
        bindWebView.loadUrl(webviewURL);
        //设置加载网页时加载条
        bindWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Hides the inherited progress view once loading reports 100 percent.
                if (progress == 100) {
                    RechargeAty.this.progress.setVisibility(View.GONE);
                }
            }
        });
        //设置页面跳转事件
        bindWebView.setWebViewClient(new WebViewClient() {
            //页面加载事件
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            //网络错误
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Each load error shows a toast on top of the default handling.
                toast("网络连接错误，请检查后重试");
            }

            //跳转事件
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //站内链接设置缩放比例
                if (url.contains("https://app.shipper.example/index.php")) {
                    bindWebView.setInitialScale(100);
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled instead of continuing, so that
                // page is not displayed.
                handler.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_base_back:
                // In bind mode the header back button leaves through backAty; the other modes just
                // finish.
                if (flag.equals(FLAG3)) {
                    backAty();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history. Only at the first page does bind mode
        // leave through backAty, and every other case falls through to the default handling.
        if (bindWebView.canGoBack()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                bindWebView.goBack();
                return true;
            }
        } else {
            if (flag.equals(FLAG3)) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    backAty();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
