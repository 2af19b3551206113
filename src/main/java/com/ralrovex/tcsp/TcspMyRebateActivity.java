/*
 * Shows the signed-in user's usable rebate amount and a list of rebate records, and opens the
 * withdrawal-apply screen from a button. onCreate binds the views first, then starts a background
 * thread that posts a "getRebateInfos" request for the first page of up to 100 records, keyed by
 * the user id stored in the "shared_pref_file" preferences. The thread parses the JSON reply and
 * hands results to mHandler. Message 1 carries the amount string for usableAmount. Message 2
 * carries the parsed list, which replaces rebateInfoList before a fresh RebateAdapter is set on
 * the ListView.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.tcsp.util.PostHttpInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @ClassName: TcspMyRebateActivity
* @Description: 我的返利：可用返利金额及返利记录
 */
public class TcspMyRebateActivity extends Activity{

	private TextView usableAmount;
	private Button rebateApply;
	private ListView rebateRecord;
	private ArrayList<RebateInfo> rebateInfoList;//各笔返利信息List
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_withdrawals_record);
		
		// initUI must run before initData, because the handler writes to usableAmount and
		// rebateRecord as soon as the background thread replies.
		initUI();
		
		initData();
		
	}

	private void initData() {
		// Starts empty so the field is non-null until message 2 replaces it with the parsed list.
		rebateInfoList = new ArrayList<RebateInfo>();
		
		new Thread(getRebateRunn).start();
	}
	
	/**
	 * Runs on a worker thread, so it touches no views itself and passes every result through
	 * mHandler.
	 */
	private Runnable getRebateRunn = new Runnable(){

		@Override
		public void run() {
			PostHttpInterface postInterface = PostHttpInterface.getInstance();
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("PageIndex", 1);
			map.put("PageSize", 100);
			SharedPreferences share = getSharedPreferences("shared_pref_file",Activity.MODE_PRIVATE);
			// When no user id has been stored, an empty string is sent as the account id.
			map.put("AccountInfoId", share.getString("user_id", ""));
			
			ArrayList<RebateInfo> rebateList = new ArrayList<RebateInfo>();
			String reply = postInterface.postHttp("getRebateInfos", map);
			try {
				JSONObject json = new JSONObject(reply);
				// Only a reply whose "Code" is "1" is parsed; any other code sends neither
				// message, so the amount and list keep their layout values.
				if (json.getString("Code").equals("1")) { // 回应成功
					
					// "Msg" holds a JSON string that is parsed again; the first element of T1
					// supplies currentRebate, and T2 holds one object per record.
					JSONObject msgJson = new JSONObject(json.getString("Msg"));
					JSONArray t1Array = new JSONArray(msgJson.getString("T1"));
					String rebateAmount = new JSONObject(t1Array.getString(0)).getString("currentRebate");
					mHandler.obtainMessage(1, rebateAmount).sendToTarget();
					
					JSONArray t2Array = new JSONArray(msgJson.getString("T2"));
					// Each record's date, time and Rebate fields fill a RebateInfo, while
					// rebateCategory keeps its default label. A missing field throws
					// JSONException, which ends parsing with no list sent, although message 1 may
					// already have gone out.
					for (int i = 0; i < t2Array.length(); i++) {
							RebateInfo itemInfo = new RebateInfo();
							itemInfo.rebateDate = new JSONObject(t2Array.getString(i)).getString("date");
							itemInfo.rebateTime = new JSONObject(t2Array.getString(i)).getString("time");
							itemInfo.rebateNum = new JSONObject(t2Array.getString(i)).getString("Rebate");
							rebateList.add(itemInfo);     
					}
					mHandler.obtainMessage(2, rebateList).sendToTarget();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mHandler.obtainMessage(1, "");
		}
	};
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread and can update views.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				usableAmount.setText(msg.obj.toString());
			} else if (msg.what == 2) {
				// The list built by the worker is taken over as is, and a new adapter is set
				// rather than notifying the old one.
				rebateInfoList = (ArrayList<RebateInfo>) msg.obj;
				rebateRecord.setAdapter(new RebateAdapter());
			}
		}
	};
	
	private void initUI() {
		usableAmount = (TextView) findViewById(R.id.my_withdrawals_sum);
		
		rebateApply = (Button) findViewById(R.id.my_withdrawals_rebate_apply);
		rebateApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(
						TcspMyRebateActivity.this,
						TcspWithdrawalApplyActivity.class);
				startActivity(mIntent);
			}
		});
		
		rebateRecord = (ListView) findViewById(R.id.withdrawals_record_list);
	}

	class RebateAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return rebateInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return rebateInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are inflated only when the ListView has no view to recycle; the holder is
			// stored under the TAG_HOLDER key so that recycled rows skip the findViewById lookups.
			if(convertView == null){
				ViewHolder viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.my_rebate_record_list_item, null);
				
				viewHolder.tvDate = (TextView)convertView.findViewById(R.id.rebate_date);
				viewHolder.tvTime = (TextView)convertView.findViewById(R.id.rebate_time);
				viewHolder.tvNum = (TextView)convertView.findViewById(R.id.rebate_amount);
				viewHolder.tvCategory = (TextView)convertView.findViewById(R.id.rebate_category_prompt);
		
				convertView.setTag(R.id.TAG_HOLDER, viewHolder);			
			}
			
			// Every row, new or recycled, is refilled from the list entry at position.
			ViewHolder vHolder = (ViewHolder)convertView.getTag(R.id.TAG_HOLDER);
			
			vHolder.tvDate.setText(rebateInfoList.get(position).rebateDate);
			vHolder.tvTime.setText(rebateInfoList.get(position).rebateTime);
			vHolder.tvNum.setText(rebateInfoList.get(position).rebateNum);
			vHolder.tvCategory.setText(rebateInfoList.get(position).rebateCategory);
			
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView tvDate;
		TextView tvTime;
		TextView tvNum;
		TextView tvCategory;
	}
	
	/**
	 * One rebate record; fields default to empty strings, so unset values display as blank.
	 */
	class RebateInfo{
		private String rebateDate = "";//返利日期
		private String rebateTime = "";//返利时间
		private String rebateCategory = "购物返利";//返利类别
		private String rebateNum = "";//返利金额
	}
	
}
