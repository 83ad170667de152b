/*
 * Shows a tip message in a wrap-content PopupWindow with one confirm control. setTitle fills in
 * the message. Tapping confirm dismisses the popup and calls backHome on the TipListener, which
 * must be set first. The class extends PopupWindow directly and dims the host through its own
 * setPopupBackGround.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;

public class TipPopup extends PopupWindow implements View.OnClickListener{
    private Activity context;
    private View contentView;
    private TextView tipStr;
    private TextView btn_determine;
    private TipListener listener;
    public TipPopup(Activity context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_tip, null);
        setContentView(contentView);
        // A transparent background, so only the inflated layout's own look shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        tipStr = (TextView) contentView.findViewById(R.id.tipStr);
        btn_determine = (TextView) contentView.findViewById(R.id.btn_determine);
        btn_determine.setOnClickListener(this);
    }

    public void setTitle(String str) {
        tipStr.setText(str);
    }
    /**
     * Changes the alpha of the whole activity window and adds FLAG_DIM_BEHIND. This class sets no
     * dismiss listener to reset it, so the caller must pass 1.0 back after closing.
     */
    public void setPopupBackGround(float alpha){
        WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_determine:
                dismiss();
                listener.backHome();
                break;
        }
    }
    public void setListener(TipListener listener){
        this.listener = listener;
    }
    public interface TipListener{
        void backHome();
    }
}
