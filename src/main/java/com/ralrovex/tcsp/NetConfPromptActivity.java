/*
 * Shows one centred line of text as the whole screen: the NET_TIME_OUT extra if present, else
 * SYSTEM_ERROR, else a fixed no-network message.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 网络配置提示：显示启动页传来的错误信息（网络超时、服务器请求失败），没有时提示网络未连接。
 */
public class NetConfPromptActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// NET_TIME_OUT wins when both extras are set; a missing extra reads as null and falls
		// through to the next choice.
		String message = getIntent().getStringExtra("NET_TIME_OUT");
		if (message == null) {
			message = getIntent().getStringExtra("SYSTEM_ERROR");
		}
		if (message == null) {
			message = "网络未连接，请检查网络设置";
		}
		TextView prompt = new TextView(this);
		prompt.setGravity(Gravity.CENTER);
		prompt.setText(message);
		setContentView(prompt);
	}
}
