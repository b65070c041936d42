/*
 * Supplies the fixed guide pages to a ViewPager, one stretched ImageView per drawable in IMAGES.
 */
package com.melvovik.app.module.splash;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvovik.app.R;

/**
 * @Description the three guide pages
 */
public class GuideImageAdapter extends PagerAdapter {
	/**
	 * Array order is page order. Adding a drawable adds a page, since getCount reads the array
	 * length.
	 */
	private static final int[] IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(IMAGES[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
