/*
 * Customer-service screen: its title bar shows a string resource and its back image closes the
 * activity, and an entry places a phone call to a fixed number.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceOnlineDailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_service_online_layout);
		LinearLayout phoneDailEntry = (LinearLayout)findViewById(R.id.service_online_dailing_btn);
		phoneDailEntry.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission at runtime.
				Intent phoneIntent =new Intent("android.intent.action.CALL",
						Uri.parse("tel:4000000000"));
				startActivity(phoneIntent);
			}
		});
		((TextView)findViewById(R.id.title_tv)).setText(getResources().
				getString(R.string.personal_center_customer_service_str));
		((ImageView)findViewById(R.id.title_back_Img)).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
