/*
 * Loads a network image into an ImageView without blocking the main thread. loadBitmap shows the
 * placeholder, tags the view with the URL and starts a thread that calls downloadBitmap, then
 * posts the result to the main looper. downloadBitmap is also called directly by ConImageGetter
 * and returns null on any failure, so callers keep their placeholder.
 */
package com.ralrovex.tcsp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralrovex.tcsp.R;
import com.ralrovex.tcsp.debug.DebugFlags;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片：加载期间显示 load_image，取到后按给定尺寸缩放显示。
 */
public class BitmapManager {

	/**
	 * Built on the main looper, so the posted runnables touch views on the UI thread whichever
	 * thread created this class.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		imageView.setImageResource(R.drawable.load_image);
		// A recycled row may be bound again before the old download ends; only the newest URL is
		// shown.
		imageView.setTag(R.id.TAG_VIEW, url);
		// A new thread on every call, with no pool and no cache, so rebinding a view downloads
		// again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url, width, height);
				if (bitmap == null) {
					return;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag(R.id.TAG_VIEW))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	static Bitmap downloadBitmap(String url, int width, int height) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			// Scales only when both sizes are positive; the 0, 0 passed by the pager and by
			// ConImageGetter keeps the decoded size. decodeStream returns null for data it can't
			// decode.
			if (bitmap != null && width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			return bitmap;
		} catch (Exception e) {
			DebugFlags.logE("图片加载失败: " + url + " " + e);
			return null;
		}
	}
}
