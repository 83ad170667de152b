/*
 * Builds the menu screen. It inflates the layout, tints the status bar, binds the account line and
 * ten menu rows to this fragment as click handler, and fills the header with the user's name and
 * status text. The user record is shared through ShipperApplication: when none is loaded,
 * readDetailInfor fetches it over HTTP, stores it and fills the header on the UI thread; otherwise
 * setStatus fills the header directly, and onResume refills it on each resume. onClick maps each
 * row id to an activity, two of them with extras.
 */
package com.beldalia.logistics.owner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.activity.AboutUsAty;
import com.beldalia.logistics.owner.activity.AccountActivity;
import com.beldalia.logistics.owner.activity.CapitalActivity;
import com.beldalia.logistics.owner.activity.ComplaintActivity;
import com.beldalia.logistics.owner.activity.DeliveryActivity;
import com.beldalia.logistics.owner.activity.DriverActivity;
import com.beldalia.logistics.owner.activity.GuideActivity;
import com.beldalia.logistics.owner.activity.MyInforActivity;
import com.beldalia.logistics.owner.activity.OrganManageActivity;
import com.beldalia.logistics.owner.activity.PayforActivity;
import com.beldalia.logistics.owner.bean.Infor;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root view from onCreateView, kept so initView can find the child views.
	 */
	private View view;

	private TextView account, name, status;

	private LinearLayout ll_account, ll_organ, ll_driver, ll_delivery,
			ll_myfor, ll_capital, ll_payfor, ll_complain, ll_guide, ll_about;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局并查找子控件
		view = inflater.inflate(R.layout.layout_menu, null);
		ScreenUtils.setWindowStatusBarColor(getActivity(), R.color.commonColor);

		// Must run before setView and setStatus, which use the fields it fills.
		initView();

		setView();

		// A request is made only when no record is held yet; a record that is already loaded is
		// shown without fetching.
		if (ShipperApplication.getInfor() == null) {
			readDetailInfor();
		} else {
			setStatus();
		}
		return view;
	}

	private void initView() {
		account = (TextView) view.findViewById(R.id.account);
		name = (TextView) view.findViewById(R.id.name);
		status = (TextView) view.findViewById(R.id.status);

		ll_account = (LinearLayout) view.findViewById(R.id.ll_account);
		ll_organ = (LinearLayout) view.findViewById(R.id.ll_organ);
		ll_driver = (LinearLayout) view.findViewById(R.id.ll_driver);
		ll_delivery = (LinearLayout) view.findViewById(R.id.ll_delivery);
		ll_myfor = (LinearLayout) view.findViewById(R.id.ll_myfor);
		ll_capital = (LinearLayout) view.findViewById(R.id.ll_capital);
		ll_complain = (LinearLayout) view.findViewById(R.id.ll_complain);
		ll_guide = (LinearLayout) view.findViewById(R.id.ll_guide);
		ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
		ll_payfor = (LinearLayout) view.findViewById(R.id.ll_payfor);
	}

	@Override
	public void onResume() {
		// 用户信息尚未读取时由 readDetailInfor 回调设置
		if (ShipperApplication.getInfor() != null) {
			setStatus();
		}
		super.onResume();
	}

	private void setView() {
		// String concatenation shows a null login as the text "null".
		account.setText("账号: " + ShipperApplication.getLogin());
		ll_account.setOnClickListener(this);
		ll_organ.setOnClickListener(this);
		ll_driver.setOnClickListener(this);
		ll_delivery.setOnClickListener(this);
		ll_myfor.setOnClickListener(this);
		ll_capital.setOnClickListener(this);
		ll_complain.setOnClickListener(this);
		ll_guide.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_payfor.setOnClickListener(this);
	}

	private void setStatus() {
		name.setText(ShipperApplication.getInfor().getName());
		// The status string is parsed and used as an array index, e.g. status "2" picks element 2;
		// a non-numeric status throws NumberFormatException.
		status.setText(StyleUtils.status[Integer.parseInt(ShipperApplication
				.getInfor().getStatus())]);
	}

	private void readDetailInfor() {
		// 读取用户信息
		String url = "https://app-wl.shipper.example/index.php?_a=shipper_info"
				+ "&f=view_shipper&login=" + ShipperApplication.getLogin()
				+ "&token=" + ShipperApplication.getToken();
		// Login and token travel as query parameters of a GET request; the reply comes back as a
		// parsed JSON object.
		ShipperHttpUtil.httpGet(url,
				new ShipperHttpUtil.ShipperHttpCallBack() {
			@Override
			public void result(final JSONObject resData) {
				// setStatus touches views, so the result is applied on the UI thread.
				// A reply that comes after the screen was left is dropped.
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An "exp" value of "active" marks success: the whole reply is mapped onto
						// Infor, stored as the shared record and shown. Any other value is shown
						// as the toast text.
						if (resData.getString("exp").equals("active")) {
							ShipperApplication.setInfor(JSONObject
									.parseObject(resData.toJSONString(),
											Infor.class));
							setStatus();
						} else
							toast(resData.getString("exp"));
					}
				});
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Each row id opens one screen; an id with no case does nothing.
		switch (v.getId()) {
			case R.id.ll_account : {
				toAty(AccountActivity.class);
				break;
			}

			case R.id.ll_organ : {
				Intent it = new Intent(getActivity(), OrganManageActivity.class);
				// The organ screen gets the string extra "from" and the delivery screen the int
				// extra "style"; both values are read by those activities.
				it.putExtra("from", "net");
				startActivity(it);
				break;
			}

			case R.id.ll_driver : {
				toAty(DriverActivity.class);
				break;
			}

			case R.id.ll_delivery : {
				Intent it = new Intent(getActivity(), DeliveryActivity.class);
				it.putExtra("style", 1);
				startActivity(it);
				break;
			}

			case R.id.ll_myfor : {
				toAty(MyInforActivity.class);
				break;
			}

			case R.id.ll_capital : {
				toAty(CapitalActivity.class);
				break;
			}

			case R.id.ll_payfor : {
				toAty(PayforActivity.class);
				break;
			}

			case R.id.ll_complain : {
				toAty(ComplaintActivity.class);
				break;
			}

			case R.id.ll_guide : {
				toAty(GuideActivity.class);
				break;
			}

			case R.id.ll_about : {
				toAty(AboutUsAty.class);
				break;
			}
		}
	}
}
