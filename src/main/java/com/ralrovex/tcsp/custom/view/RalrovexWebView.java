/*
 * WebView subclass with only the layout-inflation constructor and no behaviour of its own.
 */
package com.ralrovex.tcsp.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 支付及内容页使用的 WebView
 */
public class RalrovexWebView extends WebView {

	public RalrovexWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
