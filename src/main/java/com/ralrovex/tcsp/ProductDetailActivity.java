/*
 * Shows one product's detail: an image pager, title, campaign and rebate text, an HTML
 * description, the sale price and the struck-through original price. onCreate builds the views,
 * reads the product id from the "cid" extra into CID and starts getProDetail. getProDetail posts
 * getCommodityInfo off the main thread and passes the raw reply to mHandler. mHandler fills the
 * views from the first object of the reply's Msg array, but only when Code is 1. The buy button
 * opens OrderEditActivity with the same CID.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.custom.adapter.CustomPagerAdapter;
import com.ralrovex.tcsp.util.ConImageGetter;
import com.ralrovex.tcsp.util.ConTagHandler;
import com.ralrovex.tcsp.util.PostHttpInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends Activity implements
		View.OnClickListener {
	private TextView buyImmediatelyBtn;
	private LinearLayout proParamsEntry;
	private LinearLayout proEvaluationEntry;
	private Button shareBtn;
	/**
	 * Static, so it holds the id of the product most recently opened by any instance; getProDetail
	 * and onClick both read it.
	 */
	private static String CID;
	private TextView paramContent;
	private ViewPager proImgScanner;
	private TextView proDetailName;
	private TextView proActivityInfo;
	private TextView proRebateInfo;
	private TextView proSellPrice;
	private TextView proPrimaryPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winecellar_product_detail_layout);
		initUI();
		initPager();
		// getExtras() is called directly, so the activity must be started with extras that contain
		// "cid".
		CID = getIntent().getExtras().getString("cid");

		Thread getDetailThread = new Thread(getProDetail);
		getDetailThread.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Each defimgs entry is itself a JSON string holding a pic field; the pic values
				// become the pager's pages in their order.
				ArrayList<String> imgArrays = new ArrayList<String>();
				String str = msg.obj.toString();
				try {
					JSONObject jsonCode = new JSONObject(str);
					if (jsonCode.getInt("Code") == 1) {
						// Msg is a JSON array sent as a string, so it is parsed a second time;
						// only its first element is used.
						JSONArray itemList = new JSONArray(
								jsonCode.getString("Msg"));
						JSONArray imgUrls = new JSONArray(itemList
								.getJSONObject(0).getString("defimgs"));
						for (int i = 0; i < imgUrls.length(); i++) {
							imgArrays.add(new JSONObject(imgUrls.getString(i))
									.getString("pic"));
						}
						proImgScanner.setAdapter(new CustomPagerAdapter(ProductDetailActivity.this, imgArrays));
						proDetailName.setText(itemList.getJSONObject(0).getString("ctitle"));
						proActivityInfo.setText(itemList.getJSONObject(0).getString("CampaignProfile"));
						proRebateInfo.setText("购买返利 ￥"+itemList.getJSONObject(0).getString("Rebate"));
						try {
							// cdesc arrives URL-encoded. It is decoded as UTF-8 and rendered as
							// HTML, with ConImageGetter and ConTagHandler passed to Html.fromHtml,
							// and the description view is made visible only if decoding succeeds.
							descContent =URLDecoder.decode(itemList.getJSONObject(0).getString("cdesc"),"UTF-8");
							paramContent.setText(Html.fromHtml(descContent,
								new ConImageGetter(ProductDetailActivity.this,
										paramContent),new ConTagHandler(ProductDetailActivity.this)));
							paramContent.setVisibility(View.VISIBLE);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						proSellPrice.setText("￥ "+itemList.getJSONObject(0).getString("cdiscountprice"));
						proPrimaryPrice.setText("原价"+itemList.getJSONObject(0).getString("cprice"));
						// setFlags replaces the paint's flags with the strike-through flag alone.
						proPrimaryPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						Log.d("test", "没有内容");
					}

				} catch (JSONException e) {
					Log.d("test", "解析错误" + e.toString());
				}
			}
		}
	};
	private String descContent;
	

	private void initPager() {
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, outSize.y / 3);
		proImgScanner = (ViewPager) findViewById(R.id.summary_pager);
		proImgScanner.setLayoutParams(pagerParams);
		// The placeholder background shows until the adapter's images arrive.
		proImgScanner.setBackgroundResource(R.drawable.load_image);
		
	}

	private void initUI() {
		getActionBar().setTitle("产品详情");
		proDetailName = (TextView) findViewById(R.id.pro_detail_name);
		proActivityInfo = (TextView) findViewById(R.id.pro_detail_activity_info);
		proRebateInfo = (TextView) findViewById(R.id.pro_detail_rebate_prompt);
		proParamsEntry = (LinearLayout) findViewById(R.id.pro_detail_params_desc_entry);
		paramContent = (TextView) findViewById(R.id.pro_detail_params_content_text);
		proEvaluationEntry = (LinearLayout) findViewById(R.id.pro_detail_evaluation_detail_entry);
		proSellPrice = (TextView) findViewById(R.id.pro_detail_sell_price);
		proPrimaryPrice = (TextView) findViewById(R.id.pro_detail_primary_price);
		buyImmediatelyBtn = (TextView) findViewById(R.id.winecellear_buy_immediately_btn);
		proParamsEntry.setOnClickListener(this);
		proEvaluationEntry.setOnClickListener(this);
		buyImmediatelyBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent mIntent = new Intent();
		// The params entry also sends taps here but has no case, so tapping it does nothing.
		switch (id) {
		case R.id.winecellear_buy_immediately_btn:
			mIntent.setClass(this, OrderEditActivity.class);
			mIntent.putExtra("cid", CID);
			startActivity(mIntent);
			break;
		case R.id.pro_detail_evaluation_detail_entry:
			Toast.makeText(this, "暂无评价", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private Runnable getProDetail = new Runnable() {

		@Override
		public void run() {
			PostHttpInterface postUtil = PostHttpInterface.getInstance();
			Map<String, Object> map = new HashMap<String, Object>();
			// CID is read when the thread runs; onCreate sets it before it starts the thread.
			map.put("cid", CID);
			Message msg = mHandler.obtainMessage(1,
					postUtil.postHttp("getCommodityInfo", map));
			msg.sendToTarget();
		}
	};
}
