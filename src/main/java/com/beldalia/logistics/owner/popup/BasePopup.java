/*
 * Full-width, wrap-height, focusable popup base. setPopupBackGround changes the host window's
 * alpha, and the popup's own dismiss listener restores full opacity (1f). Subclasses also get
 * toast and keyboard hiding tied to the host activity.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.beldalia.logistics.owner.R;

public class BasePopup extends PopupWindow {

	private Activity context;

	public BasePopup(Activity context) {
		this.context = context;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationPreview);
		// Field initializers run before the constructor body, so listener is already non-null
		// here.
		setOnDismissListener(listener);
	}

	/**
	 * 改变背景透明度
	 */
	public void setPopupBackGround(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Sets the alpha of the whole host activity window; 1f makes it fully opaque again.
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	private OnDismissListener listener = new OnDismissListener() {
		@Override
		public void onDismiss() {
			setPopupBackGround(1f);
		}
	};
	
	protected void toast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}
	
	protected void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
