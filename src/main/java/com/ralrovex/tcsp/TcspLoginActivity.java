/*
 * Login screen. The phone number is checked locally, then "loginUser" is posted with uname and
 * upwd on a background thread while a progress dialog shows. handler, on the main thread, closes
 * the dialog and reads the reply. An empty reply or a failure marker gives a generic error, a Code
 * other than "1" shows Msg, and Code "1" saves the login in shared_pref_file, broadcasts
 * "login_success_bd" and finishes. The other controls only open other screens or close this one.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovex.tcsp.util.PostHttpInterface;
import com.ralrovex.tcsp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TcspLoginActivity extends Activity implements View.OnClickListener{
	private ImageView mBackImg;
	private EditText phoneNumEdit; 
	private EditText pwdEdit;
	private TextView pwdRecover;
	private TextView errorPrompt;
	private Button loginBtn;
	private ImageView loginQQ;
	private ImageView loginWeibo;
	private Button mRegisterBtn;
	
	/**
	 * Shown when a request starts; handler dismisses it and sets it back to null.
	 */
	private ProgressDialog mDialog;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcsp_login_layout);
		initUI();
	}

	private void initUI() {
		phoneNumEdit = (EditText)findViewById(R.id.tcsp_login_phone_num_zone);
		pwdEdit = (EditText)findViewById(R.id.tcsp_login_pwd_zone);
		errorPrompt = (TextView)findViewById(R.id.login_error_prompt_text);
		pwdRecover = (TextView)findViewById(R.id.login_password_recover);
		loginBtn = (Button)findViewById(R.id.login_btn);
		loginQQ = (ImageView)findViewById(R.id.login_tp_qq_btn);
		loginWeibo = (ImageView)findViewById(R.id.login_tp_weibo_btn);
		
		mBackImg = (ImageView)findViewById(R.id.login_title_back_Img);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		
		mBackImg.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		pwdRecover.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		loginQQ.setOnClickListener(this);
		loginWeibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		int id = v.getId();
		switch(id)
		{
		case R.id.login_title_back_Img:{

			finish();

			break;
		}
		case R.id.register_btn://去注册页面
			startActivity(new Intent(this,TcspRegistFirstActivity.class));
			// Finishing here means leaving registration does not return to this screen.
			finish();
			break;
		case R.id.login_btn:
			// Only the phone number is checked; the password is sent as typed, even if empty.
			if(!Util.isValidPhoneNumber(phoneNumEdit.getText().toString()))
			{
				errorPrompt.setText("请输入正确的手机号码！");
			}else
			{
				mDialog = ProgressDialog.show(TcspLoginActivity.this, "", "登录中... ");
				errorPrompt.setText("");
				// Both values are read on the main thread before the worker starts, so the worker
				// never touches the views.
				final String phone = phoneNumEdit.getText().toString();
				final String passwd = pwdEdit.getText().toString();
				new Thread(new Runnable() {
					public void run() { 
						PostHttpInterface postInstance = PostHttpInterface.getInstance();
						Map<String, Object> infoMap = new HashMap<String, Object>();
						infoMap.put("uname", phone);//phone
						infoMap.put("upwd", passwd);//pwd
						// The raw reply is passed as obj of message 1 with no parsing on this
						// thread.
						handler.sendMessage(handler.obtainMessage(1, postInstance.postHttp("loginUser", infoMap)));
					}}).start();//登录用户信息
			}
			break;
		case R.id.login_password_recover:
			mIntent = new Intent(this, TcspPwdRecover.class);
			startActivity(mIntent);
			break;
		case R.id.login_tp_qq_btn:
			mIntent = new Intent(this, GeneralDevelopingModule.class);
			startActivity(mIntent);
			break;
		case R.id.login_tp_weibo_btn:
			mIntent = new Intent(this, GeneralDevelopingModule.class);
			startActivity(mIntent);
			break;
		default:
			break;

		}
	}
	
	 /**
	  * Created during activity construction, so it runs on the main thread and may update
	  * errorPrompt.
	  */
	 private Handler handler = new Handler(){

		 @Override
		 public void handleMessage(Message msg) {
			 if(msg.what == 1)
			 {
				 if(mDialog != null){
					 mDialog.dismiss();
					 mDialog = null;
				 }
				 
				 String result = msg.obj.toString();
				 String code = "";
				 String message = "登录失败，请稍后重试!";
				 // Empty reply and the two failure markers all give the same generic text.
				 if(result.length()==0 
						 || result.equals("请求失败")
						 || result.equals("未知错误"))
				 { 
					 errorPrompt.setText("登录失败，请稍后重试!");
				 }else
				 {
					 // optString returns "" for a missing key. A body that is not JSON leaves code
					 // as "" and message as the failure text. For example, "abc" ends in the else branch
					 // and sets the prompt to "登录失败，请稍后重试!".
					 try {
						 code = new JSONObject(result).optString("Code");
					 } catch (Exception e) {

					 }	
					 try {
						 // On success "Msg" is a JSON array, so its text lands in message but is
						 // shown only when code is not "1".
						 message = new JSONObject(result).optString("Msg");
					 } catch (Exception e) {

					 }
					 if(!code.equals("1"))
					 {
						 errorPrompt.setText(message);
					 }
					 else
					 {//登录成功 保存UID 和 usrname
						 String uid = "";
						 try {
							 // The user id is the "id" of the first element in the "Msg" array;
							 // any failure leaves uid as "" and it is still saved.
							 uid = new JSONArray(new JSONObject(result).optString("Msg")).getJSONObject(0).optString("id");
						 } catch (Exception e) {

						 }
						 // commit() writes synchronously before the broadcast, so receivers of
						 // login_success_bd can read the saved values.
						 SharedPreferences sp = getSharedPreferences("shared_pref_file", MODE_PRIVATE);     
						 SharedPreferences.Editor editor = sp.edit();
						 editor.putBoolean("LOGIN_STATUS", true);
						 editor.putString("user_id", uid);
						 editor.putString("username", phoneNumEdit.getText().toString());
						 editor.commit();

						 sendBroadcast(new Intent("login_success_bd"));

						 finish();
					 }

				 }			 
			 }		 
		 }
	 };

}
