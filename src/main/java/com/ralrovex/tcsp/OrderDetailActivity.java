/*
 * Shows one order's address, status, item and total, with one button whose action depends on the
 * status. The ORDER_ID extra goes into a static field. Each onResume starts getOrderDetail on a
 * new thread, which posts getUserOrderInfo and sends the reply to initHandler under MSG_WHAT.
 * initHandler fills the views, writes the status label that onClick reads back, and tags the
 * button with the order id. Confirming receipt runs ConfirmRunn, and a success code in mHandler
 * calls onResume to reload.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.info.Constants;
import com.ralrovex.tcsp.info.OrderDetailInfo;
import com.ralrovex.tcsp.util.BitmapManager;
import com.ralrovex.tcsp.util.PostHttpInterface;
import com.ralrovex.tcsp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener
{
	private TextView 			addrName;
	private TextView 			addrPhone;
	private TextView 			addrDrive;
	private TextView 			addrPostCode;
	private TextView 			tradeFlag;
	private TextView 			orderIdText;
	private TextView 			orderCreateDate;
	private TextView 			orderName;
	private TextView 			dynamicBtnTxt;
	private TextView 			orderPrice;
	private ImageView 			orderThumb;
	private OrderDetailInfo 	orderDetailEntity;
	/**
	 * Screen size in pixels, filled in onCreate; its width sets the thumbnail size.
	 */
	private Point outSize;
	/**
	 * The only message code initHandler acts on.
	 */
	private static final int MSG_WHAT = 349525;
	/**
	 * Static, so every instance shares it until the next onCreate overwrites it; getOrderDetail
	 * and the payment branch of onClick both read it.
	 */
	private static String orderID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		outSize = new Point();
		getActionBar().setTitle("订单详情");
		getWindowManager().getDefaultDisplay().getSize(outSize);
		initUI();
		// Set before onResume starts the first fetch, so the request already carries the id.
		orderID = this.getIntent().getStringExtra("ORDER_ID");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A new thread on every resume, so details reload after returning from another screen or
		// after mHandler calls onResume.
		Thread mThread = new Thread(getOrderDetail);
		mThread.start();
	}
	
	private void initUI()
	{
		tradeFlag		=   (TextView) findViewById(R.id.order_detail_trade_flag);
		orderThumb		=	(ImageView)findViewById(R.id.order_detail_thumb);
		orderName		= 	(TextView) findViewById(R.id.order_summary_name);
		dynamicBtnTxt	=	(TextView) findViewById(R.id.order_flag_text_btn);
		orderPrice		=	(TextView) findViewById(R.id.order_sum_price);
		addrName		= 	(TextView) findViewById(R.id.address_usr_name_content);
		addrPhone		= 	(TextView) findViewById(R.id.address_usr_phone_num_content);
		addrDrive		= 	(TextView) findViewById(R.id.address_usr_area_content);
		addrPostCode	= 	(TextView) findViewById(R.id.address_usr_postcode_content);
		orderIdText		= 	(TextView) findViewById(R.id.order_id_content);
		orderCreateDate	= 	(TextView) findViewById(R.id.order_create_date_content);
		orderDetailEntity= 	new OrderDetailInfo();
		dynamicBtnTxt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// The button's action is chosen from the status text written by initHandler, so these
		// strings must match the ones set there.
		String action = tradeFlag.getText().toString();
		if(action.equals("未付款"))
		{
			Intent intent = new Intent(this,PaymentActivity.class);
			String orderId = orderID;
			if(orderId == null)
			{
				Toast.makeText(this, "订单号错误", Toast.LENGTH_SHORT).show();
			}else 
			{
				// payment link carries an MD5 signature of the order id plus a fixed key
				String signature = Util.encodedByMD5(orderId + "111111111111111111111111");
				// The URL is the payment address, the signature, "/orderid/" and the id. finish
				// takes this screen off the back stack.
				intent.putExtra("payment", Constants.PAYMENT_ADDRESS + signature + "/orderid/" + orderId);
				startActivity(intent);
				finish();
			}
		}
		else if(action.equals("待发货"))
		{
			
		}
		else if(action.equals("已发货"))
		{
			// The id comes from the tag set in initHandler, so it is null until a detail reply has
			// been shown.
			Object tag = v.getTag(R.id.TAG_ORDER_ID);
			if(tag == null)
			{
				Toast.makeText(this, "获取订单号失败", Toast.LENGTH_SHORT).show();
			}else {
				new Thread(new ConfirmRunn(tag.toString())).start();
			}
		}
	}
	
	/**
	 * Posts receiptProduct off the main thread and hands the raw reply to mHandler as a what-1
	 * message.
	 */
	class ConfirmRunn implements Runnable
	{
		String orderID = "";
		
		public ConfirmRunn(String orderID) 
		{
			this.orderID = orderID;
		}
		
		@Override
		public void run() 
		{
			Map<String,Object> map = new HashMap<String, Object>();
				map.put("orderid", orderID);
				PostHttpInterface postInterface = PostHttpInterface.getInstance();
				Message msg = mHandler.obtainMessage(1,postInterface.postHttp("receiptProduct", map));
				//确认收货的结果msg.obj
				msg.sendToTarget();
		}
	}
	
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == 1)
			{
				try 
				{
					// A non-JSON reply or a missing Code is caught and printed; any code other
					// than "1" leaves the screen unchanged.
					JSONObject jsonMsg = new JSONObject(msg.obj.toString());
					String code = jsonMsg.getString("Code");
					if(code.equals("1"))//操作成功，重新加载页面
					{
						onResume();
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
			}
			
		}
	};
	
	Handler initHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			int what = msg.what;
			try 
			{
				if(what == MSG_WHAT)
				{
					
					JSONObject outerJson = new JSONObject(msg.obj.toString());
					// Views are filled only when Code equals the string "1"; otherwise they keep
					// their layout defaults.
					if(outerJson.get("Code").equals("1"))
					{
						// Msg is itself a JSON string holding T1 (order and address fields) and T2
						// (line items); only the first element of each is used.
						JSONObject jsonOrderInfo = new JSONObject(outerJson.getString("Msg"));
						JSONArray t1Array = new JSONArray(jsonOrderInfo.getString("T1"));
						addrName.setText(t1Array.getJSONObject(0).getString("cname"));
						addrPhone.setText(t1Array.getJSONObject(0).getString("phone"));
						addrDrive.setText(t1Array.getJSONObject(0).getString("province") + t1Array.getJSONObject(0).getString("city") +
								t1Array.getJSONObject(0).getString("area") +t1Array.getJSONObject(0).getString("etailedadddre"));
						addrPostCode.setText(t1Array.getJSONObject(0).getString("zipcode"));
						orderCreateDate.setText(t1Array.getJSONObject(0).getString("orderingtime"));
						// Status comes from three flags. baystatus 0 means unpaid; otherwise
						// shipstatus 0 means awaiting shipment; otherwise the order is shipped,
						// and receivingstatus 1 marks it complete and hides the button. For
						// example, 1/1/0 gives the shipped state with the confirm button.
						if(t1Array.getJSONObject(0).getString("baystatus").equals("0"))
						{
							tradeFlag.setText("未付款");
							dynamicBtnTxt.setText("立即支付");
						}else 
						{
							if(t1Array.getJSONObject(0).getString("shipstatus").equals("0"))
							{
								tradeFlag.setText("待发货");
								dynamicBtnTxt.setText("等待发货");
								dynamicBtnTxt.setClickable(false);
							}else 
							{
								tradeFlag.setText("已发货");
								dynamicBtnTxt.setText("确认收货");
								if(t1Array.getJSONObject(0).getString("receivingstatus").equals("1"))
								{
									tradeFlag.setText("交易成功");
									dynamicBtnTxt.setVisibility(View.GONE);
								}
							}
						}
						
						JSONArray t2Array = new JSONArray(jsonOrderInfo.getString("T2"));
						orderIdText.setText(t1Array.getJSONObject(0).getString("orderid"));
						dynamicBtnTxt.setTag(R.id.TAG_ORDER_ID, t1Array.getJSONObject(0).getString("orderid"));
						orderName.setText(t2Array.getJSONObject(0).getString("commodityName"));
						// Unit price times quantity of the first line item; for example,
						// actualprice 99.5 and number 2 give 199.0. A non-numeric value throws
						// NumberFormatException, which the JSONException catch does not cover.
						double priceCount = Double.valueOf(t2Array.getJSONObject(0).getString("actualprice")) * Double.valueOf(t2Array.getJSONObject(0).getString("number"));
						orderPrice.setText("￥ " + String.valueOf(priceCount));
						
						BitmapManager bmpManager = new BitmapManager();
						// titleimgs is a JSON string whose pic entry is loaded as a square of
						// screen width / 2.8; for example, 1080 px gives 385 px after the int
						// cast.
						bmpManager.loadBitmap(new JSONObject(t2Array.getJSONObject(0).getString("titleimgs")).getString("pic"), orderThumb, (int)(outSize.x / 2.8), (int)(outSize.x / 2.8));
					}
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
		}
	};
	
	Runnable getOrderDetail = new Runnable()
	{
		@Override
		public void run() 
		{
				PostHttpInterface postInstance = PostHttpInterface.getInstance();
				Map<String, Object> map = new HashMap<String, Object>();
				// Reads the static id set in onCreate; the reply reaches the views only through
				// initHandler.
				map.put("orderID", orderID);
				postInstance.postHttp("getUserOrderInfo", map);
				Message msg = initHandler.obtainMessage(MSG_WHAT,postInstance.postHttp("getUserOrderInfo", map));
				msg.sendToTarget();
		}
	};
}
