/*
 * Robolectric tests for signing in by phone and by platform, the profile, the city picker, the
 * using plan and feedback, run against the backend at Backend.start(). Phone sign-in takes the
 * verify code from what the backend prints to System.out, via appSms. Platform sign-in uses a
 * ShareSDK account set in the test and removed again in tearDown. Dialogs, popup windows and
 * launched activities are driven by hand: a started intent is read with getNextStartedActivity,
 * its activity is built from it and the result goes back through receiveResult. Server state is
 * then read through get() with the token the sign-in left in SharePre.
 */
package com.melvovik.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.calbedor.library.component.SideBar;
import com.calbedor.library.picture.GetPictureActivity;
import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.module.main.MainActivity;
import com.melvovik.app.module.splash.SplashActivity;
import com.melvovik.app.module.user.FeedbackActivity;
import com.melvovik.app.module.user.LoginActivity;
import com.melvovik.app.module.user.UserCityActivity;
import com.melvovik.app.module.user.UserInfoActivity;
import com.melvovik.app.module.user.UserPlanActivity;
import com.melvovik.app.module.user.UserPlanPreActivity;
import com.melvovik.app.utils.SharePre;
import com.melvovik.backend.Backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by phone and by platform, the profile, the city list, the using plan, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Removes the Wechat account after each test, so a test that never calls setAccount finds
	 * none, as platformSignsInOnlyWithAnAccount needs.
	 */
	@After
	public void tearDown() {
		ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
	}

	/**
	 * Walks the phone form: a bad number is refused, a code is requested and the countdown starts,
	 * empty and wrong codes are refused and the countdown runs out. The right code then signs in
	 * and routes through the splash to the main screen, and a second login screen skips the form.
	 */
	@Test
	public void phoneAndCodeSignInThroughSplashToMain() throws Exception {
		String phone = "13988010001";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View codeRow = login.findViewById(R.id.login_rl_verifyCode);
		EditText code = (EditText) login.findViewById(R.id.login_et_verifyCode);
		TextView button = (TextView) login.findViewById(R.id.login_tv_login);
		TextView countdown = (TextView) login.findViewById(R.id.login_tv_countdown);

		((EditText) login.findViewById(R.id.login_et_username)).setText("1398801000");
		button.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, codeRow.getVisibility());

		((EditText) login.findViewById(R.id.login_et_username)).setText(phone);
		// The click that requests the code runs inside appSms so the printed code is captured.
		String sms = appSms(phone, () -> {
			button.performClick();
			TestSupport.waitFor(() -> codeRow.getVisibility() == View.VISIBLE);
		});
		assertEquals("登录", button.getText().toString());
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// The countdown starts at 59s; two idle seconds take it to 57s.
		assertEquals("59s", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("57s", countdown.getText().toString());

		button.performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		// Picks whichever of two fixed codes differs from the one sent, so this attempt is sure to
		// be wrong.
		code.setText(sms.equals("000000") ? "111111" : "000000");
		button.performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SharePre.getInstance().getBoolean("is_login"));

		// Sixty more seconds pass the end of the countdown, which then hides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.GONE, countdown.getVisibility());

		// The wrong attempt left the sent code usable: it still signs in.
		code.setText(sms);
		button.performClick();
		TestSupport.waitFor(login::isFinishing);
		// Sign-in stores the flag, a non-empty token and a positive user id in SharePre.
		assertTrue(SharePre.getInstance().getBoolean("is_login"));
		assertFalse(SharePre.getInstance().getString("user_token").isEmpty());
		assertTrue(SharePre.getInstance().getInt("user_id", 0) > 0);
		Intent splash = shadowOf(login).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

		SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// Two idle seconds are enough for the splash to start MainActivity and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(splashActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splashActivity.isFinishing());

		// signed in: the form is skipped
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With no Wechat account the click starts nothing and signs no one in. After setAccount it
	 * signs in, stores the platform name, and the server profile gets the account's nickname, with
	 * gender 0 for the value given.
	 */
	@Test
	public void platformSignsInOnlyWithAnAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_iv_wechat).performClick();
		TestSupport.settle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(SharePre.getInstance().getBoolean("is_login"));

		ShareSDK.setAccount(Wechat.NAME, "wx-tuser-1", "微信小美", "http://example.com/a.png", "f");
		login.findViewById(R.id.login_iv_wechat).performClick();
		TestSupport.waitFor(login::isFinishing);
		assertEquals(SplashActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(SharePre.getInstance().getBoolean("is_login"));
		assertEquals(Wechat.NAME, SharePre.getInstance().getString("platform"));
		String me = get("/foundation/user/");
		assertTrue(me, me.contains("\"nickname\":\"微信小美\"") && me.contains("\"gender\":0"));
	}

	@Test
	public void platformSignsInWithoutAGender() throws Exception {
		// A null gender still signs in.
		ShareSDK.setAccount(Wechat.NAME, "wx-tuser-2", "微信小丽", "http://example.com/b.png", null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_iv_wechat).performClick();
		TestSupport.waitFor(login::isFinishing);
		assertTrue(SharePre.getInstance().getBoolean("is_login"));
	}

	/**
	 * Fills the profile, first hitting the validation errors, then saving it in full with a city
	 * from UserCityActivity and an avatar from GetPictureActivity. Then checks the server, a
	 * reopen, a later save that keeps avatar and city, and the main menu showing the name.
	 */
	@Test
	public void profileIsSavedAndShownAgainAndInTheMenu() throws Exception {
		TestSupport.signIn("13988010003");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TextView woman = (TextView) info.findViewById(R.id.user_tv_genderWoman);
		// Waits for the profile load, after which the woman choice shows as selected for this
		// fresh user.
		TestSupport.waitFor(woman::isSelected);
		EditText name = (EditText) info.findViewById(R.id.user_et_name);
		EditText email = (EditText) info.findViewById(R.id.user_et_email);
		View save = info.findViewById(R.id.title_tv_right);

		// A name of only spaces is refused like an empty one.
		name.setText("  ");
		save.performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		name.setText("小美");
		email.setText("xiaomei@");
		save.performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		email.setText("xiaomei@example.com");
		info.findViewById(R.id.user_tv_genderMan).performClick();
		info.findViewById(R.id.user_tv_birthday).performClick();
		// Year, month and day wheels, in that order.
		pickTime(1990, 5, 20);
		assertEquals("1990-05-20", text(info, R.id.user_tv_birthday));

		info.findViewById(R.id.user_tv_city).performClick();
		Intent cityRequest = shadowOf(info).getNextStartedActivity();
		UserCityActivity city = Robolectric.buildActivity(UserCityActivity.class, cityRequest).setup().get();
		// Group 3, child 0 of the city list is the city expected below.
		shadowOf(info).receiveResult(cityRequest, Activity.RESULT_OK, pickCity(city, 3, 0));
		assertEquals("杭州", text(info, R.id.user_tv_city));

		// avatar from the gallery: answer GetPictureActivity's pick with a local file
		info.findViewById(R.id.user_iv_portrait).performClick();
		// The dialog's layout comes from the library, so its id lives in the library's R.
		ShadowDialog.getLatestDialog().findViewById(com.calbedor.library.R.id.picture_tv_gallery).performClick();
		Intent pictureRequest = shadowOf(info).getNextStartedActivity();
		GetPictureActivity picture = Robolectric.buildActivity(GetPictureActivity.class, pictureRequest).setup().get();
		File photo = File.createTempFile("tuser-avatar", ".jpg");
		Files.write(photo.toPath(), "tuser avatar".getBytes(StandardCharsets.UTF_8));
		// GetPictureActivity starts its own picker; that is answered with a file: URI, and
		// GetPictureActivity's result is then forwarded to the profile.
		shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(info).receiveResult(pictureRequest, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
		// A save during the avatar upload is refused with a toast, so the test waits on the
		// private isUploading flag before saving again.
		save.performClick();
		assertEquals("头像上传中，请稍候", ShadowToast.getTextOfLatestToast());
		Field uploading = UserInfoActivity.class.getDeclaredField("isUploading");
		uploading.setAccessible(true);
		TestSupport.waitFor(() -> !uploading.getBoolean(info));
		save.performClick();
		TestSupport.waitFor(info::isFinishing);

		String me = get("/foundation/user/");
		for (String field : new String[]{"\"nickname\":\"小美\"", "\"email\":\"xiaomei@example.com\"", "\"birthday\":\"1990-05-20\"", "\"gender\":1", "\"city\":\"杭州\""})
			assertTrue(me, me.contains(field));
		// The avatar is stored as an absolute .jpg URL whose content must equal the picked file's
		// text.
		Matcher avatar = Pattern.compile("\"avatar\":\"(http[^\"]+\\.jpg)\"").matcher(me);
		assertTrue(me, avatar.find());
		assertEquals("tuser avatar", new String(new URL(avatar.group(1)).openStream().readAllBytes(), StandardCharsets.UTF_8));

		// the next open shows it; saving a new nickname keeps the avatar and the city
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		EditText againName = (EditText) again.findViewById(R.id.user_et_name);
		TestSupport.waitFor(() -> againName.getText().toString().equals("小美"));
		assertEquals("xiaomei@example.com", text(again, R.id.user_et_email));
		assertEquals("1990-05-20", text(again, R.id.user_tv_birthday));
		assertEquals("杭州", text(again, R.id.user_tv_city));
		assertTrue(again.findViewById(R.id.user_tv_genderMan).isSelected());
		againName.setText("小美美");
		again.findViewById(R.id.title_tv_right).performClick();
		TestSupport.waitFor(again::isFinishing);
		me = get("/foundation/user/");
		// The second save changed only the name, yet avatar and city are unchanged on the server.
		assertTrue(me, me.contains("\"avatar\":\"" + avatar.group(1) + "\"") && me.contains("\"city\":\"杭州\""));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's side menu shows the new nickname.
		TestSupport.waitFor(() -> text(main, R.id.slide_tv_name).equals("小美美"));
	}

	/**
	 * The city list has nine letter groups, all expanded. A group click keeps its group open,
	 * touching the side bar shows a letter and scrolls to its group, and a child click returns the
	 * name and pinyin.
	 */
	@Test
	public void cityListJumpsToALetterAndReturnsTheCity() throws Exception {
		UserCityActivity city = Robolectric.buildActivity(UserCityActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) city.findViewById(R.id.UserCity_elv_content);
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(9, adapter.getGroupCount());
		View group = adapter.getGroupView(5, true, null, list);
		assertEquals("S", ((TextView) group.findViewById(R.id.userCityItem_tv_title)).getText().toString());
		View child = adapter.getChildView(5, 0, false, null, list);
		assertEquals("上海", ((TextView) child.findViewById(R.id.userCityItem_tv_cityName)).getText().toString());
		for (int i = 0; i < 9; i++)
			assertTrue(list.isGroupExpanded(i));
		// A group click would usually collapse the group; this list keeps it expanded.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5)), 0);
		assertTrue(list.isGroupExpanded(5));

		SideBar bar = (SideBar) city.findViewById(R.id.UserCity_sb_sideBar);
		TextView letter = (TextView) city.findViewById(R.id.UserCity_tv_dialog);
		// The bar's height holds nine letters; 5.5/9 is the middle of the sixth slot, index 5,
		// whose group title is S.
		float y = bar.getHeight() * 5.5f / 9;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("S", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// The scroll to the group runs from the looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(5, ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getFirstVisiblePosition())));
		// Lifting the finger hides the letter overlay.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(View.INVISIBLE, letter.getVisibility());

		Intent result = pickCity(city, 3, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		assertEquals("杭州", result.getStringExtra("city"));
		assertEquals("hangzhou", result.getStringExtra("city_pinyin"));
	}

	@Test
	public void planIsSavedShownAndClearedByNone() throws Exception {
		String phone = "13988010005";
		TestSupport.signIn(phone);
		UserPlanPreActivity pre = Robolectric.buildActivity(UserPlanPreActivity.class).setup().get();
		// A fresh user has no plan, so no time line shows.
		assertEquals(View.GONE, pre.findViewById(R.id.usePlan_tv_oneTime).getVisibility());
		pre.findViewById(R.id.usePlan_rl_one).performClick();
		assertTrue(pre.isFinishing());
		UserPlanActivity plan = Robolectric.buildActivity(UserPlanActivity.class, shadowOf(pre).getNextStartedActivity()).setup().get();
		plan.findViewById(R.id.usePlan_rl_time).performClick();
		// Hour and minute wheels.
		pickTime(8, 30);
		assertEquals("08:30", text(plan, R.id.usePlan_tv_time));
		plan.findViewById(R.id.title_tv_right).performClick();
		TestSupport.waitFor(plan::isFinishing);
		String me = get("/foundation/user/");
		// Plan one is stored as using_plan 1, with the time as HH:mm.
		assertTrue(me, me.contains("\"using_plan\":1") && me.contains("\"plan_time\":\"08:30\""));

		// the main screen's menu loads the plan; its plan entry shows it
		pre = openPlanFromMain(phone);
		assertEquals("每天一次 08:30", text(pre, R.id.usePlan_tv_oneTime));
		pre.findViewById(R.id.usePlan_rl_none).performClick();
		TestSupport.waitFor(pre::isFinishing);
		assertTrue(get("/foundation/user/").contains("\"using_plan\":0"));
		// After none, the plan entry shows no time again.
		assertEquals(View.GONE, openPlanFromMain(phone).findViewById(R.id.usePlan_tv_oneTime).getVisibility());
	}

	@Test
	public void feedbackSendsTheTextAndRefusesAnEmptyOne() throws Exception {
		TestSupport.signIn("13988010006");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.title_tv_right).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_et_content)).setText("tuser: 仪器很好用");
		feedback.findViewById(R.id.title_tv_right).performClick();
		TestSupport.waitFor(() -> get("/api/feedback/").contains("tuser: 仪器很好用"));
	}

	/**
	 * Opens the main screen and waits until the menu shows the phone number as the name, which
	 * also lets the menu load the plan before its plan entry is followed to the pre screen.
	 */
	private static UserPlanPreActivity openPlanFromMain(String phone) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> text(main, R.id.slide_tv_name).equals(phone));
		main.findViewById(R.id.main_tv_plan).performClick();
		return Robolectric.buildActivity(UserPlanPreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Sets the wheels of the TimePopupWindow just shown and confirms. */
	private static void pickTime(int... values) {
		// The popup's content holds a button bar first and the wheel row second; each value goes
		// to the wheel at its index, and the bar's second child confirms.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup bar = (ViewGroup) root.getChildAt(0), wheels = (ViewGroup) root.getChildAt(1);
		for (int i = 0; i < values.length; i++)
			((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
		bar.getChildAt(1).performClick();
	}

	/** Clicks a city in UserCityActivity's list and returns the result it finishes with. */
	private static Intent pickCity(UserCityActivity city, int group, int child) throws Exception {
		ExpandableListView list = (ExpandableListView) city.findViewById(R.id.UserCity_elv_content);
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		// A child is reached by the flat position of its packed group and child pair; the activity
		// finishes on that click.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		assertTrue(city.isFinishing());
		return shadowOf(city).getResultIntent();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A GET to the stand-in as the app sends it, with the signed-in user's token. */
	private static String get(String path) throws Exception {
		// Sends a platform header of android together with the token.
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
		c.setRequestProperty("platform", "android");
		c.setRequestProperty("Authorization", "Token " + SharePre.getInstance().getString("user_token"));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * A step that may throw checked exceptions, so appSms can run clicks followed by waits.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** Runs the step and returns the verify code the stand-in "texted" to the phone meanwhile. */
	private static String appSms(String phone, Step step) throws Exception {
		// Swaps System.out for a buffer while the step runs and restores it in finally, even when
		// the step fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			step.run();
		} finally {
			System.setOut(out);
		}
		// Matches the phone number, any non-digits, then six digits, and takes the first match; a
		// printed line with the phone, a colon and 123456 yields 123456.
		Matcher m = Pattern.compile(phone + "\\D*(\\d{6})").matcher(log.toString("UTF-8"));
		assertTrue("no SMS for " + phone, m.find());
		return m.group(1);
	}
}
