/*
 * Robolectric tests that drive the account screens by typing and clicking as a user would, against
 * the ShopStub server started once per class. The helpers type into fields, read text back,
 * request an SMS code by reading the stub's last message from the tcsp.stub.last system property,
 * and run a full SMS login; OrderTest reuses type, text and smsLogin. Login state passes through
 * the shared_pref_file preferences (LOGIN_STATUS, username, user_id) and the static
 * TcspMainActivity.index, so tests clear or reset these themselves.
 */
package com.ralrovex.tcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SMS login and registration, password login, recover and reset, personal center. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * OrderTest calls ShopStub.start in its own class setup too.
	 */
	@BeforeClass
	public static void stub() throws Exception {
		ShopStub.start();
	}

	/**
	 * The preferences file that login writes to; the tests read it to confirm login or logout and
	 * clear it to end a session.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE);
	}

	/**
	 * setText fires any TextWatcher on the field just as typing would; OrderTest's check on an
	 * amount of 0 depends on that.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Asks for a code for the phone and returns the one that the stub says it sent by SMS. */
	static String requestCode(Activity screen, int phoneId, int buttonId, String phone) throws Exception {
		// Cleared first so the wait below can't match a message left over from an earlier request.
		System.clearProperty("tcsp.stub.last");
		type(screen, phoneId, phone);
		screen.findViewById(buttonId).performClick();
		// String.valueOf turns a missing property into the text null, so the check stays false,
		// instead of throwing, until the stub writes its line.
		ShopStub.waitFor(() -> String.valueOf(System.getProperty("tcsp.stub.last")).startsWith("SMS to " + phone));
		String line = System.getProperty("tcsp.stub.last");
		// The code is the last six characters of the stub's line; a line ending in 123456 yields
		// 123456.
		return line.substring(line.length() - 6);
	}

	/** Logs in by SMS as a user would, and returns the registration screen. */
	static Activity smsLogin(String phone) throws Exception {
		// Builds a fresh registration screen, so smsLogin doesn't depend on any screen the caller
		// holds.
		Activity regist = Robolectric.buildActivity(TcspRegistFirstActivity.class).setup().get();
		type(regist, R.id.register_auth_code_edt, requestCode(regist, R.id.regist_phone_num_edit, R.id.register_get_auth_code_btn, phone));
		regist.findViewById(R.id.register_confirm_btn).performClick();
		// Success is detected by the screen finishing, not by reading preferences.
		ShopStub.waitFor(regist::isFinishing);
		return regist;
	}

	@Test
	public void smsLoginChecksPhoneAndCodeThenLogsInAndTellsPersonalCenter() throws Exception {
		TcspMainActivity main = Robolectric.buildActivity(TcspMainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The tab's fragment view appears asynchronously, so wait for it; tab 2 shows the personal
		// center, whose name stays hidden before login.
		ShopStub.waitFor(() -> main.findViewById(R.id.personal_center_name) != null);
		assertEquals(View.GONE, main.findViewById(R.id.personal_center_name).getVisibility());

		Activity regist = Robolectric.buildActivity(TcspRegistFirstActivity.class).setup().get();
		// Ten digits, so the local phone check refuses it with a toast before any request.
		type(regist, R.id.regist_phone_num_edit, "2380000000");
		regist.findViewById(R.id.register_get_auth_code_btn).performClick();
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		// Confirming before any code has been requested shows a hint rather than calling the
		// server.
		regist.findViewById(R.id.register_confirm_btn).performClick();
		assertEquals("请先获取随机密码!", text(regist, R.id.regist_passwd_hint_tv));

		String code = requestCode(regist, R.id.regist_phone_num_edit, R.id.register_get_auth_code_btn, "13800000001");
		assertEquals("随机密码已发送，90秒后重新获取", text(regist, R.id.regist_correct_phone_num_prompt));
		// The button stays disabled during the 90-second countdown; the wait below for 89秒 proves
		// the countdown really ticks.
		assertFalse(regist.findViewById(R.id.register_get_auth_code_btn).isEnabled());
		ShopStub.waitFor(() -> text(regist, R.id.regist_correct_phone_num_prompt).contains("89秒"));
		// Any six digits other than the real code; the ternary keeps the guess wrong even if the
		// stub sent 000000.
		type(regist, R.id.register_auth_code_edt, code.equals("000000") ? "111111" : "000000");
		regist.findViewById(R.id.register_confirm_btn).performClick();
		assertEquals("请输入正确的随机密码!", text(regist, R.id.regist_passwd_hint_tv));

		// The code holds only for the phone that it was sent to.
		((TextView) regist.findViewById(R.id.regist_passwd_hint_tv)).setText("");
		// The hint was cleared just before, so the same message showing again proves this attempt
		// was refused rather than left over.
		type(regist, R.id.regist_phone_num_edit, "13800000009");
		type(regist, R.id.register_auth_code_edt, code);
		regist.findViewById(R.id.register_confirm_btn).performClick();
		assertEquals("请输入正确的随机密码!", text(regist, R.id.regist_passwd_hint_tv));
		// Back to the phone the code was sent to, with the right code still in its field, so login
		// goes through.
		type(regist, R.id.regist_phone_num_edit, "13800000001");
		regist.findViewById(R.id.register_confirm_btn).performClick();
		ShopStub.waitFor(regist::isFinishing);
		// Login is recorded in preferences: the status flag, the phone as username and a non-empty
		// user id.
		assertTrue(prefs().getBoolean("LOGIN_STATUS", false));
		assertEquals("13800000001", prefs().getString("username", ""));
		assertFalse(prefs().getString("user_id", "").isEmpty());
		// The main screen, still alive, refreshes its personal center after login; a new user's
		// rebate reads 0.00.
		ShopStub.waitFor(() -> text(main, R.id.personal_center_accumulate_score).equals("我的返利:0.00"));
		assertEquals("13800000001", text(main, R.id.personal_center_name));
	}

	@Test
	public void registSuccessGoesToPersonalCenterOrBackToLogin() throws Exception {
		// The registration success page: its button sets the static tab index to 2 and finishes
		// the page.
		Activity done = Robolectric.buildActivity(TcspRegistSecondActivity.class).setup().get();
		assertEquals("注册成功", text(done, R.id.title_tv));
		done.findViewById(R.id.regist_access_personal_center_btn).performClick();
		assertEquals(2, TcspMainActivity.index);
		assertTrue(done.isFinishing());
		// Reset so the static index doesn't carry over into later checks or tests.
		TcspMainActivity.index = -1;
		Activity again = Robolectric.buildActivity(TcspRegistSecondActivity.class).setup().get();
		// The back arrow returns to the first registration screen.
		again.findViewById(R.id.title_back_Img).performClick();
		assertEquals(TcspRegistFirstActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordRecoveredAndResetThenLogsIn() throws Exception {
		// Creates the account by SMS, then clears preferences so the app counts as logged out.
		smsLogin("13800000002");
		prefs().edit().clear().commit();

		Activity login = Robolectric.buildActivity(TcspLoginActivity.class).setup().get();
		login.findViewById(R.id.login_tp_qq_btn).performClick();
		assertEquals(GeneralDevelopingModule.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Six digits fail the local phone check without a request.
		type(login, R.id.tcsp_login_phone_num_zone, "138000");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确的手机号码！", text(login, R.id.login_error_prompt_text));
		type(login, R.id.tcsp_login_phone_num_zone, "13800000002");
		// secret99 is refused here and accepted once the password has been reset to it below.
		type(login, R.id.tcsp_login_pwd_zone, "secret99");
		login.findViewById(R.id.login_btn).performClick();
		ShopStub.waitFor(() -> text(login, R.id.login_error_prompt_text).equals("用户名或密码错误"));

		login.findViewById(R.id.login_password_recover).performClick();
		// Built from the intent the login screen started, so the recover screen receives whatever
		// extras the real navigation would pass.
		Activity recover = Robolectric.buildActivity(TcspPwdRecover.class, shadowOf(login).getNextStartedActivity()).setup().get();
		String code = requestCode(recover, R.id.pwd_recover_phone_num_edit, R.id.get_auth_code_btn, "13800000002");
		// A wrong code shows its error as soon as it is typed and keeps the next button disabled.
		type(recover, R.id.pwd_recover_auth_code_edt, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码输入错误!", text(recover, R.id.pwd_recover_auth_code_verify_hint_tv));
		assertFalse(recover.findViewById(R.id.general_next_step_btn).isEnabled());
		type(recover, R.id.pwd_recover_auth_code_edt, code);
		// The right code with another phone is refused, and the null check below proves no screen
		// started.
		type(recover, R.id.pwd_recover_phone_num_edit, "13800000009");
		recover.findViewById(R.id.general_next_step_btn).performClick();
		assertEquals("验证码输入错误!", text(recover, R.id.pwd_recover_auth_code_verify_hint_tv));
		assertEquals(null, shadowOf(recover).getNextStartedActivity());
		type(recover, R.id.pwd_recover_phone_num_edit, "13800000002");
		recover.findViewById(R.id.general_next_step_btn).performClick();

		// Built from the intent the recover screen started, as the real navigation would build it.
		Activity reset = Robolectric.buildActivity(TcspPwdReset.class, shadowOf(recover).getNextStartedActivity()).setup().get();
		type(reset, R.id.pwd_input_zone, "secret99");
		// Entries that differ are refused locally.
		type(reset, R.id.pwd_verified_zone, "secret98");
		reset.findViewById(R.id.commit_btn).performClick();
		assertEquals("两次输入密码不一致，请重新输入!", text(reset, R.id.pwd_reset_hint_tv));
		type(reset, R.id.pwd_verified_zone, "secret99");
		reset.findViewById(R.id.commit_btn).performClick();
		ShopStub.waitFor(reset::isFinishing);
		assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());

		// A new login screen accepts the new password and stores the login state again.
		Activity again = Robolectric.buildActivity(TcspLoginActivity.class).setup().get();
		type(again, R.id.tcsp_login_phone_num_zone, "13800000002");
		type(again, R.id.tcsp_login_pwd_zone, "secret99");
		again.findViewById(R.id.login_btn).performClick();
		ShopStub.waitFor(again::isFinishing);
		assertTrue(prefs().getBoolean("LOGIN_STATUS", false));
		assertFalse(prefs().getString("user_id", "").isEmpty());
	}

	/**
	 * Clicks a cell of the personal center grid and returns the class name of the activity it
	 * started, or null if none started. performItemClick with a null view still calls the grid's
	 * item listener with that position. getNextStartedActivity removes the intent it returns, so
	 * each call sees only its own click.
	 */
	private static String clickFunction(TcspMainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.personal_center_function_list);
		grid.performItemClick(null, position, position);
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void personalCenterEntriesDependOnLogin() throws Exception {
		TcspMainActivity main = Robolectric.buildActivity(TcspMainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		ShopStub.waitFor(() -> main.findViewById(R.id.personal_center_function_list) != null);
		// Before login, cells 0, 2 and 3 send the user to registration, while cell 5 starts
		// nothing and toasts.
		for (int position : new int[] { 0, 2, 3 }) {
			assertEquals(TcspRegistFirstActivity.class.getName(), clickFunction(main, position));
		}
		assertEquals(null, clickFunction(main, 5));
		assertEquals("没有登录", ShadowToast.getTextOfLatestToast());

		// The login happens on another screen; the main screen picks it up and shows the phone as
		// the name.
		smsLogin("13800000003");
		ShopStub.waitFor(() -> text(main, R.id.personal_center_name).equals("13800000003"));
		// After login each of cells 0 to 4 opens its own screen.
		assertEquals(AddressManageActivity.class.getName(), clickFunction(main, 0));
		assertEquals(ServiceOnlineDailActivity.class.getName(), clickFunction(main, 1));
		assertEquals(OrderListActivity.class.getName(), clickFunction(main, 2));
		assertEquals(TcspMyRebateActivity.class.getName(), clickFunction(main, 3));
		assertEquals(TcspAboutUs.class.getName(), clickFunction(main, 4));

		// Cell 5 now opens a quit dialog instead of a toast.
		clickFunction(main, 5);
		Dialog quit = ShadowDialog.getLatestDialog();
		quit.findViewById(R.id.tcsp_quit_confirm_btn).performClick();
		// The default of true makes this fail if the key is missing, so it proves the quit stored
		// false.
		assertFalse(prefs().getBoolean("LOGIN_STATUS", true));
		assertEquals(View.GONE, main.findViewById(R.id.personal_center_name).getVisibility());
	}

	@Test
	public void customerServiceDialsItsNumber() throws Exception {
		Activity service = Robolectric.buildActivity(ServiceOnlineDailActivity.class).setup().get();
		assertEquals(service.getString(R.string.personal_center_customer_service_str), text(service, R.id.title_tv));
		service.findViewById(R.id.service_online_dailing_btn).performClick();
		Intent dial = shadowOf(service).getNextStartedActivity();
		// ACTION_CALL places the call directly rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
