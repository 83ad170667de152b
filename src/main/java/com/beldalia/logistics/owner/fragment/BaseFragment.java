/*
 * Shared base for the app's fragments. onCreate gives subclasses a list helper and an async bitmap
 * loader, and judgeStatus gates actions on the user record held by ShipperApplication: it shows a
 * dialog and returns false when the record is missing, unnamed, pending (only when isCheck is
 * true) or rejected. The other helpers start an activity, show a long toast or hide the soft
 * keyboard through the host activity, so the fragment must be attached.
 */
package com.beldalia.logistics.owner.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.activity.MyInforActivity;
import com.beldalia.logistics.owner.utils.ListViewUtils;
import com.beldalia.logistics.owner.utils.ProgressUtil;

public class BaseFragment extends Fragment {

	protected ListViewUtils listViewUtils;
	protected BitmapUtils bitmapUtils; // 图片异步加载类

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity is already non-null here, because a fragment is attached before onCreate
		// runs.
		listViewUtils = new ListViewUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 判断当前状态是否能够进行操作
	 */
	protected boolean judgeStatus(boolean isCheck) {
		// Stays false on every blocking branch, so callers should go on only when true is
		// returned.
		boolean result = false;
		// Branches are tried in order, so any later branch runs only with a non-null record and a
		// non-empty name. For example, status "0" with isCheck false skips the pending test, fails
		// the "2" test and returns true.
		if (ShipperApplication.getInfor() == null || ShipperApplication.getInfor().getName().isEmpty()) {
			// 未完善用户信息
			new ProgressUtil(getActivity(), "您未完善用户信息，是否完善用户信息？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							toAty(MyInforActivity.class);
						}
					});
		} else if (isCheck && ShipperApplication.getInfor().getName().length() > 0 && "0".equals(ShipperApplication.getInfor().getStatus())) {
			// 正在审核中
			new ProgressUtil(getActivity(), "您的用户信息正在审核中，请等待审核通过",
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
		} else if (ShipperApplication.getInfor().getName().length() > 0 && "2".equals(ShipperApplication.getInfor().getStatus())) {
			// 审核被拒绝
			new ProgressUtil(getActivity(), "您的用户信息审核被拒绝，是否重新完善用户信息？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							toAty(MyInforActivity.class);
						}
					});
		} else {
			// Any other status, such as "1", or "0" when isCheck is false, lets the caller go on.
			result = true;
		}
		return result;
	}
	
	protected void toAty(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
	
	protected void toast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
	}
	
	protected void hideKeyboardFrom(View view) {
        // Hiding works through the token of the given view's window, so the view must be attached
        // to a window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
