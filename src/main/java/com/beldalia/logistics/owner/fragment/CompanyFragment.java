/*
 * Runs a shipper's form for posting a new transport order. onCreateView inflates the layout,
 * initData binds the views and setData attaches the listeners; that order matters because setData
 * uses the bound fields. Each choice row opens ListActivity with its own request code, and
 * onActivityResult stores the returned bean and fills the matching text views; the calendar
 * callback fills the two dates. Tapping tv_right runs commit, which checks the fields in a fixed
 * order and posts them. On an "active" reply a dialog offers to post another order (clearAll) or
 * open DeliveryActivity. The carrier mode id ("0", "1", "2") and the appoint/open radio buttons
 * decide which choice rows show and what the carrier picker lists.
 */
package com.beldalia.logistics.owner.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.activity.DeliveryActivity;
import com.beldalia.logistics.owner.activity.ListActivity;
import com.beldalia.logistics.owner.bean.CommonAddress;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.bean.Lnsurance;
import com.beldalia.logistics.owner.bean.Net;
import com.beldalia.logistics.owner.bean.Person;
import com.beldalia.logistics.owner.bean.TypeOfCar;
import com.beldalia.logistics.owner.utils.CalendarUtils;
import com.beldalia.logistics.owner.utils.ExtendedRadioButton;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks on the form rows itself and receives dates from CalendarUtils as its
 * DateListener; the fields below keep the current choices between picker round trips.
 */
public class CompanyFragment extends BaseFragment implements View.OnClickListener, CalendarUtils.DateListener {

	/**
	 * Request codes for startActivityForResult. They are matched in onActivityResult, so each must
	 * be distinct for a reply to reach the right case.
	 */
	private static final int GOODTYPE = 1;
	private static final int CONSIGNOR = 2;
	private static final int CONSIGNEE = 3;
	private static final int SELECT = 4;
	private static final int OBJECT = 5;
	private static final int PICK = 6;
	private static final int CARRY = 7;

	private TextView head_title;
	private TextView tv_right;
	private LinearLayout progress;
	private EditText goodsName;
	private EditText goodsNum;
	private EditText goodsVolume;

	private RelativeLayout consigneePerson;
	private RelativeLayout diliverPerson;

	private TextView carryAddress;
	private LinearLayout ll_wantRelease;
	private EditText remark;
	private TextView diliverCompany;
	private TextView diliverMobile;
	private TextView diliverArea;
	private TextView diliverAddress;
	private TextView consigneeCompany;
	private TextView consigneeMobile;
	private TextView consigneeArea;
	private TextView consigneeAddress;
	private TextView pickAddress;
	private TextView carryArea;
	private TextView pickArea;
	private TextView zcDate;
	private TextView zwDate;
	private EditText price;
	private LinearLayout ll_select;
	private TextView type;
	private RelativeLayout rl_object;
	private TextView object_line;
	private TextView objectTip;
	private TextView tv_object;
	private ExtendedRadioButton appoint, open;
	private LinearLayout rl_list;
	private TextView list_line;
	private RadioGroup appointOrOpen;
	private LinearLayout ll_object;
	private TextView object;
	private TextView tv_consignee;
	private TextView tv_diliver;
	private TextView tv_modify;
	private TextView modify;
	private LinearLayout logisticSelect;
	private Button deliver;

	private CalendarUtils calendar;
	/**
	 * time1 is set when the loading date is picked (flag true) and time2 when the latest delivery
	 * date is picked; commit compares the two.
	 */
	private Date time1;
	private Date time2;
	
	/**
	 * These stay null until their picker returns, and commit treats null as "not chosen".
	 */
	private Lnsurance typeOfGood;
	private Person consignee;
	private Person consignor;
	private TypeOfCar select;
	private Net net;
	/**
	 * An empty code means no area has been picked. commit tests isEmpty on these, and clearAll
	 * puts them back to "".
	 */
	private String pickCode = "";
	private String carryCode = "";
	/**
	 * driverList is the text shown in object, while driverIds is what commit sends as driver_list.
	 */
	private String driverList = "";
	private String driverIds = "";
	private View companyView;

	private LinearLayout ll_code;
	private LinearLayout ll_idnum;
	private TextView code;
	private TextView idcode;

