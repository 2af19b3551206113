/*
 * Shows a static placeholder layout with nothing to load; tapping the back image in its title bar
 * finishes the activity and returns to the caller.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class GeneralDevelopingModule extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_developing_view);
		
		ImageView titleBackImg = (ImageView) findViewById(R.id.developing_title_back_Img);
		titleBackImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
