/*
 * Pages left and right through a list of image URLs passed in the intent as a JSON array. The list
 * is parsed once in onCreateExecute and captured by an inline PagerAdapter. The adapter creates a
 * plain ImageView per page, loads it with ImageLoader and removes it when the pager discards the
 * page.
 */
package com.melvovik.app.module.img;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvovik.app.R;
import com.melvovik.app.base.BaseActivity;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.constant.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片浏览：左右翻看传入的图片地址列表(images，JSON)
 */
public class ImagesActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_images;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        // The loading state is set to success at once, since nothing is fetched before the pager
        // is shown.
        setLoadingStatus(Status.SUCCESS);
        // The images extra must hold a JSON array of strings; for example, ["a.jpg","b.jpg"] gives
        // two pages.
        final List<String> images = new Gson().fromJson(getIntent().getStringExtra("images"),
                new TypeToken<List<String>>() {
                }.getType());
        ViewPager viewPager = getViewFinder().find(R.id.images_vp_content);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagesActivity.this);
                ImageLoader.getInstance().displayImage(images.get(position), imageView, Options.sImageOptions);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
