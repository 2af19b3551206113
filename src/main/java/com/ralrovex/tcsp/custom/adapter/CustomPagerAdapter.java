/*
 * Pager adapter that builds one fit-centred ImageView per URL, fills it through BitmapManager's
 * background loader and adds it to or removes it from the pager container; each page's view is
 * also its key object.
 */
package com.ralrovex.tcsp.custom.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrovex.tcsp.util.BitmapManager;

import java.util.ArrayList;

/**
 * 商品图片浏览：每个地址一页图片
 */
public class CustomPagerAdapter extends PagerAdapter {

	private Context ctx;
	private ArrayList<String> imgUrls;
	/**
	 * A single loader serves every page; each download is tied to its view by the tag that
	 * loadBitmap sets, not by anything kept here.
	 */
	private BitmapManager bmpManager = new BitmapManager();

	public CustomPagerAdapter(Context ctx, ArrayList<String> imgUrls) {
		this.ctx = ctx;
		this.imgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		return imgUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(ctx);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Width and height of 0 keep the downloaded size; FIT_CENTER then scales the image into
		// the page.
		bmpManager.loadBitmap(imgUrls.get(position), imageView, 0, 0);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
