/*
 * Runs the phone sign-in screen, in which a six-digit code is made on the device, sent to the
 * server with the phone number, then checked locally before logging in. A click on "get code"
 * validates the number and stores the code in authCode and the number in authPhone. It posts
 * "sendVerificationCode" on a worker thread, and the reply comes back to handler as what 1. On
 * success, handler locks the button and starts the 90-second countdown that runnable drives
 * through timeHandler and the shared time field. Confirm compares the typed code and phone with
 * authCode and authPhone, posts "loginUser" and handles the reply as what 2. On Code "1" it saves
 * the user to SharedPreferences, broadcasts "login_success_bd" and finishes.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.util.PostHttpInterface;
import com.ralrovex.tcsp.util.Util;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TcspRegistFirstActivity extends Activity {
	private EditText mPhoneEdt;
	private EditText mAuthCodeEdt;
	private TextView mPasswdHintTv;	
	private TextView mAuthCodeHintTv;
	private Button mConfirmBtn;
	private Button mGetAuthCodeBtn;
	private ImageView mTitleBackImg;
	private ProgressDialog mDialog;
	/**
	 * Seconds left before a new code may be requested; runnable lowers it once per second and puts
	 * it back to 90 at zero, and both handler and runnable show it in the hint text.
	 */
	private int time = 90;
	/**
	 * Stays empty until the first request, so confirm can require a request first; it is set
	 * before the server replies, so it holds a value even when sending fails.
	 */
	private String authCode = "";
	/**
	 * The number the current code was made for; confirm fails if the phone field has been edited
	 * since the code was requested.
	 */
	private String authPhone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcsp_regist_first_step_layout);
		initUI();
	}
	private OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.title_back_Img){
				finish();
			} else if (v.getId() == R.id.register_get_auth_code_btn){
				// Final because the background Runnable below reads it.
				final String number = mPhoneEdt.getText().toString();
				if (!Util.isValidPhoneNumber(number)){
					Toast.makeText(TcspRegistFirstActivity.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();	
					mPhoneEdt.requestFocus();
				} else {
					mDialog = ProgressDialog.show(TcspRegistFirstActivity.this, "",	"正在获取随机密码...");	
					// The same value is sent as VerificationCode and later compared with the typed
					// code on confirm; a new request replaces both it and authPhone.
					authCode = generate6AuthCode();
					authPhone = number;
					new Thread(new Runnable(){

						@Override
						public void run() {
							
							PostHttpInterface postInstance = PostHttpInterface.getInstance();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("Phone", number);
							map.put("VerificationCode", authCode);
							
							// postHttp runs off the main thread; its result goes back as msg.obj
							// under what 1, so the views are changed on the thread that owns
							// handler.
							handler.sendMessage(handler.obtainMessage(1, postInstance.postHttp("sendVerificationCode", map)));								
						}
						
					}).start();
				}
				
			} else if (v.getId() == R.id.register_confirm_btn){
				if (authCode.length() == 0){
					mPasswdHintTv.setText("请先获取随机密码!");
				} else if (!authCode.equals(mAuthCodeEdt.getText().toString())
						|| !authPhone.equals(mPhoneEdt.getText().toString())){
					mPasswdHintTv.setText("请输入正确的随机密码!");
				} else {
					mDialog = ProgressDialog.show(TcspRegistFirstActivity.this, "",	"登陆中...");	
					new Thread(new Runnable(){

						@Override
						public void run() {
							
							PostHttpInterface postInstance = PostHttpInterface.getInstance();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("uname", mPhoneEdt.getText().toString());
							// The phone number is sent as the user name with an empty password;
							// the code check above is the only gate before this call.
							map.put("upwd", "");
							
							handler.sendMessage(handler.obtainMessage(2, postInstance.postHttp("loginUser", map)));								
						}
						
					}).start();
				}
			}
		}	
	};
	 /**
	  * Created on the main thread, so handleMessage runs there; what 1 is the code-sending reply
	  * and what 2 is the login reply, and both close the progress dialog first.
	  */
	 private Handler handler = new Handler() {

		    @Override
		    public void handleMessage(Message msg) {

		    	if (msg.what == 1){
		    		if (mDialog != null){
		    			mDialog.dismiss();
		    			mDialog = null;
		    		}
		    		String result = msg.obj.toString();
		    		// An empty result and these two fixed strings are treated as a failed request,
		    		// and no JSON parsing is tried.
		    		if (result.length() == 0 || result.equals("请求失败") || result.equals("未知错误")){
		    			mAuthCodeHintTv.setText("随机密码获取失败!请稍后重试");		    		
		    		} else {
		    			String code = "";
		    			try {
		    				JSONObject json = new JSONObject(result);
			    			code = json.optString("Code");
			    			if (code.equals("0")){
			    				mAuthCodeHintTv.setText("随机密码获取失败!请稍后重试");
			    				return;
			    			}
			    		} catch (Exception e) {}

		    			// A reply that is not JSON leaves code empty and lands here, so only a
		    			// Code of exactly "1" starts the countdown.
		    			if (!code.equals("1")){
		    				mAuthCodeHintTv.setText("随机密码获取失败!请稍后重试");
		    			} else {
		    				mGetAuthCodeBtn.setEnabled(false);
		    				mGetAuthCodeBtn.setBackgroundResource(R.drawable.general_wane_bg_pressed);
		    				mAuthCodeHintTv.setText("随机密码已发送，" + time + "秒后重新获取");
		    				// The first tick comes after one second: the hint first reads 90, then
		    				// 89, and so on.
		    				timeHandler.postDelayed(runnable, 1000);
		    			}
		    		}
		    	} else if (msg.what == 2){
		    		if (mDialog != null){
		    			mDialog.dismiss();
		    			mDialog = null;
		    		}
		    		String result = msg.obj.toString();
		    		if (result.length() == 0 || result.equals("请求失败") || result.equals("未知错误")){
		    			Toast.makeText(TcspRegistFirstActivity.this, "登陆失败，请稍后重试!", Toast.LENGTH_SHORT).show();	
		    		} else {
		    			try {
		    				JSONObject json = new JSONObject(result);
			    			String code = json.optString("Code");
			    			// On Code "1", Msg holds the user id; Codes other than 1, 2 and 99
			    			// show nothing, and the screen stays open.
			    			if (code.equals("1")){
			    				String usrId = new JSONObject(result).optString("Msg");
				    			SharedPreferences sp = getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE);
				    			Editor editor = sp.edit();
				    			editor.putString("user_id", usrId);
				    			editor.putBoolean("LOGIN_STATUS", true);
				    			editor.putString("username", mPhoneEdt.getText().toString());
				    			// commit writes synchronously, so the values are stored before the
				    			// broadcast is sent.
				    			editor.commit();
				    			Intent i = new Intent("login_success_bd");
				    			sendBroadcast(i);
				    			finish();
			    			} else if (code.equals("2")) {
			    				Toast.makeText(TcspRegistFirstActivity.this, "该用户已注册", Toast.LENGTH_SHORT).show();				    				
			    			} else if (code.equals("99")){
			    				Toast.makeText(TcspRegistFirstActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();	
			    			}
			    		} catch (Exception e) {
			    			Toast.makeText(TcspRegistFirstActivity.this, "登陆失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			    		}

		    		}
		    	}
		    	
		    }
		};
		
	private Handler timeHandler = new Handler();	
    /**
     * Posted on timeHandler, so it runs on the main thread. From 90, the ninetieth tick brings
     * time to 0, resets it to 90 and enables the button again without posting another tick, which
     * ends the countdown.
     */
    private Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
            // handler自带方法实现定时器  
            time--;  
            if (time <= 0) {  
            	time = 90;  
                runOnUiThread(new Runnable() {  
                    public void run() {  
                    	mGetAuthCodeBtn.setEnabled(true);
                    	mAuthCodeHintTv.setText("");
                    	mGetAuthCodeBtn.setBackgroundResource(R.drawable.general_button_red_normal);
                    }  
                });  
            } else {  
            	mAuthCodeHintTv.setText("随机密码已发送，" + time + "秒后重新获取");
                timeHandler.postDelayed(this, 1000);  
            }  
        }  
    };  

	@Override
	protected void onDestroy() {
		// Drops any pending tick so runnable does not update views after the activity is
		// destroyed.
		timeHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void initUI()
	{
		((TextView)findViewById(R.id.title_tv)).setText("用户登录");
		mPhoneEdt = (EditText)findViewById(R.id.regist_phone_num_edit);
		mConfirmBtn = (Button)findViewById(R.id.register_confirm_btn);
		mGetAuthCodeBtn = (Button)findViewById(R.id.register_get_auth_code_btn);				
		mAuthCodeHintTv = (TextView)findViewById(R.id.regist_correct_phone_num_prompt);
		mPasswdHintTv = (TextView)findViewById(R.id.regist_passwd_hint_tv);
		mTitleBackImg = (ImageView)findViewById(R.id.title_back_Img);
		mAuthCodeEdt = (EditText)findViewById(R.id.register_auth_code_edt);
		
		mTitleBackImg.setOnClickListener(listener);
		mConfirmBtn.setOnClickListener(listener);
		mGetAuthCodeBtn.setOnClickListener(listener);	
	}
	
	/**
	 * Appends six random digits from 0 to 9 as a string, which keeps leading zeros: the digits 0,
	 * 4, 8, 2, 1, 3 give "048213".
	 */
	private String generate6AuthCode()
	{
		SecureRandom random = new SecureRandom();
		String result = "";
		for (int i = 0; i < 6; i++){
			result += random.nextInt(10);
		}
		return result;
	}
}
