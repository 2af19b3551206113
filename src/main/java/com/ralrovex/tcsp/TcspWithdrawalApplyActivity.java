/*
 * Collects and submits a withdrawal request. onCreate reads the saved user id and posts
 * "getRebateInfos" on a worker thread. Under what 1, handler parses the reply into the static
 * usableAmount and shows it. The bank comes from a single-choice dialog, which marks
 * bankSelected's tag true. On confirm, checkContent checks the fields in order, stopping at the
 * first problem, and postApplyInfo posts "submitCash". On a Code "1" reply under what 2 the
 * activity finishes.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.util.PostHttpInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcspWithdrawalApplyActivity extends Activity implements OnClickListener {

	private EditText editCardId;
	private EditText editAccountName;
	private EditText editWithdrawalsAmount;
	private EditText editBankbranch;
	private TextView bankSelected;
	private TextView usableRebate;
	private Button exportConfirm;
	private Button withdrawalRecordBtn;
	private SharedPreferences sp;
	/**
	 * Static, so it keeps the last fetched amount across instances; before any successful fetch it
	 * is 0, and checkContent then rejects every positive amount.
	 */
	private static double usableAmount;
	/**
	 * Indexes match the whichButton positions passed back by the choice dialog.
	 */
	private static final String[] banks = {"工商银行", "建设银行", "农业银行", "交通银行", "中国银行" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcsp_rebate_apply_layout);
        sp = getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE);
		initUI();
		getScore(sp.getString("user_id", ""));
	}	
	private void initUI()
	{
		bankSelected = (TextView)findViewById(R.id.rebate_category_bank_name);
		// False means no bank chosen yet; checkContent casts this tag to Boolean, and only the
		// dialog sets it to true.
		bankSelected.setTag(false);
		bankSelected.setOnClickListener(this);
		editCardId = (EditText)findViewById(R.id.rebate_apply_card_num_input);
		editAccountName = (EditText)findViewById(R.id.rebate_apply_account_name_input);
		editWithdrawalsAmount = (EditText)findViewById(R.id.rebate_apply_amount_title);
		editBankbranch = (EditText)findViewById(R.id.rebate_bank_branch_info);
		usableRebate = (TextView)findViewById(R.id.rebate_usable_amount_prompt);
		exportConfirm = (Button)findViewById(R.id.export_withdrawal_confirm_btn);
		exportConfirm.setOnClickListener(this);
	}	
	private void getScore(final String id){
		new Thread(new Runnable(){

			@Override
			public void run() {				
				PostHttpInterface postInstance = PostHttpInterface.getInstance();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("AccountInfoId", id);
				// Asks for the first page with one record, and handler reads only element 0 of T1.
				map.put("PageIndex", "1");
				map.put("PageSize", "1");
				
				handler.sendMessage(handler.obtainMessage(1, postInstance.postHttp("getRebateInfos", map)));							
			}
			
		}).start();	
	}
	
	private void postApplyInfo(){	     

	     new Thread(new Runnable(){
	     
	     			@Override
	     			public void run() {	              
	     				PostHttpInterface postInstance = PostHttpInterface.getInstance();
	     				Map<String, Object> map = new HashMap<String, Object>();	           

	     				// The application is sent as one JSON string under the key "info", with
	     				// TransId empty and Bank set to the chosen bank's displayed name.
	     				JSONObject rebateJson = new JSONObject();
	     				try {
	     					rebateJson.put("TransId", "");
	     					rebateJson.put("AccountInfoId", sp.getString("user_id", ""));
	     					rebateJson.put("Bank", bankSelected.getText());
	     					rebateJson.put("CardId", editCardId.getText().toString());
	     					rebateJson.put("Name", editAccountName.getText().toString());
	     					rebateJson.put("OpenBank", editBankbranch.getText().toString());
	     					rebateJson.put("Cash", editWithdrawalsAmount.getText().toString());
	     					
	     					map.put("info", rebateJson.toString());
	     					handler.sendMessage(handler.obtainMessage(2, postInstance.postHttp("submitCash", map)));
	     				}
	     				catch (JSONException e) {
	     					// If building the JSON fails, no request is made and handler receives
	     					// no message, so the screen gives no reply.
	     					e.printStackTrace();
	     				}
	     			}
	     			
	     		}).start(); 
	}
		
	 private Handler handler = new Handler() {

		    @Override
		    public void handleMessage(Message msg) {

		    	if (msg.what == 1){
		    		String result = msg.obj.toString();
		    		// On a failed request the hint is cleared, and usableAmount keeps its previous
		    		// value.
		    		if (result.length() == 0 || result.equals("请求失败") || result.equals("未知错误")){
		    			usableRebate.setText("");	    		
		    		} else {
		    			String code = "";
		    			try {
		    				JSONObject json = new JSONObject(result);
			    			code = json.optString("Code");
			    		} catch (Exception e) {}

		    			if (!code.equals("1")){
		    				usableRebate.setText("");
		    			} else {
		    				try {
		    					// Msg is itself a JSON string, parsed a second time. Msg
		    					// {"T1":[{"currentRebate":"120.5"}]} sets usableAmount to 120.5
		    					// and shows "可提现金额: 120.5 元". A missing T1 or bad number leaves
		    					// the amount blank and usableAmount unchanged.
		    					String info = new JSONObject(result).optString("Msg");
		    					JSONObject infoJson = new JSONObject(info);			    				
			    				JSONArray t1Array = infoJson.optJSONArray("T1");
			    				code = t1Array.getJSONObject(0).optString("currentRebate");	
			    				usableAmount = Double.valueOf(code);
				    		} catch (Exception e) {
				    			code = "";
				    		}
		    				usableRebate.setText("可提现金额: " + code + " 元");
		    			}
		    				    			
		    		}
		    	} else if (msg.what == 2){
		    		String code = "";
		    		try {
		    			// A reply that cannot be parsed leaves code empty and is reported as a
		    			// failed application.
		    			code = new JSONObject(msg.obj.toString()).optString("Code");
		    		} catch (Exception e) {}
		    		if (!code.equals("1")){
		    			Toast.makeText(TcspWithdrawalApplyActivity.this, "申请失败，请稍后重试", Toast.LENGTH_SHORT).show();
		    			return;
		    		}
		    		Toast.makeText(TcspWithdrawalApplyActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
		    		finish();
		    	}
		    	
		    }
		};	

	/**
	 * Returns false after showing a toast for the first problem found, so only one problem is
	 * reported per click.
	 */
	private boolean checkContent(){
		boolean valid = true;
		if (!(Boolean)bankSelected.getTag()){
			Toast.makeText(TcspWithdrawalApplyActivity.this, "未选择银行", Toast.LENGTH_SHORT).show();	
			valid = false;
		} else if (editBankbranch.getText().toString().equals("")) {
			Toast.makeText(TcspWithdrawalApplyActivity.this, "未填写开户行", Toast.LENGTH_SHORT).show();	
			valid = false;
		} else if(editCardId.getText().toString().equals("")){
			Toast.makeText(TcspWithdrawalApplyActivity.this, "未填写卡号", Toast.LENGTH_SHORT).show();	
			valid = false;
		} else if(editAccountName.getText().toString().equals("")){
			Toast.makeText(TcspWithdrawalApplyActivity.this, "未填写开户人姓名", Toast.LENGTH_SHORT).show();	
			valid = false;
		} else if(editWithdrawalsAmount.getText().toString().equals("")){
			Toast.makeText(TcspWithdrawalApplyActivity.this, "未填写提现金额！", Toast.LENGTH_SHORT).show();	
			valid = false;
		} else {
			double inputMoney;
			try {
				inputMoney = Double.valueOf(editWithdrawalsAmount.getText().toString());
			} catch (NumberFormatException e) {
				inputMoney = 0; // 如 "."，按零处理
			}
			// With usableAmount 120.5, "50" passes, "200" is over the limit and "0" is refused as
			// zero.
			if (inputMoney > usableAmount) {
    				Toast.makeText(TcspWithdrawalApplyActivity.this, "超过可申请的金额", Toast.LENGTH_SHORT).show();
    				valid = false;
    		} else if (inputMoney == 0){
    				Toast.makeText(TcspWithdrawalApplyActivity.this, "金额是零", Toast.LENGTH_SHORT).show();
    				valid = false;
    		}
		}
		return valid;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.rebate_category_bank_name: { 
			Builder builder = new Builder(TcspWithdrawalApplyActivity.this);
			builder.setTitle("请选择银行");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			// Item 0 is shown checked, but the text and tag change only when an item is tapped,
			// and Cancel leaves them as they were.
			builder.setSingleChoiceItems(banks, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							bankSelected.setText(banks[whichButton]);
							bankSelected.setTag(true);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		}
		case R.id.export_withdrawal_confirm_btn:
			// Nothing is sent unless every field passes checkContent.
			if (checkContent()){
				postApplyInfo();
			}			
			break;
		}
	}
}
