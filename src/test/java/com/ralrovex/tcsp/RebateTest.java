/*
 * Drives the rebate and withdrawal screens against the local shop stub, and runs the JSON parsing
 * helpers on stub replies and on hand-built strings. Each screen test first sets up stub state
 * through ShopStub.control: a user logs in, an order is placed, paid, shipped and received, and
 * the login is written to the shared preferences so the screens load as that user. Screens are
 * built with Robolectric, and ShopStub.waitFor runs the main looper until replies from worker
 * threads have filled the views. The stub failure mode set here is cleared in a finally block, so
 * later tests see a working server.
 */
package com.ralrovex.tcsp;

import static com.ralrovex.tcsp.AccountTest.prefs;
import static com.ralrovex.tcsp.AccountTest.text;
import static com.ralrovex.tcsp.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.widget.ListView;

import com.ralrovex.tcsp.info.IconEntity;
import com.ralrovex.tcsp.util.ParseJsonUtil;
import com.ralrovex.tcsp.util.PostHttpInterface;
import com.ralrovex.tcsp.util.UrlBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My rebate and withdrawal, JSON helpers. */
@RunWith(RobolectricTestRunner.class)
public class RebateTest {

	@BeforeClass
	public static void stub() throws Exception {
		// Starts the stub at most once per JVM, so all test classes share one server and its
		// state.
		ShopStub.start();
	}

	/**
	 * Posts straight to a stub service method, bypassing the app, and returns the reply's Msg
	 * field as a string. The helpers below use it as the new user id, address id or order id.
	 */
	private static String call(String method, String form) throws Exception {
		return new JSONObject(ShopStub.control("TCSPMallHttpService/" + method, form)).getString("Msg");
	}

	/** A user with one received order of two bottles of product 101 (rebate 30 each), logged in. */
	private static void receivedOrder(String phone) throws Exception {
		// Logs in with an empty password, and the reply's Msg becomes the user id that the address
		// and order refer to.
		String user = call("loginUser", "uname=" + phone + "&upwd=");
		String addr = call("addDeliveryaddress", "info=" + URLEncoder.encode("{\"gid\":\"" + user + "\",\"cname\":\"钱七\"}", "UTF-8"));
		// The order amount is 2 × 599 = 1198, matching the single detail line of two bottles at
		// 599 each.
		String order = call("PlaceOrder", "OrderManageInfo=" + URLEncoder.encode("{\"orderingaccount\":\"" + user + "\",\"orderamount\":1198,\"addrid\":\"" + addr + "\"}", "UTF-8")
				+ "&OrderDetailedInfo=" + URLEncoder.encode("[{\"commodityID\":\"101\",\"commodityName\":\"五粮佳酿\",\"number\":2,\"price\":599,\"actualprice\":599}]", "UTF-8"));
		// Pay, ship, then receipt must run in this order to bring the order to the received state,
		// which the rebate total below depends on: 2 × 30 = 60.00.
		ShopStub.control("test/pay", "orderid=" + order);
		ShopStub.control("test/ship", "orderid=" + order);
		call("receiptProduct", "orderid=" + order);
		// Login status and user id go into the same preferences the screens read, so the rebate
		// screen opens for this user without going through login.
		prefs().edit().putBoolean("LOGIN_STATUS", true).putString("user_id", user).putString("username", phone).commit();
	}

	/**
	 * Returns only once the records list has an adapter, that is after the rebate reply has been
	 * handled on the main looper.
	 */
	private static Activity myRebate() throws Exception {
		Activity rebate = Robolectric.buildActivity(TcspMyRebateActivity.class).setup().get();
		ListView records = (ListView) rebate.findViewById(R.id.withdrawals_record_list);
		ShopStub.waitFor(() -> records.getAdapter() != null);
		return rebate;
	}

