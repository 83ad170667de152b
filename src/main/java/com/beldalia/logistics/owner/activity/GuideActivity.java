/*
 * Shows a help screen of five sections, each a tappable row whose explanation can be expanded or
 * collapsed. onCreate inflates the layout, initData looks up every row, arrow image and text view,
 * and setData sets the title and registers the activity as click listener for each row. onClick
 * routes a tapped row to the toggle for its own arrow and text, while the payment row toggles two
 * text views at once.
 */
package com.beldalia.logistics.owner.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;

public class GuideActivity extends BaseActivity {
    private LinearLayout ll_register, ll_focus, ll_add, ll_settle, ll_pay;
    private ImageView img_register, img_focus, img_add, img_settle, img_pay;
    private TextView tv_infor, tv_focus, tv_add, tv_settle, tv_pay, tv_company_pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so any view lookups the base class
        // performs there already find this layout.
        setContentView(R.layout.activity_guide);
        super.onCreate(savedInstanceState);
        initData();
        setData();
    }

    private void initData() {
        img_register = (ImageView) findViewById(R.id.img_register);
        img_focus = (ImageView) findViewById(R.id.img_focus);
        img_add = (ImageView) findViewById(R.id.img_add);
        img_settle = (ImageView) findViewById(R.id.img_settle);
        img_pay = (ImageView) findViewById(R.id.img_pay);
        tv_infor = (TextView) findViewById(R.id.tv_infor);
        tv_focus = (TextView) findViewById(R.id.tv_focus);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_settle = (TextView) findViewById(R.id.tv_settle);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_company_pay = (TextView) findViewById(R.id.tv_company_pay);
        ll_register = (LinearLayout) findViewById(R.id.ll_register);
        ll_focus = (LinearLayout) findViewById(R.id.ll_focus);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        ll_settle = (LinearLayout) findViewById(R.id.ll_settle);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
    }

    private void setData() {
        // tv_title is not looked up in this class, so it comes from the base class.
        tv_title.setText("指南");
        ll_register.setOnClickListener(this);
        ll_focus.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        ll_settle.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
    }

    // 展开/收起说明文字并切换箭头图标
    private void setImage(ImageView image, TextView textView) {
        // The arrow image itself holds the state: if it currently shows the pull icon the section
        // counts as open, so the text is hidden and the icon becomes down, and any other icon
        // opens it. Constant states are compared because a freshly loaded Drawable is a different
        // object from the one the ImageView holds. Example: tapping a row that shows down makes
        // its text visible and switches the arrow to pull, and a second tap reverses both.
        Drawable drawableQuite = getResources().getDrawable(R.mipmap.pull);
        if (image.getDrawable().getConstantState().equals(drawableQuite.getConstantState())) {
            textView.setVisibility(View.GONE);
            image.setImageResource(R.mipmap.down);
        } else {
            textView.setVisibility(View.VISIBLE);
            image.setImageResource(R.mipmap.pull);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first for every tap.
        super.onClick(v);
        switch (v.getId()) {
            //注册账号
            case R.id.ll_register:
                setImage(img_register, tv_infor);
                break;
            //关注物流
            case R.id.ll_focus:
                setImage(img_focus, tv_focus);
                break;
            //添加货源
            case R.id.ll_add:
                setImage(img_add, tv_add);
                break;
            //确认结算
            case R.id.ll_settle:
                setImage(img_settle, tv_settle);
                break;
            //确认付款
            case R.id.ll_pay:
                // The same pull-icon test as setImage, but the payment text and the company
                // payment text are shown or hidden together, so they change state as one section.
                Drawable drawableQuite = getResources().getDrawable(R.mipmap.pull);
                if (img_pay.getDrawable().getConstantState().equals(drawableQuite.getConstantState())) {
                    tv_pay.setVisibility(View.GONE);
                    tv_company_pay.setVisibility(View.GONE);
                    img_pay.setImageResource(R.mipmap.down);
                } else {
                    tv_pay.setVisibility(View.VISIBLE);
                    tv_company_pay.setVisibility(View.VISIBLE);
                    img_pay.setImageResource(R.mipmap.pull);
                }
                break;
        }
    }
}
