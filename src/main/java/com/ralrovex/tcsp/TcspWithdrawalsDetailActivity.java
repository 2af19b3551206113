/*
 * Shows the withdrawal detail layout; onCreate only sets the content view.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.os.Bundle;

public class TcspWithdrawalsDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal_detail_layout);
	}

}
