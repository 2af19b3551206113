/*
 * Splash screen that checks for an app upgrade each time it resumes, then either moves on to
 * TcspMainActivity or shows an update dialog. A background thread checks connectivity and posts
 * "UpgradeAPK"; the reply goes as a message to mHandler on the main thread. GET_REMOTE_INFO parses
 * the reply into downLoadPath, update_content and versionNum, which needUpdate hands to
 * ManagerUpdate. When ManagerUpdate reports an update, MSG_NEED_UPDATE opens the dialog; otherwise
 * the main screen opens after DURATION. Network or server failures open NetConfPromptActivity with
 * an extra naming the cause.
 */
package com.ralrovex.tcsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovex.tcsp.debug.DebugFlags;
import com.ralrovex.tcsp.util.Configure;
import com.ralrovex.tcsp.util.ManagerUpdate;
import com.ralrovex.tcsp.util.NetWorkUtil;
import com.ralrovex.tcsp.util.PostHttpInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcspAppStart extends Activity {

	/**
	 * Milliseconds to wait before opening the main screen when no update is needed.
	 */
	private static final int DURATION = 2000;
	/**
	 * Delay before MSG_ENTER_MAIN is delivered after the user declines the update; that case then
	 * waits another 1000 ms, so cancel to main screen takes about 2000 ms.
	 */
	private long ENTER_MAIN_DELAY = 1000;

	/**
	 * Message codes for mHandler; each is a case in its switch.
	 */
	private static final int MSG_NEED_UPDATE = 0x02;
	private static final int MSG_ENTER_MAIN = 0x03;
	private static final int MSG_NET_ERROR = 0x04;
	private static final int GET_REMOTE_INFO = 0x112233;
	private ManagerUpdate mUpdateManager;
	private String downLoadPath;
	private String update_content;
	private Integer versionNum;

	private NetWorkUtil netUtil;
	private Runnable checkUpdateRunnable = new Runnable() {

		public void run() {
			// With no network an empty MSG_NET_ERROR is sent, so obj is null and the prompt opens
			// with neither extra.
			if (netUtil.isNetworkConnected(TcspAppStart.this)) {
				// Blocking network call, so it runs on the thread started in onResume; the two
				// strings compared below are the failure replies this handler expects from
				// postHttp.
				String response = PostHttpInterface.getInstance().postHttp(
						"UpgradeAPK", null);
				DebugFlags.logD("升级提醒:" + response);
				if (response.equals("未知错误")) {
					Message msg = mHandler.obtainMessage(MSG_NET_ERROR, "网络超时");
					msg.sendToTarget();
				} else if (response.equals("请求失败")) {// 服务器异常
					Message msg = mHandler.obtainMessage(MSG_NET_ERROR, "服务器异常");
					msg.sendToTarget();
				}
				else {
					// Any other reply goes as raw text to GET_REMOTE_INFO for parsing on the main
					// thread.
					Message msg = mHandler
							.obtainMessage(GET_REMOTE_INFO, response);
					msg.sendToTarget();
				}
			} else {
				mHandler.sendEmptyMessage(MSG_NET_ERROR);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NEED_UPDATE:
				// mUpdateManager is set in needUpdate before this message is posted, so the check
				// holds in this flow.
				if (mUpdateManager != null) {
					showUpdateDialog();
				}
				break;
			case MSG_ENTER_MAIN:
				// Bound to the main looper as well; adds its own 1000 ms on top of
				// ENTER_MAIN_DELAY.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(TcspAppStart.this,
								TcspMainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 1000);
				break;
			case MSG_NET_ERROR:
				// This screen is not finished here, so returning to it runs onResume and starts a
				// fresh check.
				Intent mIntent = new Intent();
				mIntent.setClass(TcspAppStart.this, NetConfPromptActivity.class);
				// 开始弹出网络配置的提示界面
				if (msg.obj != null) {
					if (msg.obj.equals("网络超时")) {
						mIntent.putExtra("NET_TIME_OUT", "网络超时！无法加载");
					}
					if (msg.obj.equals("服务器异常")) {
						mIntent.putExtra("SYSTEM_ERROR", "服务器请求失败!");
					}
				}

				startActivity(mIntent);
				break;
			case GET_REMOTE_INFO:
				String response = msg.obj.toString();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// Only Code "1" goes on. Any other code, or a reply that is not the expected
					// JSON, opens the prompt as a server failure.
					if (jsonObject.getString("Code").equals("1")) {
						// "Msg" holds a JSON array as text and only element 0 is read. Example:
						// Msg "[{\"DownUrl\":\"u\",\"Content\":\"c\",\"Versionid\":\"5\"}]" gives
						// downLoadPath "u", update_content "c", versionNum 5.
						JSONArray msgJson = new JSONArray(
								jsonObject.getString("Msg"));
						downLoadPath = new JSONObject(msgJson.getString(0))
								.getString("DownUrl");
						update_content = new JSONObject(msgJson.getString(0))
								.getString("Content");
						versionNum = Integer.parseInt(new JSONObject(msgJson
								.getString(0)).getString("Versionid"));
						// needUpdate must run after the three fields are set because it passes
						// them to ManagerUpdate; when it returns true, startMainActivity does
						// nothing and the dialog path takes over.
						startMainActivity(needUpdate());
					} else {
						mHandler.obtainMessage(MSG_NET_ERROR, "服务器异常").sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.obtainMessage(MSG_NET_ERROR, "服务器异常").sendToTarget();
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcsp_app_start_layout);

		// 获取屏幕尺寸
		Point point = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(point);
		DebugFlags.logD("屏幕的宽是：" + point.x + "\n" + "屏幕的高是：" + point.y);
		netUtil = new NetWorkUtil();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread(checkUpdateRunnable).start();
	}

	// 根据是否需要更新进行相应的启动
	private void startMainActivity(Boolean updateFlags) {

		// Only the no-update case schedules the main screen; the update case waits for the user's
		// choice in the dialog.
		if (!updateFlags) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(TcspAppStart.this,
							TcspMainActivity.class);
					startActivity(intent);
					finish();
				}

			}, DURATION);
		}
	}

	/**
	 * 显示更新对话框
	 */
	public void showUpdateDialog() {

		// The caller is already on the main thread, so this runs right away.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TcspAppStart.this);
				final AlertDialog alert = builder.create();

				// The custom layout is set on the window after show(), so the lookups below find
				// views from update_promotion_dialog.
				alert.show();
				alert.setCanceledOnTouchOutside(false);
				alert.getWindow().setContentView(
						R.layout.update_promotion_dialog);

				TextView myTitle = (TextView) alert.getWindow().findViewById(
						R.id.update_dialog_title);
				myTitle.setText("更新提示");

				Button btnNegativeButton = (Button) alert.getWindow()
						.findViewById(R.id.negativeButton);

				Configure.init(TcspAppStart.this);

				TextView myMessage = (TextView) alert.getWindow().findViewById(
						R.id.update_dialog_content);
				myMessage.setText(update_content);
				Button btnPositiveButton = (Button) alert.getWindow()
						.findViewById(R.id.positiveButton);
				// Accepting dismisses the dialog and hands off to ManagerUpdate; this path never
				// opens the main screen.
				btnPositiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						mUpdateManager.showWaitDialog();
						mUpdateManager.downloadTheFile();
					}
				});

				btnNegativeButton.setText("取消");
				btnNegativeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
						// The thread only queues a delayed message; the move to the main screen
						// still happens on the main thread.
						Thread t = new Thread() {
							public void run() {
								mHandler.sendEmptyMessageDelayed(MSG_ENTER_MAIN,
										ENTER_MAIN_DELAY);
							}
						};
						t.start();
					}
				});

			}

		});
	}

	/**
	 * Builds and initialises ManagerUpdate from the parsed reply. On true it posts
	 * MSG_NEED_UPDATE, which is handled after the current message, so the dialog appears only once
	 * GET_REMOTE_INFO returns.
	 */
	private boolean needUpdate() {
		mUpdateManager = new ManagerUpdate(this, versionNum, downLoadPath,
				update_content);
		mUpdateManager.init();
		if (mUpdateManager.checkIfUpdate()) {
			mHandler.obtainMessage(MSG_NEED_UPDATE).sendToTarget();
			return true;
		} else {
			return false;
		}
	}

}
