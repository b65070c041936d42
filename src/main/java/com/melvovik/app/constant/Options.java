/*
 * Shared image-loading display options: plain, circle-cropped, and 5dp rounded corners. All three
 * come from one base that caches in memory and on disk, applies EXIF orientation and decodes to
 * RGB_565.
 */
package com.melvovik.app.constant;

import android.graphics.Bitmap;

import com.calbedor.library.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载的显示选项
 */
public class Options {

	/** 普通图片 */
	public static final DisplayImageOptions sImageOptions = builder().build();

	/** 圆形头像 */
	public static final DisplayImageOptions sImageRoundOptions = builder()
			.displayer(new CircleBitmapDisplayer()).build();

	/** 小圆角图片 */
	public static final DisplayImageOptions sImageSubRoundOptions = builder()
			.displayer(new RoundedBitmapDisplayer(DisplayUtils.dp2px(5))).build();

	private static DisplayImageOptions.Builder builder() {
		// RGB_565 takes two bytes per pixel, half of ARGB_8888, but has no alpha channel.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
	}
}
