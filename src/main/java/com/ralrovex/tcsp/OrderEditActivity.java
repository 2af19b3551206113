/*
 * Lets the user review and place an order for one product: quantity, delivery, invoice and payment
 * choices, and a delivery address. onResume takes the product id from the launching intent, or
 * from the copy saved in onPause, and initData then starts two background threads: one reads an
 * address from the local database and one posts for product details. Both threads hand their
 * results to mHandler, which fills the views. The amount lives in defaultOrder and is kept in step
 * by the plus and minus buttons and a text watcher, each of which recomputes the totals. Placing
 * an order needs a non-empty ADDID and a saved login flag; commitOrder posts the order off the
 * main thread, and handler opens the payment screen on success.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.database.RalrovexDatabaseHelper;
import com.ralrovex.tcsp.info.AddressInfo;
import com.ralrovex.tcsp.info.Constants;
import com.ralrovex.tcsp.info.OrderEditInfo;
import com.ralrovex.tcsp.info.ProductSummaryInfo;
import com.ralrovex.tcsp.util.BitmapManager;
import com.ralrovex.tcsp.util.PostHttpInterface;
import com.ralrovex.tcsp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEditActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Message codes for mHandler; GET_DEFAULT_ADDR tags an address result from GetAddrRun and
	 * GET_THUMB tags a product result from getProInfo.
	 */
	protected static final int GET_DEFAULT_ADDR = 74565;
	protected static final int GET_THUMB = 349525;

	/*
	 * Declaration
	 */
	private TextView addressZone, addressDrive, receiverInfo, proName,
			proSellPrice, proPrimaryPrice, proRebatePrompt, sumPrice,
			sumRebate;
	private ImageView orderMinusBtn, orderPlusBtn, proThumb;
	private EditText orderCount, orderInvoiceHeadEdit;
	private LinearLayout addressEditEntry;
	private RadioButton radioDeliveryExpress, radioNormalPost,
			radioInvoicePersonal, radioInvoiceOrganise, radioPaymentAlipay,
			radioPaymentReceived;
	private TextView buyImmediatelyBtn;
	private String rebatePrompt = "返现金额  ￥0";
	private RadioGroup radioDelivery, radioInvoice, radioPayment;
	private OrderEditInfo defaultOrder;
	private AddressInfo addrInfo = null;
	private BitmapManager bmpManager;
	/**
	 * Screen size in pixels, filled in onCreate; the thumbnail is decoded at a third of its width,
	 * so a 1080-pixel-wide screen asks for 360 by 360.
	 */
	private Point outSize;
	InputMethodManager imm;
	ProductSummaryInfo proItem;

	/* --------------------------Variable----------------------------------- */
	private String CID = "", ADDID = "";
	private SharedPreferences sp;

	/*
	 * handler
	 */
	private Handler mHandler = new Handler() {

		// This handler is created in a field initializer, so it runs its messages on the thread
		// that built the activity; that lets the worker threads update views through it.
		public void handleMessage(Message msg) {
			// A reply without the product (an error code or unreadable JSON) leaves the screen as it is.
			if (msg.what == GET_THUMB && ((ProductSummaryInfo) msg.obj).getProSellPrice() != null) {
				proItem = (ProductSummaryInfo) msg.obj;
				bmpManager.loadBitmap(proItem.getImgUrl(), proThumb, outSize.x
						/ 3, outSize.x / 3);
				proName.setText(proItem.getProName());

				proSellPrice.setText("￥" + proItem.getProSellPrice());
				// The sell price is parsed into defaultOrder here, so totals computed before this
				// reply arrives use whatever price defaultOrder started with.
				defaultOrder.setProSellPrice(Double.valueOf(proItem
						.getProSellPrice()));
				proPrimaryPrice.setText("原价 " + proItem.getPrimaryPrice());
				proPrimaryPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);

				proRebatePrompt.setText("返现金额 ￥"
						+ Double.valueOf(proItem.getProRebate()));

				// calculate sum
				sumPrice.setText(String.valueOf(defaultOrder.getProSellPrice()
						* defaultOrder.getAmount()));
				sumRebate.setText("返现金额 ￥"
						+ Double.valueOf(proItem.getProRebate())
						* defaultOrder.getAmount());

			} else if (msg.what == GET_DEFAULT_ADDR) {
				addrInfo = (AddressInfo) msg.obj;
				// A null result keeps the address fields already in defaultOrder, and ADDID stays
				// as it was.
				if (addrInfo != null) {
					ADDID = addrInfo.getAddId();
					defaultOrder.setProvince(addrInfo.getProvince());
					defaultOrder.setCity(addrInfo.getCity());
					defaultOrder.setArea(addrInfo.getArea());
					defaultOrder.setName(addrInfo.getName());
					defaultOrder.setPhone(addrInfo.getPhone());
					defaultOrder.setDriveInfo(addrInfo.getDriveInfo());
				}

				addressZone.setText(defaultOrder.getProvince()
						+ defaultOrder.getCity() + defaultOrder.getArea());
				addressDrive.setText(defaultOrder.getDriveInfo());
				receiverInfo.setText(defaultOrder.getName() + "  "
						+ defaultOrder.getPhone());

			}
		}

	};

	/* get product info runnable */
	private Runnable getProInfo = new Runnable() {

		@Override
		public void run() {

			PostHttpInterface postUtil = PostHttpInterface.getInstance();
			// Keys.
			Map<String, Object> map = new HashMap<String, Object>();
			// Put data into map.
			map.put("cid", CID);

			// The reply is parsed as an object with Code and Msg, where Msg holds a JSON array as
			// a string; only Code 1 fills proItem.
			String jsonObj = postUtil.postHttp("getCommodityInfo", map);
			ProductSummaryInfo proItem = new ProductSummaryInfo();

			try {
				JSONObject jsonCode = new JSONObject(jsonObj);

				int code = jsonCode.getInt("Code");
				if (code == 1) {
					JSONArray msgs = new JSONArray(jsonCode.getString("Msg"));

					// The image field titleimgs is itself a JSON string inside the first element,
					// so it is parsed a second time before reading pic.
					JSONObject titleImgsJson = new JSONObject(new JSONObject(
							msgs.getString(0)).getString("titleimgs"));
					proItem.setImgUrl(titleImgsJson.getString("pic"));
					proItem.setProName(msgs.getJSONObject(0)
							.getString("ctitle"));
					proItem.setProSellPrice(msgs.getJSONObject(0).getString(
							"cdiscountprice"));
					proItem.setProRebate(msgs.getJSONObject(0).getString(
							"Rebate"));
					proItem.setPrimaryPrice(msgs.getJSONObject(0).getString(
							"cprice"));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The item is sent even when parsing failed, so the handler always gets a message and
			// relies on the null price check to ignore it.
			Message msg = mHandler.obtainMessage(GET_THUMB, proItem);
			msg.sendToTarget();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_edit_main_layout);

		// The same preference file also holds the saved cid, user_id and LOGIN_STATUS that other
		// methods read.
		sp = getSharedPreferences("shared_pref_file", MODE_PRIVATE);
		outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);

		// Views are wired here, but no data is loaded yet; loading starts from onResume through
		// initId.
		initUI();
	}

	private void initUI() {

		this.getActionBar().setTitle("订单编辑");

		addressZone = (TextView) findViewById(R.id.order_detail_address_zone);
		addressEditEntry = (LinearLayout) findViewById(R.id.order_address_edit_entry);
		addressEditEntry.setOnClickListener(this);

		addressDrive = (TextView) findViewById(R.id.order_detail_address_drive);
		receiverInfo = (TextView) findViewById(R.id.order_detail_personal_base_info);

		proThumb = (ImageView) findViewById(R.id.general_pro_thumb);
		proName = (TextView) findViewById(R.id.general_pro_name);
		proSellPrice = (TextView) findViewById(R.id.general_pro_sell_price);
		proPrimaryPrice = (TextView) findViewById(R.id.general_pro_primary_price);
		proRebatePrompt = (TextView) findViewById(R.id.pro_detail_rebate_prompt);

		orderMinusBtn = (ImageView) findViewById(R.id.order_pro_minus_btn);
		orderMinusBtn.setOnClickListener(this);
		orderCount = (EditText) findViewById(R.id.order_pro_amout_edit);
		orderCount.setSelectAllOnFocus(true);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard hidden when the screen opens, even though the amount box can take
		// focus.
		imm.hideSoftInputFromWindow(orderCount.getWindowToken(), 0); // 强制隐藏键盘

		orderPlusBtn = (ImageView) findViewById(R.id.order_pro_plus_btn);
		orderPlusBtn.setOnClickListener(this);

		radioDelivery = (RadioGroup) findViewById(R.id.order_delivery_select_radio);
		radioDeliveryExpress = (RadioButton) findViewById(R.id.order_delivery_express);
		radioNormalPost = (RadioButton) findViewById(R.id.order_delivery_normal_post);

		radioInvoice = (RadioGroup) findViewById(R.id.order_invoice_select_radio);
		radioInvoicePersonal = (RadioButton) findViewById(R.id.order_invoice_not_need);
		radioInvoiceOrganise = (RadioButton) findViewById(R.id.order_invoice_need);

		radioPayment = (RadioGroup) findViewById(R.id.order_payment_select_radio);
		radioPaymentAlipay = (RadioButton) findViewById(R.id.order_payment_alipay);
		radioPaymentReceived = (RadioButton) findViewById(R.id.order_payment_reveived);

		// All three groups share this activity as listener; onCheckedChanged tells them apart by
		// the checked button id.
		radioDelivery.setOnCheckedChangeListener(this);
		radioInvoice.setOnCheckedChangeListener(this);
		radioPayment.setOnCheckedChangeListener(this);
		orderInvoiceHeadEdit = (EditText) findViewById(R.id.order_invoice_edit_box);

		sumPrice = (TextView) findViewById(R.id.order_sum_price);
		sumRebate = (TextView) findViewById(R.id.order_sum_rebate);

		buyImmediatelyBtn = (TextView) findViewById(R.id.winecellear_buy_immediately_btn);
		buyImmediatelyBtn.setOnClickListener(this);

		bmpManager = new BitmapManager();

	}

	/* Runnable for get address info */
	class GetAddrRun implements Runnable {
		/**
		 * Address id to look up; an empty string is passed when no address has been chosen.
		 */
		String id = "";

		public GetAddrRun(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			RalrovexDatabaseHelper dbHelper = new RalrovexDatabaseHelper(
					OrderEditActivity.this);

			try {
				// The result goes to mHandler even when it is null; on SQLException no message is
				// sent at all, so the address views keep their old text.
				AddressInfo tmp = dbHelper.getAddr(this.id);
				Message msg = mHandler.obtainMessage(GET_DEFAULT_ADDR, tmp);
				msg.sendToTarget();

			} catch (SQLException e) {
				e.printStackTrace();

			} finally {
				// The helper is closed on every path, including after an exception.
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	private void initData(Intent intent) {
		// defaultOrder is created once and reused across resumes, so the amount and choices
		// survive a trip to the address screen.
		if (defaultOrder == null)
			defaultOrder = new OrderEditInfo();
		Thread addrThread;
		// With no address chosen yet, an empty id is looked up and the amount box is set up; once
		// an address comes back from onNewIntent, only that address is reloaded.
		if (ADDID.equals("")) {
			addrThread = new Thread(new GetAddrRun(""));
			orderCount.setText(String.valueOf(defaultOrder.getAmount()));
			orderCount.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// An emptied box is reset to 1 at once, and the keyboard is hidden and focus
					// cleared so the user sees the reset value.
					if (s.length() < 1) {
						defaultOrder.setAmount(1);
						// setText runs this watcher again with "1", which passes the checks in
						// afterTextChanged and recomputes the totals.
						orderCount.setText(String
								.valueOf(defaultOrder.getAmount()));
						imm.hideSoftInputFromWindow(
								getCurrentFocus().getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS); // 强制隐藏键盘
						orderCount.clearFocus();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!s.toString().equals("")) {
						int amount = Integer.valueOf(s.toString());

						// Zero or a negative value is replaced by 1 without touching defaultOrder;
						// the setText call re-enters the watcher, which then stores 1.
						if (amount <= 0) {
							Toast.makeText(OrderEditActivity.this, "不能少于一件商品",
									Toast.LENGTH_SHORT).show();
							orderCount.setText("1");
							return;
						}
						defaultOrder.setAmount(Integer.valueOf(s.toString()));
						// sumPrice
						sumPrice.setText(String.valueOf(defaultOrder
								.getProSellPrice() * defaultOrder.getAmount()));
						// proItem is set only once a product reply has been shown, so the rebate
						// total waits for that reply.
						if (proItem != null)
							sumRebate.setText("返现金额 ￥"
									+ Double.valueOf(proItem.getProRebate())
									* defaultOrder.getAmount());
					}

				}
			});

		} else {
			addrThread = new Thread(new GetAddrRun(ADDID));
		}

		addrThread.start();
		Thread proInfoThread = new Thread(getProInfo);
		proInfoThread.start();
	}

	/* Implements of onClick Methods */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The buttons change defaultOrder first and then rewrite the box, which makes the text
		// watcher recompute both totals.
		case R.id.order_pro_plus_btn:
			int amount = defaultOrder.getAmount();
			amount++;
			defaultOrder.setAmount(amount);

			orderCount.setText(String.valueOf(defaultOrder.getAmount()));
			break;
		case R.id.order_pro_minus_btn:
			int count = defaultOrder.getAmount();

			// The amount never drops below 1 here; pressing minus at 1 rewrites 1.
			if (count > 1)
				defaultOrder.setAmount(count - 1);

			orderCount.setText(String.valueOf(defaultOrder.getAmount()));
			break;

		case R.id.winecellear_buy_immediately_btn:

			// The address check runs before the login check, so a user with no address never
			// reaches registration.
			if (checkContent()) {
				boolean loginStatus = getSharedPreferences("shared_pref_file",
						MODE_PRIVATE).getBoolean("LOGIN_STATUS", false);

				if (loginStatus) {
					commitOrder();
				} else {
					Intent intent = new Intent(this,
							TcspRegistFirstActivity.class);
					startActivity(intent);
				}
			}

			break;
		case R.id.order_address_edit_entry:

			Intent addrEditIntent = new Intent(this, AddressManageActivity.class);
			// The flag tells the address screen it was opened from an order; the chosen id comes
			// back through onNewIntent as back_item_info.
			addrEditIntent.putExtra("from_order", true);
			startActivity(addrEditIntent);

			break;
		default:
			return;
		}

	}

	/* Check perfect of content */
	private boolean checkContent() {
		boolean flag = false;
		// Only the address is checked; amount and price are not looked at here.
		if (ADDID.equals("")) {
			Toast.makeText(this, "地址信息错误", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/* Commit order */
	private ProgressDialog mDialog;

	private void commitOrder() {
		// The dialog is closed in handler whenever a result message arrives, success or failure.
		mDialog = ProgressDialog.show(this, "", "订单提交中...");
		new Thread(new Runnable() {

			public void run() {
				try {

					PostHttpInterface postHttp = PostHttpInterface
							.getInstance();
					String result = postHttp.postHttp("PlaceOrder", generateJSON());
					// Code 100 carries the raw server reply; any exception, including one from
					// building the parameters, sends "-1" instead.
					handler.sendMessage(handler.obtainMessage(100, result));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(100, "-1"));
				}
			}
		}).start();

	}

	/* Generate order parameters */
	private Map<String, Object> generateJSON() {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonAccount = new JSONObject();
			JSONArray jsonProDetailArray = new JSONArray();

			// The order total is amount times sell price, so 3 items at 12.5 give 37.5.
			jsonAccount.put("orderingaccount", sp.getString("user_id", ""));
			jsonAccount.put("orderamount", defaultOrder.getAmount()
					* defaultOrder.getProSellPrice());

			// With no invoice, both fields are empty; with an invoice but an empty header, only
			// the type is sent, as personal; otherwise both the organisation type and the header
			// text are sent.
			if (radioInvoicePersonal.isChecked()) {
				jsonAccount.put("Invoiceheader", "");
				jsonAccount.put("Invoicetype", "");
			} else if (radioInvoiceOrganise.isChecked()) {
				if (orderInvoiceHeadEdit.getText().toString().equals(""))
					jsonAccount.put("Invoicetype", "个人");
				else {
					jsonAccount.put("Invoicetype", "单位");
					jsonAccount.put("Invoiceheader", orderInvoiceHeadEdit
							.getText().toString());
				}
			}

			jsonAccount.put("addrid", ADDID);
			map.put("OrderManageInfo", jsonAccount.toString());

			/* JSON product array */
			JSONObject tmp = new JSONObject();
			// The detail array always holds exactly one item; price and actualprice carry the same
			// sell price.
			tmp.put("commodityID", CID);
			tmp.put("commodityName", proItem.getProName());
			tmp.put("number", defaultOrder.getAmount());
			tmp.put("price", defaultOrder.getProSellPrice());
			tmp.put("actualprice", defaultOrder.getProSellPrice());
			jsonProDetailArray.put(tmp);

			map.put("OrderDetailedInfo", jsonProDetailArray.toString());

		} catch (Exception e) {
		}
		// If any step throws, the map is returned with only the keys put before the failure.
		return map;
	}

	/*
	 * Handler for commit
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed and cleared first, so it closes on every result, even a
			// failed one.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			int what = msg.what;
			JSONObject obj;
			try {
				switch (what) {
				case 100:
					String order_msg = msg.obj.toString();

					if (order_msg != null) {
						if (order_msg.equals("-1"))
							Toast.makeText(OrderEditActivity.this, "订单提交失败",
									Toast.LENGTH_SHORT).show();
						else {
							obj = new JSONObject(order_msg);
							// optString returns an empty string for a missing key, so a reply
							// without Code passes the "0" test and its acceptance rests on Msg
							// being non-empty.
							String code = obj.optString("Code");

							String orderId = obj.optString("Msg");
							if (code == null || code.equals("0")
									|| orderId.length() == 0) {
								Toast.makeText(OrderEditActivity.this, "订单提交失败",
										Toast.LENGTH_SHORT).show();
							} else {
								/* Go to payment activity */
								Intent intent = new Intent(
										OrderEditActivity.this,
										PaymentActivity.class);
								// The payment address is Constants.PAYMENT_ADDRESS, then the
								// Util.encodedByMD5 result over the order id joined to a fixed
								// suffix, then /orderid/ and the order id.
								intent.putExtra(
										"payment",
										Constants.PAYMENT_ADDRESS
												+ Util.encodedByMD5(orderId
														+ "111111111111111111111111")
												+ "/orderid/" + orderId);

								startActivity(intent);
								// This screen is closed so that going back from payment does not
								// return to an order that was already placed.
								finish();
							}

						}
					} else {
						Toast.makeText(OrderEditActivity.this, "订单提交失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception e) {
				Toast.makeText(OrderEditActivity.this, "订单提交失败",
						Toast.LENGTH_SHORT).show();
			}

		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = sp.edit();
		// Saving CID lets initId recover the product when the activity is later resumed from an
		// intent without a cid extra.
		editor.putString("cid", this.CID);
		editor.commit();
	}

	@Override
	protected void onResume() {
		// Each resume reloads the address and product, so returning from the address screen shows
		// the newly chosen address.
		initId(this.getIntent());

		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing extra becomes an empty ADDID, which sends initData back to the no-address path
		// and makes checkContent refuse the order.
		ADDID = intent.getStringExtra("back_item_info");
		if (ADDID == null)
			ADDID = "";
		super.onNewIntent(intent);
	}

	private void initId(Intent mIntent) {
		// The intent the activity was started with is read here, not the mIntent argument;
		// onNewIntent only updates ADDID.
		CID = this.getIntent().getStringExtra("cid");
		if (CID == null)
			CID = sp.getString("cid", "");
		if (ADDID == null)
			ADDID = "";
		this.initData(mIntent);
	}

	/* Change checked status of radio button */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.order_delivery_express:
			// Each case stores the label text of the chosen button in defaultOrder; generateJSON
			// reads the invoice buttons directly instead.
			radioDeliveryExpress.setChecked(true);
			defaultOrder.setDeliveryMode(radioDeliveryExpress.getText()
					.toString());
			break;
		case R.id.order_delivery_normal_post:
			radioNormalPost.setChecked(true);
			defaultOrder
					.setDeliveryMode(radioNormalPost.getText().toString());
			break;
		case R.id.order_invoice_not_need:
			radioInvoicePersonal.setChecked(true);
			// The header box is shown only while the invoice-needed choice is checked.
			orderInvoiceHeadEdit.setVisibility(View.GONE);
			defaultOrder.setInvoiceCategory(radioInvoicePersonal.getText()
					.toString());
			break;
		case R.id.order_invoice_need:
			radioInvoiceOrganise.setChecked(true);
			orderInvoiceHeadEdit.setVisibility(View.VISIBLE);
			defaultOrder.setInvoiceCategory(radioInvoiceOrganise.getText()
					.toString());
			break;
		case R.id.order_payment_reveived:
			radioPaymentReceived.setChecked(true);
			defaultOrder.setPayMode(radioPaymentReceived.getText().toString());
			break;
		case R.id.order_payment_alipay:
			radioPaymentAlipay.setChecked(true);
			defaultOrder.setPayMode(radioPaymentAlipay.getText().toString());
			break;
		default:
			break;
		}
	}
}
