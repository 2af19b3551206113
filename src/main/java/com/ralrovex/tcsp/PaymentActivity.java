/*
 * Shows a web page in an embedded WebView. The page is either a URL passed in the "payment" extra
 * or HTML fetched by id for an advertisement or a news item. With no URL, getAdvAct posts the
 * matching request on a worker thread, and netGetHandler decodes the content of the reply's first
 * entry and loads it as HTML. IS_FROM_ADV and IS_FROM_NEWS check the intent and also store the
 * matching id in ID, which the request then reads.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrovex.tcsp.custom.view.RalrovexWebView;
import com.ralrovex.tcsp.util.PostHttpInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
	private RalrovexWebView mWebView;
	PostHttpInterface postInterface;
	/**
	 * Id of the advertisement or news item; it is set only by IS_FROM_ADV or IS_FROM_NEWS, so one
	 * of them must run before ID is read.
	 */
	private String ID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_main_layout);
		initWebView();
		String url = getIntent().getStringExtra("payment");
		// A missing or empty URL falls back to loading content by id.
		if(url!=null&&url.length()>0){
			mWebView.loadUrl(url);
		}else{
			new Thread(getAdvAct).start();
		}
		
	}

	private void initWebView(){
		mWebView = (RalrovexWebView)findViewById(R.id.payment_webview);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8"); 
		// Returning false lets this WebView load each clicked link itself instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String  url) {  
            	
                return false;  
            }  
        });  
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	protected boolean IS_FROM_ADV(){
		if(getIntent().getStringExtra("ADV_ID")!=null){
			ID = getIntent().getStringExtra("ADV_ID");
			return true;			
		}else{
			return false;
		}
	}
	protected boolean IS_FROM_NEWS(){
		if(getIntent().getStringExtra("NEWS_ID")!=null){
			ID = getIntent().getStringExtra("NEWS_ID");
			return true;			
		}else{
			return false;
		}
	}
	Handler netGetHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1){
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					JSONArray msgArray = new JSONArray(json.getString("Msg"));
					String message = "";
					// The advertisement check runs first, so an intent with both ids uses
					// CAContent. The content arrives URL-encoded and is decoded as UTF-8; with
					// neither id, message stays empty and a blank page is loaded.
					if(IS_FROM_ADV()){
						message =URLDecoder.decode(new JSONObject(msgArray.getString(0)).getString("CAContent"), "UTF-8");
					}else if (IS_FROM_NEWS()) {
						message =URLDecoder.decode(new JSONObject(msgArray.getString(0)).getString("newscontent"), "UTF-8");
					}
					mWebView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Runnable getAdvAct = new Runnable() {
		
		@Override
		public void run() {
			postInterface = PostHttpInterface.getInstance();
			Map<String, Object> map = new HashMap<String, Object>();
			Message msg;
			// With neither extra present no request is sent and no message is posted.
			if(IS_FROM_ADV()){
				map.put("id", ID);
				 msg = netGetHandler.obtainMessage(1, postInterface.postHttp("getCampaignAdvertisement", map));
				msg.sendToTarget();
			}else if (IS_FROM_NEWS()) {
				map.put("id", ID);
				 msg = netGetHandler.obtainMessage(1, postInterface.postHttp("getNewInfo", map));
				msg.sendToTarget();
			}
			
			
		}
	};
}
