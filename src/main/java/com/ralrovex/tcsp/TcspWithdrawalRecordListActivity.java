/*
 * Shows the withdrawal record list layout; onCreate only sets the content view.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.os.Bundle;

public class TcspWithdrawalRecordListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal_record_list_layout);
	}

}
