/*
 * Shows the HTML body of a campaign advertisement or a news item, chosen by an ADV_ID or NEWS_ID
 * intent extra. getAdvAct runs on its own thread, posts the matching request with the id and
 * passes the raw reply to netGetHandler as message 1. The handler reads the first element of the
 * "Msg" array, URL-decodes its content field and renders it with Html.fromHtml, using
 * ConImageGetter and ConTagHandler. ADV_ID wins over NEWS_ID in both places.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.ralrovex.tcsp.util.ConImageGetter;
import com.ralrovex.tcsp.util.ConTagHandler;
import com.ralrovex.tcsp.util.PostHttpInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//新闻  广告  二级页面 
public class TcspContentDisplay extends Activity {
	//展示文本 
	TextView contentText;
	
	//记录渠道传过来的ID 
	
	private String ID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_content_dispaly_layout);
		
		contentText = (TextView)findViewById(R.id.tttttttt);
		
		// The request blocks on the network, so it runs off the main thread.
		new Thread(getAdvAct).start();
	
	}
	
	PostHttpInterface postInterface;
	/**
	 * Bound to the main looper because it is created during activity construction, so it may set
	 * the text view.
	 */
	Handler netGetHandler  = new Handler()
	 {
		 public void handleMessage(Message msg) {
			if(msg.what == 1)
			{

				try {
					// Any JSON error only prints a stack trace and leaves the text view as it was.
					JSONObject result = new JSONObject(msg.obj.toString());
					JSONArray msgArray = new JSONArray(result.getString("Msg"));
					// Stays empty if decoding fails, which renders a blank view.
					String message = "";
					try {
						//优先判断是否是来自ADV
						if(IS_FROM_ADV())
						{		
							// URLDecoder turns "+" into a space and %xx escapes into bytes read as
							// UTF-8, so "a+b%3C" becomes "a b<".
							message = URLDecoder.decode(new JSONObject(msgArray.getString(0)).getString("CAContent"), "UTF-8");

						}
						else if(IS_FROM_NEWS())
						{
							message = URLDecoder.decode(new JSONObject(msgArray.getString(0)).getString("newscontent"), "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				
					contentText.setText(Html.fromHtml(message, new ConImageGetter(TcspContentDisplay.this, contentText), new ConTagHandler(TcspContentDisplay.this)));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
	
	Runnable getAdvAct = new Runnable() {

		public void run() { 
			postInterface = PostHttpInterface.getInstance();
			Map<String, Object> infoMap = new HashMap<String, Object>();
			// With neither extra no request is made and no message is sent.
			if(IS_FROM_ADV())
			{
				// IS_FROM_ADV() has already stored the id into ID, so ID must be read after that
				// check.
				infoMap.put("id", ID);
				netGetHandler.obtainMessage(1, postInterface.postHttp("getCampaignAdvertisement", infoMap)).sendToTarget();
			}
			 else if(IS_FROM_NEWS())
			{
				infoMap.put("id", ID);
				netGetHandler.obtainMessage(1, postInterface.postHttp("getNewInfo", infoMap)).sendToTarget();
		 	}
		}
	};
	
	
	//判断是否是来自ADV模块
	protected boolean IS_FROM_ADV() {
		// Side effect: the extra is copied into this screen's ID.
		if(getIntent().getStringExtra("ADV_ID") != null)
		{
			ID = getIntent().getStringExtra("ADV_ID");
			return true;
		}
		else
		{
			return false;
		}
	}

	//判断是否是来自NEWS
	protected boolean IS_FROM_NEWS() {
		if(getIntent().getStringExtra("NEWS_ID") != null)
		{
			ID = getIntent().getStringExtra("NEWS_ID");
			return true;
		}
		else
		{
			return false;
		}
	}

}
