package com.melvovik.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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
import com.melvovik.app.module.user.UserInfoActivity;
import com.melvovik.app.module.user.UserPlanPreActivity;
import com.melvovik.app.module.web.WebViewActivity;
import com.melvovik.app.utils.SharePre;
import com.melvovik.backend.Backend;
import com.melvovik.mask.MaskDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4, jobs 1-4: first start, the main screen and its menu, using and resetting the mask. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// UseLogDao keeps its database in static fields: point them at this test's application
		set(UseLogDao.class, "db", null);
		set(UseLogDao.class, "helper", new UserDBHelper(RuntimeEnvironment.getApplication()));
		App.getInstance().setBleDeviceType("").setBleMacAddress("");
	}

	@After
	public void tearDown() throws Exception {
		App.getInstance().setBleDeviceType("").setBleMacAddress("");
		MainActivity.mConnected = false;
	}

	@Test
	public void firstStartShowsTheGuideThenGoesStraightOn() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp_content);
		pager.setCurrentItem(2);
		long now = SystemClock.uptimeMillis();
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
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainScreenShowsUseInfoAndTheMenuOpensEachScreen() throws Exception {
		TestSupport.signIn("13947000002");
		TestSupport.post("/api/sync-usage-log/", "usage_logs=[{\"timestamp\":\"1700000000\",\"apparatus_type\":\"KD\",\"apparatus_id\":\"M2\"}]"
				+ "&apparatus_id=M2&apparatus_type=KD&total_use_amount=40&current_period_use_amount=12");
		SharePre.getInstance().putString("address", "M2");
		SharePre.getInstance().putInt("M2ues_times", 12);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> text(main, R.id.slide_tv_name).equals("13947000002") && text(main, R.id.circle_tv_times).equals("18"));
		assertEquals("/30", text(main, R.id.circle_tv_total));
		assertTrue(text(main, R.id.circle_tv_hint).startsWith("上次使用："));
		assertEquals("已使用12次", text(main, R.id.slide_tv_times));

		main.findViewById(R.id.main_tv_menu).performClick();
		assertTrue(main.findViewById(R.id.main_fl_menu).isShown());
		main.findViewById(R.id.slide_tv_home).performClick();
		assertTrue(!main.findViewById(R.id.main_fl_menu).isShown());
		int[] ids = { R.id.main_tv_plan, R.id.slide_rl_userInfo, R.id.slide_tv_history, R.id.slide_tv_knowledge, R.id.slide_tv_zone,
				R.id.slide_tv_order, R.id.slide_tv_mall, R.id.slide_tv_setup, R.id.slide_tv_feedback, R.id.slide_tv_about };
		Class<?>[] screens = { UserPlanPreActivity.class, UserInfoActivity.class, DiaryActivity.class, KnowledgeActivity.class,
				MomentsActivity.class, OrdersActivity.class, ProductsActivity.class, SetupActivity.class, WebViewActivity.class, WebViewActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i >= 8)
				assertEquals(Backend.start() + (i == 8 ? "/api/feedback/" : "/api/aboutus/"), started.getStringExtra("url"));
		}
	}

	@Test
	public void useLightsTheMaskAndSendsTheLog() throws Exception {
		TestSupport.signIn("13947000003");
		MaskDevice mask = phoneNear(new MaskDevice("KD2010", "0C:00:00:00:00:03", 12, 40));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TestSupport.waitFor(() -> text(main, R.id.circle_tv_total).equals("/30"));

		main.findViewById(R.id.main_tv_use).performClick();
		TestSupport.settle();
		mask.advertise();
		ConnectDialog dialog = (ConnectDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.connect_lv_content);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent connect = shadowOf(main).getNextStartedActivity();
		assertEquals("0C:00:00:00:00:03", connect.getStringExtra("data"));
		controller.pause().stop();

		Connect2Activity connecting = Robolectric.buildActivity(Connect2Activity.class, connect).setup().get();
		TestSupport.waitFor(() -> mask.getCurrent() == 13);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(connecting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(connecting).getResultCode());

		shadowOf(main).receiveResult(connect, Activity.RESULT_OK, null);
		assertEquals("13", text(main, R.id.circle_tv_times));
		assertTrue(MainActivity.mConnected);
		controller.restart().resume();
		TestSupport.waitFor(() -> UseLogDao.getLogs().isEmpty() && text(main, R.id.circle_tv_times).equals("17"));
		Map<String, Object> log = server("mLogs", "apparatus_id", "0C:00:00:00:00:03").get(0);
		assertEquals(1, log.get("type"));
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(PopupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLogStaysUntilTheServerHasIt() throws Exception {
		TestSupport.signIn("13947000004");
		TestSupport.post("/foundation/logout/", "t=");
		App.getInstance().setBleMacAddress("M4").setBleDeviceType("XB01");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tv_reset).performClick();
		Intent connect = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(connect, Activity.RESULT_CANCELED, null);
		assertEquals(0, UseLogDao.getLogs().size());
		shadowOf(main).receiveResult(connect, Activity.RESULT_OK, null);
		TestSupport.settle();
		assertEquals(1, UseLogDao.getLogs().size());
		assertEquals(0, server("mLogs", "apparatus_id", "M4").size());
		// signed in again, the next use sends both logs
		TestSupport.signIn("13947000004");
		shadowOf(main).receiveResult(connect, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> UseLogDao.getLogs().isEmpty());
		assertEquals(2, server("mLogs", "apparatus_id", "M4").size());
	}

	@Test
	public void resetStartsTheMaskOverThenLightsIt() throws Exception {
		TestSupport.signIn("13947000005");
		MaskDevice mask = phoneNear(new MaskDevice("XB2010", "0C:00:00:00:00:05", 25, 70));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tv_reset).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(1, scan.getIntExtra("type", 0));
		ConnectActivity connectActivity = Robolectric.buildActivity(ConnectActivity.class, scan).setup().get();
		mask.advertise();
		TestSupport.settle();
		((ListView) connectActivity.findViewById(R.id.connect_lv_content)).performItemClick(null, 0, 0);
		Intent connect = shadowOf(connectActivity).getNextStartedActivity();
		Connect2Activity connecting = Robolectric.buildActivity(Connect2Activity.class, connect).setup().get();
		TestSupport.waitFor(() -> mask.getCurrent() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, mask.getCurrent());
		assertEquals(71, mask.getTotal());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Activity.RESULT_OK, shadowOf(connecting).getResultCode());
		shadowOf(connectActivity).receiveResult(connect, Activity.RESULT_OK, null);
		assertTrue(connectActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(connectActivity).getResultCode());
	}

	/** The phone has Bluetooth LE switched on, and the mask is in reach. */
	private static MaskDevice phoneNear(MaskDevice mask) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return mask;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of one of the backend stand-in's lists whose key holds value. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> server(String list, String key, Object value) throws Exception {
		Field backend = Backend.class.getDeclaredField("sBackend");
		backend.setAccessible(true);
		Field field = Backend.class.getDeclaredField(list);
		field.setAccessible(true);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : new ArrayList<>((List<Map<String, Object>>) field.get(backend.get(null))))
			if (value.equals(row.get(key)))
				rows.add(row);
		return rows;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
