/*
 * Performs the second step of password recovery: it takes a new password twice and submits it for
 * the phone number passed in the "phone" extra. The confirm click checks that both entries are 6
 * to 20 characters long and equal. It then shows a progress dialog and posts uname and pwd to
 * "updatePassword" from a worker thread. handler dismisses the dialog. On a reply whose Code is
 * "1" it toasts success and moves to TcspRegistFirstActivity; any other reply shows a failure
 * hint.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.util.PostHttpInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TcspPwdReset extends Activity {

	private ImageView mTitleBackImg;
	private EditText mNewPasswordEdt;
	private EditText mRepeatPasswordEdt;
	private Button mConfirmBtn;
	private String mPhone;
	private TextView mHintTv;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcsp_password_reset_layout);
		
		initUI();
		// The number comes from the "phone" extra set by TcspPwdRecover; if the extra is absent,
		// mPhone is null and null goes into the request map as uname.
		mPhone = getIntent().getStringExtra("phone");
	}

	private void initUI() {
		((TextView)findViewById(R.id.title_tv)).setText("重置密码");
		mConfirmBtn = (Button) findViewById(R.id.commit_btn);
		mTitleBackImg = (ImageView) findViewById(R.id.title_back_Img);
		mNewPasswordEdt = (EditText) findViewById(R.id.pwd_input_zone);
		mRepeatPasswordEdt = (EditText) findViewById(R.id.pwd_verified_zone);
		mHintTv = (TextView) findViewById(R.id.pwd_reset_hint_tv);

		mConfirmBtn.setOnClickListener(listener);
		mTitleBackImg.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_Img:
				finish();
				break;

			case R.id.commit_btn:
				final String passwd = mNewPasswordEdt.getText()
						.toString();
				final String repeat_passwd = mRepeatPasswordEdt
						.getText().toString();
				// Checks run in order: first entry length, then second entry length, then
				// equality, and only the first failing check sets the hint and focus. For example,
				// "abc12" fails on length before the match is tested.
				if (passwd.length() < 6 || passwd.length() > 20) {
					mHintTv.setText("请输入正确的新密码!");
					mNewPasswordEdt.requestFocus();
				} else {
					if (repeat_passwd.length() < 6
							|| repeat_passwd.length() > 20) {
						mHintTv.setText("请再次输入正确的新密码!");
						mRepeatPasswordEdt.requestFocus();
					} else {
						if (!passwd.equals(repeat_passwd)) {
							mHintTv.setText("两次输入密码不一致，请重新输入!");
							mNewPasswordEdt.requestFocus();
						} else {
							mDialog = ProgressDialog
									.show(TcspPwdReset.this,
											"", "正在重置密码...");
							
							// The request runs off the UI thread, and its reply comes back to
							// handler as message 1.
							new Thread(new Runnable() {
								@Override
								public void run() {
									PostHttpInterface postInstance = PostHttpInterface
											.getInstance();
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("uname", mPhone);
									map.put("pwd", passwd);
									String str = postInstance
											.postHttp(
													"updatePassword",
													map);
									handler.sendMessage(handler
											.obtainMessage(1,
													str));
								}
							}).start();

						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				String result = msg.obj.toString();
				// Replies are handled as in the code request: an empty string, the known error
				// texts, a body that is not JSON, or a Code other than "1" all show the failure
				// hint.
				if (result.length() != 0 && !result.equals("请求失败")
						&& !result.equals("未知错误")) {
					String code = "";
					try {
						JSONObject json = new JSONObject(result);
						code = json.optString("Code");
					} catch (Exception e) {
					}
					if (!code.equals("1")) {
						mHintTv.setText("重置密码失败，请稍后重试！");
					} else {
						Toast.makeText(TcspPwdReset.this, "重置密码成功！",
								Toast.LENGTH_SHORT).show();
						// On success this screen finishes after opening TcspRegistFirstActivity,
						// so pressing back does not return here.
						Intent mIntent = new Intent(
								TcspPwdReset.this,
								TcspRegistFirstActivity.class);
						startActivity(mIntent);
						finish();
					}
				} else {
					mHintTv.setText("重置密码失败，请稍后重试！");
				}
			}

		};
	};

}
