/*
 * Runs the shipper's fund centre screen: a payment account and a collection account with their
 * balances and bound bank cards, a paged list of payment or collection orders, and
 * payment-password setup, each shown under one of three header tabs. Nearly every action is an
 * HTTP request whose callback moves to the UI thread, hides the shared progress view and updates
 * views. While progress is visible, clicks and pull-downs are ignored. The active side is never
 * held in a flag: it is read from whether the tip, rb_second or openTip labels contain 付款
 * (payment) or 收款 (collection). A login_token_error reply opens a password popup tagged with the
 * request kind, and pwdListener repeats that request once the password is given.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.adapter.PayAdapter;
import com.beldalia.logistics.owner.bean.Bank;
import com.beldalia.logistics.owner.bean.CapitalAccount;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.popup.PwdPopup;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.RegularUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapitalActivity extends Base1Activity {
	/**
	 * tip's text marks the active side: it contains 付款 for the payment account and 收款 for the
	 * collection account. tv_change, payColl and rb_second are relabelled to match in the
	 * ll_change click case.
	 */
	private TextView tv_change, tip, nameTip, allRecords, payColl, accountTip, openTip, tv_tip;
	private EditText search;
	private String tipStr;
	private LinearLayout ll_bind_infor, cashAccount, ll_operation, ll_open,
			ll_cash, ll_order, ll_orga, ll_change, ll_recharge, ll_bottom;
	private ImageView img_change;
	private boolean isCash;
	private RelativeLayout reset, setOrModify;
	private TextView name, tv_right, bal, bal_refund, bal_freeze, payAccount,
			create_date, cardNumber, bankName, unbind, unbindcard,
			cardNum, bankName1, tipPwd, nocontent;
	private Button cashout, recharge, btn_open, btn_search;
	private Bank bank;
	private RadioGroup rg_head;
	private RadioButton rb_first, rb_second;
	private PullToRefreshListView orderList;
	/**
	 * account holds the payment fund account (fund entries of type B) plus the member's status,
	 * type and name. collAccount holds the collection account (type S entries with state 1). Both
	 * are filled by readDataFromServer.
	 */
	private CapitalAccount account, collAccount;
	private String bind_id = "", cardId = "", mobile = "";
	/**
	 * State of the withdrawal card shown for the current account: "1" shows the recharge and
	 * cashout row, and anything else hides it. It is reset to "0" before each card scan and after
	 * an unbind.
	 */
	private String cardStr = "0";
	private LoadingLayoutProxy loadingLayoutProxy;
	/**
	 * page is the 1-based order-list page requested next. totalPage comes from the server's
	 * pw_page_total and switches the pull labels to end-of-list once page reaches it.
	 */
	private int page = 1, totalPage;
	private List<PayCenter> list;
	private PayAdapter adapter;
	/**
	 * Unmasked number of the shown withdrawal card, passed to the cashout screen as bankNo.
	 */
	private String bankNo = "";
	/**
	 * bindNo and bindId describe the active recharge card found by judgeBindCard. bindId is the id
	 * sent when that card is unbound.
	 */
	private String bindNo = "";
	private String bindId = "";
	private String collectionState = "";

	/**
	 * Request codes for startActivityForResult. onActivityResult maps each one to the reload that
	 * follows it.
	 */
	private static final int REQUEST1 = 1, REQUEST2 = 2, REQUEST3 = 3,
			REQUEST4 = 4, REQUEST5 = 5, REQUEST6 = 6, REQUEST7 = 7,
			REQUEST8 = 8, REQUEST9 = 9;// 页面跳转
	/**
	 * Tags passed to showPwdPopup after a login_token_error reply. pwdListener compares the
	 * returned tag with these to pick which request to run again after the password is entered.
	 */
	private static final String type1 = "unbind", type2 = "update",
			type3 = "recharge1", type4 = "unbindCard", type5 = "query",
			type6 = "create";// 弹出密码框页面

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capital);
		super.onCreate(savedInstanceState);
		// initData must run first, because setData calls methods on the views and fields that
		// initData assigns. readDataFromServer then loads the account that decides what is shown.
		initData();
		setData();
		readDataFromServer();
	}

	private void setData() {
		head_title.setText("资金中心");
		rb_first.setText("现金账户");
		rb_second.setText("付款交易订单");
		rb_third.setText("支付管理");
		search.setHint("收款人名称");
		rg_head.setOnCheckedChangeListener(listener);
		btn_open.setOnClickListener(this);
		unbind.setOnClickListener(this);
		pwdPopup.setPwdPopup(pwdListener);
		allRecords.setOnClickListener(this);
		orderList.setOnItemClickListener(oListener);
		setOrModify.setOnClickListener(this);
		reset.setOnClickListener(this);
		ll_change.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		recharge.setOnClickListener(this);
		cashout.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		unbindcard.setOnClickListener(this);
		tv_change.setOnClickListener(this);
		orderList.setOnRefreshListener(orderListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity unhandled by a child view close the keyboard opened for
		// the search field.
		hideSoft();
		return super.onTouchEvent(event);
	}

	private void initData() {
		tv_change = (TextView) findViewById(R.id.tv_change);
		ll_change = (LinearLayout) findViewById(R.id.ll_change);
		payColl = (TextView) findViewById(R.id.payColl);
		tip = (TextView) findViewById(R.id.tip);
		ll_change = (LinearLayout) findViewById(R.id.ll_change);
		nameTip = (TextView) findViewById(R.id.nameTip);
		name = (TextView) findViewById(R.id.name);
		allRecords = (TextView) findViewById(R.id.allRecords);
		ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		rg_head = (RadioGroup) findViewById(R.id.rg_head);
		rb_first = (RadioButton) findViewById(R.id.rb_first);
		rb_second = (RadioButton) findViewById(R.id.rb_second);
		ll_cash = (LinearLayout) findViewById(R.id.ll_cash);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		search = (EditText) findViewById(R.id.search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_open = (Button) findViewById(R.id.btn_open);
		ll_operation = (LinearLayout) findViewById(R.id.ll_operation);
		recharge = (Button) findViewById(R.id.recharge);
		cashout = (Button) findViewById(R.id.cashout);

		ll_open = (LinearLayout) findViewById(R.id.ll_open);
		ll_bind_infor = (LinearLayout) findViewById(R.id.ll_bind_infor);
		bal = (TextView) findViewById(R.id.bal);
		bal_refund = (TextView) findViewById(R.id.bal_refund);
		bal_freeze = (TextView) findViewById(R.id.bal_freeze);
		payAccount = (TextView) findViewById(R.id.payAccount);
		create_date = (TextView) findViewById(R.id.create_date);
		cashAccount = (LinearLayout) findViewById(R.id.cashAccount);
		cardNumber = (TextView) findViewById(R.id.cardNumber);
		bankName = (TextView) findViewById(R.id.bankName);
		unbind = (TextView) findViewById(R.id.unbind);
		unbindcard = (TextView) findViewById(R.id.unbindcard);
		cardNum = (TextView) findViewById(R.id.cardNum);
		bankName1 = (TextView) findViewById(R.id.bankName1);
		account = new CapitalAccount();
		collAccount = new CapitalAccount();
		orderList = (PullToRefreshListView) findViewById(R.id.orderList);
		ll_orga = (LinearLayout) findViewById(R.id.ll_orga);

		setOrModify = (RelativeLayout) findViewById(R.id.setOrModify);
		reset = (RelativeLayout) findViewById(R.id.reset);
		tipPwd = (TextView) findViewById(R.id.tipPwd);

		// The adapter starts in "orderList" mode on an empty list. readData replaces it whenever
		// page 1 is loaded.
		list = new ArrayList<PayCenter>();
		adapter = new PayAdapter(this, list, "orderList");
		orderList.setAdapter(adapter);
		nocontent = (TextView) findViewById(R.id.nocontent);
		tv_right = (TextView) findViewById(R.id.tv_right);

		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		// orderListener handles both.
		orderList.setMode(PullToRefreshBase.Mode.BOTH);
		loadingLayoutProxy = (LoadingLayoutProxy) orderList
				.getLoadingLayoutProxy();
		loadingLayoutProxy.setRefreshingLabel("正在加载中");
		loadingLayoutProxy.setReleaseLabel("松开加载更多");
		tipStr = tip.getText().toString();
		openTip = (TextView) findViewById(R.id.openTip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		accountTip = (TextView) findViewById(R.id.accountTip);

	}

	/**
	 * Chooses what the cash tab shows from account, collAccount and the current side. It may chain
	 * readCard, which can in turn call judgeBindCard.
	 */
	private void setInfor() {
		tipStr = tip.getText().toString();
		Log.v("PrintOut", "资金中心status:"+account.getStatus());
		// A null status means no payment account exists yet, so only the open-account prompt is
		// shown, whichever side is active.
		if (account.getStatus() == null) {
			visiOrinVisi(false);
		} else {
			nameTip.setText("B".equals(account.getType()) ? "企业名称:" : "姓名:");
			name.setText(account.getName());
			rg_head.setVisibility(View.VISIBLE);
			ll_open.setVisibility(View.GONE);
			tv_right.setText("更新余额");
			create_date.setText(account.getCtime());
			// On the payment side, balances come from account. On the collection side they come
			// from collAccount.
			if (tipStr.contains("付款")) {
				bal.setText(account.getBal());
				bal_refund.setText(account.getBal_refund());
				bal_freeze.setText(account.getBal_freeze());
				accountTip.setText("付款账户:");
				payAccount.setText(account.getUser_fundaccno());
				ll_cash.setVisibility(View.VISIBLE);
				// Without a bound withdrawal card, hideBind offers binding and also hides the
				// recharge card row.
				if (account.getIs_bind() != 1) {
					hideBind();
				} else {
					readCard(true);
				}
			} else {
				// No collection fund number means the collection account is not open yet. Passing
				// true makes the prompt name the collection account.
				if (collAccount.getUser_fundaccno() == null) {
					visiOrinVisi(true);
				} else {
					bal.setText(collAccount.getBal());
					bal_refund.setText(collAccount.getBal_refund());
					bal_freeze.setText(collAccount.getBal_freeze());
					accountTip.setText("收款账户:");
					payAccount.setText(collAccount.getUser_fundaccno());
					ll_cash.setVisibility(View.VISIBLE);
					// Same layout as hideBind except that ll_recharge keeps its current
					// visibility.
					if (collAccount.getIs_bind() != 1) {
						ll_bind_infor.setVisibility(View.GONE);
						btn_open.setVisibility(View.VISIBLE);
						btn_open.setText("绑定提现银行卡");
						ll_operation.setVisibility(View.GONE);
					} else {
						readCard(false);
					}
				}
			}
		}
	}

	/**
	 * flag true words the prompt for a missing collection account, and false for a missing payment
	 * account. The tabs, cash panel and operation row are hidden so that only the open button is
	 * shown.
	 */
	private void visiOrinVisi(boolean flag) {
		ll_open.setVisibility(View.VISIBLE);
		btn_open.setVisibility(View.VISIBLE);
		rg_head.setVisibility(View.GONE);
		ll_operation.setVisibility(View.GONE);
		ll_cash.setVisibility(View.GONE);
		btn_open.setText("立即开通");
		tv_right.setText("");
		openTip.setText(flag ? "您未开通收款账户" : "您未开通付款账户");
		tv_tip.setText(flag ? "收款账户：用于赔付金额的收取" : "付款账户：用于运费的支付");
	}

	/**
	 * Asks the server whether a payment password exists. The reply decides the label of the
	 * set-or-modify row and whether the reset row is shown.
	 */
	private void queryPwd() {
		progress.setVisibility(View.VISIBLE);
		String url = "https://api.freight.example/index.php?_a=logistic_fund&f="
				+ "query_pay_passwd" + "&login=" + ShipperApplication.getLogin() + "&token="
				+ ShipperApplication.getToken();
		ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {

			@Override
			public void result(final JSONObject resData) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							// Switching on a null exp throws a NullPointerException, which the
							// catch below only prints.
							switch (resData.getString("exp")) {
							case "success":
								tipPwd.setText("修改支付密码");
								setOrModify.setVisibility(View.VISIBLE);
								reset.setVisibility(View.VISIBLE);
								// The returned mobile is kept for the reset-password screen
								// started from the reset row.
								mobile = resData.getString("mobile");
								break;
							// The inflated layout is handed to showPwdPopup together with type5.
							// After the password is entered, pwdListener calls queryPwd again.
							case "login_token_error":
								View rootView = LayoutInflater.from(
										CapitalActivity.this).inflate(
												R.layout.activity_capital, null);
								showPwdPopup(rootView, type5);
								break;
							case "支付密码未设置":
								setOrModify.setVisibility(View.VISIBLE);
								tipPwd.setText("设置支付密码");
								break;
							default:
								toast(resData.getString("exp"));
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * An empty list shows the nocontent text in place of the list view. A non-empty list is pushed
	 * into the adapter.
	 */
	private void showPayList() {
		if (list.size() == 0) {
			nocontent.setVisibility(View.VISIBLE);
			orderList.setVisibility(View.GONE);
		} else {
			nocontent.setVisibility(View.GONE);
			orderList.setVisibility(View.VISIBLE);
			adapter.setNewList(list);
		}
	}

	/**
	 * Loads one page of orders for the side named by rb_second: payment orders searched by payee
	 * name, or collection orders searched by payer name. Rows are appended to list.
	 */
	private void readData() {
		// Page 1 starts a fresh list and a new adapter whose mode string matches the side. This
		// keeps a side switch from showing rows in the other side's layout.
		if (page == 1) {
			list.clear();
			progress.setVisibility(View.VISIBLE);
			adapter = new PayAdapter(this, list, rb_second.getText().toString()
					.contains("付款") ? "orderList" : "collList");
			orderList.setAdapter(adapter);
		}
		// Example: on the payment side with keyword "abc" and page 2, the request uses
		// f=poster_order_list, s_name=abc and p=2. The keyword is URL-encoded.
		final String keyword = search.getText().toString().trim();
		search.setHint(rb_second.getText().toString().contains("付款") ? "收款人名称"
				: "付款人名称");
		String method = rb_second.getText().toString().contains("付款") ? "poster_order_list"
				: "seller_order_list";// 接口名称
		String key = rb_second.getText().toString().contains("付款") ? "s_name"
				: "b_name";// 参数key
		String url = "https://api.freight.example/index.php?_a=logistic_fund&f="
				+ method + "&login=" + ShipperApplication.getLogin() + "&token="
				+ ShipperApplication.getToken() + "&"+key+"="+Uri.encode(keyword)+"&p=" + page;
		ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
			@Override
			public void result(final JSONObject resData) {
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							orderList.onRefreshComplete();
							if (resData.getString("exp").equals("success")) {
								JSONObject jsonObject = resData
										.getJSONObject("result");
								// A missing or non-numeric pw_page_total throws here. The catch
								// then steps page back so the same page is asked for again.
								totalPage = Integer.parseInt(jsonObject
										.getString("pw_page_total"));
								List<PayCenter> tmpList = JSONArray
										.parseArray(resData
												.getString("list_order"),
												PayCenter.class);
								// An empty or null page adds nothing, but showPayList still runs,
								// so a first page with no rows shows nocontent.
								if (tmpList != null && tmpList.size() > 0) {
									list.addAll(tmpList);
								}
								showPayList();
								orderList.onRefreshComplete();
								// Example: with totalPage 3, loading page 3 sets both pull labels
								// to the end-of-list text. Pull-up still raises page and sends the
								// request.
								if (page >= totalPage) {
									loadingLayoutProxy.setRefreshingLabel("已经到底了");
									loadingLayoutProxy.setReleaseLabel("已经到底了");
								}
							} else {
								// The failed page is asked for again on the next pull-up.
								if (page > 1) page--;
								toast(resData.getString("exp"));
							}
						} catch (Exception e) {
							// Undoes the page++ from pull-up when parsing fails, matching the
							// server-error branch above.
							if (page > 1) page--;
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 获取资金账户信息
	 */
	private void readDataFromServer() {
		// Fetches member details and fund accounts. Recharge and cashout stay disabled until the
		// reply has been handled, whether it succeeds, fails or throws.
		recharge.setEnabled(false);
		cashout.setEnabled(false);
		progress.setVisibility(View.VISIBLE);
		String url = "https://api.freight.example/index.php?_a=logistic_fund&f="
				+ "member_detail_hz" + "&login="
				+ ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
		Log.v("PrintOut", "资金账户");
		ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {
			public void result(final JSONObject resData) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							if (resData.getString("exp").equals("success")) {
								// Status, type and name are copied only when info carries a
								// status. Otherwise the payment-account prompt is shown.
								if (resData.getJSONObject("info").getString(
										"status") != null) {
									account.setCtime(resData.getJSONObject(
											"info").getString("ctime"));
									account.setStatus(resData.getJSONObject(
											"info").getString("status"));
									account.setType(resData.getJSONObject(
											"info").getString("type"));
									account.setName(resData.getJSONObject(
											"info").getString("name"));
									account.setReg_no(resData.getJSONObject(
											"info").getString("reg_no"));
									
									JSONArray jsonAray = resData
											.getJSONObject("info")
											.getJSONArray(
													"list_user_account_funds");
									// Each fund entry of type B fills account, and each type S
									// entry with state 1 fills collAccount. A later matching entry
									// overwrites an earlier one.
									for (int i = 0; i < jsonAray.size(); i++) {
										JSONObject object = (JSONObject) jsonAray
												.get(i);
										if ("B".equals(object.getString("type"))) {
											account.setUser_fundaccno(object
													.getString("user_fundaccno"));
											account.setIs_bind(object
													.getIntValue("is_bind"));
											account.setBal(object
													.getString("bal"));
											account.setBal_refund(object
													.getString("bal_refund"));
											account.setBal_freeze(object
													.getString("bal_freeze"));
										}
										if ("S".equals(object.getString("type"))
												&& "1".equals(object
														.getString("state"))) {
											collAccount
											.setUser_fundaccno(object
													.getString("user_fundaccno"));
											collAccount
											.setIs_bind(object
													.getIntValue("is_bind"));
											collAccount.setBal(object
													.getString("bal"));
											collAccount
											.setBal_refund(object
													.getString("bal_refund"));
											collAccount
											.setBal_freeze(object
													.getString("bal_freeze"));
										}
									}
									
									
									setInfor();
								} else {
									visiOrinVisi(false);
								}

							} else {
								toast(resData.getString("exp"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the try/catch, so the buttons are re-enabled even when
						// parsing throws.
						recharge.setEnabled(true);
						cashout.setEnabled(true);
					}
				});
			}
		});
	}

	/**
	 * Shows the bind-withdrawal-card button and hides the card details, the recharge and cashout
	 * row and the recharge card row.
	 */
	private void hideBind() {
		ll_bind_infor.setVisibility(View.GONE);
		btn_open.setVisibility(View.VISIBLE);
		btn_open.setText("绑定提现银行卡");
		ll_operation.setVisibility(View.GONE);
		ll_recharge.setVisibility(View.GONE);
	}

	/**
	 * isPay true reads the payment account's withdrawal cards, and false reads the collection
	 * account's.
	 */
	private void readCard(boolean isPay) {
		progress.setVisibility(View.VISIBLE);
		// Chooses which fund account's bound withdrawal cards to request.
		String user_fundaccno = isPay ? account.getUser_fundaccno()
				: collAccount.getUser_fundaccno();
		String url = "https://api.freight.example/index.php?_a=logistic_fund&f="
				+ "bind_list" + "&login="
				+ ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&user_fundaccno="
				+ user_fundaccno;
		Log.v("PrintOut", "读取提现银行卡");
		ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {

			@Override
			public void result(final JSONObject resData) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							// A null reply or a reply without exp is treated as having no bound
							// card.
							if (resData == null
									|| resData.getString("exp") == null) {
								hideBind();
							} else {
								if ("success".equals(resData.getString("exp"))) {
									boolean bind = false;
									List<JSONObject> list = new ArrayList<JSONObject>();
									JSONArray jsonArray = resData
											.getJSONArray("list_binds");
									if (jsonArray == null
											|| jsonArray.size() == 0) {
										hideBind();
									} else {
										// Only the first qualifying card is used. For a B-type
										// member, state 0 or 1 qualifies; for a C-type member,
										// only state 1. The type always comes from account, even
										// when reading the collection side's cards.
										cardStr = "0";
										for (int i = 0; i < jsonArray.size(); i++) {
											JSONObject object = jsonArray
													.getJSONObject(i);
											// Example: states ["2","0","1"] for a B member pick
											// the "0" card. The card panel is shown with the
											// continue-authentication label, and the operation row
											// is hidden because cardStr is "0".
											if ("B".equals(account.getType())
													&& ("0".equals(object
															.getString("state")) || "1"
															.equals(object
																	.getString("state")))) {
												bind = true;
												cardStr = object
														.getString("state");
												setBindCard(object);
												break;
											}
											// For a C member the same list picks the "1" card.
											// That makes the operation row visible and triggers
											// judgeBindCard.
											if ("C".equals(account.getType())
													&& "1".equals(object
															.getString("state"))) {
												bind = true;
												cardStr = object
														.getString("state");
												setBindCard(object);
												break;
											}
										}
										ll_bind_infor
												.setVisibility(bind ? View.VISIBLE
														: View.GONE);
										btn_open.setText("绑定提现银行卡");
										btn_open.setVisibility(bind ? View.GONE
												: View.VISIBLE);
										// Recharge and cashout are offered only when the chosen
										// card is in state 1.
										ll_operation
												.setVisibility("1".equals(cardStr) ? View.VISIBLE
														: View.GONE);
										// Only C-type members look up a recharge card. For B
										// members, recharging from the device is refused in
										// onClick.
										if("C".equals(account.getType()))
							                  judgeBindCard();
									}

								} else {
									toast(resData.getString("exp"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Shows one withdrawal card, keeps its raw number in bankNo for cashout, and parses it into
	 * bank for unbinding and for continuing authentication.
	 */
	private void setBindCard(JSONObject object) {
		bankNo = object.getString("bank_accno");
		cardNumber.setText(RegularUtil.encryption(
				object.getString("bank_accno"), 6));
		bankName.setText(object.getString("bank_name"));
		// State "0" gives the continue-authentication label. The unbind click case checks this
		// exact text to pick between BindCardAty and the unbind dialog.
		unbind.setText("0".equals(object.getString("state")) ? "继续鉴权" : "解除绑定");
		bank = JSONObject
				.parseObject(object.toJSONString(), Bank.class);
	}

	/**
	 * 解除绑定卡
	 */
	private void unbindCard(final boolean is_pay) {
		// is_pay true unbinds the withdrawal card, using bank's id. false unbinds the recharge
		// card, using bindId, which judgeBindCard must have set first.
		progress.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login", "1");
		params.put("type", is_pay);
		// 解绑提现银行卡时bind_id用银行id 解绑充值银行卡时bind_id用绑定id
		params.put("bind_id", is_pay ? bank.getId() : bindId);
		ShipperHttpUtil.httpPost("https://api.freight.example/index.php", type1, params, new ShipperHttpUtil.ShipperHttpCallBack() {
			@Override
			public void result(final JSONObject resData) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							if (resData.getString("exp").equals("success")) {
								toast("成功解除绑定");
								// After a successful unbind the card state is reset and everything
								// is reloaded from the account query.
								cardStr = "0";
								readDataFromServer();
							} else if (resData.getString("exp").equals(
									"login_token_error")) {
								View rootView = LayoutInflater.from(
										CapitalActivity.this).inflate(
										R.layout.activity_capital, null);
								// The popup tag records which card was being unbound, so
								// pwdListener repeats the same unbind.
								showPwdPopup(rootView, is_pay ? type1 : type4);
							} else {
								toast(resData.getString("exp"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Header tab switching. The cash tab reloads the account, the orders tab restarts at page 1
	 * with an empty search, and the management tab queries the password state.
	 */
	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_first:
				tv_right.setVisibility(View.VISIBLE);
				cashAccount.setVisibility(View.VISIBLE);
				ll_order.setVisibility(View.GONE);
				ll_bottom.setVisibility(View.VISIBLE);
				ll_orga.setVisibility(View.GONE);
				readDataFromServer();
				break;
			case R.id.rb_second:
				tv_right.setVisibility(View.GONE);
				cashAccount.setVisibility(View.GONE);
				ll_order.setVisibility(View.VISIBLE);
				ll_bottom.setVisibility(View.GONE);
				ll_orga.setVisibility(View.GONE);
				// page must be reset before readData, because readData clears the list and swaps
				// the adapter only when page is 1.
				page = 1;
				search.setText("");
				readData(); // 默认先从第一页开拔
				break;
			case R.id.rb_third:
				tv_right.setVisibility(View.GONE);
				cashAccount.setVisibility(View.GONE);
				ll_order.setVisibility(View.GONE);
				ll_bottom.setVisibility(View.GONE);
				ll_orga.setVisibility(View.VISIBLE);
				queryPwd();
				break;
			}
		}
	};
	/**
	 * Pull-down restarts the list at page 1 with the search cleared. Pull-up asks for the
	 * following page.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> orderListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down is ignored while a request shows progress, so page is not reset
			// mid-load; the header is put back.
			if (progress.getVisibility() == View.VISIBLE) {
				orderList.onRefreshComplete();
				return;
			}
			page = 1;
			search.setText("");
			loadingLayoutProxy.setRefreshingLabel("正在加载中");
			loadingLayoutProxy.setReleaseLabel("松开加载更多");
			readData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// readData steps page back if the request fails, so a failed page is retried on the
			// next pull-up.
			page++;
			readData();
		}

	};
	/**
	 * Runs after the user enters the payment password in the popup. loginAccount is given the
	 * password and a callback that receives the tag the popup was opened with.
	 */
	private PwdPopup.PwdListener pwdListener = new PwdPopup.PwdListener() {

		/**
		 * 获取支付密码后,对应的操作
		 */
		@Override
		public void putPwd(String pwd)  {
			loginAccount(pwd, new LoginListener() {
				
				@Override
				public void pwdLogin(String from) {
					// Each tag repeats the request that hit login_token_error. The balance update
					// uses the side currently shown by tip.
					if(from.equals(type1))// 解绑提现银行卡
						unbindCard(true);
					else if(from.equals(type2))// 更新账户余额
						update(tip.getText().toString().contains("付款"));
					else if(from.equals(type3))// 充值银行卡
						judgeBindCard();
					else if(from.equals(type4))// 解绑充值银行卡
						unbindCard(false);
					else if(from.equals(type5))// 查询支付密码
						queryPwd();
					else if(from.equals(type6))//开通收款账户
						createRelate();
				}
			});
			
		}
	};

	/**
	 * Asks the server to refresh the stored balance of one fund account (update_amt=1), then
	 * reloads everything through readDataFromServer on success.
	 */
	private void update(final boolean isPay) {
		progress.setVisibility(View.VISIBLE);
		String user_fundaccno = isPay ? account.getUser_fundaccno()
				: collAccount.getUser_fundaccno();
		String url = "https://api.freight.example/index.php?_a=logistic_fund&f="
				+ "detail_user_account_fund" + "&login="
				+ ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken() + "&user_fundaccno="
				+ user_fundaccno + "&update_amt=1";
		Log.v("PrintOut", "更新余额");
		ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {

			@Override
			public void result(final JSONObject resData) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							if ("success".equals(resData.getString("exp"))) {
								toast("更新账户成功");
								readDataFromServer();
							} else if ("login_token_error".equals(resData
									.getString("exp"))) {
								View rootView = LayoutInflater.from(
										CapitalActivity.this).inflate(
										R.layout.activity_capital, null);
								showPwdPopup(rootView, type2);
							} else {
								toast(resData.getString("exp"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * The row tapped decides the screen: payment orders open TradeActivity for a result, and
	 * collection orders open OrderDetailActivity with the whole PayCenter item.
	 */
	private AdapterView.OnItemClickListener oListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (rb_second.getText().toString().contains("付款")) {
				Intent intent = new Intent(CapitalActivity.this,
						TradeActivity.class);
				// The pull-to-refresh list counts one header row in position, so the adapter item
				// is at position - 1.
				intent.putExtra("id", adapter.getItem(position - 1).getId());
				intent.putExtra("seller", adapter.getItem(position - 1)
						.getSeller());
				// Example: status "11" sends origin "1", and status "20" sends origin "2". A null
				// status would throw here.
				String status=adapter.getItem(position - 1).getStatus();
				intent.putExtra("origin", 
						status.equals("10")||status.equals("11")||status.equals("12") ? "1" : "2");
				intent.putExtra("from", "2");
				startActivityForResult(intent, REQUEST1);
			} else {
				Intent intent = new Intent(CapitalActivity.this,
						OrderDetailActivity.class);
				intent.putExtra("pay", adapter.getItem(position - 1));
				startActivity(intent);
			}
		}
	};

	/**
	 * 判断是否已经绑定银行卡
	 */
	private void judgeBindCard() {
		// Looks up the quick-bind recharge cards. The first one whose status is "1" becomes the
		// recharge card shown in ll_recharge, and its number and id are kept for recharge and
		// unbind.
		progress.setVisibility(View.VISIBLE);
		String url = "https://api.freight.example/index.php?_a=logistic_fund&f="
				+ "list_quick_bind" + "&login=" + ShipperApplication.getLogin()
				+ "&token=" + ShipperApplication.getToken() + "&query=1";
		Log.v("PrintOut", "查询充值卡");
		ShipperHttpUtil.httpGet(url, new ShipperHttpUtil.ShipperHttpCallBack() {

			@Override
			public void result(final JSONObject resData) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							if (resData == null
									|| resData.getString("exp") == null) {
								ll_recharge.setVisibility(View.GONE);
							} else {
								if ("success".equals(resData.getString("exp"))) {
									boolean bind = false;
									JSONArray jsonArray = resData
											.getJSONArray("list_binds");
									for (int i = 0; i < jsonArray.size(); i++) {
										JSONObject object = (JSONObject) jsonArray
												.get(i);
										if ("1".equals(object
												.getString("status"))) {
											bind = true;
											bindNo = object.getString("accNo1");
											bindId = object.getString("id");
											cardNum.setText(bindNo);
											bankName1.setText(object
													.getString("plantBankName"));
											break;
										}
									}
									// ll_recharge being visible is what the recharge click case
									// checks to choose between recharging and binding a card
									// first.
									ll_recharge.setVisibility(bind ? View.VISIBLE
											: View.GONE);

								} else if ("login_token_error".equals(resData
										.getString("exp"))) {
									View rootView = LayoutInflater.from(
											CapitalActivity.this).inflate(
											R.layout.activity_capital, null);
									showPwdPopup(rootView, type3);
								} else {
									toast(resData.getString("exp"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	
	/**
     * 生成收款关系
     */
    private void createRelate(){
        // Opens the collection account from the payment account's fund number, then reloads the
        // account on success.
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("login", "1");
        params.put("user_fundaccno", account.getUser_fundaccno());
        Log.v("PrintOut", "开通收款账户");
        ShipperHttpUtil.httpPost("https://api.freight.example/index.php", "relate", params, new ShipperHttpUtil.ShipperHttpCallBack() {
            
            @Override
            public void result(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);;
                            switch (resData.getString("exp")) {
                            case "success":
                                toast("收款账户成功开通");
                                readDataFromServer();
                                break;
                            case "login_token_error":
                                View rootView = LayoutInflater.from(
                                        CapitalActivity.this).inflate(
                                                R.layout.activity_capital, null);
                                showPwdPopup(rootView, type6);
                                break;
                            default:
                                toast(resData.getString("exp"));
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        
        
    }

	/**
	 * Click handling is skipped entirely while the progress view is visible, which blocks repeated
	 * taps during a request.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (progress.getVisibility() == View.VISIBLE)
			return;
		Intent intent;
		switch (v.getId()) {
		case R.id.recharge:
			// B-type members get a dialog saying enterprise recharge must be done on a computer,
			// and no screen is opened.
			if ("B".equals(account.getType())) {
				new ProgressUtil(CapitalActivity.this, "企业充值,暂不支持移动设备，请在电脑端操作", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			} else {
				// With a recharge card bound, CashoutActivity opens in recharge mode with the
				// current balance. Otherwise RechargeAty opens to bind a card first.
				if (ll_recharge.getVisibility() == View.VISIBLE) {
					intent = new Intent(CapitalActivity.this,
							CashoutActivity.class);
					intent.putExtra("page", "recharge");
					intent.putExtra("capitalAccount",
							tip.getText().toString().contains("付款") ? account
									.getUser_fundaccno() : collAccount
									.getUser_fundaccno());
					intent.putExtra("bal", bal.getText().toString());
					intent.putExtra("bankNo", bindNo);
					intent.putExtra("bindId", bindId);
					startActivityForResult(intent, REQUEST5);
				} else {
					intent = new Intent(CapitalActivity.this,
							RechargeAty.class);
					intent.putExtra("from", "bindCard");
					startActivityForResult(intent, REQUEST8);
				}
			}
			break;
		case R.id.cashout:
			intent = new Intent(CapitalActivity.this, CashoutActivity.class);
			intent.putExtra("page", "cashout");
			intent.putExtra("capitalAccount",
					tip.getText().toString().contains("付款") ? account
							.getUser_fundaccno() : collAccount
							.getUser_fundaccno());
			// Cashout receives the bal_refund figure as its balance, not bal.
			intent.putExtra("bal", bal_refund.getText().toString());
			intent.putExtra("bankNo", bankNo);
			startActivityForResult(intent, REQUEST4);
			break;
		case R.id.btn_search:// 搜索
			hideSoft();
			// A search restarts the list at page 1, keeping the typed keyword that readData reads.
			list.clear();
			page = 1;
			loadingLayoutProxy.setRefreshingLabel("正在加载中");
			loadingLayoutProxy.setReleaseLabel("松开加载更多");
			readData();
			break;
		case R.id.unbind:// 解除绑定提现银行卡/继续鉴权
			// The label set by setBindCard picks the action: continue authentication opens
			// BindCardAty, and otherwise a confirmation dialog unbinds the withdrawal card.
			if("继续鉴权".equals(unbind.getText().toString())){
				intent = new Intent(CapitalActivity.this, BindCardAty.class);
	            intent.putExtra("capitalAccount", account);
	            intent.putExtra("collAccount", collAccount);
	            intent.putExtra("payOrColl", tip.getText().toString());
	            intent.putExtra("from", "CapitalContinue");
	            intent.putExtra("bank", bank);
	            startActivityForResult(intent, REQUEST7);
			}else
			new ProgressUtil(this, "确定解除绑定吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					unbindCard(true);
				}
			});
			break;
		case R.id.unbindcard:// 解除充值银行卡绑定
			new ProgressUtil(this, "确定解除绑定吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					unbindCard(false);
				}
			});
			break;
		case R.id.allRecords:// 查看所有流水账
			intent = new Intent(CapitalActivity.this, RecordsActivity.class);
			intent.putExtra("capitalAccount",
					tip.getText().toString().contains("付款") ? account
							.getUser_fundaccno() : collAccount
							.getUser_fundaccno());
			startActivity(intent);
			break;
		case R.id.ll_change:// 切换付款收款两个账户
			// All labels below are derived from the text tip had before the switch; setInfor then
			// reads the new one, and offers to open the collection account when there is none.
			tipStr = tip.getText().toString();
			tip.setText(tipStr.contains("付款") ? "收款账户信息" : "付款账户信息");
			rb_second.setText(tipStr.contains("付款") ? "收款交易订单" : "付款交易订单");
			tv_change.setText(tipStr.contains("付款") ? "收款转付款" : "付款转收款");
			payColl.setText(tipStr.contains("付款") ? "收款" : "付款");
			payColl.setTextColor(tipStr.contains("付款") ? getResources().getColor(
					R.color.more) : getResources().getColor(R.color.orange2));
			payColl.setBackgroundResource(tipStr.contains("付款") ? R.drawable.blue8
					: R.drawable.orangle1);
			setInfor();
			break;
		case R.id.setOrModify:// 设置/修改支付密码
			intent = new Intent(CapitalActivity.this, PwdActivity.class);
			intent.putExtra("from",
					tipPwd.getText().toString().contains("设置") ? "设置支付密码" : "修改支付密码");
			// Setting a password needs account status "3", and any other status shows a prompt to
			// bind a withdrawal card first. Changing a password opens PwdActivity without waiting
			// for a result.
			if (tipPwd.getText().toString().contains("设置"))
				if ("3".equals(account.getStatus()))
					startActivityForResult(intent, REQUEST6);
				else
					toast("请先绑定提现银行卡");
			else
				startActivity(intent);
			break;
		case R.id.reset:// 重置密码
			intent = new Intent(CapitalActivity.this, PwdActivity.class);
			intent.putExtra("from", "重置支付密码");
			intent.putExtra("mobile", mobile);
			startActivity(intent);
			break;
		case R.id.tv_right:// 更新余额
			update(tip.getText().toString().contains("付款"));
			break;
		case R.id.btn_open:// 绑定提现银行卡/开通账户
			// The button's own label picks the action: binding a withdrawal card, or opening an
			// account.
			if (btn_open.getText().equals("绑定提现银行卡")) {
				intent = new Intent(CapitalActivity.this, BindCardAty.class);
				intent.putExtra("capitalAccount", account);
				intent.putExtra("collAccount", collAccount);
				intent.putExtra("payOrColl", tip.getText().toString());
				intent.putExtra("from", "bind");
				startActivityForResult(intent, REQUEST3);
			} else {
				// When judgeStatus returns true, openTip picks the account to open: the payment
				// account goes through OpenActivity, and the collection account is created
				// directly by createRelate.
				if(judgeStatus())
					if(openTip.getText().toString().contains("付款"))
						startActivityForResult(new Intent(this,OpenActivity.class),REQUEST2);
					else createRelate();
			}
			break;
		case R.id.tv_change:
			// The label gives the transfer direction. Payment-to-collection moves money out of
			// account into collAccount, and the other label reverses it.
			String flag = tv_change.getText().toString();
			intent = new Intent(this, TransferActivity.class);
			if (flag.equals("付款转收款")) {
				intent.putExtra("out", account);
				intent.putExtra("in", collAccount);
			} else {
				intent.putExtra("out", collAccount);
				intent.putExtra("in", account);
			}
			intent.putExtra("title", flag);
			startActivityForResult(intent, REQUEST9);
			break;
		}
	}

	private void hideSoft() {
		hideKeyboardFrom(search);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload. Cancelled screens change nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST1:// 交易详情返回
				page = 1;
				list.clear();
				readData();
				break;
			case REQUEST2:// 开通付款账户
				readDataFromServer();
				break;
			case REQUEST3:// 绑定提现银行卡
				readDataFromServer();
				break;
			// After a cashout or recharge, the balance of the side shown by tip is refreshed.
			case REQUEST4://提现
			case REQUEST5:// 去充值
				update(tip.getText().toString().contains("付款"));
				break;
			case REQUEST6:// 设置支付密码
				queryPwd();
				break;
			case REQUEST7:// 继续鉴权
				readCard(tip.getText().toString().contains("付款"));
				break;
			case REQUEST8:// 绑定充值银行卡
				judgeBindCard();
				break;
			case REQUEST9:// 付款收款账户间转账
			    // A transfer changes both accounts, so both balances are refreshed. Each
			    // successful update then reloads the account data again.
			    update(true);
			    update(false);
			    break;
		    default: break;
		    
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    // Re-reads the bound withdrawal cards of the current side whenever the activity is brought
	    // back with a new intent.
	    readCard(tip.getText().toString().contains("付款"));
		super.onNewIntent(intent);
	}
}
