/*
 * Robolectric tests of a first launch on a 360x640dp xhdpi screen with native graphics. The first
 * test prepares the Backend and application context and starts GuideActivity. It then runs the
 * main looper, prints the visible texts and writes a PNG of the whole window before checking the
 * guide pager. The second test switches Bluetooth off and expects a request to enable it as the
 * next started activity.
 */
package com.melvovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovik.app.module.splash.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host (Robolectric) against the backend stand-in, as a user's first start. It prints the
 * texts of the screen it reaches and saves its screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
	@Test
	public void firstStartShowsTheFirstGuidePage() throws Exception {
		// This runs before the activity is built, so the Backend, the WzApplication context and an
		// enabled Bluetooth adapter are already in place.
		TestSupport.setUp();
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Lets posted main-looper work and any network answers land before the screen is read.
		TestSupport.settle();
		View screen = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(screen, texts);
		System.out.println("screen " + activity.getClass().getSimpleName() + ": " + texts);
		// Layout has run by now, so the decor view has a real size; a zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File shot = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + shot.getAbsolutePath());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_vp_content);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(pager.isShown());
	}

	@Test
	public void startWithBluetoothOffAsksToSwitchItOn() throws Exception {
		// No activity is built here, so the assertion expects the application itself to have
		// asked, as read from Robolectric's record of started activities.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		TestSupport.settle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	private static void collectTexts(View view, List<String> texts) {
		// Only shown, non-empty TextViews are collected; buttons and edit fields count too, since
		// they extend TextView.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
