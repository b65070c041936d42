/*
 * Pages through banner images, wrapping page positions around the banner list so every page index
 * maps to a banner. Each page is a new ImageView sized to the app's image height, loaded
 * asynchronously, and opening the banner's URL in a viewer when tapped; destroyItem removes the
 * same view that instantiateItem added and returned.
 */
package com.melvovik.app.module.moments.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbedor.library.utils.DebugLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.app.App;
import com.melvovik.app.constant.Options;
import com.melvovik.app.network.model.response.Banner;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private List<Banner> mBeans;

    public BannerAdapter(List<Banner> bean) {
        mBeans = bean;
    }

    @Override
    public int getCount() {
        // The page count is fixed and does not depend on how many banners there are; getSize gives
        // the real number of banners.
        return 1048;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getSize() {
        return mBeans.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(App.getInstance().getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.getInstance().getImgHeight()));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Positions wrap with modulo, e.g. 3 banners and position 7 give 7 % 3 = 1, the second
        // banner; the list must not be empty.
        final Banner banner = mBeans.get(position % mBeans.size());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(banner.getUrl())) {
                    // The intent carries FLAG_ACTIVITY_NEW_TASK because it is started from the
                    // application context rather than an activity; a failure to start, such as no
                    // app handling the URL, is only logged.
                    try {
                        App.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        DebugLog.d("ActivityNotFoundException: No Activity found to handle Intent");
                    }
                }
            }
        });
        ImageLoader.getInstance().displayImage(banner.getImage().getLarge(), imageView, Options.sImageOptions);
        container.addView(imageView);

        return imageView;
    }
}
