/*
 * Shows the agreement text with two tappable titles plus agree and disagree controls. setView
 * turns the two titles into ClickableSpans, and each opens PrivacyAty with a different "from"
 * extra. Tapping agree or disagree dismisses the popup and reports FLAG1 or FLAG2 to the
 * PrivacyListener, which must be set before either is tapped.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.activity.PrivacyAty;
import com.beldalia.logistics.owner.utils.StyleUtils;

public class PrivacyPopup extends BasePopup implements View.OnClickListener {
    /**
     * Values passed to PrivacyListener.backPopup for the agree button and the disagree text.
     */
    public static final String FLAG1 = "agree";
    public static final String FLAG2 = "disagree";

    private Activity context;
    private View contentView;
    private TextView content;
    private TextView disagree;
    private Button btn_agree;

    private PrivacyListener listener;

    public PrivacyPopup(Activity context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_privacy, null);
        setContentView(contentView);
        // Not focusable, so the popup takes no key events and the back key goes to the activity
        // instead of closing it.
        setFocusable(false);
        initView();
        setView();
    }

    private void initView(){
        content = (TextView) contentView.findViewById(R.id.content);
        disagree = (TextView) contentView.findViewById(R.id.disagree);
        btn_agree = (Button) contentView.findViewById(R.id.btn_agree);

        btn_agree.setOnClickListener(this);
        disagree.setOnClickListener(this);
    }

    private void setView(){
        String s = content.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        // Each span starts at a "《" and covers six characters, end exclusive; a bracket at index
        // 10 marks indices 10 to 15. The first span uses the first bracket and the second uses the
        // last, so with only one bracket both spans cover the same text.
        builder.setSpan(sListener, s.indexOf("《"), s.indexOf("《") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(jListener, s.lastIndexOf("《"), s.lastIndexOf("《") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setText(builder);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * First title: opens PrivacyAty with from set to "agreement".
     */
    private Object sListener = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, PrivacyAty.class);
            intent.putExtra("from", "agreement");
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            StyleUtils.setUnderLine(context, ds);
        }
    };

    /**
     * Last title: same as sListener but with from set to "privacy".
     */
    private Object jListener = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, PrivacyAty.class);
            intent.putExtra("from", "privacy");
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            StyleUtils.setUnderLine(context, ds);
        }
    };

    @Override
    public void onClick(View v) {
        // Dismisses on any click, then reports which control was tapped.
        dismiss();
        switch (v.getId()){
            case R.id.btn_agree:
                listener.backPopup(FLAG1);
                break;
            case R.id.disagree:
                listener.backPopup(FLAG2);
                break;
        }
    }

    public void setListener(PrivacyListener listener){
        this.listener = listener;
    }

    public interface PrivacyListener{
        void backPopup(String str);
    }
}
