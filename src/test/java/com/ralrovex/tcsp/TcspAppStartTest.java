/*
 * Tests the launch path: the start screen's route to the main screen, the update dialog offered
 * when the stub reports a newer version, and the network prompt opened for each kind of failed
 * request. Each test sets stub state through ShopStub.control and undoes it in a finally block,
 * because the stub is shared. The first test also walks the main screen's tabs, ad pager,
 * promotions and visible texts and prints them, rather than asserting them.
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
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start screen and its intents run under Robolectric. Replies from the stub are delivered by
 * ShopStub.waitFor looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public class TcspAppStartTest {

	@BeforeClass
	public static void stub() throws Exception {
		ShopStub.start();
	}

	/** The README's start command: launcher → main screen, whose texts are printed. */
	@Test
	public void startsToMainScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(TcspAppStart.class).setup().get();
		// With the stub at its default version the start screen goes straight to the main screen.
		Intent next = ShopStub.started(splash);
		assertEquals(TcspMainActivity.class.getName(), next.getComponent().getClassName());

		// The main screen is built with the start screen's own intent, so any extras it passes are
		// seen.
		TcspMainActivity main = Robolectric.buildActivity(TcspMainActivity.class, next).setup().get();
		TextView news = (TextView) main.findViewById(R.id.news_title_one);
		ShopStub.waitFor(() -> news.getText().length() > 0 && main.findViewById(R.id.tcsp_promotion_activity_one).getTag(R.id.TAG_ADV) != null);
		assertEquals("酒城开业大吉", news.getText().toString());

		// From here the output is only printed: action bar title, tab tags, ad pager kind, dot
		// count, promotion tags and texts.
		StringBuilder screen = new StringBuilder("== " + main.getSupportActionBar().getTitle() + " ==\n");
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		screen.append("tabs:");
		// Each of the three tabs is selected in turn so its tag is read as current. Tab 1 is then
		// selected again to be the one whose texts are collected.
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			screen.append(" [").append(tabs.getCurrentTabTag()).append(']');
		}
		tabs.setCurrentTab(1);
		screen.append('\n');
		ViewPager pager = (ViewPager) main.findViewById(R.id.adsViewPager);
		// More than one pager page is reported as the endless pager, one page as single.
		screen.append("ads: ").append(pager.getAdapter().getCount() > 1 ? "endless pager" : "single").append(", dots ")
				.append(((ViewGroup) main.findViewById(R.id.ads_banner_group)).getChildCount()).append('\n');
		screen.append("promotions: ").append(main.findViewById(R.id.tcsp_promotion_activity_one).getTag(R.id.TAG_ADV)).append(", ")
				.append(main.findViewById(R.id.tcsp_promotion_activity_two).getTag(R.id.TAG_CID)).append('\n');
		collectTexts(main.findViewById(R.id.real_tab_content), screen);
		System.out.println(screen);
	}

	@Test
	public void newerVersionAskedToUpdateDownloadsAndInstalls() throws Exception {
		// Version 2 is newer than the app, so the start screen shows the update dialog with the
		// served content text.
		ShopStub.control("test/upgrade", "Versionid=2&Content=" + java.net.URLEncoder.encode("修复若干问题", "UTF-8"));
		try {
			Activity splash = Robolectric.buildActivity(TcspAppStart.class).setup().get();
			ShopStub.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.update_dialog_content)).getText().toString());
			dialog.findViewById(R.id.positiveButton).performClick();
			Intent install = ShopStub.started(splash);
			// Accepting downloads the package and starts a view intent for it with the Android
			// package MIME type.
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file must be larger than 4096 bytes, which shows more than an error
			// body was written.
			assertTrue(new File(install.getData().getPath()).length() > 4096);
			assertTrue(splash.isFinishing());
		} finally {
			// Resetting to version 1 keeps later start screen tests from seeing the dialog.
			ShopStub.control("test/upgrade", "Versionid=1");
		}
	}

	@Test
	public void updateThatCannotBeSavedIsReported() throws Exception {
		ShopStub.control("test/upgrade", "Versionid=2");
		try {
			Activity splash = Robolectric.buildActivity(TcspAppStart.class).setup().get();
			ShopStub.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			// A folder where the package goes: the file cannot be opened for writing.
			boolean sd = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			// A directory with the package's file name, under external storage if mounted or else
			// under the app files dir, makes opening the file for writing fail.
			assertTrue(new File(sd ? new File(Environment.getExternalStorageDirectory(), ".shop") : splash.getFilesDir(), "shop.apk").mkdirs());
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			ShopStub.waitFor(() -> "更新下载失败".equals(ShadowToast.getTextOfLatestToast()));
			// After the failure toast the dialog is dismissed rather than left open.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ShopStub.control("test/upgrade", "Versionid=1");
		}
	}

	@Test
	public void decliningTheUpdateGoesToMainScreen() throws Exception {
		ShopStub.control("test/upgrade", "Versionid=2");
		try {
			Activity splash = Robolectric.buildActivity(TcspAppStart.class).setup().get();
			ShopStub.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			// The negative button skips the update and continues to the main screen.
			ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
			assertEquals(TcspMainActivity.class.getName(), ShopStub.started(splash).getComponent().getClassName());
		} finally {
			ShopStub.control("test/upgrade", "Versionid=1");
		}
	}

	@Test
	public void eachNetworkErrorOpensThePromptWithItsMessage() throws Exception {
		// A dropped connection gives the timeout message. A 500 reply, a refused connection and an
		// HTML body all give the server failure message.
		assertEquals("网络超时！无法加载", promptAfterFailure("drop"));
		assertEquals("服务器请求失败!", promptAfterFailure("500"));
		assertEquals("服务器请求失败!", promptAfterFailure("refuse"));
		assertEquals("服务器请求失败!", promptAfterFailure("html"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the prompt reports the missing connection. The stub mode is empty
		// for this case, so only the connectivity check fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("网络未连接，请检查网络设置", promptAfterFailure(""));
	}

	/**
	 * Sets a stub failure mode, launches the start screen, expects the network prompt screen and
	 * returns the text of the first child of its content view.
	 */
	private static String promptAfterFailure(String mode) throws Exception {
		ShopStub.control("test/fail", "mode=" + mode);
		try {
			Activity splash = Robolectric.buildActivity(TcspAppStart.class).setup().get();
			Intent prompt = ShopStub.started(splash);
			assertEquals(NetConfPromptActivity.class.getName(), prompt.getComponent().getClassName());
			Activity shown = Robolectric.buildActivity(NetConfPromptActivity.class, prompt).setup().get();
			return ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		} finally {
			ShopStub.control("test/fail", "mode=");
		}
	}

	/**
	 * Depth-first walk that skips invisible subtrees and appends each non-empty TextView's text on
	 * its own line. A TextView is not a ViewGroup, so a TextView with empty text adds nothing.
	 */
	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
