/*
 * Shows the first-run guide or goes straight to the main screen. onCreateExecute reads the
 * "is_first" flag from SharePre. When the flag is false, start() runs at once; otherwise a
 * ViewPager of guide images is shown. Touching the pager while it shows the page at index 2 also
 * calls start(), which clears the flag, opens MainActivity and finishes this activity, so later
 * launches skip the guide.
 */
package com.melvovik.app.module.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.melvovik.app.R;
import com.melvovik.app.base.BaseActivity;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.module.main.MainActivity;
import com.melvovik.app.utils.SharePre;

/**
 * @Description first run guide page
 */
public class GuideActivity extends BaseActivity {
	private ViewPager mViewPager;

	@Override
	protected int getContentView() {
		return R.layout.activity_guide;
	}

	@Override
	protected void onCreateExecute(Bundle savedInstanceState) {
		// The flag defaults to true when it was never stored, so a fresh install sees the guide.
		boolean isFirst = SharePre.getInstance().getBoolean("is_first", true);
		if (!isFirst) {
			start();
		} else {
			setTitleLayoutVisibility(View.GONE);
			setLoadingStatus(Status.SUCCESS);
			mViewPager = getViewFinder().find(R.id.guide_vp_content);
			mViewPager.setAdapter(new GuideImageAdapter());
			mViewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch on the page at index 2 ends the guide, and returning true consumes
					// the event. On earlier pages, returning false lets the pager handle swipes
					// normally.
					if (mViewPager.getCurrentItem() == 2) {
						start();
						return true;
					}
					return false;
				}
			});
			findViewById(R.id.guide_vp_content).setOnClickListener(this);
		}
	}

	private void start() {
		// The flag is written before leaving, so the guide is skipped from then on.
		SharePre.getInstance().putBoolean("is_first", false);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish() removes the guide from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
}
