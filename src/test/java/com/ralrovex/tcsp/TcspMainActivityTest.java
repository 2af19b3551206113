/*
 * Drives the main activity under Robolectric, checking its three tabs, the action bar title and
 * navigation mode set by each tab, and the toast shown on a back press.
 */
package com.ralrovex.tcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TcspMainActivityTest {

	/**
	 * Runs once before any test in the class, so ShopStub is started before the activity is built.
	 */
	@BeforeClass
	public static void stub() throws Exception {
		ShopStub.start();
	}

	@Test
	public void threeTabsSwitchTitlesAndCellarListNavigation() throws Exception {
		TcspMainActivity main = Robolectric.buildActivity(TcspMainActivity.class).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// The Robolectric shadow is what allows tab specs to be looked up by tag.
		ShadowTabHost shadow = Shadow.extract(tabs);
		for (String tag : new String[] { "酒 窖", "首 页", "个人中心" }) {
			assertNotNull(shadow.getSpecByTag(tag));
		}
		ActionBar bar = main.getSupportActionBar();
		assertEquals("天朝上品", bar.getTitle());

		tabs.setCurrentTab(0);
		// The first tab's fragment is found under its tab tag; the title and list navigation are
		// checked only once it exists.
		ShopStub.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("酒 窖") != null);
		assertEquals("酒窖", bar.getTitle());
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());

		tabs.setCurrentTab(1);
		assertEquals("天朝上品", bar.getTitle());
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
		tabs.setCurrentTab(2);
		assertEquals("个人中心", bar.getTitle());

		// Calls onKeyDown directly with one back-key down event; only the latest toast text is
		// checked.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
