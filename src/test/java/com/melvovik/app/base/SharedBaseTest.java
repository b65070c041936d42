/*
 * Robolectric tests, with native graphics, for pieces many screens share: the loading overlay and
 * its retry, and how server errors and network failures reach a CallbackAdapter. They also cover
 * the confirm dialog, the city side bar, the device-count broadcast, paging lists, the
 * auto-sliding pager, the progress ring, the use-log table and the date-key helpers. Each test
 * drives real activities or bare widgets and runs the main looper by hand through waitFor, settle
 * or idle, so asynchronous answers land before anything is asserted.
 */
package com.melvovik.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.library.component.CircleProgress;
import com.calbedor.library.component.CircularProgressDrawable;
import com.calbedor.library.component.WzListView;
import com.calbedor.library.utils.DateUtils;
import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.app.App;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.components.AutoSlideView;
import com.melvovik.app.components.GridViewWithHeaderAndFooter;
import com.melvovik.app.db.UseLog;
import com.melvovik.app.db.UseLogDao;
import com.melvovik.app.module.connect.Connect2Activity;
import com.melvovik.app.module.mall.ProductsActivity;
import com.melvovik.app.module.user.LoginActivity;
import com.melvovik.app.module.user.SetupActivity;
import com.melvovik.app.module.user.UserCityActivity;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.model.response.Cities;
import com.melvovik.app.utils.DateStringUtils;
import com.melvovik.app.utils.SharePre;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.RetrofitError;

