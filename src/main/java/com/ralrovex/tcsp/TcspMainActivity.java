/*
 * Main screen hosting three tabs in a FragmentTabHost: wine cellar, home page and personal center.
 * The tabs are built from three parallel arrays that share one index order, and home is selected
 * at start. Other code can set the static index so that the next onResume switches to that tab
 * once. Each tab change sets the action bar title. Back has to be pressed twice within 2000 ms to
 * leave: the first press sets isExit and a delayed message clears it.
 */
package com.ralrovex.tcsp;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

// APP主入口
public class TcspMainActivity extends ActionBarActivity implements
		TabHost.OnTabChangeListener {

	private FragmentTabHost tabhost;
	/**
	 * Same index order as drawableID and fragments; each name is also the tab tag that
	 * onTabChanged compares against, spaces included.
	 */
	private static final String[] fragmentTabName = { "酒 窖", "首 页", "个人中心" };
	private static final int[] drawableID = {
			R.drawable.homepage_bar_item_winecellar_selector,
			R.drawable.homepage_bar_item_home_selector,
			R.drawable.homepage_bar_item_personalcenter_selector };
	private static final Class<?>[] fragments = { FragWineCellar.class,
			FragHomepage.class, FragPersonalCenter.class };

	Fragment fragHome;
	Fragment fragPersonal;
	Fragment fragWinecellar;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	// 控制第一次进入返回时 应该退出
	private boolean isExit = false;

	/**
	 * Every message it handles clears isExit; exit() sends one 2000 ms after the first back press.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	// 酒客页面
	private static final int INDEX_WINECELLAR = 0;
	// 首页
	private static final int INDEX_HOMEPAGE = 1;
	// 个人中心
	static final int INDEX_PERSONAL = 2;
	// 屏幕尺寸
	Point point;

	// ActionBar
	private ActionBar homeActionBar;

	// 下一次进入MainActivity 时要展示的页面, -1 表示不切换
	public static int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcsp_main);
		// get System Size metrics
		getMetric();
		// init action Bar
		initActionBar();
		// init tabhost
		initTabhost();
	}

	/**
	 * 获取显示尺寸
	 */
	private void getMetric() {
		// 获取屏幕尺寸
		point = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(point);
	}

	/**
	 * get actionbar
	 */
	private void initActionBar() {
		homeActionBar = getSupportActionBar();
	}

	/**
	 * setup tabhost
	 */
	private void initTabhost() {
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; fragments are placed into real_tab_content.
		tabhost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
		int count = fragments.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = tabhost.newTabSpec(fragmentTabName[i])
					.setIndicator(
							getIndicatorView(fragmentTabName[i],
									R.layout.general_image_text_layout,
									drawableID[i]));
			// Only the class is registered; FragmentTabHost creates the fragment when its tab is
			// first shown.
			tabhost.addTab(tabSpec, fragments[i], null);
		}
		// The listener is set before setCurrentTab, so moving from the first added tab to home
		// fires onTabChanged and sets the home title.
		tabhost.setOnTabChangedListener(this);

		// 设置默认首页 index = INDEX_HOMEPAGE
		tabhost.setCurrentTab(INDEX_HOMEPAGE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Used once, then reset. Example: index 2 selects personal center on this resume, and
		// later resumes keep the current tab.
		if (index != -1) {
			tabhost.setCurrentTab(index);
			index = -1;
		}
	}

	/**
	 * get tab image & icon
	 * 
	 * @param tabName
	 * @param layoutID
	 * @param imageID
	 * @return tab indicator view
	 */
	private View getIndicatorView(String tabName, int layoutID, int imageID) {
		View view = getLayoutInflater().inflate(layoutID, null);
		TextView textView = (TextView) view
				.findViewById(R.id.general_text_of_image_text);
		textView.setText(tabName);
		// Puts the icon above the text; the zeros mean no drawable on the other sides.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, imageID, 0, 0);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabChanged(String tabId) {
		// tabId is the tag from newTabSpec, for example "首 页". The wine cellar branch sets only
		// the title and leaves the navigation mode unchanged.
		if (tabId.equals(fragmentTabName[INDEX_WINECELLAR])) {
			homeActionBar.setTitle("酒窖");
		} else if (tabId.equals(fragmentTabName[INDEX_HOMEPAGE])) {
			homeActionBar.setTitle("天朝上品");
			homeActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} else if (tabId.equals(fragmentTabName[INDEX_PERSONAL])) {
			homeActionBar.setTitle("个人中心");
			homeActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	/**
	 * 占位页面，只加载 fragment_tcsp_main 布局
	 */
	public static class PlaceholderFragment extends FragmentActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.fragment_tcsp_main);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back never reaches super.onKeyDown; exit() alone decides what a back press does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 是否退出应用
			exit();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	public void exit() {
		// First press: shows the toast and arms the 2000 ms reset.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// A second press before the reset sends the user to the home screen, then
			// System.exit(0) ends the process.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

}
