/*
 * Robolectric tests for addresses and orders, driven through the screens against the same ShopStub
 * server as AccountTest. The helpers pick a region in the zone picker, fill in and save an
 * address, read an address from the local database, open the order screen for a product id, fetch
 * a page over HTTP and open the order list. Child screens are built from ShopStub.started, the
 * intent the parent just launched, so each test walks the real navigation. Tests that log in use
 * their own phone numbers, which keeps their addresses and orders apart.
 */
package com.ralrovex.tcsp;

import static com.ralrovex.tcsp.AccountTest.text;
import static com.ralrovex.tcsp.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrovex.tcsp.database.RalrovexDatabaseHelper;
import com.ralrovex.tcsp.info.AddressInfo;
import com.ralrovex.tcsp.info.Constants;
import com.ralrovex.tcsp.info.ZoneInfo;
import com.ralrovex.tcsp.util.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Placing an order, addresses, order list and detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@BeforeClass
	public static void stub() throws Exception {
		ShopStub.start();
	}

	/**
	 * Opens the zone picker from the editor, waits for the top level, then taps the given rows in
	 * order. Each row number is a position in the list as it stands after the previous tap, so
	 * expanding a node shifts the rows below it. The picker finishing means a leaf was picked and
	 * returned to the editor.
	 */
	private static void chooseZone(Activity edit, int... rows) throws Exception {
		edit.findViewById(R.id.address_edit_zone_select_btn).performClick();
		Activity zones = Robolectric.buildActivity(AddressZoneListActivity.class, ShopStub.started(edit)).setup().get();
		ListView list = (ListView) zones.findViewById(R.id.zone_lv);
		// The stub's top level has two entries; waiting on the count avoids tapping before the
		// request returns.
		ShopStub.waitFor(() -> list.getAdapter().getCount() == 2);
		for (int row : rows) {
			list.performItemClick(null, row, row);
		}
		ShopStub.waitFor(zones::isFinishing);
	}

	/** Fills the address editor as a user would and saves it to the server and the local database. */
	private static void saveAddress(Activity edit, String name, boolean setDefault) throws Exception {
		// Street, phone and postcode are fixed; only the receiver name varies, and openOrder finds
		// an address by that name at the start of the receiver line.
		type(edit, R.id.address_edit_streeet_edit, "文一路 1 号");
		type(edit, R.id.address_edit_receiver_name_edit, name);
		type(edit, R.id.address_edit_phone_edit, "13912345678");
		type(edit, R.id.address_edit_postcode_edit, "310000");
		if (setDefault) {
			edit.findViewById(R.id.address_edit_default_set).performClick();
		}
		edit.findViewById(R.id.address_edit_save_btn).performClick();
		// The editor finishing is the sign that the save completed.
		ShopStub.waitFor(edit::isFinishing);
	}

	/**
	 * Reads one address through the app's SQLite helper and closes it even if the read throws; a
	 * deleted address comes back as null.
	 */
	private static AddressInfo local(String id) {
		RalrovexDatabaseHelper db = new RalrovexDatabaseHelper(RuntimeEnvironment.getApplication());
		try {
			return db.getAddressFromId(id);
		} finally {
			db.close();
		}
	}

	@Test
	public void addressesAddEditDefaultAndDeleteWithZoneTree() throws Exception {
		// Addresses need a logged-in user, so log in first with a phone no other test uses.
		AccountTest.smsLogin("13900000001");
		// from_manage opens the screen for management, so tapping a row edits that address; opened
		// from the order screen, a tap picks the address instead.
		ActivityController<AddressManageActivity> manageCtl = Robolectric.buildActivity(AddressManageActivity.class,
				new Intent().putExtra("from_manage", true)).setup();
		Activity manage = manageCtl.get();
		manage.findViewById(R.id.address_manage_add_new_address).performClick();
		Activity edit = Robolectric.buildActivity(AddressEditActivity.class, ShopStub.started(manage)).setup().get();
		// Saving the empty form is refused with a toast.
		edit.findViewById(R.id.address_edit_save_btn).performClick();
		assertEquals("请输入完整正确的地址信息", ShadowToast.getTextOfLatestToast());

		// 浙江省 (falg 2) expands to its cities, 杭州市 to its districts.
		chooseZone(edit, 1, 2, 3);
		// Rows 1, 2, 3 trace as follows: 浙江省 at row 1 expands with its cities from row 2, 杭州市 at
		// row 2 expands with its districts from row 3, and row 3 is the leaf 西湖区.
		assertEquals("浙江省杭州市西湖区", text(edit, R.id.address_edit_zone_select_btn));
		saveAddress(edit, "张三", true);

		// Pausing and resuming makes the list reload, as it does on returning from the editor.
		manageCtl.pause().resume();
		ListView list = (ListView) manage.findViewById(R.id.personal_address_list);
		assertEquals(1, list.getAdapter().getCount());
		String id = ((AddressInfo) list.getAdapter().getItem(0)).getAddId();
		// The default mark is visible on the one address saved as default.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.address_select_flags).getVisibility());

		list.performItemClick(null, 0, 0);
		Activity change = Robolectric.buildActivity(AddressEditActivity.class, ShopStub.started(manage)).setup().get();
		assertEquals("张三", text(change, R.id.address_edit_receiver_name_edit));
		// 北京市 (falg 1) has its districts directly under it, so the city stays empty; it collapses and expands again.
		chooseZone(change, 0, 0, 0, 2);
		// Rows 0, 0, 0, 2 expand 北京市, collapse it, expand it again and pick the district at row 2.
		saveAddress(change, "李四", false);
		AddressInfo saved = local(id);
		assertEquals("李四", saved.getName());
		// The city is empty for 北京市, so the three parts join into two names.
		assertEquals("北京市朝阳区", saved.getProvince() + saved.getCity() + saved.getArea());
		// An edit that leaves the default switch alone keeps the address as default.
		assertTrue(saved.getFlags());

		manageCtl.pause().resume();
		list.performItemClick(null, 0, 0);
		Activity delete = Robolectric.buildActivity(AddressEditActivity.class, ShopStub.started(manage)).setup().get();
		// Deleting removes the address from the server and from the local database, so local then
		// returns null.
		delete.findViewById(R.id.address_edit_delete_btn).performClick();
		ShopStub.waitFor(delete::isFinishing);
		assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
		assertNull(local(id));
	}

	/** Opens the order screen for a product and waits for the product and the receiver's address. */
	private static ActivityController<OrderEditActivity> openOrder(String cid, String receiver) throws Exception {
		ActivityController<OrderEditActivity> orderCtl = Robolectric.buildActivity(OrderEditActivity.class, new Intent().putExtra("cid", cid)).setup();
		Activity order = orderCtl.get();
		ShopStub.waitFor(() -> text(order, R.id.order_detail_personal_base_info).startsWith(receiver) && text(order, R.id.general_pro_name).length() > 0);
		return orderCtl;
	}

	@Test
	public void orderNeedsAddressThenLogin() throws Exception {
		Activity order = openOrder("101", "").get();
		// With no saved address the order is refused before any login check.
		order.findViewById(R.id.winecellear_buy_immediately_btn).performClick();
		assertEquals("地址信息错误", ShadowToast.getTextOfLatestToast());

		// Puts a default address row straight into the local table, bypassing the server, so the
		// screen finds an address while no one is logged in; flags is stored as the text true.
		RalrovexDatabaseHelper db = new RalrovexDatabaseHelper(RuntimeEnvironment.getApplication());
		ContentValues row = new ContentValues();
		row.put("addrId", "5");
		row.put("name", "王五");
		row.put("flags", "true");
		db.insert("ADDRESS", null, row);
		db.close();
		Activity again = openOrder("101", "王五").get();
		again.findViewById(R.id.winecellear_buy_immediately_btn).performClick();
		// With an address but no login, buying sends the user to registration.
		assertEquals(TcspRegistFirstActivity.class.getName(), ShopStub.started(again).getComponent().getClassName());
	}

	@Test
	public void amountBelowOneIsRefusedAndSetToOne() throws Exception {
		Activity order = openOrder("101", "").get();
		// The amount field's watcher catches 0: it toasts, resets the field to 1 and recomputes
		// the total for one unit, 599.0 for product 101.
		type(order, R.id.order_pro_amout_edit, "0");
		assertEquals("不能少于一件商品", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(order, R.id.order_pro_amout_edit));
		assertEquals("599.0", text(order, R.id.order_sum_price));
	}

	@Test
	public void unknownProductLeavesOrderScreenEmptyAndCounting() throws Exception {
		// Product 999 is unknown to the stub: its name stays empty, yet the plus button still
		// counts from 1 to 2.
		Activity order = Robolectric.buildActivity(OrderEditActivity.class, new Intent().putExtra("cid", "999")).setup().get();
		order.findViewById(R.id.order_pro_plus_btn).performClick();
		// The sleep gives the failing product request time to come back before the screen is read.
		Thread.sleep(500);
		ShopStub.waitFor(() -> true);
		assertEquals("", text(order, R.id.general_pro_name));
		assertEquals("2", text(order, R.id.order_pro_amout_edit));
	}

	@Test
	public void addressEditorClosesWhenRegistrationIsLeftWithoutLogin() throws Exception {
		// Opening the editor without login starts registration at once.
		ActivityController<AddressEditActivity> edit = Robolectric.buildActivity(AddressEditActivity.class).setup();
		assertEquals(TcspRegistFirstActivity.class.getName(), ShopStub.started(edit.get()).getComponent().getClassName());
		// Pausing and resuming stands for returning from registration still logged out; the editor
		// then closes and starts nothing more.
		edit.pause().resume();
		assertTrue(edit.get().isFinishing());
		assertNull(shadowOf(edit.get()).getNextStartedActivity());
	}

	/**
	 * Fetches a URL's whole body as one string: the \A delimiter makes next return everything up
	 * to the end of input, and next throws on an empty body. Try-with-resources closes both the
	 * scanner and the stream.
	 */
	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return all.next();
		}
	}

	/**
	 * Builds a new order list screen on each call and waits for its adapter, so every call shows
	 * the server's state at that moment.
	 */
	private static ListAdapter orders() throws Exception {
		Activity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.general_pro_list);
		ShopStub.waitFor(() -> view.getAdapter() != null);
		return view.getAdapter();
	}

	@Test
	public void orderPlacedWithChosenAddressPaidShippedAndReceived() throws Exception {
		AccountTest.smsLogin("13900000002");
		Activity edit = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
		chooseZone(edit, 1, 2, 3);
		saveAddress(edit, "默认", true);
		edit = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
		// The second address picks 北京市东城区: row 0 expands 北京市 and row 1 is its first district.
		chooseZone(edit, 0, 1);
		saveAddress(edit, "公司", false);

		ActivityController<OrderEditActivity> orderCtl = openOrder("101", "默认");
		OrderEditActivity order = orderCtl.get();
		// Plus, plus, minus from 1 leaves 2.
		order.findViewById(R.id.order_pro_plus_btn).performClick();
		order.findViewById(R.id.order_pro_plus_btn).performClick();
		order.findViewById(R.id.order_pro_minus_btn).performClick();

		// The amount set before choosing another address stays after the return.
		order.findViewById(R.id.order_address_edit_entry).performClick();
		// Opened from the order screen, this list picks an address rather than editing it; row 1
		// is 公司.
		ActivityController<AddressManageActivity> chooseCtl = Robolectric.buildActivity(AddressManageActivity.class, ShopStub.started(order)).setup();
		ListView addresses = (ListView) chooseCtl.get().findViewById(R.id.personal_address_list);
		addresses.performItemClick(null, 1, 1);
		((android.widget.TextView) order.findViewById(R.id.order_sum_price)).setText("");
		// The total was cleared just before, so the wait sees a value recomputed after the return;
		// newIntent plus pause and resume deliver the chosen address as a real return would.
		orderCtl.newIntent(ShopStub.started(chooseCtl.get())).pause().resume();
		ShopStub.waitFor(() -> text(order, R.id.order_detail_personal_base_info).startsWith("公司") && text(order, R.id.order_sum_price).length() > 0);
		assertEquals("北京市东城区", text(order, R.id.order_detail_address_zone));
		assertEquals("2", text(order, R.id.order_pro_amout_edit));
		// 2 × 599.0 = 1198.0, with the amount kept across the address change.
		assertEquals("1198.0", text(order, R.id.order_sum_price));
		assertEquals("返现金额 ￥60.0", text(order, R.id.order_sum_rebate));
		// Asking for an invoice reveals the invoice fields.
		order.findViewById(R.id.order_invoice_need).performClick();
		assertEquals(View.VISIBLE, order.findViewById(R.id.order_invoice_edit_box).getVisibility());

		order.findViewById(R.id.winecellear_buy_immediately_btn).performClick();
		Intent payment = ShopStub.started(order);
		// The order id is whatever follows /orderid/; the whole URL must equal PAYMENT_ADDRESS,
		// then the MD5 of the id plus the fixed suffix, then /orderid/ and the id.
		String orderId = payment.getStringExtra("payment").replaceAll(".*/orderid/", "");
		assertEquals(Constants.PAYMENT_ADDRESS + Util.encodedByMD5(orderId + "111111111111111111111111") + "/orderid/" + orderId,
				payment.getStringExtra("payment"));
		Activity pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
		// The payment screen loads exactly that URL, and the stub's page for the new order reports
		// it unpaid.
		assertEquals(payment.getStringExtra("payment"), shadowOf((WebView) pay.findViewById(R.id.payment_webview)).getLastLoadedUrl());
		assertTrue(page(payment.getStringExtra("payment")).contains("未支付"));

		// One order in the list: unpaid, its total shown with two decimals, 2 items.
		ListAdapter list = orders();
		assertEquals(1, list.getCount());
		View row = list.getView(0, null, null);
		assertEquals("未付款", ((android.widget.TextView) row.findViewById(R.id.order_trade_state_flag)).getText().toString());
		assertEquals("￥1198.00", ((android.widget.TextView) row.findViewById(R.id.order_sum_price)).getText().toString());
		assertEquals("共 2 件商品", ((android.widget.TextView) row.findViewById(R.id.order_contain_amount)).getText().toString());

		// ShopStub.control moves the order on the stub: pay leaves it awaiting shipment, and ship
		// marks it shipped below.
		ShopStub.control("test/pay", "orderid=" + orderId);
		Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("ORDER_ID", orderId)).setup().get();
		ShopStub.waitFor(() -> text(detail, R.id.order_detail_trade_flag).equals("待发货"));
		assertEquals("公司", text(detail, R.id.address_usr_name_content));

		ShopStub.control("test/ship", "orderid=" + orderId);
		// A shipped order's row shows a confirm-receipt button.
		View confirm = orders().getView(0, null, null).findViewById(R.id.order_flag_text_btn);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertEquals("确认收货", ((android.widget.TextView) confirm).getText().toString());
		Activity shipped = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("ORDER_ID", orderId)).setup().get();
		ShopStub.waitFor(() -> text(shipped, R.id.order_detail_trade_flag).equals("已发货"));
		assertEquals("确认收货", text(shipped, R.id.order_flag_text_btn));
		// Confirming receipt in the detail screen completes the trade, and the list agrees.
		shipped.findViewById(R.id.order_flag_text_btn).performClick();
		ShopStub.waitFor(() -> text(shipped, R.id.order_detail_trade_flag).equals("交易成功"));
		View received = orders().getView(0, null, null);
		assertEquals("交易成功", ((android.widget.TextView) received.findViewById(R.id.order_trade_state_flag)).getText().toString());

		// A second, unpaid order bound into the received order's row view shows its pay button.
		Activity second = openOrder("101", "默认").get();
		second.findViewById(R.id.winecellear_buy_immediately_btn).performClick();
		// The received order's row view is passed as convertView for row 1, the new unpaid order,
		// so the reused view must show the pay button again.
		View button = orders().getView(1, received, null).findViewById(R.id.order_flag_text_btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("立即支付", ((android.widget.TextView) button).getText().toString());
	}

	@Test
	public void unpaidOrderInListOpensPayment() throws Exception {
		AccountTest.smsLogin("13900000003");
		Activity edit = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
		// Rows 0, 1 pick 北京市东城区 as this user's default address.
		chooseZone(edit, 0, 1);
		saveAddress(edit, "赵六", true);
		Activity order = openOrder("302", "赵六").get();
		order.findViewById(R.id.winecellear_buy_immediately_btn).performClick();
		String url = ShopStub.started(order).getStringExtra("payment");

		Activity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.general_pro_list);
		ShopStub.waitFor(() -> view.getAdapter() != null);
		View button = view.getAdapter().getView(0, null, view).findViewById(R.id.order_flag_text_btn);
		assertEquals("立即支付", ((android.widget.TextView) button).getText().toString());
		// The row's pay button opens the same payment URL that was given when the order was
		// placed.
		button.performClick();
		assertEquals(url, ShopStub.started(list).getStringExtra("payment"));
	}

	@Test
	public void collapsingAProvinceCollapsesItsCities() throws Exception {
		Activity zones = Robolectric.buildActivity(AddressZoneListActivity.class).setup().get();
		ListView list = (ListView) zones.findViewById(R.id.zone_lv);
		ShopStub.waitFor(() -> list.getAdapter().getCount() == 2);
		// Expand 浙江省 and 杭州市, collapse and expand 浙江省, then one tap on 杭州市 lists its districts.
		for (int row : new int[] {1, 2, 1, 1, 2}) {
			list.performItemClick(null, row, row);
		}
		// Six rows with 西湖区 at 3 show that 杭州市 came back collapsed and opened with one tap; had it
		// stayed expanded, that tap would have collapsed it.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("西湖区", ((ZoneInfo) list.getAdapter().getItem(3)).getName());
	}

	@Test
	public void zoneListReportsAFailedRequest() throws Exception {
		// Makes the stub answer 500, so the zone request fails.
		ShopStub.control("test/fail", "mode=500");
		try {
			Activity zones = Robolectric.buildActivity(AddressZoneListActivity.class).setup().get();
			ShopStub.waitFor(() -> "获取地区数据失败，请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
			// After the failure the list stays empty rather than partly filled.
			assertEquals(0, ((ListView) zones.findViewById(R.id.zone_lv)).getAdapter().getCount());
		} finally {
			// Reset in finally so a failed assertion doesn't leave the stub failing for later
			// tests.
			ShopStub.control("test/fail", "mode=");
		}
	}
}
