/*
 * Builds a home screen fragment with a paged ad banner that has indicator dots and autoplay, two
 * promotion images, three news slots and quick entry links that depend on a stored login flag.
 * onCreateView reads the display size, wires the widgets and starts two background threads that
 * post requests to a server. Each thread hands its raw reply to netGetHandler, which parses the
 * JSON and fills the views on the handler's thread. The banner reply builds advViews, the pager
 * adapter and the dots, then starts adsRunnable, which reschedules itself on autoPlayHandler.
 * Touch, onStop and onResume cancel or restart it, and click handlers read ids kept in newsID,
 * advTag and view tags to open detail activities.
 */
package com.ralrovex.tcsp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovex.tcsp.util.BitmapManager;
import com.ralrovex.tcsp.util.PostHttpInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragHomepage extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private View homeView;
	BitmapManager bmpManager;
	
	private ViewPager adsPager;
	private LinearLayout bannerGroup;
	
	/**
	 * One indicator dot per ad, built by initCirclePoint. The field is static, so every instance
	 * of this fragment shares it.
	 */
	private static ImageView[] bannerViews;
	/**
	 * Pages of the banner, reused by the adapter for every position. With exactly two ads it holds
	 * four views, each ad twice.
	 */
	private ArrayList<View> advViews;
	/**
	 * Image addresses of the banner ads, in reply order.
	 */
	private ArrayList<String> advDrawables = new ArrayList<String>();
	/**
	 * Per ad, either its ID or its ProductId, at the same index as advDrawables. The banner click
	 * handler sends it as ADV_ID.
	 */
	private ArrayList<String> advTag = new ArrayList<String>();
	
	private ImageView promotionActivOne;
	private ImageView promotionActivTwo;
	
	private TextView loginPrompt;
	private LinearLayout withDrawals;
	private LinearLayout registRemind;
	
	//ActionBar
	private ActionBar homePageAction;
	
	//Point
	Point point = new Point();
	
	//News
	private RelativeLayout newsOne;
	private RelativeLayout newsTwo;
	private RelativeLayout newsThree;
	
	private ImageView newsImageOne;
	private ImageView newsImageTwo;
	private ImageView newsImageThree;
		
	private TextView newsTitleOne;
	private TextView newsTitleTwo;
	private TextView newsTitleThree;
		
	private TextView newsContentOne;
	private TextView newsContentTwo;
	private TextView newsContentThree;
	
	private TextView newsDateOne;
	private TextView newsDateTwo;
	private TextView newsDateThree;

	/**
	 * Id of each news item in the reply, stored by position. onClick reads only the first three.
	 */
	private ArrayList<String> newsID = new ArrayList<String>();
	
	private PostHttpInterface postInterface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.home_fragment_layout, null);
		bmpManager = new BitmapManager();
		/*Get metrics of current window*/
		getActivity().getWindowManager().getDefaultDisplay().getSize(point);
		// initUI sizes the pager and news images from point, so the display size must be read
		// first. initData then starts the requests whose replies fill those widgets.
		initUI(homeView);
		initData();
		return homeView;
	}
	
	private void initData(){
		// Created on the thread running onCreateView, so adsRunnable runs there and may touch the
		// pager. The field is static and is replaced on each view creation.
		autoPlayHandler = new Handler();
		
		//fetch ads and news from the network
		Thread getAdv = new Thread(getAdvAct);
		getAdv.start();
		
		Thread getJourNews = new Thread(getNews);
		getJourNews.start();
	}
	
	private void initUI(View homeView){
		loginPrompt = (TextView)homeView.findViewById(R.id.quick_login_btn_promption);
		withDrawals = (LinearLayout)homeView.findViewById(R.id.quick_withdrawals_entry);
		registRemind = (LinearLayout)homeView.findViewById(R.id.quick_regist_entry);
		SharedPreferences sp = getActivity().getSharedPreferences("shared_pref_file",getActivity().MODE_PRIVATE);
		// A missing key reads as false, so a fresh install shows the logged-out state.
		boolean loginState = sp.getBoolean("LOGIN_STATUS",false);
		
		// When logged in, the registration entry gets no listener and is made unclickable, and the
		// prompt shows a fixed text.
		if(loginState){
			registRemind.setClickable(false);
			loginPrompt.setText("\u5df2 \u767b \u5f55");
		}else{
			registRemind.setOnClickListener(new BtnClickListener());
		}
		
		// The withdrawal entry always gets a listener, because BtnClickListener checks the login
		// flag again at click time.
		withDrawals.setOnClickListener(new BtnClickListener());
		
		bannerGroup = (LinearLayout)homeView.findViewById(R.id.ads_banner_group);
		
		promotionActivOne = (ImageView)homeView.findViewById(R.id.tcsp_promotion_activity_one);
		promotionActivOne.setOnClickListener(this);
		
		promotionActivTwo = (ImageView)homeView.findViewById(R.id.tcsp_promotion_activity_two);
		promotionActivTwo.setOnClickListener(this);
		initPager();
		initActionBar();
		initNewsWidget();
	}
	
	private void initNewsWidget(){
		newsOne = (RelativeLayout)homeView.findViewById(R.id.news_one);
		newsTwo = (RelativeLayout)homeView.findViewById(R.id.news_two);
		newsThree = (RelativeLayout)homeView.findViewById(R.id.news_three);
		
		newsOne.setOnClickListener(this);
		newsTwo.setOnClickListener(this);
		newsThree.setOnClickListener(this);
		
		// Each news image is a quarter of the screen width by a ninth of its height. For example,
		// a 1080 by 1920 display gives 270 by 213 pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x/4, point.y/9);
		newsImageOne = (ImageView)homeView.findViewById(R.id.news_img_one);
		// Placeholder until the GETNEWS reply loads the real image into this view.
		newsImageOne.setBackgroundResource(R.drawable.load_image);
		newsImageOne.setLayoutParams(params);
		
		newsImageTwo = (ImageView)homeView.findViewById(R.id.news_img_two);
		newsImageTwo.setBackgroundResource(R.drawable.load_image);
		newsImageTwo.setLayoutParams(params);
		
		newsImageThree = (ImageView)homeView.findViewById(R.id.news_img_three);
		newsImageThree.setBackgroundResource(R.drawable.load_image);
		newsImageThree.setLayoutParams(params);
		
		newsTitleOne = (TextView)homeView.findViewById(R.id.news_title_one);
		newsTitleTwo = (TextView)homeView.findViewById(R.id.news_title_two);
		newsTitleThree = (TextView)homeView.findViewById(R.id.news_title_three);
		
		newsContentOne = (TextView)homeView.findViewById(R.id.news_content_preview);
		newsContentTwo = (TextView)homeView.findViewById(R.id.news_content_preview_two);
		newsContentThree = (TextView)homeView.findViewById(R.id.news_content_preview_three);
		
		newsDateOne = (TextView)homeView.findViewById(R.id.news_date);
		newsDateTwo = (TextView)homeView.findViewById(R.id.news_date_two);
		newsDateThree = (TextView)homeView.findViewById(R.id.news_date_three);
	}
	
	/**
	 * Builds one dot per ad and adds each to bannerGroup. The count comes from advDrawables, not
	 * advViews, so two ads give two dots even though they have four pages. Dot 0 starts pressed,
	 * which matches the start page chosen in GETADV, because 100000 times the view count is a
	 * multiple of the ad count.
	 */
	private void initCirclePoint(){
		bannerViews = new ImageView[advDrawables.size()];
		for(int i = 0;i < advDrawables.size();i++){
			ImageView bannerView = new ImageView(getActivity());
			LinearLayout.LayoutParams bannerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			bannerLayout.setMargins(10, 5, 10, 5);
			bannerView.setLayoutParams(bannerLayout);
			bannerViews[i] = bannerView;
			if(i == 0){
				bannerView.setPressed(true);
			}else{
				bannerView.setPressed(false);
			}
			bannerView.setBackgroundResource(R.drawable.ads_banner_selector);
			bannerGroup.addView(bannerViews[i]);
		}
	}
	
	private void initActionBar(){
		// The cast requires the host activity to be an ActionBarActivity; any other host throws
		// ClassCastException here.
		homePageAction = ((ActionBarActivity)getActivity()).getSupportActionBar();
		homePageAction.setDisplayShowCustomEnabled(false);
	}
	
	private void initPager(){
		/* Set current width of pager to fit screen and 1/5 height */
		FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, point.y/5);
		adsPager = (ViewPager)homeView.findViewById(R.id.adsViewPager);
		
		adsPager.setLayoutParams(pagerParams);
		adsPager.setBackgroundDrawable(getResources().getDrawable(R.drawable.adv_pager_background));
		advViews = new ArrayList<View>();
		
		//set touch listener to ViewPager
		adsPager.setOnTouchListener(new ViewPagerChangerListener());
		
	}
	
	/**
	 * Delay in milliseconds between autoplay steps.
	 */
	private static final int ADS_DURATION = 5000;
	/**
	 * Message codes that netGetHandler switches on.
	 */
	private static final int GETADV = 2;
	private static final int GETNEWS = 1;
	private static Handler autoPlayHandler;
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the autoplay that onStop stopped. Clearing first keeps at most one pending run.
		if(advViews.size() > 1){
			autoPlayHandler.removeCallbacks(adsRunnable);
			autoPlayHandler.postDelayed(adsRunnable, ADS_DURATION);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if(adsRunnable != null){
			autoPlayHandler.removeCallbacks(adsRunnable);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Maps the endless page index to a dot by taking it modulo the dot count. For example, with 3
	 * ads page 300004 gives dot 1, which is pressed while all others are released. The listener is
	 * only registered once there are two or more ads, so bannerViews is set by then.
	 */
	@Override
	public void onPageSelected(int index) {
		int posi = index%bannerViews.length;
		for(int i = 0;i < bannerViews.length;i++){
			bannerViews[posi].setPressed(true);
			if(posi != i){
				bannerViews[i].setPressed(false);
			}
		}
	}
	
	/**
	 * Adapter over advViews whose page count the caller sets: 1 for a single ad, Integer.MAX_VALUE
	 * for endless paging. Each position maps to an existing view by modulo, so no view is created
	 * here.
	 */
	class AdvDemoAdapter extends PagerAdapter{
		
		int pageCount = 0;

		public AdvDemoAdapter(int count) {
			pageCount = count;
		}
		
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public int getItemPosition(Object object){
			return super.getItemPosition(object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// For example, with 3 views position 300005 maps to view 2. A view that is already
			// attached is not added again, since a view can have only one parent.
			int posi = position%advViews.size();
			View itemView = advViews.get(posi);
			if(itemView.getParent() == null){
				container.addView(itemView);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					Intent advIntent = new Intent(getActivity(),PaymentActivity.class);
					
					// advViews may hold each ad twice, so the index is reduced again by the ad
					// count. With two ads, view 3 gives tag 1.
					advIntent.putExtra("ADV_ID", advTag.get(posi % advDrawables.size()));
					
					startActivity(advIntent);
				}
			});
			return advViews.get(posi);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the container but stays in advViews, so a later position can attach
			// it again.
			container.removeView((View)object);
		}
	}
	
	/**
	 * Moves the pager one page forward with animation and reschedules itself after ADS_DURATION. A
	 * single post therefore keeps autoplay going until its callbacks are removed.
	 */
	Runnable adsRunnable = new Runnable() {
		@Override
		public void run() {
			
			int totalcount = 5;
			
			int currentItem = adsPager.getCurrentItem();
		
			int nextItem = currentItem +1 == totalcount ? 0:currentItem+1;
			
			//reschedule itself to keep the ads playing
			autoPlayHandler.postDelayed(adsRunnable, ADS_DURATION);
			
			adsPager.setCurrentItem(nextItem,true);
		}
	};
	
	/**
	 * Receives the raw replies from the two request threads and handles them on the thread that
	 * created this handler, where view updates are allowed. A JSONException is printed, and the
	 * rest of that reply is skipped.
	 */
	private Handler netGetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GETNEWS:
				try {
					// Expected shape: an object whose Msg string holds an array of news objects,
					// each with img, newstitle, abstracts, newsdate and id.
					JSONObject tempNews = new JSONObject(msg.obj.toString());
					
					JSONArray listNews = new JSONArray(tempNews.getString("Msg"));
					for(int i = 0;i < listNews.length();i++){
						JSONObject tmp = new JSONObject(listNews.getString(i));
						// Only the first three items fill widgets. Ids of any later items are
						// still stored.
						if(i == 0){
							
							bmpManager.loadBitmap(tmp.getString("img"),newsImageOne,point.x/4,point.y/9);
								
							newsTitleOne.setText(tmp.getString("newstitle"));
							newsContentOne.setText(tmp.getString("abstracts"));
							newsDateOne.setText(tmp.getString("newsdate"));
						}else if(i == 1){
							bmpManager.loadBitmap(tmp.getString("img"),newsImageTwo,point.x/4,point.y/9);
							
							newsTitleTwo.setText(tmp.getString("newstitle"));
							newsContentTwo.setText(tmp.getString("abstracts"));
							newsDateTwo.setText(tmp.getString("newsdate"));
						}else if(i == 2){
							bmpManager.loadBitmap(tmp.getString("img"),newsImageThree,point.x/4,point.y/9);
							
							newsTitleThree.setText(tmp.getString("newstitle"));
							newsContentThree.setText(tmp.getString("abstracts"));
							newsDateThree.setText(tmp.getString("newsdate"));
						}
						/*news id*/
						newsID.add(i,tmp.getString("id"));
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case GETADV:
				// The reply may come after the fragment has left its activity.
				if(getActivity() == null){
					break;
				}
				try {
					JSONObject tempCode = new JSONObject(msg.obj.toString());
					// Only Code "1" is handled; any other code leaves the banner and promotion
					// images as they were.
					if(tempCode.getString("Code").equals("1")){
						
						if(advDrawables.size() > 0){
							advDrawables.clear();
						}
						promotionActivOne.setVisibility(View.VISIBLE);
						promotionActivTwo.setVisibility(View.VISIBLE);
						JSONObject temp = new JSONObject(tempCode.getString("Msg"));
						
						// "T1" holds the banner ads. Flag "1" stores the ad's ID and any other flag
						// its ProductId (empty if it has none), so advTag stays in step with the ads.
						JSONArray jsonAdv = new JSONArray(temp.getString("T1"));
						// A missing img, Flag or ID throws JSONException here and stops the whole
						// banner setup.
						for(int i = 0;i < jsonAdv.length();i++){
							advDrawables.add(i,new JSONObject(jsonAdv.getString(i)).getString("img"));
							if(new JSONObject(jsonAdv.getString(i)).getString("Flag").equals("1")){
								advTag.add(i,new JSONObject(jsonAdv.getString(i)).getString("ID"));
							}else{
								advTag.add(i,new JSONObject(jsonAdv.getString(i)).optString("ProductId"));
							}
						}
						
						
						FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, point.y/5);
						
						
							// Each ad gets its own ImageView, sized like the pager: full width by
							// one fifth of the height. Two ads get two views each, so that the pages
							// on both sides of the shown one never need the same view.
							for(int i = 0;i < advDrawables.size() * (advDrawables.size() == 2 ? 2 : 1);i++){
								ImageView imageView = new ImageView(getActivity());
								imageView.setLayoutParams(pagerParams);
								
								// Wraps the index by the ad count, so with two ads views 0 to 3
								// load images 0, 1, 0, 1. Each image is requested at full screen
								// width by a fifth of the height.
								bmpManager.loadBitmap(advDrawables.get(i % advDrawables.size()),imageView,point.x,point.y/5);
								
								advViews.add(imageView);
							}
							
							
							
							// A single ad gets a one-page adapter with no dots and no autoplay.
							// Two or more ads get Integer.MAX_VALUE pages to simulate endless
							// paging. No ads leave the pager without an adapter.
							if(advViews.size() == 1){
								AdvDemoAdapter pagerAdapter = new AdvDemoAdapter(1);
								adsPager.setAdapter(pagerAdapter);
								adsPager.setOffscreenPageLimit(1);
							}else if(advViews.size() > 1){
								/* Endless paging: huge page count, start far from the beginning */
								AdvDemoAdapter pagerAdapter = new AdvDemoAdapter(Integer.MAX_VALUE);
								adsPager.setAdapter(pagerAdapter);
								// Starting at 100000 times the view count lets the user swipe
								// backward for a long way and still shows view 0. For example, 3
								// views start at page 300000.
								adsPager.setCurrentItem(100000*advViews.size());
								initCirclePoint();
								adsPager.setOnPageChangeListener(FragHomepage.this);
								// Posted with no delay, so the first step runs at once and moves
								// one page. Later steps then come every ADS_DURATION.
								autoPlayHandler.post(adsRunnable);
							}
						
							// T2 holds the promotion activities, and only its first two entries
							// are used. Flag "1" stores the ID under TAG_ADV, and any other flag
							// stores the ProductId under TAG_CID, which onClick reads back. Unlike
							// T1, a missing ProductId throws here.
							JSONArray jsonAct = new JSONArray(temp.getString("T2"));
							for(int i = 0; i < jsonAct.length();i++){
								if(i == 0){
									if(new JSONObject(jsonAct.getString(i)).getString("Flag").equals("1")){
										promotionActivOne.setTag(R.id.TAG_ADV,new JSONObject(jsonAct.getString(i)).getString("ID"));
									}else{
										promotionActivOne.setTag(R.id.TAG_CID,new JSONObject(jsonAct.getString(i)).getString("ProductId"));
									}
									
									bmpManager.loadBitmap(new JSONObject(jsonAct.getString(i)).getString("img"),promotionActivOne,point.x/2,point.y/5);
								}else if(i == 1){
									bmpManager.loadBitmap(new JSONObject(jsonAct.getString(i)).getString("img"),promotionActivTwo,point.x/2,point.y/5);
									if(new JSONObject(jsonAct.getString(i)).getString("Flag").equals("1")){
										promotionActivTwo.setTag(R.id.TAG_ADV,new JSONObject(jsonAct.getString(i)).getString("ID"));
									}else{
										promotionActivTwo.setTag(R.id.TAG_CID,new JSONObject(jsonAct.getString(i)).getString("ProductId"));
									}
								}
							}
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			};
		};
	};
	
	/**
	 * Runs on a background thread and requests page 1 with three news items and an empty filter.
	 * The reply goes to netGetHandler as GETNEWS.
	 */
	Runnable getNews = new Runnable() {
		
		@Override
		public void run() {
			postInterface = PostHttpInterface.getInstance();
			
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("PageIndex",1);
			map.put("PageSize",3);
			map.put("Where","");
			
			Message msg = netGetHandler.obtainMessage(GETNEWS,postInterface.postHttp("getNewsList", map));
			msg.sendToTarget();
		}
	};
	
	/**
	 * Runs on a background thread and requests the banner and promotion lists with no parameters.
	 * The reply goes to netGetHandler as GETADV.
	 */
	Runnable getAdvAct = new Runnable() {
		
		@Override
		public void run() {
			postInterface = PostHttpInterface.getInstance();
			Message msg = netGetHandler.obtainMessage(GETADV,postInterface.postHttp("getCampaignAdvertisementList", null));
			msg.sendToTarget();
		}
	};
	
	/**
	 * Handles the quick entries. The withdrawal entry opens the withdrawal screen when the stored
	 * flag says logged in, and registration otherwise.
	 */
	private class BtnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			int id = view.getId();
			Intent mIntent = new Intent();
			SharedPreferences sp = getActivity().getSharedPreferences("shared_pref_file",getActivity().MODE_PRIVATE);
			switch(id){
			case R.id.quick_withdrawals_entry:
				if(sp.getBoolean("LOGIN_STATUS",false)){
					mIntent.setClass(getActivity(), TcspWithdrawalApplyActivity.class);
					startActivity(mIntent);
				}else{
					mIntent.setClass(getActivity(),TcspRegistFirstActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.quick_regist_entry:
				startActivity(new Intent(getActivity(),TcspRegistFirstActivity.class));
				break;
			}
		}
	}
	
	private class ViewPagerChangerListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Only events on the ad pager matter. A move cancels the next step, and a release
			// cancels and reposts it, so autoplay resumes a full ADS_DURATION after the finger
			// lifts.
			if(v.getId() == R.id.adsViewPager && event.getAction() == MotionEvent.ACTION_MOVE){
				autoPlayHandler.removeCallbacks(adsRunnable);
			}else if(v.getId() == R.id.adsViewPager && event.getAction() == MotionEvent.ACTION_UP){
				autoPlayHandler.removeCallbacks(adsRunnable);
				autoPlayHandler.postDelayed(adsRunnable,ADS_DURATION);
			}
			
			// Returning false lets the pager still handle the touch and swipe.
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent mIntent = new Intent(getActivity(),PaymentActivity.class);
		switch(id){
		case R.id.news_one:
			// newsID is filled by the GETNEWS response, in list order; a slot without one does nothing.
			if(newsID.size() > 0){
				mIntent.putExtra("NEWS_ID",newsID.get(0));
				startActivity(mIntent);
			}
			break;
		case R.id.news_two:
			if(newsID.size() > 1){
				mIntent.putExtra("NEWS_ID",newsID.get(1));
				startActivity(mIntent);
			}
			break;
		case R.id.news_three:
			if(newsID.size() > 2){
				mIntent.putExtra("NEWS_ID",newsID.get(2));
				startActivity(mIntent);
			}
			break;
		case R.id.tcsp_promotion_activity_one:
			// ADV_ID takes precedence and opens PaymentActivity. Otherwise a ProductId opens
			// ProductDetailActivity as "cid". Before the reply neither tag is set, so the click
			// does nothing.
			String advIdOne = (String)v.getTag(R.id.TAG_ADV);
			if(advIdOne != null){
				mIntent.putExtra("ADV_ID",advIdOne);
				startActivity(mIntent);
			}else{
				String cidOne = (String)v.getTag(R.id.TAG_CID);
				if(cidOne != null){
					Bundle mBundle = new Bundle();
					mBundle.putString("cid", cidOne);
					Intent proIntent = new Intent();
					proIntent.setClass(getActivity(), ProductDetailActivity.class);
					proIntent.putExtras(mBundle);
					startActivity(proIntent);
				}
			}
			break;
		case R.id.tcsp_promotion_activity_two:
			// Same rule as the first promotion image, using its own tags.
			String advIdTwo = (String)v.getTag(R.id.TAG_ADV);
			if(advIdTwo != null){
				mIntent.putExtra("ADV_ID",advIdTwo);
				startActivity(mIntent);
			}else{
				String cidTwo = (String)v.getTag(R.id.TAG_CID);
				if(cidTwo != null){
					Bundle mBundle = new Bundle();
					mBundle.putString("cid", cidTwo);
					Intent proIntent = new Intent();
					proIntent.setClass(getActivity(), ProductDetailActivity.class);
					proIntent.putExtras(mBundle);
					startActivity(proIntent);
				}
			}
			break;
		}
	}
}
