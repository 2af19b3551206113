/*
 * Shows the signed-in user's orders in a list and lets the user act on each one. Every onResume
 * starts a worker thread running getOrderList, which posts one request for the account saved in
 * shared preferences and passes the parsed list to initHandler on the main thread. initHandler
 * stores the list in orderDataList and installs a new OrderListAdapter. Tapping a row opens
 * OrderDetailActivity. Tapping a row's action label either opens PaymentActivity for an unpaid
 * order or sends a receipt confirmation through ConfirmRunn, whose reply reaches mHandler and, on
 * success, reloads the list.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.info.Constants;
import com.ralrovex.tcsp.info.OrderDetailInfo;
import com.ralrovex.tcsp.util.BitmapManager;
import com.ralrovex.tcsp.util.ParseJsonUtil;
import com.ralrovex.tcsp.util.PostHttpInterface;
import com.ralrovex.tcsp.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private ListView orderList = null;
	private ArrayList<OrderDetailInfo> orderDataList;
	/**
	 * What code shared by getOrderList and initHandler to mark the message that carries a loaded
	 * order list.
	 */
	private static final int MSG_WHAT = 74565;
	private BitmapManager bmpManager;
	/**
	 * Screen size in pixels, filled in onCreate; its width sets each row's thumbnail size and
	 * requested bitmap size.
	 */
	private Point outSize;
	private SharedPreferences sp;
	private ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_pro_list_layout);
		getActionBar().setTitle("订单列表");
		bmpManager = new BitmapManager();
		outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		// The user_id from this file is the account sent with the order query; a missing value is
		// sent as an empty string.
		sp = getSharedPreferences("shared_pref_file", MODE_PRIVATE);
		orderList = (ListView)findViewById(R.id.general_pro_list);
		orderList.setOnItemClickListener(this);
		
		
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Loading in onResume rather than onCreate refreshes the list each time the activity comes
		// back to the front, for example after returning from an order's detail screen.
		Thread mThread = new Thread(getOrderList);
		mThread.start();
	}
	/**
	 * Runs on the main thread, so it may touch views; each load installs a new adapter instead of
	 * notifying the old one.
	 */
	Handler initHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==MSG_WHAT){
				// orderDataList is replaced only here, just before the adapter that reads it is
				// installed, so the adapter never sees a null list.
				orderDataList =(ArrayList<OrderDetailInfo>) msg.obj;
			    orderList.setAdapter(new OrderListAdapter());
			}
		}
	};
	/**
	 * Does the blocking network post off the main thread, so it touches no views and only hands
	 * the parsed list to initHandler.
	 */
	Runnable getOrderList = new Runnable() {
		
		@Override
		public void run() {
			PostHttpInterface  postInstance = PostHttpInterface .getInstance();
		Map<String, Object> map = new HashMap<String, Object>() ;		
		// Page 1 with page size 100 is fixed, so at most the first 100 orders are requested.
		map.put("PageIndex", 1);
		map.put("PageSize", 100);
		String user_id = sp.getString("user_id", "");
		map.put("orderingaccount", user_id);
			String orderData = postInstance.postHttp("getUserOrderList", map);
			ArrayList<OrderDetailInfo> dataList = ParseJsonUtil.getOrderDataList(orderData);
			Message msg = initHandler.obtainMessage(MSG_WHAT, dataList);
			msg.sendToTarget();
		}
	};
	/**
	 * Receives the raw reply of a receipt confirmation from ConfirmRunn. Only a Code of the string
	 * "1" reloads the list; any other code leaves it unchanged, and a reply that is not JSON or
	 * has no Code is only logged.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1){
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("Code");
					if(code.equals("1")){
						new Thread(getOrderList).start();//成功之后重新获取订单列表
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent(this, OrderDetailActivity.class);
		// The clicked position indexes orderDataList directly because the adapter maps each
		// position to the same index.
		mIntent.putExtra("ORDER_ID", orderDataList.get(position).getOrderID());
		startActivity(mIntent);
	}
	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		ImageView proThumb;
		TextView orderTitle;
		TextView sumPrice;
		TextView proCount;
		TextView tradeFlag;
		TextView dynamicBtn;
		
	}
	class OrderListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return orderDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null convertView means a new row: inflate it, look up its views once and store the
			// holder under TAG_HOLDER so it can be read back when the view is recycled.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.order_list_item_layout, null);
				viewHolder.proThumb = (ImageView)convertView.findViewById(R.id.wine_cellar_item_icon);
				// The thumbnail view is a square a quarter of the screen width on each side, e.g.
				// 270 by 270 on a 1080-pixel-wide screen.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(outSize.x/4, outSize.x/4);
				viewHolder.proThumb.setLayoutParams(params);
				viewHolder.proThumb.setBackgroundResource(R.drawable.load_image);
				viewHolder.orderTitle = (TextView)convertView.findViewById(R.id.order_summary_name);
				viewHolder.sumPrice = (TextView) convertView.findViewById(R.id.order_sum_price);
				viewHolder.proCount = (TextView) convertView.findViewById(R.id.order_contain_amount);
				viewHolder.tradeFlag = (TextView) convertView.findViewById(R.id.order_trade_state_flag);
				viewHolder.dynamicBtn = (TextView)convertView.findViewById(R.id.order_flag_text_btn);
				convertView.setTag(R.id.TAG_HOLDER, viewHolder);
				convertView.setTag(R.id.TAG_ORDER_ID, orderDataList.get(position).getOrderID());
			}else{
				viewHolder = (ViewHolder) convertView.getTag(R.id.TAG_HOLDER);
			}
			// The bitmap is requested at width divided by 2.8 on each side, truncated by the int
			// cast, e.g. 1080 / 2.8 = 385.7, which becomes 385.
			bmpManager.loadBitmap(orderDataList.get(position).getOrderThumbUrl(), viewHolder.proThumb, (int)(outSize.x/2.8),(int)(outSize.x/2.8));
			viewHolder.orderTitle.setText(orderDataList.get(position).getOrderTitle());
			viewHolder.sumPrice.setText("￥"+orderDataList.get(position).getOrderSumAmount());
			viewHolder.proCount.setText("共 "+orderDataList.get(position).getOrderProCount()+" 件商品");
			viewHolder.tradeFlag.setText(orderDataList.get(position).getOrderTradeStates());
			// The label depends on the trade state: "待发货" hides it and attaches no listener; "未付款"
			// and "已发货" show it with the server's button text; any other state sets the text but
			// hides it.
			if(orderDataList.get(position).getOrderTradeStates().equals("待发货")){
				viewHolder.dynamicBtn.setText("等待发货");
				viewHolder.dynamicBtn.setClickable(false);
				viewHolder.dynamicBtn.setVisibility(View.GONE);
			}else{
				if(orderDataList.get(position).getOrderTradeStates().equals("未付款")
						|| orderDataList.get(position).getOrderTradeStates().equals("已发货")){
					viewHolder.dynamicBtn.setText(orderDataList.get(position).getDynamicBtnText());
					viewHolder.dynamicBtn.setVisibility(View.VISIBLE);
				}else{
					viewHolder.dynamicBtn.setText(orderDataList.get(position).getDynamicBtnText());
					viewHolder.dynamicBtn.setVisibility(View.GONE);
				}
				// Trade state and order id are stored as tags on the label so onClick can tell
				// which action and which order a tap belongs to.
				viewHolder.dynamicBtn.setTag(R.id.TAG_TRADE_FLAG, orderDataList.get(position).getOrderTradeStates());
				viewHolder.dynamicBtn.setTag(R.id.TAG_ORDER_ID, orderDataList.get(position).getOrderID());
				viewHolder.dynamicBtn.setOnClickListener(OrderListActivity.this);
			}
			return convertView;
		}
		
	}
	@Override
	public void onClick(View v) {
		// Only the two states that show the label lead to an action; any other state does nothing.
		String action = (String) v.getTag(R.id.TAG_TRADE_FLAG);
		if(action.equals("未付款")){
			Intent intent = new Intent(this,PaymentActivity.class);
			String orderId = (String) v.getTag(R.id.TAG_ORDER_ID);
			if(orderId==null){
				Toast.makeText(this, "订单号错误", Toast.LENGTH_SHORT).show();
			}else{
				// The payment URL is PAYMENT_ADDRESS, then the MD5 of the order id followed by a
				// fixed suffix, then "/orderid/" and the raw id. PaymentActivity loads this URL
				// directly, and this list is closed.
				intent.putExtra("payment", Constants.PAYMENT_ADDRESS+Util.encodedByMD5(orderId+"111111111111111111111111")+"/orderid/"+orderId);
				startActivity(intent);
				finish();
			}
		
		}else if(action.equals("已发货")){
			//确认收货
			Object orderID = v.getTag(R.id.TAG_ORDER_ID);
			if(orderID==null){
				Toast.makeText(this, "获取订单号失败", Toast.LENGTH_SHORT).show();
			}else{
				// The confirmation runs on its own thread; its reply comes back through mHandler.
				new Thread(new ConfirmRunn( orderID.toString())).start();
			}
		
		}
	}
	 /**
	  * Posts receiptProduct for one order id and sends the raw reply string to mHandler with what
	  * set to 1.
	  */
	 class ConfirmRunn implements Runnable{
		 String orderID= "";
		public ConfirmRunn(String orderId){
			orderID=orderId;
			
		}
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderid", orderID);
			PostHttpInterface postInterface = PostHttpInterface.getInstance();
			Message msg = mHandler.obtainMessage(1, postInterface.postHttp("receiptProduct", map));
			msg.sendToTarget();
		}
		 
	 }
}