	/**
	 * Asserts right after the click without waiting, so each refusal toast must be raised on the
	 * click itself, before any request goes out.
	 */
	private static void refused(Activity apply, String toast) {
		apply.findViewById(R.id.export_withdrawal_confirm_btn).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rebateRecordsThenWithdrawalCheckedAndSubmitted() throws Exception {
		receivedOrder("13700000001");
		Activity rebate = myRebate();
		// Sum of the two rebates of 30 from the received order.
		assertEquals("60.00", text(rebate, R.id.my_withdrawals_sum));
		ListView records = (ListView) rebate.findViewById(R.id.withdrawals_record_list);
		assertEquals(1, records.getAdapter().getCount());
		assertEquals("60.00", ((android.widget.TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.rebate_amount)).getText().toString());

		rebate.findViewById(R.id.my_withdrawals_rebate_apply).performClick();
		// Feeds the intent that the rebate screen started into the apply screen, so it gets
		// whatever extras the rebate screen passes along.
		Activity apply = Robolectric.buildActivity(TcspWithdrawalApplyActivity.class, shadowOf(rebate).getNextStartedActivity()).setup().get();
		// The usable amount is filled in asynchronously, so the checks below start only after it
		// shows 60.00.
		ShopStub.waitFor(() -> text(apply, R.id.rebate_usable_amount_prompt).equals("可提现金额: 60.00 元"));
		// The checks run field by field in screen order, so each missing field must be filled
		// before the next refusal message can appear.
		refused(apply, "未选择银行");
		apply.findViewById(R.id.rebate_category_bank_name).performClick();
		AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the second bank in the dialog list, and its name is shown back on the button.
		shadowOf(banks).clickOnItem(1);
		assertEquals("建设银行", text(apply, R.id.rebate_category_bank_name));
		refused(apply, "未填写开户行");
		type(apply, R.id.rebate_bank_branch_info, "杭州分行");
		refused(apply, "未填写卡号");
		type(apply, R.id.rebate_apply_card_num_input, "6227000000000000");
		refused(apply, "未填写开户人姓名");
		type(apply, R.id.rebate_apply_account_name_input, "钱七");
		refused(apply, "未填写提现金额！");
		// 60.5 is more than the usable 60.00, so the amount check refuses it.
		type(apply, R.id.rebate_apply_amount_title, "60.5");
		refused(apply, "超过可申请的金额");
		type(apply, R.id.rebate_apply_amount_title, "0");
		refused(apply, "金额是零");
		// A lone decimal point counts as a zero amount, not as unparsable input.
		type(apply, R.id.rebate_apply_amount_title, ".");
		refused(apply, "金额是零");
		type(apply, R.id.rebate_apply_amount_title, "50");
		// The stub now answers with HTTP 500, so a valid 50 is rejected by the server rather than
		// by the screen.
		ShopStub.control("test/fail", "mode=500");
		try {
			apply.findViewById(R.id.export_withdrawal_confirm_btn).performClick();
			ShopStub.waitFor(() -> "申请失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			// After a failed submit the screen stays open, so the user can retry with the same
			// input.
			assertFalse(apply.isFinishing());
		} finally {
			// Clearing the mode in finally keeps a failed assertion from leaving the stub broken
			// for other tests.
			ShopStub.control("test/fail", "mode=");
		}
		// Same inputs, now with a working server, and the screen closes on success.
		apply.findViewById(R.id.export_withdrawal_confirm_btn).performClick();
		ShopStub.waitFor(apply::isFinishing);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		// A freshly opened rebate screen shows 60 − 50 = 10.00 left.
		assertEquals("10.00", text(myRebate(), R.id.my_withdrawals_sum));
	}

	@Test
	public void withdrawalRecordScreensOpen() throws Exception {
		Activity list = Robolectric.buildActivity(TcspWithdrawalRecordListActivity.class).setup().get();
		Activity detail = Robolectric.buildActivity(TcspWithdrawalsDetailActivity.class).setup().get();
		// Only checks that both record screens build and inflate a content view, with no stub data
		// asserted.
		assertTrue(list.findViewById(android.R.id.content) != null && detail.findViewById(android.R.id.content) != null);
	}

	@Test
	public void jsonHelpersReadServerReplies() throws Exception {
		Map<String, Object> cid = new HashMap<String, Object>();
		cid.put("cid", "101");
		// Goes through the app's own HTTP client against the stub, so the reply has the real
		// server format that the parser expects.
		String reply = PostHttpInterface.getInstance().postHttp("getCommodityInfo", cid);
		// The raw picture list is read separately, to build the URL the helper should produce for
		// the second image.
		JSONArray pics = new JSONObject(reply).getJSONArray("Msg").getJSONObject(0).getJSONArray("defimgs");
		ArrayList<String> urls = ParseJsonUtil.getProDetailImgUrl(reply);
		assertEquals(2, urls.size());
		// Picture URLs are built from "80", the product id and the picture file name.
		assertEquals(UrlBuilder.getImageUrl("80", "101", pics.getJSONObject(1).getString("pic")), urls.get(1));
		// An empty Msg string gives an empty list instead of an exception.
		assertTrue(ParseJsonUtil.getProDetailImgUrl("{\"Code\":\"0\",\"Msg\":\"\"}").isEmpty());

		ArrayList<IconEntity> icons = ParseJsonUtil.getIconJsonData("{\"Code\":\"1\",\"Msg\":[{\"id\":\"11\",\"adimg\":[{\"pic\":\"ad11.png\"}]}]}");
		assertEquals(1, icons.size());
		// The icon's tid is fixed at 89, its rid is the entry's id and its file name comes from
		// the first adimg picture.
		assertEquals("89/11/ad11.png", icons.get(0).getTid() + "/" + icons.get(0).getRid() + "/" + icons.get(0).getFilename());

		// "+", "/" and "=" travel as @`1^1@, @`4^1@ and @`5^1@ in the Base64 reply.
		String encoded = Base64.encodeToString("[{\"item\":\"产地\",\"value\":\"四川>>\"}]".getBytes("UTF-8"), Base64.NO_WRAP)
				.replace("+", "@`1^1@").replace("/", "@`4^1@").replace("=", "@`5^1@");
		// Makes sure the sample really contains a substituted character, so the helper's undoing
		// of the substitutions is exercised.
		assertTrue(encoded.contains("@`"));
		Map<String, String> detail = ParseJsonUtil.getProDetailJson(encoded, null);
		// Item and value pairs become map entries, and the ">>" in the value survives decoding.
		assertEquals("四川>>", detail.get("产地"));
		// Input that does not decode to a JSON list gives an empty map rather than throwing.
		assertTrue(ParseJsonUtil.getProDetailJson("x", null).isEmpty());
	}
}