	private ImageView objectLink;
	private ScrollView scroll;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. initData must run before setData, which
		// registers listeners on the fields initData fills.
		companyView = inflater.inflate(R.layout.activity_deliver, null);
		initData();
		setData();
		return companyView;
	}

	/**
	 * Looks up every view once. appoint is bound to R.id.incomplete, the same id that applistener
	 * treats as the appoint choice.
	 */
	private void initData() {
		head_title = (TextView) companyView.findViewById(R.id.head_title);
		tv_right = (TextView) companyView.findViewById(R.id.tv_right);
		progress = (LinearLayout) companyView.findViewById(R.id.progress);
		goodsName = (EditText) companyView.findViewById(R.id.goodsName);
		goodsNum = (EditText) companyView.findViewById(R.id.goodsNum);
		goodsVolume = (EditText) companyView.findViewById(R.id.goodsVolume);
		pickAddress = (TextView) companyView.findViewById(R.id.pickAddress);
		price = (EditText) companyView.findViewById(R.id.price);
		goodsType = (TextView) companyView.findViewById(R.id.goodsType);
		diliverPerson = (RelativeLayout) companyView.findViewById(R.id.diliverPerson);
		consigneePerson = (RelativeLayout) companyView.findViewById(R.id.consigneePerson);
		carryAddress = (TextView) companyView.findViewById(R.id.carryAddress);
		ll_wantRelease = (LinearLayout) companyView.findViewById(R.id.ll_wantRelease);
		diliverCompany = (TextView) companyView.findViewById(R.id.diliverCompany);
		diliverMobile = (TextView) companyView.findViewById(R.id.diliverMobile);
		diliverArea = (TextView) companyView.findViewById(R.id.diliverArea);
		diliverAddress = (TextView) companyView.findViewById(R.id.diliverAddress);
		consigneeCompany = (TextView) companyView.findViewById(R.id.consigneeCompany);
		consigneeMobile = (TextView) companyView.findViewById(R.id.consigneeMobile);
		consigneeArea = (TextView) companyView.findViewById(R.id.consigneeArea);
		consigneeAddress = (TextView) companyView.findViewById(R.id.consigneeAddress);
		carryArea = (TextView) companyView.findViewById(R.id.carryArea);
		pickArea = (TextView) companyView.findViewById(R.id.pickArea);
		zcDate = (TextView) companyView.findViewById(R.id.zcDate);
		zwDate = (TextView) companyView.findViewById(R.id.zwDate);
		ll_select = (LinearLayout) companyView.findViewById(R.id.ll_select);
		type = (TextView) companyView.findViewById(R.id.type);
		rl_object = (RelativeLayout) companyView.findViewById(R.id.rl_object);
		object_line = (TextView) companyView.findViewById(R.id.object_line);
		objectTip = (TextView) companyView.findViewById(R.id.objectTip);
		tv_object = (TextView) companyView.findViewById(R.id.tv_object);
		appoint = (ExtendedRadioButton) companyView.findViewById(R.id.incomplete);
		open = (ExtendedRadioButton) companyView.findViewById(R.id.open);
		rl_list = (LinearLayout) companyView.findViewById(R.id.rl_list);
		list_line = (TextView) companyView.findViewById(R.id.list_line);
		appointOrOpen = (RadioGroup) companyView.findViewById(R.id.appointOrOpen);
		ll_object = (LinearLayout) companyView.findViewById(R.id.ll_object);
		object = (TextView) companyView.findViewById(R.id.object);
		tv_consignee = (TextView) companyView.findViewById(R.id.tv_consignee);
		tv_diliver = (TextView) companyView.findViewById(R.id.tv_diliver);
		tv_modify = (TextView) companyView.findViewById(R.id.tv_modify);
		modify = (TextView) companyView.findViewById(R.id.modify);
		logisticSelect = (LinearLayout) companyView.findViewById(R.id.logisticSelect);
		deliver = (Button) companyView.findViewById(R.id.deliver);
		remark  = (EditText) companyView.findViewById(R.id.remark);
		ll_code = (LinearLayout) companyView.findViewById(R.id.ll_code);
		ll_idnum = (LinearLayout) companyView.findViewById(R.id.ll_idnum);
		idcode = (TextView) companyView.findViewById(R.id.idcode);
		code = (TextView) companyView.findViewById(R.id.code);
		objectLink = (ImageView) companyView.findViewById(R.id.objectLink);
		calendar = new CalendarUtils(getActivity());
		scroll = (ScrollView) companyView.findViewById(R.id.scroll);
	}

	/**
	 * Registers this fragment as the click handler for each picker row and for the submit text,
	 * and links the calendar back to result().
	 */
	private void setData() {
		ll_wantRelease.setOnTouchListener(listener);
		goodsType.setOnClickListener(this);
		diliverPerson.setOnClickListener(this);
		consigneePerson.setOnClickListener(this);
		pickArea.setOnClickListener(this);
		carryArea.setOnClickListener(this);
		zcDate.setOnClickListener(this);
		zwDate.setOnClickListener(this);
		ll_select.setOnClickListener(this);
		ll_object.setOnClickListener(this);
		appointOrOpen.setOnCheckedChangeListener(applistener);
		calendar.setDateListener(this);
		tv_right.setOnClickListener(this);
		tv_right.setBackgroundResource(R.drawable.grey_shape);
	}
	/**
	 * Declared here but bound in initData like the other views.
	 */
	private TextView goodsType;
	/**
	 * Hides the keyboard on any touch in ll_wantRelease and returns false, so the event is not
	 * consumed and the views below still receive it.
	 */
	private View.OnTouchListener listener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyBoard();
			return false;
		}
	};
	/**
	 * Button in the success dialog that empties the form so another order can be entered.
	 */
	private DialogInterface.OnClickListener clistener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clearAll();
		}
	};
	/**
	 * Other success-dialog button: opens DeliveryActivity for the chosen carrier mode, then
	 * empties the form. select is read first, but clearAll does not reset select anyway.
	 */
	private DialogInterface.OnClickListener dlistener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(getActivity(),DeliveryActivity.class);
			intent.putExtra("style", select.getId());
			startActivity(intent);
			clearAll();
		}
	};

	
	/**
	 * Checks run top to bottom, and the first failure shows a toast and returns, so only one
	 * message appears at a time. With an empty name and no goods type, only the name message is
	 * shown.
	 */
	private void commit() {
		String product = goodsName.getText().toString().trim();
		String num1 = goodsNum.getText().toString().trim();
		String num2 = goodsVolume.getText().toString().trim();
		String zc = zcDate.getText().toString();
		String lt = zwDate.getText().toString();
		String am = price.getText().toString().trim();
		String objectstr = type.getText().toString();
		String objectstr2 = object.getText().toString();
		String remarkStr = remark.getText().toString();
		if (product.isEmpty()) {
			toast("请输入货物名称");
			return;
		}
		// The limit is on the trimmed length, so a 21-character name is refused and a 20-character
		// one passes.
		if (product.length() > 20) {
			toast("请输入20字以内的货物名称");
			return;
		}
		if (typeOfGood == null) {
			toast("请选择货物类型");
			return;
		}
		// Volume and price have no check here and may be sent empty.
		if (num1.isEmpty()) {
			toast("请输入货物数量");
			return;
		}
		if (consignor == null) {
			toast("请选择发货人");
			return;
		}
		if (consignee == null) {
			toast("请选择收货人");
			return;
		}
		if (pickCode.isEmpty()) {
			toast("请选择取货区域");
			return;
		}
		if (zc.isEmpty()) {
			toast("请选择装车日期");
			return;
		}
		if (carryCode.isEmpty()) {
			toast("请选择送货区域");
			return;
		}
		if (lt.isEmpty()) {
			toast("请选择最晚送达日期");
			return;
		}
		// The date texts are set only through result(), which also sets time1/time2, so non-empty
		// texts mean both dates exist. before() is false for equal times, so a same-day delivery
		// passes.
		if (time2.before(time1)) {
			toast("最晚送达日期应该不早于装车日期");
			return;
		}
		// type gets its text only from the SELECT result, so a non-empty value means select is set
		// for the map below.
		if (objectstr.isEmpty()) {
			toast("请选择承运人");
			return;
		}
		// The list row shows only for appointed orders. In network mode the tip matches neither
		// label, so neither check applies and the network name in object is accepted.
		if(rl_list.getVisibility() == View.VISIBLE){
			if (objectstr2.isEmpty() && objectTip.getText().toString().equals("物流公司列表")) {
				toast("请选择指定的物流公司");
				return;
			}
			if (objectstr2.isEmpty() && objectTip.getText().toString().equals("司机列表")) {
				toast("请选择指定的司机");
				return;
			}
		}
		// Shown until the callback hides it.
		progress.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("login", "1");
		map.put("product", product);
		map.put("product_type", typeOfGood.getCode());
		map.put("num1", num1);
		map.put("num2", num2);
		map.put("pcon_id", consignor.getId());
		map.put("scon_id", consignee.getId());
		map.put("pick_id", pickCode);
		map.put("zc_date", zc);
		map.put("take_id", carryCode);
		map.put("latest_date", lt);
		// An empty price is sent as the integer 0; otherwise the typed string is sent.
		map.put("amount", am.isEmpty() ? 0 : am);
		map.put("style", select.getId());
		map.put("net_poster",ShipperApplication.getEditor());
		// net and driverIds hold whatever the last OBJECT result set; clearAll leaves them as they
		// are.
		map.put("logistic", net);
		map.put("driver_list", driverIds);
		// mold is true when the appoint button is checked and false for an open order.
		map.put("mold", appoint.isChecked());
		map.put("remark",remarkStr);
		// Request summary for the log only; the token is left out
		StringBuilder sb = new StringBuilder();
		sb.append("https://app.logistics.example/index.php?_a=shipper_info&f=create_order")
				.append("&login="+ShipperApplication.getLogin())
		.append("&product=" + product)
		.append("&product_type=" + typeOfGood.getCode())
		.append("&num1=" + num1)
		.append("&num2=" + num2)
		.append("&pcon_id=" + consignor.getId())
		.append("&scon_id=" + consignee.getId())
		.append("&pick_id=" + pickCode)
		.append("&zc_date=" + zc)
		.append("&take_id=" + carryCode)
		.append("&latest_date=" + lt)
		.append("&amount=" + (am.isEmpty() ? 0 : am))
		.append("&style=" + select.getId())
				.append("&net_poster=" + ShipperApplication.getEditor())
		.append("&logistic=" + net)
		.append("&driver_list=" + driverIds)
		.append("&mold=" + appoint.isChecked())
				.append("&remark=" + remarkStr);
		// This string is used only for the log line; the request itself is sent from the map.
		String result  = sb.toString();
		// The belong value is added only when the editor value is non-empty.
		if(!ShipperApplication.getEditor().isEmpty()){
			result = result+"&belong = "+ShipperApplication.getEditor();
		}
		Log.v("PrintOut",  "发布："+result);
		// Posts the map under the "release" name; the reply arrives in the callback below.
		ShipperHttpUtil.httpPost("https://app.logistics.example/index.php", "release", map,
				new ShipperHttpUtil.ShipperHttpCallBack() {

					@Override
					public void result(final JSONObject resData) {
						// The views are only touched on the UI thread, so the response handling is
						// posted there.
						// A reply that comes after the screen was left is dropped.
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.setVisibility(View.GONE);
								// The "exp" field carries the outcome: "active" means the order
								// was created, and any other value is shown to the user as the
								// message.
								switch (resData.getString("exp")) {
								case "active":
									// Success dialog whose two buttons run clistener (continue
									// posting) and dlistener (view orders).
									new ProgressUtil(getActivity(), "运单发布成功",
											"继续发布", "查看运单", clistener, dlistener);
									break;

								default:
									toast(resData.getString("exp"));
									break;
								}

							}
						});
					}
				});
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard();
		switch (v.getId()) {
		// Each list picker opens ListActivity with a "from" value naming the list and a request
		// code that routes the result back in onActivityResult.
		case R.id.goodsType:
			Intent intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("from", "typeofgoods");
			startActivityForResult(intent, GOODTYPE);
			break;
		case R.id.diliverPerson:
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("from", "consignor");
			startActivityForResult(intent, CONSIGNOR);
			break;
		case R.id.consigneePerson:
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("from", "consignee");
			startActivityForResult(intent, CONSIGNEE);
			break;
		case R.id.pickArea:
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("from", "pick");
			startActivityForResult(intent, PICK);
			break;
		case R.id.carryArea:
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("from", "delivery");
			startActivityForResult(intent, CARRY);
			break;
		// The flag tells result() which date field to fill: true for the loading date, false for
		// the latest delivery date.
		case R.id.zcDate:
			calendar.setFlag(true);
			calendar.showCalendar();
			break;
		case R.id.zwDate:
			calendar.setFlag(false);
			calendar.showCalendar();
			break;
		case R.id.ll_select:
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("from", "select");
			startActivityForResult(intent, SELECT);
			break;
		case R.id.ll_object:
			// In network mode the carrier comes from the application's stored network, so tapping
			// the row does nothing.
			if ("物流网络".equals(objectTip.getText().toString())) {
				return;
			}
			intent = new Intent(getActivity(), ListActivity.class);
			switch (objectTip.getText().toString()) {
			case "司机列表":
				intent.putExtra("from", "driver");
				// Passes the names shown in object along with the driver list request.
				intent.putExtra("driverStr", object.getText().toString());
				break;
			case "物流公司列表":
				intent.putExtra("from", "company");
				break;
			case "物流网络列表":
				intent.putExtra("from", "net");
				break;
			// An unknown tip still opens ListActivity, but without a "from" value.
			default:
				break;
			}
			startActivityForResult(intent, OBJECT);
			break;
		// commit runs only when judgeStatus(true) from the base class returns true.
		case R.id.tv_right: 
			if(judgeStatus(true)){
				commit();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the view to the top, hides the contact-edit links and the carrier block, and empties
	 * the text and chosen values. select, net, driverIds, driverList, time1 and time2 are not
	 * reset, but commit's checks on the emptied texts still require new choices.
	 */
	private void clearAll() {
		scroll.fullScroll(ScrollView.FOCUS_UP);
		logisticSelect.setVisibility(View.GONE);
		tv_modify.setVisibility(View.GONE);
		modify.setVisibility(View.GONE);
		goodsName.setText("");
		goodsNum.setText("");
		goodsVolume.setText("");
		price.setText("");
		remark.setText("");
		typeOfGood = null;
		goodsType.setText("");
		consignor = null;
		tv_diliver.setText("");
		diliverCompany.setText("");
		diliverMobile.setText("");
		diliverArea.setText("");
		diliverAddress.setText("");
		consignee = null;
		tv_consignee.setText("");
		consigneeCompany.setText("");
		consigneeMobile.setText("");
		consigneeArea.setText("");
		consigneeAddress.setText("");
		idcode.setText("");
		code.setText("");
		pickCode = "";
		pickArea.setText("");
		pickAddress.setText("");
		zcDate.setText("");
		carryArea.setText("");
		carryCode = "";
		carryAddress.setText("");
		zwDate.setText("");
		price.setText("");
		type.setText("");
		object.setText("");
		remark.setText("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers leave every field untouched, and the base class is still called in
		// both cases.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case GOODTYPE:
				// Every picker returns its chosen bean under the "result" key.
				typeOfGood = (Lnsurance) data.getSerializableExtra("result");
				goodsType.setText(typeOfGood.getName());
				break;
			case CONSIGNEE:
				consignee = (Person) data.getSerializableExtra("result");
				tv_consignee.setText(consignee.getScon_contact());
				consigneeCompany.setText(consignee.getScon_company());
				consigneeMobile.setText(consignee.getScon_mobile());
				consigneeArea.setText(consignee.getScon_area_name());
				consigneeAddress.setText(consignee.getScon_address());
				modify.setVisibility(View.VISIBLE);
				// A consignee of type "2" shows the credit code row; any other type shows the ID
				// number row instead.
				if("2".equals(consignee.getType())){
					ll_code.setVisibility(View.VISIBLE);
					ll_idnum.setVisibility(View.GONE);
					code.setText(consignee.getCreditCode());
				}else{
					ll_code.setVisibility(View.GONE);
					ll_idnum.setVisibility(View.VISIBLE);
					idcode.setText(consignee.getIdcard());
				}
				break;
			case CONSIGNOR:
				consignor = (Person) data.getSerializableExtra("result");
				tv_diliver.setText(consignor.getPcon_contact());
				diliverCompany.setText(consignor.getPcon_company());
				diliverMobile.setText(consignor.getPcon_mobile());
				diliverArea.setText(consignor.getPcon_area_name());
				diliverAddress.setText(consignor.getPcon_address());
				tv_modify.setVisibility(View.VISIBLE);
				break;
			case PICK:
				CommonAddress pick = (CommonAddress) data
						.getSerializableExtra("result");
				pickCode = pick.getId();
				pickArea.setText(pick.getArea_name());
				pickAddress.setText(pick.getAddress());
				break;
			case CARRY:
				CommonAddress carry = (CommonAddress) data.getSerializableExtra("result");
				carryCode = carry.getId();
				carryArea.setText(carry.getArea_name());
				carryAddress.setText(carry.getAddress());
				break;
			case SELECT:
				// A new mode discards the carrier picked for the old one, and the list row first
				// follows the appoint button before the mode cases below adjust it.
				objectLink.setVisibility(View.VISIBLE);
				select = (TypeOfCar) data.getSerializableExtra("result");
				type.setText(select.getName());
				StyleUtils.setBlackFont(getActivity(), type);
				object.setText("");
				logisticSelect.setVisibility(View.VISIBLE);
				rl_list.setVisibility(appoint.isChecked() ? View.VISIBLE : View.GONE);
				switch (select.getId()) {
				// Mode "0" lets the user pick a logistics company from the list.
				case "0":
					rl_object.setVisibility(View.VISIBLE);
					object_line.setVisibility(View.VISIBLE);
					tv_object.setText("物流公司");
					objectTip.setText("物流公司列表");
					break;

				// Mode "1" always shows the list row and hides the carrier row. The network name
				// comes from the copy cached in ShipperApplication, or from readDetailNet when
				// nothing is cached yet.
				case "1":
					list_line.setVisibility(View.VISIBLE);
					rl_list.setVisibility(View.VISIBLE);
					rl_object.setVisibility(View.GONE);
					object_line.setVisibility(View.GONE);
					objectTip.setText("物流网络");
					if(ShipperApplication.getNet() != null){
						object.setText(ShipperApplication.getNet().getCompany());
					}else{
						readDetailNet();
					}
					StyleUtils.setBlackFont(getActivity(), object);
					objectLink.setVisibility(View.GONE);
					break;
				// Mode "2" lets the user pick drivers from the list.
				case "2":
					rl_object.setVisibility(View.VISIBLE);
					object_line.setVisibility(View.VISIBLE);
					tv_object.setText("司机");
					objectTip.setText("司机列表");
					break;
				default:
					break;
				}
				
				break;
			case OBJECT:
				// true means drivers were picked, returning display names and ids as strings;
				// false, which is also the default when the extra is missing, means a Net bean was
				// returned.
				boolean driversPicked = data.getBooleanExtra("driverOrCompany", false);
				if(driversPicked){
					driverList = data.getStringExtra("result");
					driverIds = data.getStringExtra("ids");
					object.setText(driverList);
				}else{
					net = (Net) data.getSerializableExtra("result");
					object.setText(net.getCompany());
				}
				StyleUtils.setBlackFont(getActivity(), object);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Fetches the poster's company with a GET whose query carries login, token and poster. On
	 * "active" the whole reply is parsed as a Company and cached in ShipperApplication, so a later
	 * switch to mode "1" reads the cache instead of calling again.
	 */
	protected void readDetailNet() {
		String url = "https://app.logistics.example/index.php?_a=shipper_info&f=view_company"
		+"&login="+ShipperApplication.getLogin()
				+"&token="+ShipperApplication.getToken()
				+"&poster="+ShipperApplication.getEditor();
		progress.setVisibility(View.VISIBLE);
		ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {

			@Override
			public void result(final JSONObject resData) {
				// A reply that comes after the screen was left is dropped.
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progress.setVisibility(View.GONE);
						switch (resData.getString("exp")) {
						case "active":
							ShipperApplication.setNet(JSONObject.parseObject(resData.toJSONString(), Company.class));
							object.setText(ShipperApplication.getNet().getCompany());
							break;

						default:
							toast(resData.getString("exp"));
							break;
						}

					}
				});

			}
		});
	}

	@Override
	public void result(String date, boolean flag, Date time) {
		if (flag) {
			zcDate.setText(date);
			StyleUtils.setBlackFont(getActivity(), zcDate);
			time1 = time;
		} else {
			zwDate.setText(date);
			StyleUtils.setBlackFont(getActivity(), zwDate);
			time2 = time;
		}
	}
	/**
	 * Only the four EditTexts are covered; remark is not in this list.
	 */
	private void hideKeyBoard(){
		hideKeyboardFrom(goodsName);
		hideKeyboardFrom(goodsNum);
		hideKeyboardFrom(goodsVolume);
		hideKeyboardFrom(price);
	}
	/**
	 * Choosing appoint shows the list row and its divider, and choosing open hides both; this also
	 * applies after mode "1" has shown them.
	 */
	private RadioGroup.OnCheckedChangeListener applistener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.incomplete:
				list_line.setVisibility(View.VISIBLE);
				rl_list.setVisibility(View.VISIBLE);
				break;
			case R.id.open:
				list_line.setVisibility(View.GONE);
				rl_list.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
