/*
 * Shows the splash screen for two seconds and then opens MainActivity. The delayed task runs on
 * the App's shared Handler, so it checks isFinishing() first and does nothing if the splash is
 * already closing. It also sets the "is_first" flag to false, the same flag GuideActivity reads to
 * decide whether to show the guide.
 */
package com.melvovik.app.module.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseActivity;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.module.main.MainActivity;
import com.melvovik.app.utils.SharePre;

public class SplashActivity extends BaseActivity {
	private ImageView mImageView;

	@Override
	protected int getContentView() {
		return R.layout.activity_splash;
	}

	@Override
	protected void onCreateExecute(Bundle savedInstanceState) {
		setTitleLayoutVisibility(View.GONE);
		setLoadingStatus(Status.SUCCESS);
		mImageView = getViewFinder().find(R.id.splash_iv_content);
		// The delay is 2 * 1000 = 2000 milliseconds.
		App.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Without this check, leaving the splash early, for example with Back, would still
				// open MainActivity two seconds later.
				if (isFinishing()) return;
				SharePre.getInstance().putBoolean("is_first", false);
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, 2 * 1000);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
