/*
 * Sends every message to android.util.Log under one fixed tag, at the level the method name gives,
 * and each of the five methods logs only while the compile-time flag is true.
 */
package com.ralrovex.tcsp.debug;

import android.util.Log;

/**
 * 用于调试信息的显示与隐藏
 */
public class DebugFlags {
	
	private static final String TAG = "Ralrovex";
	/**
	 * Compile-time constant, so setting it to false turns every log call in this class into a
	 * no-op.
	 */
	private static final boolean flag = true;
	
	public static void  logD(String msg){
		if(flag){
			Log.d(TAG, msg);
		}
	}
	
	public static void  logE(String msg){
		if(flag){
			Log.e(TAG, msg);
		}
		
	}
	
	
	public static void  logV(String msg){
		if(flag){
			Log.v(TAG, msg);
		}
		
	}
	
	public static void  logW(String msg){
		if(flag){
			Log.w(TAG, msg);
		}
		
	}
	
	public static void  logI(String msg){
		if(flag){
			Log.i(TAG, msg);
		}
		
	}

}
