/*
 * Static cache of the screen's pixel width, height and density, copied from an Activity by init;
 * until init runs all three read 0.
 */
package com.ralrovex.tcsp.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 保存屏幕尺寸与密度，供各界面使用
 */
public class Configure {

	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
	}
}
