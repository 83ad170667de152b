/*
 * Shows an image from a URL in a popup, loading it into the layout's ImageView with xUtils
 * BitmapUtils, and restores the host window's opacity when the popup is dismissed.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lidroid.xutils.BitmapUtils;
import com.beldalia.logistics.owner.R;

public class ImagePopup extends BasePopup {
	private Activity context;
	private BitmapUtils bitmapUtils;
	public ImagePopup(Activity context, String url) {
		super(context);
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_image, null);
		setContentView(contentView);
		ImageView iv = (ImageView) contentView.findViewById(R.id.imageView);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(iv, url);
		setOnDismissListener(listener);
	}
	/**
	 * Set in the constructor, so every dismissal, however it is triggered, returns the activity
	 * window to full opacity.
	 */
	private PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setPopupBackGround(1.0f);
		}
	};
	@Override
	public void setPopupBackGround(float alpha) {
		WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
		layoutParams.alpha = alpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(layoutParams);
	}
}
