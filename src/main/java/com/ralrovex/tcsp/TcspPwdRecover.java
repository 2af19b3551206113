/*
 * Runs the first step of password recovery: it sends a six-digit code to a phone number and lets
 * the user continue once that code is typed back. generate6AuthCode makes the code on the device,
 * a worker thread posts it with the phone to "sendVerificationCode", and handler reads the reply
 * on the UI thread. A success starts a 60-second countdown in runnable that keeps the get-code
 * button disabled. The text watcher enables Next only when the typed code equals authCode. The
 * click also requires the phone field to still equal authPhone before TcspPwdReset opens with that
 * number.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

public class TcspPwdRecover extends Activity {

	private EditText mPhoneEdt;
	private Button mGetAuthCodeBtn; // 获取验证码按钮
	private Button mNextBtn; // 下一步
	private TextView mAuthCodeHintTv; // 获取验证码提示
	private ProgressDialog mDialog; // 数据提交进度框
	private ImageView mTitleBackImg; // 标题返回键
	private EditText mAuthCodeEdt; // 验证码编辑框
	private TextView mAuthCodeVerifyTv; // 验证码正确性提示
	/**
	 * Set only when a code is requested, so before any request an input of six or more characters
	 * can never match it.
	 */
	private String authCode = ""; // 验证码
	private String authPhone = ""; // 验证码发送到的手机号
	/**
	 * Counts down from 60 once per second and is put back to 60 when it reaches zero, ready for
	 * the next request.
	 */
	private int time = 60; // 重新获取验证码的倒计时秒数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcsp_pwd_recover_layout);

		initUI();
	}

	/**
	 * 初始化UI控件
	 */
	private void initUI() {
		((TextView)findViewById(R.id.title_tv)).setText("找回密码");
		mTitleBackImg = (ImageView) findViewById(R.id.title_back_Img);
		mAuthCodeHintTv = (TextView) findViewById(R.id.pwd_recover_auth_code_hint_tv);
		mAuthCodeVerifyTv = (TextView) findViewById(R.id.pwd_recover_auth_code_verify_hint_tv);
		mNextBtn = (Button) findViewById(R.id.general_next_step_btn);
		mGetAuthCodeBtn = (Button) findViewById(R.id.get_auth_code_btn);
		mPhoneEdt = (EditText) findViewById(R.id.pwd_recover_phone_num_edit);
		mAuthCodeEdt = (EditText) findViewById(R.id.pwd_recover_auth_code_edt);

		// Next starts disabled with the dimmed background and stays that way until a matching code
		// is typed.
		mNextBtn.setBackgroundResource(R.drawable.general_wane_bg_pressed);
		mNextBtn.setEnabled(false);

		mTitleBackImg.setOnClickListener(listener);
		mNextBtn.setOnClickListener(listener);
		mGetAuthCodeBtn.setOnClickListener(listener);
		mAuthCodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The comparison waits for at least six characters, and shorter input just keeps
				// Next disabled without a message. Input longer than six characters never equals
				// the code, so it shows the error.
				if (mAuthCodeEdt.getText().toString().length() >= 6) {
					if (authCode.equals(mAuthCodeEdt.getText().toString())) {
						mAuthCodeVerifyTv.setText("");
						mNextBtn.setEnabled(true);
						mNextBtn.setBackgroundResource(R.drawable.general_button_red_normal);
					} else {
						mAuthCodeVerifyTv.setText("验证码输入错误!");
						mNextBtn.setEnabled(false);
						mNextBtn.setBackgroundResource(R.drawable.general_wane_bg_pressed);
					}
				} else{
					mNextBtn.setEnabled(false);
					mNextBtn.setBackgroundResource(R.drawable.general_wane_bg_pressed);
				}
			}
		});

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_Img: // 标题返回图标
				finish();
				break;
			case R.id.general_next_step_btn:
				// The code was issued for authPhone, so if the phone field was edited after
				// sending, the changed number is refused.
				if (!authPhone.equals(mPhoneEdt.getText().toString())) {
					mAuthCodeVerifyTv.setText("验证码输入错误!");
					break;
				}
				Intent mIntent = new Intent(TcspPwdRecover.this,
						TcspPwdReset.class);
				mIntent.putExtra("phone", mPhoneEdt.getText().toString());
				startActivity(mIntent);
				finish();
				break;
			case R.id.get_auth_code_btn:
				final String phone = mPhoneEdt.getText().toString();
				if (!Util.isValidPhoneNumber(phone)) {
					Toast.makeText(TcspPwdRecover.this,
							"请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
					mPhoneEdt.requestFocus();
				} else {

					mDialog = ProgressDialog.show(TcspPwdRecover.this, "",
							"正在获取验证码...");
					// The code and target phone are recorded before the request returns, so the
					// watcher checks against this code even if sending fails.
					authCode = generate6AuthCode();
					authPhone = phone;
					new Thread(new Runnable() {
						@Override
						public void run() {
							PostHttpInterface postInstance = PostHttpInterface
									.getInstance();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("Phone", phone);
							map.put("VerificationCode", authCode);// 6位数字验证码
							String s = postInstance.postHttp(
									"sendVerificationCode", map);
							// The raw reply string, which may be an error text, is passed on as
							// message 1.
							handler.sendMessage(handler.obtainMessage(1, s));
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				String result = msg.obj.toString();
				// The empty string and the two error texts are treated as request failures.
				// Anything else is parsed, and text that is not JSON leaves code empty, so it also
				// counts as a failure.
				if (result.length() != 0 && !result.equals("请求失败")
						&& !result.equals("未知错误")) {
					String code = "";
					try {
						JSONObject json = new JSONObject(result);
						code = json.optString("Code");
					} catch (Exception e) {
					}
					if (!code.equals("1")) {
						mAuthCodeHintTv.setText("验证码获取失败!");
					} else {
						// On success the get-code button is locked and Next is disabled again,
						// since a new code replaces the old one. The first tick is scheduled one
						// second later.
						mGetAuthCodeBtn.setEnabled(false);
						mGetAuthCodeBtn.setBackgroundResource(R.drawable.general_wane_bg_pressed);
						mAuthCodeHintTv.setText("验证码已发送，" + time + "秒后重新获取");
						mNextBtn.setEnabled(false);
						mNextBtn.setBackgroundResource(R.drawable.general_wane_bg_pressed);
						timeHandler.postDelayed(runnable, 1000);
					}
				} else {
					mAuthCodeHintTv.setText("验证码获取失败!");
				}
			}
		};
	};

	private Handler timeHandler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick decrements first, so the hint shows 59 down to 1 before the button is
			// released when the count reaches zero.
			time--;
			if (time <= 0) {
				time = 60;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mGetAuthCodeBtn.setEnabled(true);
						mAuthCodeHintTv.setText("");
						mGetAuthCodeBtn.setBackgroundResource(R.drawable.general_button_red_normal);

					}
				});

			} else {
				mAuthCodeHintTv.setText("验证码已发送，" + time + "秒后重新获取");
				timeHandler.postDelayed(runnable, 1000);

			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the countdown stops touching views once the activity is
		// destroyed.
		timeHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Builds the code from six SecureRandom digits 0–9 appended as text, so leading zeros are
	 * kept, e.g. "042917".
	 */
	private String generate6AuthCode() {
		SecureRandom random = new SecureRandom();
		String result = "";
		for (int i = 0; i < 6; i++) {
			result += random.nextInt(10);
		}
		return result;
	}

}
