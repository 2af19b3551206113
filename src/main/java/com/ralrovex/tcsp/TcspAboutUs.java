/*
 * Static about page: inflates its layout and sets the action bar title.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.os.Bundle;

public class TcspAboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcsp_about_us_layout);
		getActionBar().setTitle("关于");
	}

}
