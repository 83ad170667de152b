/*
 * Shows one of three static texts, chosen by the "from" extra, which must equal FLAG1, FLAG2 or
 * FLAG3. The matching TextView is shown, the other two are hidden, and the title is set to match.
 */
package com.beldalia.logistics.owner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;

public class PrivacyAty extends BaseActivity {

    public static final String FLAG1 = "privacy";
    public static final String FLAG2 = "introduce";
    public static final String FLAG3 = "agreement";
    private String flag;
    private TextView privacy;
    private TextView introduce;
    private TextView agreement;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_aty);
        super.onCreate(savedInstanceState);

        // Read before setData switches on it. A missing extra gives null, and a switch on a null
        // String throws a NullPointerException.
        flag = getIntent().getStringExtra("from");
        initData();
        setData();
    }

    private void initData() {
        privacy = findViewById(R.id.privacy);
        introduce = findViewById(R.id.introduce);
        agreement = findViewById(R.id.agreement);
    }
    private void setData() {
        // A value that matches none of the flags leaves the title and the visibilities unchanged.
        switch (flag){
            case FLAG1:
                tv_title.setText("隐私政策");
                privacy.setVisibility(View.VISIBLE);
                introduce.setVisibility(View.GONE);
                agreement.setVisibility(View.GONE);
                break;
            case FLAG2:
                tv_title.setText("关于APP");
                introduce.setVisibility(View.VISIBLE);
                privacy.setVisibility(View.GONE);
                agreement.setVisibility(View.GONE);
                break;
            case FLAG3:
                tv_title.setText("用户协议");
                introduce.setVisibility(View.GONE);
                privacy.setVisibility(View.GONE);
                agreement.setVisibility(View.VISIBLE);
                break;
        }

    }
}
