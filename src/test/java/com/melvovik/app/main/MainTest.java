/*
 * Exercises the main screen's flows under Robolectric: the first-start guide and the hand-off to
 * login, the use counter and side menu, connecting to a MaskDevice to light it or reset it, and
 * syncing use logs. The tests share static state, namely the UseLogDao database fields, the
 * remembered device type and address in App, and MainActivity.mConnected, so setUp and tearDown
 * reset it around each test. Activities are driven by hand: a click records the next intent, which
 * the test then starts itself or answers with receiveResult. The main looper is idled explicitly
 * wherever the code waits on delayed messages. The server helper reads back what the backend
 * recorded, using reflection.
 */
package com.melvovik.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.app.App;
import com.melvovik.app.db.UseLogDao;
import com.melvovik.app.db.UserDBHelper;
import com.melvovik.app.module.connect.Connect2Activity;
import com.melvovik.app.module.connect.ConnectActivity;
import com.melvovik.app.module.connect.ConnectDialog;
import com.melvovik.app.module.connect.ConnectPresenter;
import com.melvovik.app.module.connect.IConnectView;
import com.melvovik.app.module.connect.PopupActivity;
import com.melvovik.app.module.history.DiaryActivity;
import com.melvovik.app.module.knowledge.KnowledgeActivity;
import com.melvovik.app.module.main.MainActivity;
import com.melvovik.app.module.mall.OrdersActivity;
import com.melvovik.app.module.mall.ProductsActivity;
import com.melvovik.app.module.moments.MomentsActivity;
import com.melvovik.app.module.splash.GuideActivity;
import com.melvovik.app.module.user.LoginActivity;
import com.melvovik.app.module.user.SetupActivity;
import com.melvovik.app.module.user.UserCashBackActivity;
import com.melvovik.app.module.user.UserInfoActivity;
import com.melvovik.app.module.user.UserPlanPreActivity;
import com.melvovik.app.module.web.WebViewActivity;
import com.melvovik.app.utils.SharePre;
import com.melvovik.backend.Backend;
import com.melvovik.mask.MaskDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** First start, the main screen and its menu, using and resetting the mask. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// UseLogDao keeps its database in static fields: point them at this test's application
		set(UseLogDao.class, "db", null);
		set(UseLogDao.class, "helper", new UserDBHelper(RuntimeEnvironment.getApplication()));
		// Clearing the device type and address leaves no mask remembered, so each test starts
		// unpaired unless it sets one itself.
		App.getInstance().setBleDeviceType("").setBleMacAddress("");
	}

	@After
	public void tearDown() throws Exception {
		App.getInstance().setBleDeviceType("").setBleMacAddress("");
		// mConnected is static and outlives the activity, so it is cleared here; otherwise a later
		// test would start as already connected.
		MainActivity.mConnected = false;
	}

	@Test
	public void firstStartShowsTheGuideThenGoesStraightOn() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp_content);
		// Index 2 is the guide's third page; a touch down there leads on to the main screen.
		pager.setCurrentItem(2);
		long now = SystemClock.uptimeMillis();
		// An ACTION_DOWN at (10, 10), with equal down and event times, stands for the tap.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// logged out, the main screen hands over to the login
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// the next start skips the guide
		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// A second build of the guide starts MainActivity at once, without any touch.
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainScreenShowsUseInfoAndTheMenuOpensEachScreen() throws Exception {
		TestSupport.signIn("13947000002");
		// The sync stores one use for device M2 with 40 uses in total and 12 in the current
		// period.
		TestSupport.post("/api/sync-usage-log/", "usage_logs=[{\"timestamp\":\"1700000000\",\"apparatus_type\":\"KD\",\"apparatus_id\":\"M2\"}]"
				+ "&apparatus_id=M2&apparatus_type=KD&total_use_amount=40&current_period_use_amount=12");
		// The local count sits under the address followed by "ues_times", so "M2ues_times" holds
		// 12. The use test reads the same key pattern for its mask's MAC.
		SharePre.getInstance().putString("address", "M2");
		SharePre.getInstance().putInt("M2ues_times", 12);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The user's name and the use count arrive asynchronously, so the test waits until both
		// show before checking the rest.
		TestSupport.waitFor(() -> text(main, R.id.slide_tv_name).equals("13947000002") && text(main, R.id.circle_tv_times).equals("12"));
		assertEquals("/30", text(main, R.id.circle_tv_total));
		assertTrue(text(main, R.id.circle_tv_hint).startsWith("上次使用："));
		assertEquals("已使用12次", text(main, R.id.slide_tv_times));

		main.findViewById(R.id.main_tv_menu).performClick();
		assertTrue(main.findViewById(R.id.main_fl_menu).isShown());
		main.findViewById(R.id.slide_tv_home).performClick();
		assertTrue(!main.findViewById(R.id.main_fl_menu).isShown());
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i], so entries
		// must be added or moved in pairs.
		int[] ids = { R.id.main_tv_plan, R.id.slide_rl_userInfo, R.id.slide_tv_history, R.id.slide_tv_knowledge, R.id.slide_tv_zone,
				R.id.slide_tv_order, R.id.slide_tv_mall, R.id.slide_tv_setup, R.id.slide_tv_feedback, R.id.slide_tv_about };
		Class<?>[] screens = { UserPlanPreActivity.class, UserInfoActivity.class, DiaryActivity.class, KnowledgeActivity.class,
				MomentsActivity.class, OrdersActivity.class, ProductsActivity.class, SetupActivity.class, WebViewActivity.class, WebViewActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Indexes 8 and 9 are the feedback and about entries; both open WebViewActivity and
			// differ only in their url extra.
			if (i >= 8)
				assertEquals(Backend.start() + (i == 8 ? "/api/feedback/" : "/api/aboutus/"), started.getStringExtra("url"));
		}
	}

	@Test
	public void eachUseLightsTheMaskOnceCountsItAndTheCoursesLastOpensCashBack() throws Exception {
		TestSupport.signIn("13947000003");
		// The mask starts at 27 uses in its course and 73 in total, and the loop below uses it for
		// the 28th to 30th time.
		MaskDevice mask = phoneNear(new MaskDevice("XB2010", "0C:00:00:00:00:03", 27, 73)); // met for the first time
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Nothing is stored locally for this MAC yet, so the screen shows 0 of 30 whatever the
		// mask itself holds.
		TestSupport.waitFor(() -> text(main, R.id.circle_tv_times).equals("0") && text(main, R.id.circle_tv_total).equals("/30"));

		for (int use = 28; use <= 30; use++) {
			main.findViewById(R.id.main_tv_use).performClick();
			// The two settle calls separate the tap, the mask's advertisement and the dialog's
			// reaction to it.
			TestSupport.settle();
			mask.advertise();
			TestSupport.settle();
			ConnectDialog dialog = (ConnectDialog) ShadowDialog.getLatestDialog();
			if (use == 28) { // tapped in the list; after that the phone knows the mask and connects straight away
				ListView list = (ListView) dialog.findViewById(R.id.connect_lv_content);
				assertEquals(1, list.getAdapter().getCount());
				list.performItemClick(null, 0, 0);
			}
			// Choosing the mask, whether by a tap or automatically, closes the dialog and starts
			// the connection screen with the MAC in its "data" extra.
			assertFalse(dialog.isShowing());
			Intent connect = shadowOf(main).getNextStartedActivity();
			assertEquals("0C:00:00:00:00:03", connect.getStringExtra("data"));
			// Pausing and stopping main mirrors it going behind the connection screen; it is
			// restarted once the result has been handed back.
			controller.pause().stop();

			// count is a final copy of use, so the lambdas below can capture it.
			final int count = use;
			ActivityController<Connect2Activity> connecting = Robolectric.buildActivity(Connect2Activity.class, connect).setup();
			TestSupport.waitFor(() -> mask.getCurrent() == count);
			// Each pass advances the main looper by 50 ms, letting the connection screen's delayed
			// steps run, until that screen finishes.
			TestSupport.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return connecting.get().isFinishing();
			});
			assertEquals(Activity.RESULT_OK, shadowOf(connecting.get()).getResultCode());
			connecting.pause().stop().destroy(); // as Android does once it finishes: no later answer reaches it
			// Idling another 600 ms gives any repeated command time to arrive; the count must
			// still equal use afterwards.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(use, mask.getCurrent()); // lit once
			assertEquals(use, SharePre.getInstance().getInt("0C:00:00:00:00:03ues_times", 0)); // read after the light
			// Both counters rise by one per use. Starting from 73, use 28 stores 74, which is use
			// + 46.
			assertEquals(use + 46, SharePre.getInstance().getInt("0C:00:00:00:00:03total_times", 0));

			// The result is handed to main as the connection screen would return it; main then
			// shows the new count and sets the static connected flag.
			shadowOf(main).receiveResult(connect, Activity.RESULT_OK, null);
			assertEquals(String.valueOf(use), text(main, R.id.circle_tv_times));
			assertEquals("/30", text(main, R.id.circle_tv_total));
			assertTrue(MainActivity.mConnected);
			// The wait ends only once the local log table is empty, meaning the sync went through,
			// and main has started the next screen.
			controller.restart().resume();
			TestSupport.waitFor(() -> UseLogDao.getLogs().isEmpty() && shadowOf(main).peekNextStartedActivity() != null);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(PopupActivity.class.getName(), started.getComponent().getClassName());
			PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started).setup().get();
			if (use < 30) { // the backend has this use: its popup counts it
				// The connect dialog is the latest one seen so far, so waiting for a different
				// latest dialog waits for the popup's own.
				TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
				// For use 28 the popup reads 74 in total and 30 − 28 = 2 left in the course.
				assertEquals("累计使用" + (use + 46) + "次，本疗程还剩" + (30 - use) + "次",
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mainHint_tv_content)).getText().toString());
			} else {
				// At use 30 the course is finished, and the popup starts cash back instead of
				// showing a dialog.
				TestSupport.waitFor(() -> shadowOf(popup).peekNextStartedActivity() != null);
				assertEquals(UserCashBackActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
			}
			TestSupport.waitFor(() -> text(main, R.id.circle_tv_times).equals(String.valueOf(count))); // the use info: this cycle's uses
		}
		// Each of the three uses left one row for this MAC in the backend's log list, and the
		// first row's type field is 2.
		assertEquals(3, server("mLogs", "apparatus_id", "0C:00:00:00:00:03").size());
		assertEquals(2, server("mLogs", "apparatus_id", "0C:00:00:00:00:03").get(0).get("type"));
	}

	@Test
	public void discoveryReadsOnlyTheTypeWhateverTheOrderOfTheServices() {
		// Both orders of the write and device characteristics are tried, so the result cannot
		// depend on which service the presenter meets first.
		for (List<String> order : Arrays.asList(Arrays.asList(IConnectView.UUID_WRITE, IConnectView.UUID_DEVICE),
				Arrays.asList(IConnectView.UUID_DEVICE, IConnectView.UUID_WRITE))) {
			List<String> read = new ArrayList<>();
			// The callback records the UUID of each characteristic the presenter asks to read.
			ConnectPresenter presenter = new ConnectPresenter(characteristic -> read.add(characteristic.getUuid().toString()));
			presenter.displayGattServices(Arrays.asList(service(order.get(0)), service(order.get(1))));
			// Only the device characteristic is read, and the write characteristic is kept
			// whichever service comes first.
			assertEquals(Arrays.asList(IConnectView.UUID_DEVICE), read);
			assertEquals(IConnectView.UUID_WRITE, presenter.getWriteGattCharacteristic().getUuid().toString());
		}
	}

	@Test
	public void aLogStaysUntilTheServerHasIt() throws Exception {
		TestSupport.signIn("13947000004");
		// Signing out on the backend means the sync after this use cannot be accepted, so its log
		// must stay in the local table.
		TestSupport.post("/foundation/logout/", "t=");
		App.getInstance().setBleMacAddress("M4").setBleDeviceType("XB01");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tv_reset).performClick();
		Intent connect = shadowOf(main).getNextStartedActivity();
		// A cancelled result records no log; only RESULT_OK adds one.
		shadowOf(main).receiveResult(connect, Activity.RESULT_CANCELED, null);
		assertEquals(0, UseLogDao.getLogs().size());
		shadowOf(main).receiveResult(connect, Activity.RESULT_OK, null);
		TestSupport.settle();
		assertEquals(1, UseLogDao.getLogs().size());
		// The row stays local, and the backend holds none for M4.
		assertEquals(0, server("mLogs", "apparatus_id", "M4").size());
		// signed in again, the next use sends both logs
		TestSupport.signIn("13947000004");
		// After signing in again, the next OK result adds a second log and the sync sends both,
		// emptying the table.
		shadowOf(main).receiveResult(connect, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> UseLogDao.getLogs().isEmpty());
		assertEquals(2, server("mLogs", "apparatus_id", "M4").size());
	}

	@Test
	public void resetStartsTheMaskOverThenLightsIt() throws Exception {
		TestSupport.signIn("13947000005");
		// This mask starts at 25 uses in its course and 70 in total.
		MaskDevice mask = phoneNear(new MaskDevice("XB2010", "0C:00:00:00:00:05", 25, 70));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tv_reset).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		// With no mask remembered, reset first opens the scan screen with type 1.
		assertEquals(1, scan.getIntExtra("type", 0));
		ConnectActivity connectActivity = Robolectric.buildActivity(ConnectActivity.class, scan).setup().get();
		mask.advertise();
		TestSupport.settle();
		((ListView) connectActivity.findViewById(R.id.connect_lv_content)).performItemClick(null, 0, 0);
		Intent connect = shadowOf(connectActivity).getNextStartedActivity();
		Connect2Activity connecting = Robolectric.buildActivity(Connect2Activity.class, connect).setup().get();
		// Reset brings the course count to 0 first. After 300 ms, lighting raises it to 1 and the
		// total from 70 to 71, so reset leaves the total as it was.
		TestSupport.waitFor(() -> mask.getCurrent() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, mask.getCurrent());
		assertEquals(71, mask.getTotal());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After another 300 ms the connection screen has set RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(connecting).getResultCode());
		// Given that result, the scan screen finishes with RESULT_OK as well.
		shadowOf(connectActivity).receiveResult(connect, Activity.RESULT_OK, null);
		assertTrue(connectActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(connectActivity).getResultCode());
	}

	/** The phone has Bluetooth LE switched on, and the mask is in reach. */
	private static MaskDevice phoneNear(MaskDevice mask) {
		// Sets both the LE system feature and an enabled default adapter. The same mask is
		// returned, so it is created and prepared in one expression.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return mask;
	}

	/** A service holding one characteristic. */
	private static BluetoothGattService service(String characteristic) {
		// The service gets a random UUID, so only its characteristic's UUID tells the services
		// apart.
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(characteristic), BluetoothGattCharacteristic.PROPERTY_READ, 0));
		return service;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of one of the backend stand-in's lists whose key holds value. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> server(String list, String key, Object value) throws Exception {
		// sBackend is static and is read with a null receiver; it holds the backend object whose
		// private list field is named by list.
		Field backend = Backend.class.getDeclaredField("sBackend");
		backend.setAccessible(true);
		Field field = Backend.class.getDeclaredField(list);
		field.setAccessible(true);
		List<Map<String, Object>> rows = new ArrayList<>();
		// The list is copied before the loop, so the iteration runs over the rows present at call
		// time. Rows without the key give null, which value.equals rejects.
		for (Map<String, Object> row : new ArrayList<>((List<Map<String, Object>>) field.get(backend.get(null))))
			if (value.equals(row.get(key)))
				rows.add(row);
		return rows;
	}

	/**
	 * Sets a static field by name with a null receiver, bypassing access checks. It throws
	 * NoSuchFieldException if the class does not declare that name itself.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
