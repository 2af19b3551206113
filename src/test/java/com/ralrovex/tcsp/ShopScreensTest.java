/*
 * Checks the home page, the content display page, the wine cellar tab and the product detail page
 * against data served by the local shop stub. Each test builds the screen with Robolectric and
 * waits with ShopStub.waitFor until replies from worker threads have reached the views. The clicks
 * then read the intent of the screen that was started. Pages that show HTML are checked by opening
 * PaymentActivity with that intent and reading what its WebView loaded. Tests that switch the stub
 * into a failure mode or replace its ads reset them in finally blocks, because the stub is shared
 * by all tests in the JVM.
 */
package com.ralrovex.tcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.tcsp.info.ProductSummaryInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/** Home page, content display, wine cellar, product detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

	/**
	 * One stub per JVM. Later calls return the running server's address.
	 */
	@BeforeClass
	public static void stub() throws Exception {
		ShopStub.start();
	}

	/**
	 * Opens the payment page with the given intent and returns the HTML it loaded with a base URL.
	 * Loading starts asynchronously, so the looper is run until that data is present.
	 */
	private static String webContent(Intent intent) throws Exception {
		Activity page = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.payment_webview);
		ShopStub.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeAdsDotsFollowPageAndEachEntryOpensItsContent() throws Exception {
		TcspMainActivity main = Robolectric.buildActivity(TcspMainActivity.class).setup().get();
		// Both conditions are needed: the promotion tag and the news titles come from separate
		// replies that can arrive in either order.
		ShopStub.waitFor(() -> main.findViewById(R.id.tcsp_promotion_activity_two).getTag(R.id.TAG_CID) != null
				&& ((TextView) main.findViewById(R.id.news_title_three)).getText().length() > 0);
		ViewPager ads = (ViewPager) main.findViewById(R.id.adsViewPager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.ads_banner_group);
		// Moving one page forward shows that the dots follow the pager rather than staying at
		// their first state.
		ads.setCurrentItem(ads.getCurrentItem() + 1);
		// The pager counts pages without end, and page modulo 3 picks the ad, since three ads are
		// served. Exactly the dot at that index is pressed.
		int shown = ads.getCurrentItem() % 3;
		for (int i = 0; i < 3; i++) {
			assertEquals(i == shown, dots.getChildAt(i).isPressed());
		}

		((View) ads.getAdapter().instantiateItem(ads, 300000)).performClick();
		// started consumes the intent, so each click below is read from a fresh next-started
		// entry.
		assertTrue(webContent(ShopStub.started(main)).contains("全场满500减50"));

		main.findViewById(R.id.news_two).performClick();
		assertTrue(webContent(ShopStub.started(main)).contains("品酒会在本月举行"));

		main.findViewById(R.id.tcsp_promotion_activity_one).performClick();
		assertTrue(webContent(ShopStub.started(main)).contains("本周购物返利翻倍"));

		// The second promotion carries a product id tag and opens product detail for product 201
		// instead of an HTML page.
		main.findViewById(R.id.tcsp_promotion_activity_two).performClick();
		Intent product = ShopStub.started(main);
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("201", product.getStringExtra("cid"));

		main.findViewById(R.id.quick_regist_entry).performClick();
		assertEquals(TcspRegistFirstActivity.class.getName(), ShopStub.started(main).getComponent().getClassName());
	}

	/**
	 * Replaces the stub's ad list (form field T1) before building the home screen, then waits
	 * until the promotion reply has been handled, so the pager state is final.
	 */
	private static ViewPager homeAds(String ads) throws Exception {
		ShopStub.control("test/ads", "T1=" + URLEncoder.encode(ads, "UTF-8"));
		TcspMainActivity main = Robolectric.buildActivity(TcspMainActivity.class).setup().get();
		ShopStub.waitFor(() -> main.findViewById(R.id.tcsp_promotion_activity_two).getTag(R.id.TAG_CID) != null);
		return (ViewPager) main.findViewById(R.id.adsViewPager);
	}

	@Test
	public void homeShowsNoAdsOrTwoAdsOfAnyFlag() throws Exception {
		try {
			// An empty ad list leaves the pager without an adapter.
			assertNull(homeAds("[]").getAdapter());
			// Another flag before a campaign: the pages on both sides of the shown one both show an ad.
			ViewPager ads = homeAds("[{\"Flag\":\"3\",\"ProductId\":\"101\",\"img\":\"ad12.png\"},{\"Flag\":\"1\",\"ID\":\"11\",\"img\":\"ad11.png\"}]");
			int shown = ads.getCurrentItem();
			// The pages on either side are two positions apart, so with two ads they show the same
			// ad, yet they must be separate view objects.
			assertNotSame(ads.getAdapter().instantiateItem(ads, shown - 1), ads.getAdapter().instantiateItem(ads, shown + 1));
			// Page 400001, after the start page, shows the second ad.
			((View) ads.getAdapter().instantiateItem(ads, 400001)).performClick();
			// The ads pager's context is the home activity, which is where the started intent is
			// recorded.
			assertEquals("11", ShopStub.started((Activity) ads.getContext()).getStringExtra("ADV_ID"));
		} finally {
			// An empty form restores the stub's default ads for the other tests.
			ShopStub.control("test/ads", "");
		}
	}

	@Test
	public void homeLeftBeforeItsRepliesArrive() throws Exception {
		// In slow mode the stub holds back its replies, so the screen can be torn down before they
		// arrive.
		ShopStub.control("test/fail", "mode=slow");
		try {
			ActivityController<TcspMainActivity> main = Robolectric.buildActivity(TcspMainActivity.class).setup();
			// Before the news reply arrives the entry has nothing to open, so clicking starts no
			// activity.
			main.get().findViewById(R.id.news_one).performClick();
			assertNull(shadowOf(main.get()).getNextStartedActivity());
			main.pause().stop().destroy();
		} finally {
			ShopStub.control("test/fail", "mode=");
		}
		// The replies come after the screen is gone; handling them must not throw.
		Thread.sleep(2500);
		// A condition that is always true runs the main looper once for 100 ms, delivering the
		// late replies to the destroyed screen. An exception there fails the test.
		ShopStub.waitFor(() -> true);
	}

	@Test
	public void contentDisplayShowsHtmlWithImagesAndTables() throws Exception {
		// With ADV_ID the page loads an ad's HTML. Its one image must become exactly one ImageSpan
		// in the text.
		Activity ad = Robolectric.buildActivity(TcspContentDisplay.class, new Intent().putExtra("ADV_ID", "11")).setup().get();
		TextView adText = (TextView) ad.findViewById(R.id.tttttttt);
		ShopStub.waitFor(() -> adText.getText().length() > 0);
		assertTrue(adText.getText().toString().contains("全场满500减50"));
		assertEquals(1, ((Spanned) adText.getText()).getSpans(0, adText.length(), ImageSpan.class).length);

		// With NEWS_ID the page loads a news item. Its table row is expected as the cell texts
		// joined by a space and ended by a newline.
		Activity news = Robolectric.buildActivity(TcspContentDisplay.class, new Intent().putExtra("NEWS_ID", "3")).setup().get();
		TextView newsText = (TextView) news.findViewById(R.id.tttttttt);
		ShopStub.waitFor(() -> newsText.getText().length() > 0);
		assertTrue(newsText.getText().toString().contains("温度 40度 \n"));
	}

	@Test
	public void cellarLoadsChosenSeriesAndOpensProduct() throws Exception {
		TcspMainActivity main = Robolectric.buildActivity(TcspMainActivity.class).setup().get();
		((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		// The cellar list is inside the tab's fragment, so the wait first needs the view to exist
		// and then to have an adapter.
		ShopStub.waitFor(() -> main.findViewById(R.id.general_pro_list) != null
				&& ((ListView) main.findViewById(R.id.general_pro_list)).getAdapter() != null);
		ListView grid = (ListView) main.findViewById(R.id.general_pro_list);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(((ProductSummaryInfo) grid.getAdapter().getItem(0)).getProName().contains("五粮"));

		ActionBar bar = main.getSupportActionBar();
		// Choosing action bar item 1 switches the product series. The wait ends once the reloaded
		// list shows red wine names.
		bar.setSelectedNavigationItem(1);
		ShopStub.waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getAdapter().getView(0, null, grid) != null
				&& ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.wine_cellar_item_name)).getText().toString().contains("干红"));

		// Clicking the second item opens the detail page for that product's id.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent product = ShopStub.started(main);
		assertEquals("202", product.getStringExtra("cid"));
	}

	@Test
	public void cellarShowsNoProductsWhenTheRequestFails() throws Exception {
		// With HTTP 500 from the stub the cellar still gets an adapter, just with no rows, rather
		// than being left without one.
		ShopStub.control("test/fail", "mode=500");
		try {
			TcspMainActivity main = Robolectric.buildActivity(TcspMainActivity.class).setup().get();
			((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
			ShopStub.waitFor(() -> main.findViewById(R.id.general_pro_list) != null
					&& ((ListView) main.findViewById(R.id.general_pro_list)).getAdapter() != null);
			assertEquals(0, ((ListView) main.findViewById(R.id.general_pro_list)).getAdapter().getCount());
		} finally {
			ShopStub.control("test/fail", "mode=");
		}
	}

	@Test
	public void productDetailShowsProductAndBuysIt() throws Exception {
		Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("cid", "101")).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.pro_detail_name);
		ShopStub.waitFor(() -> name.getText().length() > 0);
		// Name, rebate and price are formatted by the screen from the product reply: rebate 30 and
		// price 599 for product 101.
		assertEquals("五粮佳酿 52度 500ml", name.getText().toString());
		assertEquals("购买返利 ￥30", ((TextView) detail.findViewById(R.id.pro_detail_rebate_prompt)).getText().toString());
		assertEquals("￥ 599", ((TextView) detail.findViewById(R.id.pro_detail_sell_price)).getText().toString());
		// The picture pager holds the two default images served for product 101.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.summary_pager)).getAdapter().getCount());
		assertTrue(((TextView) detail.findViewById(R.id.pro_detail_params_content_text)).getText().toString().contains("浓香醇厚"));

		// Buying passes the product id on to the order editing screen.
		detail.findViewById(R.id.winecellear_buy_immediately_btn).performClick();
		Intent order = ShopStub.started(detail);
		assertEquals(OrderEditActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("101", order.getStringExtra("cid"));
	}

	@Test
	public void unknownProductLeavesDetailEmpty() throws Exception {
		Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("cid", "999")).setup().get();
		// No view changes when the product is unknown, so nothing can be waited on. A fixed sleep
		// lets the reply arrive, then one looper run handles it.
		Thread.sleep(500);
		ShopStub.waitFor(() -> true);
		assertEquals("", ((TextView) detail.findViewById(R.id.pro_detail_name)).getText().toString());
		// An unknown id leaves the name empty and the picture pager without an adapter.
		assertEquals(null, ((ViewPager) detail.findViewById(R.id.summary_pager)).getAdapter());
	}
}
