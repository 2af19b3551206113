/*
 * Html.ImageGetter that returns a placeholder drawable at once and swaps in the real picture when
 * a background download finishes. Each img source gets its own LevelListDrawable that shows
 * load_image at level 0. The thread fetches through BitmapManager.downloadBitmap; back on the main
 * thread it adds the bitmap at level 1, resizes the bounds and sets the TextView's text again.
 */
package com.ralrovex.tcsp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.ralrovex.tcsp.R;

/**
 * Html 图片加载：先显示 load_image，图片取到后替换并刷新 TextView。
 */
public class ConImageGetter implements Html.ImageGetter {

	private final Context context;
	private final TextView textView;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public ConImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final LevelListDrawable holder = new LevelListDrawable();
		Drawable loading = context.getResources().getDrawable(R.drawable.load_image);
		holder.addLevel(0, 0, loading);
		// Bounds must be set before returning, because Html lays out the image with them; a
		// drawable without bounds would take no space.
		holder.setBounds(0, 0, loading.getIntrinsicWidth(), loading.getIntrinsicHeight());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapManager.downloadBitmap(source, 0, 0);
				// On a failed download the placeholder stays for good.
				if (bitmap == null) {
					return;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						BitmapDrawable image = new BitmapDrawable(context.getResources(), bitmap);
						// Level 0 keeps the placeholder; setLevel(1) below selects the downloaded
						// image, and the bounds follow its pixel size.
						holder.addLevel(1, 1, image);
						holder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
						holder.setLevel(1);
						// Setting the same text again lays it out with the new image size.
						textView.setText(textView.getText());
					}
				});
			}
		}).start();
		return holder;
	}
}