/** The shared base the screens stand on: loading states, server answers, dialogs, widgets, the local use log, dates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedBaseTest {

	/**
	 * Before each test the Backend is started and WzApplication's context is set, because the
	 * screens below load data and preferences as soon as they are created.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void loadingViewShowsTheStatusAndRetriesOnlyWhenNotLoading() throws Exception {
		ProductsActivity a = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		View load = a.findViewById(R.id.base_load_layout);
		TextView text = a.findViewById(R.id.loading_status);
		View bar = a.findViewById(R.id.loading_progressBar);
		// The first product load must finish and hide the overlay before states are forced by
		// hand; otherwise its late answer could overwrite them.
		TestSupport.waitFor(() -> load.getVisibility() == View.GONE);

		// FAILED is the state in which a click on the overlay may retry; the click below must hide
		// the overlay again once the new load answers.
		a.setLoadingStatus(Status.FAILED);
		assertTrue(load.isShown());
		assertEquals(a.getString(R.string.load_failed), text.getText().toString());
		assertEquals(View.GONE, bar.getVisibility());
		load.performClick(); // retry: the products load again
		TestSupport.waitFor(() -> load.getVisibility() == View.GONE);

		// EMPTY and LOADING only change the text and spinner; LOADING is the state in which a
		// click on the overlay must be ignored.
		a.setLoadingStatus(Status.EMPTY);
		assertEquals(a.getString(R.string.load_empty), text.getText().toString());
		a.setLoadingStatus(Status.LOADING);
		assertEquals(a.getString(R.string.load_more_loading), text.getText().toString());
		assertEquals(View.VISIBLE, bar.getVisibility());
		load.performClick(); // already loading: no second request
		// Uses settle rather than waitFor, because a skipped request leaves nothing to wait on;
		// the overlay still being shown after a fixed run is the check.
		TestSupport.settle();
		assertTrue(load.isShown());
	}

	@Test
	public void serverErrorShowsItsMessageAndNetworkFailureCallsOnFailure() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_et_username)).setText("23900000001");
		// This number is refused by the Backend, so the request ends in a server error rather than
		// a success.
		a.findViewById(R.id.login_tv_login).performClick();
		// The toast must carry the server's own message, which says the phone number format is
		// incorrect.
		TestSupport.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.findViewById(R.id.login_rl_verifyCode).isShown()); // onSuccess not called
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // onFinished dismissed the progress

		// The second half calls CallbackAdapter.failure directly, with no server involved, and
		// records the order in which the callbacks run.
		List<String> calls = new ArrayList<>();
		new CallbackAdapter<BaseResponse>() {
			@Override
			public void onFailure(NetworkError error) {
				calls.add("failure " + error.getKind());
			}

			@Override
			public void onSuccess(BaseResponse response) {
				calls.add("success");
			}

			@Override
			public void onFinished() {
				calls.add("finished");
			}
		}.failure(RetrofitError.networkError("http://127.0.0.1:1/", new IOException("refused")));
		// The list equality proves onFailure sees kind NETWORK, onSuccess never runs, and
		// onFinished runs last and exactly once.
		assertEquals(List.of("failure NETWORK", "finished"), calls);
	}

	@Test
	public void confirmDialogCallsTheListenerOnlyOnConfirm() {
		SetupActivity a = Robolectric.buildActivity(SetupActivity.class).setup().get();
		a.findViewById(R.id.setup_tv_customerService).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirmDialog_tv_cancel).performClick();
		assertFalse(dialog.isShowing());
		// A null next activity proves that cancelling started nothing, not even the dialer.
		assertNull(shadowOf(a).getNextStartedActivity());

		// A second click shows a new dialog, so the latest one is fetched again instead of reusing
		// the cancelled one.
		a.findViewById(R.id.setup_tv_customerService).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirmDialog_tv_confirm).performClick();
		assertFalse(dialog.isShowing());
		Intent dial = shadowOf(a).getNextStartedActivity();
		// Confirming starts ACTION_DIAL with the customer-service number as a tel: URI, which only
		// opens the dialer and does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void sideBarTouchShowsTheLetterAndJumpsToItsCities() throws Exception {
		UserCityActivity a = Robolectric.buildActivity(UserCityActivity.class).setup().get();
		ExpandableListView list = a.findViewById(R.id.UserCity_elv_content);
		// Cities arrive asynchronously, so both the adapter and at least one laid-out row must
		// exist before heights and group counts are read.
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 0);
		View bar = a.findViewById(R.id.UserCity_sb_sideBar);
		TextView shown = a.findViewById(R.id.UserCity_tv_dialog);
		int groups = list.getExpandableListAdapter().getGroupCount();
		// The expected letter for the third group (index 2) is taken from the loaded data rather
		// than hard-coded.
		String letter = ((Cities) list.getExpandableListAdapter().getGroup(2)).getInitial();

		// A touch at 2.5 group heights falls in the middle of the third letter slot if the bar
		// divides its height evenly among the groups. For example, a 640-pixel bar with 10 groups
		// gives y = 160, inside slot 2, which spans 128 to 192.
		float y = bar.getHeight() * 2.5f / groups;
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; x = 5 sits
		// just inside the bar's left edge.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals(letter, shown.getText().toString());
		assertEquals(View.VISIBLE, shown.getVisibility());
		// Idling the main looper lets any posted scroll run before the list position is compared.
		shadowOf(Looper.getMainLooper()).idle();
		// getFlatListPosition turns group 2 into its row index in the flattened list, counting the
		// child rows of any expanded groups above it.
		assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), list.getFirstVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		// Lifting the finger hides the letter bubble as INVISIBLE, which keeps its layout space.
		assertEquals(View.INVISIBLE, shown.getVisibility());
	}

	@Test
	public void deviceCountsAreReadFromTheReversedHexText() throws Exception {
		String address = "AA:BB:CC:00:00:01";
		// The device type is cleared first so that a type set by another test cannot carry over
		// into this activity.
		App.getInstance().setBleDeviceType(null);
		Connect2Activity a = Robolectric.buildActivity(Connect2Activity.class,
				new Intent().putExtra("data", address)).setup().get();
		// the device sends its counts low byte first, as BCD: used 0012, total 3000
		a.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
				.putExtra("com.example.bluetooth.le.EXTRA_UUID_CHAR", "00001525-1212-efde-1523-785feabcd123")
				.putExtra("com.example.bluetooth.le.EXTRA_DATA_RAW", new byte[] { 0x00, 0x30, 0x12, 0x00 }));
		// The broadcast receiver runs on the main looper, so idling delivers the data before the
		// saved counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Traced: the four bytes reversed read 00 12 30 00. Their hex text 00123000 splits into
		// 0012 used and 3000 total, read as the decimals 12 and 3000. The keys are the address
		// followed by ues_times or total_times, so each device keeps its own counts.
		assertEquals(12, SharePre.getInstance().getInt(address + "ues_times", 0));
		assertEquals(3000, SharePre.getInstance().getInt(address + "total_times", 0));
	}

	@Test
	public void listsAskForTheNextPageAtTheEndAndNotWhileLoading() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// asked[0] counts the list's load-more calls and asked[1] the grid's; an array lets the
		// effectively final lambdas change them.
		int[] asked = new int[2];
		WzListView list = new WzListView(a);
		// With 100 rows the end of the list starts off screen, so an idle scroll event at the top
		// must not ask for a page.
		list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, Collections.nCopies(100, "x")));
		list.setOnLoadMoreListener(() -> asked[0]++);
		// The grid gets a header and only three items in two columns, so its end is visible from
		// the start.
		GridViewWithHeaderAndFooter grid = new GridViewWithHeaderAndFooter(a, null);
		grid.setNumColumns(2);
		grid.addHeaderView(new TextView(a));
		grid.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, Collections.nCopies(3, "x")));
		grid.setOnLoadMoreListener(() -> asked[1]++);
		LinearLayout root = new LinearLayout(a);
		root.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 splits the screen evenly between the list and the grid.
		root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
		a.setContentView(root);
		// Idling runs the layout pass, so the first and last visible positions are real before
		// scroll events are faked.
		shadowOf(Looper.getMainLooper()).idle();
		int idle = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

		list.onScrollStateChanged(list, idle); // top of a long list
		assertEquals(0, asked[0]);
		// Selecting the last row brings it into view; the next idle lets the layout that follows
		// take effect.
		list.setSelection(99);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, idle);
		list.onScrollStateChanged(list, idle); // still loading
		assertEquals(1, asked[0]);
		// setLoadComplete clears the loading flag, so being at the end again asks for one more
		// page.
		list.setLoadComplete();
		list.onScrollStateChanged(list, idle);
		// setLoadEndEmpty marks that no more pages exist, so the final event asks nothing and the
		// count stays at 2 rather than rising to 3.
		list.setLoadEndEmpty();
		list.onScrollStateChanged(list, idle);
		assertEquals(2, asked[0]);

		// The grid's end is visible at once: the first event asks (1), the second is ignored while
		// loading, and after setLoadComplete it asks again (2).
		grid.onScrollStateChanged(grid, idle);
		grid.onScrollStateChanged(grid, idle);
		assertEquals(1, asked[1]);
		grid.setLoadComplete();
		grid.onScrollStateChanged(grid, idle);
		assertEquals(2, asked[1]);
	}

	@Test
	public void slideViewTurnsThePagesRoundEveryFourSeconds() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AutoSlideView slide = new AutoSlideView(a);
		// Two bare pages are enough to see the turn wrap from the last page back to the first.
		slide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		a.setContentView(slide);
		// Test time advances only through idleFor, so the delays below are exact rather than
		// wall-clock.
		slide.startScroll();
		// 3.9 s is just short of a four-second turn, so page 0 must still show; the next 0.2 s
		// crosses the turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(0, slide.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, slide.getCurrentItem());
		// Four more seconds move past page 1, the last page, and wrap back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, slide.getCurrentItem());
	}

	@Test
	public void circleProgressDrawsTheProgressSet() {
		CircleProgress circle = new CircleProgress(RuntimeEnvironment.getApplication());
		CircularProgressDrawable ring = (CircularProgressDrawable) ((ImageView) circle
				.findViewById(com.calbedor.library.R.id.circle_iv_progress)).getDrawable();
		// w is used as the ring's thickness, so points w/2 in from an edge of the 100x100 bitmap
		// fall in the middle of the stroke.
		int w = circle.getResources().getDimensionPixelSize(R.dimen.drawable_ring_size);
		circle.setProgress(0.5f, 1000); // animated: half of the 3/4 ring, from lower left to the top
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Worked: 0.5 of a three-quarter ring is 0.5 x 0.75 = 0.375, which the drawable holds once
		// the one-second animation has finished within the two idled seconds.
		assertEquals(0.375f, ring.getProgress(), 0.001f);
		Bitmap b = draw(ring);
		// The painted arc runs from the lower left up to the top, so the top centre has colour and
		// the right side, past the arc's end, has none.
		assertNotEquals(0, Color.alpha(b.getPixel(50, w / 2)));
		assertEquals(0, Color.alpha(b.getPixel(99 - w / 2, 50)));

		circle.setTimes(40); // capped at 30 of 30: the full 3/4 ring, the bottom stays open
		assertEquals("30", ((TextView) circle.findViewById(com.calbedor.library.R.id.circle_tv_times)).getText().toString());
		b = draw(ring);
		assertNotEquals(0, Color.alpha(b.getPixel(99 - w / 2, 50)));
		// Even when full, the ring leaves the bottom centre unpainted; that is the open quarter.
		assertEquals(0, Color.alpha(b.getPixel(50, 99 - w / 2)));
	}

	@Test
	public void useLogsAreStoredReadAndCleared() {
		// The table is cleared first so the size checks see only the rows inserted here.
		UseLogDao.clear();
		for (String id : new String[] { "dev-1", "dev-2" }) {
			UseLog log = new UseLog();
			log.setTimestamp("20160305120000");
			log.setApparatus_type("white");
			log.setApparatus_id(id);
			UseLogDao.insertLog(log);
		}
		List<UseLog> logs = UseLogDao.getLogs();
		assertEquals(2, logs.size());
		// Index 1 is the second insert, so getLogs is expected to return rows in insertion order.
		assertEquals("dev-2", logs.get(1).getApparatus_id());
		assertEquals("white", logs.get(1).getApparatus_type());
		assertEquals("20160305120000", logs.get(1).getTimestamp());
		UseLogDao.clear();
		assertEquals(0, UseLogDao.getLogs().size());
	}

	@Test
	public void dateKeysMatchTheServersMonthAndDay() {
		// getMonthString pads the month to two digits, so the year 2016 and month 3 join as
		// 201603, the month-key form.
		assertEquals("201603", 2016 + DateUtils.getMonthString(3));
		assertEquals("201612", 2016 + DateUtils.getMonthString(12));
		assertEquals("05", DateStringUtils.getCurrentDay(5));
		assertEquals("15", DateStringUtils.getCurrentDay(15));
		// The month key 201603 and the day key 05 must round-trip to 2016-03-05; formatting uses
		// the same default time zone that the Date was built in.
		assertEquals("2016-03-05", new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.getDate("201603", "05")));
	}

	/**
	 * Drawing into fixed 100x100 bounds keeps the sampled pixel coordinates meaningful at any
	 * screen density.
	 */
	private static Bitmap draw(CircularProgressDrawable ring) {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		ring.setBounds(0, 0, 100, 100);
		ring.draw(new Canvas(b));
		return b;
	}
}
