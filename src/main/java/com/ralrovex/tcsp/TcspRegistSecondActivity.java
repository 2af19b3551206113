/*
 * Shows the registration success screen. Back opens a new first-step sign-in activity and closes
 * this one. The personal-center button sets the static TcspMainActivity.index to INDEX_PERSONAL
 * and then finishes.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TcspRegistSecondActivity extends Activity{
	private ImageView mTitleBackImg;
	private Button personalCenterBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcsp_regist_succeed_layout);
		initUI();
	}
	private OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.title_back_Img){
				// Back starts a new first-step activity, because finish alone would not show that
				// screen again.
				Intent intent = new Intent(TcspRegistSecondActivity.this, TcspRegistFirstActivity.class);
				startActivity(intent);
				finish();
			} else if (v.getId() == R.id.regist_access_personal_center_btn){
				// The static field is set before finish, so it already holds the new value when
				// this activity closes.
				TcspMainActivity.index = TcspMainActivity.INDEX_PERSONAL;
				finish();
			}
		}
		
	};	
	private void initUI()
	{
		((TextView)findViewById(R.id.title_tv)).setText("注册成功");
		mTitleBackImg = (ImageView)findViewById(R.id.title_back_Img);
		personalCenterBtn = (Button)findViewById(R.id.regist_access_personal_center_btn);
		mTitleBackImg.setOnClickListener(listener);
		personalCenterBtn.setOnClickListener(listener);
	}	
}
