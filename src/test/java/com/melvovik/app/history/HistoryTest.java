/*
 * Robolectric tests of the diary screens against the Backend's HTTP server. Each test signs in
 * with its own phone number, which keeps each test's records apart. Tests seed records with direct
 * POSTs, open DiaryActivity or HistoryActivity, and read the calendar and photo grid through
 * helpers that find day cells by their CalendarDay tag and detect underline spans. Photo picks are
 * driven through PictureDialog and GetPictureActivity by replaying activity results by hand.
 * Outcomes are checked on screen and by GETting the month's records back from the Backend.
 */
package com.melvovik.app.history;

import static com.melvovik.app.TestSupport.post;
import static com.melvovik.app.TestSupport.signIn;
import static com.melvovik.app.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calbedor.library.picture.GetPictureActivity;
import com.calbedor.library.picture.PictureDialog;
import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.app.App;
import com.melvovik.app.module.history.DiaryActivity;
import com.melvovik.app.module.history.HistoryActivity;
import com.melvovik.app.module.history.HistoryDetailActivity;
import com.melvovik.app.module.history.TadpoleHistoryFragment;
import com.melvovik.app.module.history.WhiteHistoryFragment;
import com.melvovik.app.module.moments.MomentsCreateActivity;
import com.melvovik.app.network.model.response.HistoryRecord;
import com.melvovik.app.utils.SharePre;
import com.melvovik.backend.Backend;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The diary (calendar, photo grid, adding a record), the record detail and HistoryActivity. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * The current month as yyyyMM is the path key of the month-records requests below.
	 */
	private static final String MONTH = new SimpleDateFormat("yyyyMM").format(new Date());

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		// The device type lives on the App singleton, so clearing it stops one test's choice from
		// leaking into the next.
		App.getInstance().setBleDeviceType(null);
	}

	@Test
	public void diaryMarksTheMonthFillsTheChosenDayReloadsAnotherMonthAndSwitchesTabs() throws Exception {
		signIn("13977100001");
		// Type 1 is the tadpole type; one photo today gives the grid that photo plus today's add
		// cell, hence the count of 2.
		post("/api/records/", "image_url=a.jpg&apparatus_type=1");
		// This builds a usage log for the 10th of last month, sent as epoch milliseconds inside
		// URL-encoded JSON.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, 10);
		post("/api/sync-usage-log/", "total_use_amount=1&current_period_use_amount=1&usage_logs="
				+ URLEncoder.encode("[{\"timestamp\":\"" + last.getTimeInMillis() + "\",\"apparatus_type\":\"KD01\"}]", "UTF-8"));

		// No device type is set, so the tadpole tab is the one expected to be selected.
		DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		assertTrue(diary.findViewById(R.id.diary_tv_tadpole).isSelected());
		GridView grid = (GridView) diary.findViewById(R.id.history_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertNull(((HistoryRecord) grid.getAdapter().getItem(0)).getImage()); // today's add cell first
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.historyImgItem_tv_add).getVisibility());
		// Today is underlined because it has a tadpole photo; underlined() looks for an
		// UnderlineSpan in the cell's text.
		assertTrue(underlined(cell(diary, new Date())));

		// another month: the calendar's "<" (its top bar is hidden; a swipe does the same)
		((ViewGroup) calendar(diary).getChildAt(0)).getChildAt(0).performClick();
		// The previous month loads asynchronously; the wait ends once the logged day's background
		// becomes a ColorDrawable.
		waitFor(() -> cell(diary, last.getTime()).getBackground() instanceof ColorDrawable);
		// The blue_sky fill marks the day with a usage log, separate from the underline used for
		// photos.
		assertEquals(diary.getResources().getColor(R.color.blue_sky), ((ColorDrawable) cell(diary, last.getTime()).getBackground()).getColor());
		// The click refills the grid at once from the loaded month; a past day with no photo gets
		// no add cell, so the grid is empty.
		cell(diary, last.getTime()).performClick();
		assertEquals(0, grid.getAdapter().getCount()); // a past day without photos, no add cell

		// Switching tabs swaps the fragment, so the grid is looked up again below, because the old
		// reference still points at the tadpole view.
		diary.findViewById(R.id.diary_tv_white).performClick();
		// Lets the fragment change and any loads run before the selection and the fragment are
		// checked.
		TestSupport.settle();
		assertTrue(diary.findViewById(R.id.diary_tv_white).isSelected());
		assertFalse(diary.findViewById(R.id.diary_tv_tadpole).isSelected());
		assertTrue(diary.getSupportFragmentManager().findFragmentById(R.id.diary_ll_content) instanceof WhiteHistoryFragment);
		GridView white = (GridView) diary.findViewById(R.id.history_gridView);
		// The white grid shows only the add cell, because the tadpole photo has a different
		// apparatus type.
		waitFor(() -> white.getAdapter() != null && white.getAdapter().getCount() == 1); // the tadpole photo is not a white one
		assertFalse(underlined(cell(diary, new Date())));
	}

	@Test
	public void theAddCellTakesAGalleryPhotoUploadsItAndShowsItInTodaysGrid() throws Exception {
		signIn("13977100002");
		DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		GridView grid = (GridView) diary.findViewById(R.id.history_gridView);
		// A new user has no photos, so the only item is the add cell.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// Four known bytes let the test check that the stored file matches the upload byte for
		// byte.
		File photo = File.createTempFile("face", ".jpg");
		Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});

		pickFromGallery(diary, grid, photo);
		// The upload answers asynchronously; the new photo lands after the add cell, at index 1.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		HistoryRecord record = (HistoryRecord) grid.getAdapter().getItem(1);
		// getLarge gives a URL; reading it back proves the image bytes were stored, not just a
		// record.
		assertArrayEquals(new byte[]{1, 2, 3, 4}, read(record.getImage().getLarge()));
		// The user's tadpole records for this month must now list the uploaded filename.
		assertTrue(get("/api/month-records/" + MONTH + "/?apparatus_type=1").contains(record.getImage().getFilename()));
	}

	@Test
	public void aFailedUploadShowsItsMessageAndAddsNothing() throws Exception {
		signIn("13977100003");
		DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		GridView grid = (GridView) diary.findViewById(R.id.history_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		// A file that does not exist makes the upload fail, and the error toast names the file.
		pickFromGallery(diary, grid, new File("/nonexistent/gone.jpg"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("gone.jpg"));
		// settle gives any late success a chance to add a cell, so the count of 1 below is a real
		// check.
		TestSupport.settle();
		assertEquals(1, grid.getAdapter().getCount());
		// Without a records key, the month answer shows that nothing was saved for this user.
		assertFalse(get("/api/month-records/" + MONTH + "/?apparatus_type=1").contains("\"records\""));
	}

	@Test
	public void aPhotoOpensItsDetailWithTheDayAsTitleSwipesAndDeletesAfterAsking() throws Exception {
		signIn("13977100004");
		post("/api/records/", "image_url=a.jpg&apparatus_type=1");
		post("/api/records/", "image_url=b.jpg&apparatus_type=1");
		DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		GridView grid = (GridView) diary.findViewById(R.id.history_gridView);
		// The count of 3 is two photos plus today's add cell.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		grid.performItemClick(null, 2, 2); // the older photo, a.jpg
		// The click only records an intent, so the detail activity is built by hand from it.
		Intent intent = shadowOf(diary).getNextStartedActivity();
		assertEquals(HistoryDetailActivity.class.getName(), intent.getComponent().getClassName());
		HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
		Calendar today = Calendar.getInstance();
		// The title is the month, 月, the day, then 日; Calendar.MONTH counts from 0, hence the + 1.
		assertEquals((today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日", text(detail, R.id.title_tv_centre));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.historyDetail_vp_content);
		// The pager opens on the clicked photo; a.jpg is the second of two, so the index is 1 and
		// the label reads 2/2.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", text(detail, R.id.historyDetail_tv_position));
		pager.setCurrentItem(0);
		assertEquals("1/2", text(detail, R.id.historyDetail_tv_position));

		// The right title button only asks for confirmation; deleting waits for the confirm click.
		detail.findViewById(R.id.title_tv_right).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertTrue(get("/api/month-records/" + MONTH + "/?apparatus_type=1").contains("b.jpg")); // nothing yet
		// Confirming deletes the shown photo, b.jpg after the swipe to page 0, and the pager
		// shrinks to a single page.
		confirm.findViewById(R.id.dialogConfirm_tv_confirm).performClick();
		waitFor(() -> "1/1".equals(text(detail, R.id.historyDetail_tv_position)));
		assertEquals(1, pager.getAdapter().getCount());
		String month = get("/api/month-records/" + MONTH + "/?apparatus_type=1");
		assertFalse(month.contains("b.jpg"));
		assertTrue(month.contains("a.jpg"));

		// Deleting the last photo finishes the detail screen instead of leaving an empty pager.
		detail.findViewById(R.id.title_tv_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm_tv_confirm).performClick();
		waitFor(detail::isFinishing);
		assertFalse(get("/api/month-records/" + MONTH + "/?apparatus_type=1").contains("a.jpg"));
	}

	@Test
	public void eachShareAnswersThroughShareSdkAndMomentsGetsTheImage() throws Exception {
		signIn("13977100005");
		// Type 2 is the white calendar's type, matching the WM01 device set next, so the white
		// grid shows the photo.
		post("/api/records/", "image_url=c.jpg&apparatus_type=2");
		App.getInstance().setBleDeviceType("WM01");
		DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		GridView grid = (GridView) diary.findViewById(R.id.history_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Index 0 is the add cell, so index 1 is the only photo.
		grid.performItemClick(null, 1, 1);
		HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class,
				shadowOf(diary).getNextStartedActivity()).setup().get();

		// Each share button must end in a toast reading onComplete:9; toasts are reset first so an
		// earlier one cannot satisfy the wait.
		for (int id : new int[]{R.id.historyDetail_tv_weChat, R.id.historyDetail_tv_weChatZone, R.id.historyDetail_tv_sina, R.id.historyDetail_tv_qq}) {
			ShadowToast.reset();
			detail.findViewById(id).performClick();
			waitFor(() -> "onComplete:9".equals(ShadowToast.getTextOfLatestToast()));
		}
		detail.findViewById(R.id.historyDetail_tv_moments).performClick();
		Intent moments = shadowOf(detail).getNextStartedActivity();
		assertEquals(MomentsCreateActivity.class.getName(), moments.getComponent().getClassName());
		// The moments screen receives the image as JSON text that carries its filename.
		assertTrue(moments.getStringExtra("img_url").contains("\"filename\":\"c.jpg\""));
	}

	@Test
	public void theDeviceTypeChoosesTheCalendar() throws Exception {
		signIn("13977100006");
		// A KD device type picks the tadpole tab and fragment, and a WM type picks the white ones.
		App.getInstance().setBleDeviceType("KD02");
		DiaryActivity kd = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		assertTrue(kd.findViewById(R.id.diary_tv_tadpole).isSelected());
		assertTrue(kd.getSupportFragmentManager().findFragmentById(R.id.diary_ll_content) instanceof TadpoleHistoryFragment);

		App.getInstance().setBleDeviceType("WM01");
		DiaryActivity white = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		assertTrue(white.findViewById(R.id.diary_tv_white).isSelected());
		assertTrue(white.getSupportFragmentManager().findFragmentById(R.id.diary_ll_content) instanceof WhiteHistoryFragment);
	}

	@Test
	public void historyActivityShowsItsCalendarAndTheChosenDaysGrid() throws Exception {
		signIn("13977100007");
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals(history.getString(R.string.diary), text(history, R.id.title_tv_centre));
		GridView grid = (GridView) history.findViewById(R.id.history_gridView);
		assertNull(grid.getAdapter()); // it fetches nothing
		// Clicking today fills the grid with the add cell alone, since this user has no photos.
		cell(history, new Date()).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		// Position 0 is the add cell, which opens PictureDialog with its gallery option showing.
		grid.performItemClick(null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(com.calbedor.library.R.id.picture_tv_gallery).isShown());
	}

	@Test
	public void aResumeReloadsTheMonthShownAndKeepsTheChosenDay() throws Exception {
		signIn("13977100008");
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, 10);
		for (String device : new String[]{"KD01", "WM01"}) { // the tadpole and the white calendar
			App.getInstance().setBleDeviceType(device);
			// Type 1 for KD and 2 for WM, so each pass seeds the calendar it is about to test.
			post("/api/records/", "image_url=d.jpg&apparatus_type=" + (device.startsWith("KD") ? 1 : 2));
			// This moves all of the user's records to the 10th of last month, including the first
			// pass's type 1 photo, which the white calendar does not count.
			backdate(last);
			ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class).setup();
			DiaryActivity diary = controller.get();
			GridView grid = (GridView) diary.findViewById(R.id.history_gridView);
			// Any first load is enough here, since the count depends on which day is chosen next.
			waitFor(() -> grid.getAdapter() != null);
			((ViewGroup) calendar(diary).getChildAt(0)).getChildAt(0).performClick();
			waitFor(() -> underlined(cell(diary, last.getTime())));
			cell(diary, last.getTime()).performClick();
			assertEquals(1, grid.getAdapter().getCount());
			// Dropping the adapter lets the wait below detect the fresh one set when resume
			// reloads the month.
			grid.setAdapter(null);
			controller.pause().resume(); // back from the photo's detail
			waitFor(() -> grid.getAdapter() != null);
			// The reload keeps the chosen past day rather than jumping to today, so one photo and
			// the underline remain.
			assertEquals(1, grid.getAdapter().getCount());
			assertTrue(underlined(cell(diary, last.getTime())));
		}
	}

	@Test
	public void thePictureDialogWorksAgainAfterACancelAndFromTheThemeConstructor() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PictureDialog dialog = new PictureDialog(host);
		dialog.show();
		// Showing again after a cancel checks that the dialog's options still respond.
		dialog.cancel();
		dialog.show();
		dialog.findViewById(com.calbedor.library.R.id.picture_tv_camera).performClick();
		// The camera option passes type 0 to GetPictureActivity and the gallery option passes type
		// 1.
		assertEquals(0, shadowOf(host).getNextStartedActivityForResult().intent.getIntExtra("type", -1));
		// The theme constructor, here with theme 0, must wire the same buttons without show()
		// being called.
		new PictureDialog(host, 0).findViewById(com.calbedor.library.R.id.picture_tv_gallery).performClick();
		assertEquals(1, shadowOf(host).getNextStartedActivityForResult().intent.getIntExtra("type", -1));
	}

	@Test
	public void aGalleryItemWithoutAFileAnswersNoPicture() throws Exception {
		for (int i = 0; i < 3; i++) { // no rows, a row without a path, no cursor
			GetPictureActivity picture = Robolectric.buildActivity(GetPictureActivity.class, new Intent().putExtra("type", 1)).setup().get();
			Uri item = Uri.parse("content://media/external/images/media/" + i);
			RoboCursor cursor = new RoboCursor();
			// For i = 0 the cursor has no rows, for i = 1 it has one row with a null path, and for
			// i = 2 no cursor is registered.
			cursor.setResults(i == 0 ? new Object[0][] : new Object[][]{{null}});
			if (i < 2)
				shadowOf(picture.getContentResolver()).setCursor(item, cursor);
			// Replays the gallery's answer to the activity's own request; with no usable file it
			// must finish with RESULT_CANCELED.
			shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(item));
			assertTrue(picture.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(picture).getResultCode());
		}
	}

	/** Moves the signed-in user's diary records to that day on the stand-in. */
	@SuppressWarnings("unchecked")
	private static void backdate(Calendar day) throws Exception {
		// Reaches the Backend's singleton and its list of record maps by reflection.
		Field backend = Backend.class.getDeclaredField("sBackend"), records = Backend.class.getDeclaredField("mRecords");
		backend.setAccessible(true);
		records.setAccessible(true);
		// user_id from SharePre is boxed as an Integer, so equals matches only if the map holds an
		// Integer too; matching records get the time in yyyyMMddHHmmss form.
		for (Map<String, Object> r : (List<Map<String, Object>>) records.get(backend.get(null)))
			if (r.get("user_id").equals(SharePre.getInstance().getInt("user_id", 0)))
				r.put("time", new SimpleDateFormat("yyyyMMddHHmmss").format(day.getTime()));
	}

	/** The add cell, PictureDialog's gallery, GetPictureActivity and the host's gallery answering with the file. */
	private static void pickFromGallery(DiaryActivity diary, GridView grid, File file) {
		// Position 0 is today's add cell, which opens PictureDialog.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(com.calbedor.library.R.id.picture_tv_gallery).performClick();
		// The gallery option makes the diary start GetPictureActivity for a result; the request is
		// captured so its answer can be fed back.
		ShadowActivity.IntentForResult pick = shadowOf(diary).getNextStartedActivityForResult();
		GetPictureActivity picture = Robolectric.buildActivity(GetPictureActivity.class, pick.intent).setup().get();
		// GetPictureActivity in turn asked for a gallery pick; that request is answered with a
		// file URI.
		shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		assertTrue(picture.isFinishing());
		// Forwarding GetPictureActivity's result to the diary completes the round trip, and the
		// diary then starts the upload.
		shadowOf(diary).receiveResult(pick.intent, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
	}

	private static ViewGroup calendar(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.history_calendarView);
	}

	/** The calendar's cell of that day. */
	private static TextView cell(Activity activity, Date date) {
		ViewGroup calendar = calendar(activity);
		// Day cells are searched from child 2 on, and each carries its CalendarDay as a tag, which
		// is how a date is matched; child 0 is the navigation row whose first child the tests
		// click as the previous-month button.
		for (int r = 2; r < calendar.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				if (CalendarDay.from(date).equals(row.getChildAt(c).getTag()))
					return (TextView) row.getChildAt(c);
		}
		// Throwing instead of returning null makes a missing day fail with the date in its
		// message.
		throw new AssertionError("no cell for " + date);
	}

	private static boolean underlined(TextView cell) {
		CharSequence text = cell.getText();
		// Plain String text carries no spans, so only Spanned text can count as underlined.
		return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), UnderlineSpan.class).length > 0;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static byte[] read(String url) throws Exception {
		// Reads the whole body at a URL, here the stored image's address.
		return new URL(url).openStream().readAllBytes();
	}

	/** A GET to the stand-in as the signed-in user. */
	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
		// Unlike post, this sends the token without checking is_login and without the platform
		// header.
		c.setRequestProperty("Authorization", "Token " + SharePre.getInstance().getString("user_token"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
