/*
 * Robolectric tests that drive the moments screens end to end against the backend whose base URL
 * Backend.start() returns. They cover the feed grid with its banner pager, paging and
 * pull-to-refresh, posting with a picked or passed-in picture, the detail screen's comments and
 * likes, the own-moments list and the notifications. Every test signs in through TestSupport,
 * seeds data over HTTP with TestSupport.post or newMoment, builds the activity and then waits on
 * the main looper with TestSupport.waitFor or layout() until results are bound. Server state is
 * read back through moment() and get(), which send the token that the last signIn left in
 * SharePre, so whoever signed in last decides what the server reports, for example is_liked.
 */
package com.melvovik.app.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.library.component.WzListView;
import com.calbedor.library.picture.GetPictureActivity;
import com.calbedor.library.picture.PictureDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.components.GridViewWithHeaderAndFooter;
import com.melvovik.app.module.history.helper.DialogShare;
import com.melvovik.app.module.img.ImagesActivity;
import com.melvovik.app.module.moments.MomentsActivity;
import com.melvovik.app.module.moments.MomentsCreateActivity;
import com.melvovik.app.module.moments.MomentsDetailActivity;
import com.melvovik.app.module.moments.MomentsMineActivity;
import com.melvovik.app.module.moments.MomentsNotifyActivity;
import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsResponse;
import com.melvovik.app.utils.SharePre;
import com.melvovik.backend.Backend;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Moments: the feed, posting, the detail with its comments, my moments and the notifications, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
	/**
	 * Four accounts so that ownership differs between cases: ME browses and posts, OTHER writes
	 * content that the others see or react to, MINE owns the my-moments list, and NOTIFIED
	 * receives the comment and like notices.
	 */
	private static final String ME = "13966000001", OTHER = "13966000002", MINE = "13966000003", NOTIFIED = "13966000004";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Posts twelve moments so the first page holds ten and a load at the end brings the rest. Then
	 * checks banner auto-advance and page recycling, a refresh back to one page, a like toggled
	 * twice on the server, and the detail screen's result updating the feed cell in place.
	 */
	@Test
	public void feedSlidesBannersPagesRefreshesLikesAndTakesBackTheDetailState() throws Exception {
		TestSupport.signIn(ME);
		// Eleven here plus the newest below make twelve; with ten on a page, the second page then
		// holds two.
		for (int i = 0; i < 11; i++)
			newMoment("feed" + i);
		int newest = newMoment("feed-newest");
		MomentsActivity feed = Robolectric.buildActivity(MomentsActivity.class).setup().get();
		GridViewWithHeaderAndFooter grid = feed.findViewById(R.id.layout_gridView);
		// Waits until the feed has bound an adapter before any cell is counted.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		layout();
		assertEquals(2 + 10, grid.getCount()); // the banner row (2 columns) and the first page
		// Position 2 is the first moment after the two banner cells, and it is the last one
		// posted, so the feed lists newest first.
		assertEquals(newest, ((Moments) grid.getItemAtPosition(2)).getId());
		assertTrue(grid.getChildAt(2).getTop() >= grid.getChildAt(0).getBottom()); // the first moments start below the banner

		// The banner header is the grid's first child, and its first child is the ViewPager.
		ViewPager banners = (ViewPager) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		int shown = banners.getCurrentItem();
		// Idling four seconds fires the auto-slide once, moving the pager exactly one page on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(shown + 1, banners.getCurrentItem());
		// Five steps without animation move well past the first pages, so pages left behind must
		// have been removed for the count below to hold.
		for (int i = 0; i < 5; i++)
			banners.setCurrentItem(banners.getCurrentItem() + 1, false);
		assertEquals(3, banners.getChildCount()); // the page shown and its two neighbours; passed pages are let go

		// Selecting the last cell and reporting an idle scroll starts the load of the next page; a
		// count above 12 (two banner cells plus ten) means it arrived.
		grid.setSelection(grid.getCount() - 1);
		layout();
		grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> grid.getCount() > 12);

		PtrFrameLayout pull = feed.findViewById(R.id.layout_ptrFrameLayout);
		pull.setDurationToClose(0); // animations off: the host's clock stands still while the looper idles
		pull.setDurationToCloseHeader(0);
		// A refresh reloads from the first page only, so the count falls back to the banner row
		// plus ten.
		pull.autoRefresh();
		TestSupport.waitFor(() -> grid.getCount() == 12);
		// Back to the top so the newest moment's cell is child 2 again.
		grid.setSelection(0);
		layout();

		// This cell view is kept for the final asserts, which read the like and comment count that
		// the detail's result writes back into it.
		View cell = grid.getChildAt(2);
		// Each click toggles the like, and the server's is_liked, read as ME, confirms the
		// request. The second click undoes the first, so the moment enters the detail unliked.
		cell.findViewById(R.id.momentsItem_iv_like).performClick();
		TestSupport.waitFor(() -> moment(newest).get("is_liked").getAsBoolean());
		cell.findViewById(R.id.momentsItem_iv_like).performClick();
		TestSupport.waitFor(() -> !moment(newest).get("is_liked").getAsBoolean());

		// The item click starts the detail with the moment's id in the moments_id extra.
		grid.performItemClick(cell, 2, grid.getItemIdAtPosition(2));
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(newest, open.getIntExtra("moments_id", 0));
		// Robolectric only records started intents, so the detail is built from the captured one.
		MomentsDetailActivity detail = Robolectric.buildActivity(MomentsDetailActivity.class, open).setup().get();
		TextView likes = detail.findViewById(R.id.momentsDetail_tv_likeCounts);
		// The content text appears once the detail's load has been bound.
		TestSupport.waitFor(() -> "feed-newest".equals(text(detail, R.id.momentsDetail_tv_content)));
		// The like count is clickable and likes the moment. The single sent comment gives a list
		// of two: the header and that comment.
		likes.performClick();
		((TextView) detail.findViewById(R.id.momentsDetail_et_content)).setText("nice");
		detail.findViewById(R.id.momentsDetail_tv_send).performClick();
		TestSupport.waitFor(() -> ((ListView) detail.findViewById(R.id.layout_listView)).getCount() == 2);
		// The back press sets a result that is handed to the feed by hand, together with the
		// original request intent.
		detail.onBackPressed();
		shadowOf(feed).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// The cell shows liked and one comment, both taken from the detail's result.
		assertTrue(cell.findViewById(R.id.momentsItem_iv_like).isSelected());
		assertEquals("1条评论", ((TextView) cell.findViewById(R.id.momentsItem_tv_commentsCounts)).getText().toString());
	}

	/**
	 * Checks that an empty banner list removes the banner header and its two cells, and that the
	 * camera and title buttons open posting and my moments.
	 */
	@Test
	public void feedOpensPostingAndMyMomentsAndItsBannerGoesAwayWhenThereIsNone() throws Exception {
		TestSupport.signIn(ME);
		newMoment("banner");
		MomentsActivity feed = Robolectric.buildActivity(MomentsActivity.class).setup().get();
		GridViewWithHeaderAndFooter grid = feed.findViewById(R.id.layout_gridView);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getHeaderViewCount());
		int cells = grid.getCount();
		// Hands a response straight to the success callback; Gson's default lenient parsing
		// accepts the single-quoted JSON.
		feed.onSuccess(new Gson().fromJson("{'banners':[],'moments':{'results':[]}}", MomentsResponse.class));
		assertEquals(0, grid.getHeaderViewCount());
		// The header filled two grid cells, so the count drops by exactly two, and the moments
		// already shown stay although this response lists none.
		assertEquals(cells - 2, grid.getCount());
		feed.findViewById(R.id.moments_iv_camera).performClick();
		assertEquals(MomentsCreateActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		feed.findViewById(R.id.title_tv_right).performClick();
		assertEquals(MomentsMineActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Posting opens the picture dialog at start. The gallery choice goes to GetPictureActivity
	 * with type 1, and the returned file is uploaded while a progress bar shows, before the moment
	 * is committed.
	 */
	@Test
	public void postPicksAPictureUploadsItAndOpensTheNewMoment() throws Exception {
		TestSupport.signIn(ME);
		MomentsCreateActivity create = Robolectric.buildActivity(MomentsCreateActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PictureDialog && dialog.isShowing());
		dialog.findViewById(R.id.picture_tv_gallery).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		assertEquals(GetPictureActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("type", 0));
		// A temporary file with known text lets the uploaded bytes be compared after the round
		// trip through the server.
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), "a picked photo".getBytes(StandardCharsets.UTF_8));
		// The result carries a plain file path as its data, not a file: URI.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo.getPath())));
		// The progress bar hides when the upload ends; the visible delete icon then shows that an
		// image is attached.
		TestSupport.waitFor(() -> create.findViewById(R.id.momentsCreate_progressbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, create.findViewById(R.id.momentsCreate_iv_delete).getVisibility());

		((TextView) create.findViewById(R.id.momentsCreate_et_content)).setText("my-post");
		// The title's right button commits; the activity finishes and starts the detail for the
		// new moment.
		create.findViewById(R.id.title_tv_right).performClick();
		TestSupport.waitFor(create::isFinishing);
		Intent open = shadowOf(create).getNextStartedActivity();
		assertEquals(MomentsDetailActivity.class.getName(), open.getComponent().getClassName());
		JsonObject posted = moment(open.getIntExtra("moments_id", 0));
		assertEquals("my-post", posted.get("content").getAsString());
		// The large image URL is absolute, so stripping the base URL leaves a path for get(),
		// whose body must equal the picked file's text.
		assertEquals("a picked photo", get(posted.getAsJsonObject("image").get("large").getAsString().replace(Backend.start(), "")));
	}

	/**
	 * A history record passes its image JSON in img_url, so no picture dialog opens and the image
	 * opens the viewer. Once the image is deleted, a commit is refused with a toast and tapping
	 * the image asks for a picture again.
	 */
	@Test
	public void postFromAHistoryRecordShowsItsImageAndNeedsOneToCommit() throws Exception {
		TestSupport.signIn(ME);
		String large = Backend.start() + "/media/record.jpg";
		Intent fromRecord = new Intent(RuntimeEnvironment.getApplication(), MomentsCreateActivity.class)
				.putExtra("img_url", "{'thumbnail':'" + large + "','filename':'record.jpg','large':'" + large + "'}");
		MomentsCreateActivity create = Robolectric.buildActivity(MomentsCreateActivity.class, fromRecord).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		View image = create.findViewById(R.id.momentsCreate_iv_content), delete = create.findViewById(R.id.momentsCreate_iv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		image.performClick();
		Intent images = shadowOf(create).getNextStartedActivity();
		assertEquals(ImagesActivity.class.getName(), images.getComponent().getClassName());
		// The viewer gets a JSON array holding the one large URL.
		assertEquals("[\"" + large + "\"]", images.getStringExtra("images"));

		delete.performClick();
		assertEquals(View.GONE, delete.getVisibility());
		// With no image the commit only shows a toast and the activity stays open.
		create.findViewById(R.id.title_tv_right).performClick();
		assertEquals("请添加一张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		// With nothing attached, tapping the image opens the picture dialog instead of the viewer.
		image.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PictureDialog);
	}

	/**
	 * OTHER writes the moment and eleven comments, so ME sees it unliked with a second page
	 * holding one comment. ME then sends a comment and toggles the like; the count changes on
	 * screen at once, while the server is checked by waiting.
	 */
	@Test
	public void detailShowsTheMomentPagesCommentsSendsOneAndTogglesTheLike() throws Exception {
		TestSupport.signIn(OTHER);
		int id = newMoment("detail-x");
		for (int i = 0; i < 11; i++)
			TestSupport.post("/api/comments/", "moment=" + id + "&content=c" + i);
		TestSupport.signIn(ME);
		MomentsDetailActivity detail = open(id);
		ListView list = detail.findViewById(R.id.layout_listView);
		assertEquals("0", text(detail, R.id.momentsDetail_tv_likeCounts));
		assertEquals(1 + 10, list.getCount()); // the header and the first page
		// Scrolls to the end and reports an idle scroll to the WzListView, which loads the page
		// holding the eleventh comment.
		list.setSelection(list.getCount() - 1);
		layout();
		((WzListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> list.getCount() == 1 + 11);

		detail.findViewById(R.id.momentsDetail_tv_send).performClick(); // nothing typed: nothing sent
		assertNull(ShadowDialog.getLatestDialog());
		((TextView) detail.findViewById(R.id.momentsDetail_et_content)).setText("mine");
		detail.findViewById(R.id.momentsDetail_tv_send).performClick();
		// The new comment is appended last, at position 12 after the header and eleven comments,
		// and the input is then cleared.
		TestSupport.waitFor(() -> list.getCount() == 1 + 12);
		assertEquals("mine", ((Moments) list.getItemAtPosition(12)).getContent());
		assertEquals("", text(detail, R.id.momentsDetail_et_content));

		detail.findViewById(R.id.momentsDetail_tv_likeCounts).performClick();
		// The screen count is asserted right away, before the server confirms; the server count is
		// waited for separately.
		assertEquals("1", text(detail, R.id.momentsDetail_tv_likeCounts));
		TestSupport.waitFor(() -> moment(id).get("like_count").getAsInt() == 1);
		detail.findViewById(R.id.momentsDetail_tv_likeCounts).performClick();
		assertEquals("0", text(detail, R.id.momentsDetail_tv_likeCounts));
		TestSupport.waitFor(() -> moment(id).get("like_count").getAsInt() == 0);
	}

	/**
	 * A click on one's own comment asks before deleting: cancel keeps both comments and confirm
	 * removes one. A click on someone else's comment focuses the input instead.
	 */
	@Test
	public void detailDeletesOnesOwnCommentAfterAskingAndFocusesTheInputForAnothers() throws Exception {
		TestSupport.signIn(OTHER);
		int id = newMoment("detail-y");
		TestSupport.post("/api/comments/", "moment=" + id + "&content=theirs");
		TestSupport.signIn(ME);
		TestSupport.post("/api/comments/", "moment=" + id + "&content=mine");
		MomentsDetailActivity detail = open(id);
		ListView list = detail.findViewById(R.id.layout_listView);
		// Layout gives the list child views for performItemClick.
		layout();
		// Position 2 holds ME's comment, the later of the two, behind the header and OTHER's;
		// clicking it opens the confirm dialog.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm_tv_cancel).performClick();
		assertEquals(2, moment(id).get("comment_count").getAsInt());
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm_tv_confirm).performClick();
		// After the delete, the list holds the header and OTHER's comment.
		TestSupport.waitFor(() -> list.getCount() == 1 + 1);
		assertEquals(1, moment(id).get("comment_count").getAsInt());

		layout();
		// Position 1 is OTHER's comment; clicking it focuses the input rather than asking.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertTrue(detail.findViewById(R.id.momentsDetail_et_content).hasFocus());
	}

	/**
	 * MINE's list shows only MINE's two moments, newest first. Sharing the newer one opens
	 * DialogShare with its page URL, deleting the older one asks first and removes it on the
	 * server, and the title button opens notifications.
	 */
	@Test
	public void myMomentsListsMineDeletesAfterAskingSharesAndOpensNotifications() throws Exception {
		TestSupport.signIn(OTHER);
		newMoment("not-mine");
		TestSupport.signIn(MINE);
		// Posted in this order so that mine-b is the newer one and sits first in the list.
		int older = newMoment("mine-a"), newer = newMoment("mine-b");
		MomentsMineActivity mine = Robolectric.buildActivity(MomentsMineActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		layout();
		assertEquals(2, list.getCount());
		assertEquals("mine-b", ((TextView) list.getChildAt(0).findViewById(R.id.myMomentsItem_tv_content)).getText().toString());

		list.getChildAt(0).findViewById(R.id.myMomentsItem_tv_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof DialogShare);
		// The page URL is read from the dialog's private field by reflection.
		assertEquals(Backend.start() + "/api/moments/" + newer + "/page/", ReflectionHelpers.getField(share, "mPageUrl"));
		share.findViewById(R.id.dialogShare_tv_weChat).performClick();
		// Lets the share finish so that its toast is the latest.
		TestSupport.settle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// Child 1 is the older moment; its more button asks before deleting.
		list.getChildAt(1).findViewById(R.id.myMomentsItem_tv_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm_tv_confirm).performClick();
		TestSupport.waitFor(() -> list.getCount() == 1);
		// The deleted moment's lookup reports code 404 inside the body.
		assertTrue(get("/api/moments/" + older + "/").contains("\"code\":404"));

		mine.findViewById(R.id.title_tv_right).performClick();
		assertEquals(MomentsNotifyActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A comment and a like from OTHER on NOTIFIED's moment appear as two notices, with the later
	 * like first; clicking a notice opens the detail for that moment.
	 */
	@Test
	public void notificationsListCommentsAndLikesOnMyMomentsAndOpenThem() throws Exception {
		TestSupport.signIn(NOTIFIED);
		int id = newMoment("notify-me");
		TestSupport.signIn(OTHER);
		TestSupport.post("/api/comments/", "moment=" + id + "&content=hello");
		// The like endpoint takes an empty body.
		TestSupport.post("/api/moments/" + id + "/like/", "");
		TestSupport.signIn(NOTIFIED);
		MomentsNotifyActivity notify = Robolectric.buildActivity(MomentsNotifyActivity.class).setup().get();
		ListView list = notify.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		layout();
		assertEquals(2, list.getCount());
		assertEquals("赞了你的分享", ((TextView) list.getChildAt(0).findViewById(R.id.newMomentsItem_tv_content)).getText().toString());
		assertEquals("hello", ((TextView) list.getChildAt(1).findViewById(R.id.newMomentsItem_tv_content)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent open = shadowOf(notify).getNextStartedActivity();
		assertEquals(MomentsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("moments_id", 0));
	}

	/**
	 * Builds the detail as its launching intent would and waits for the comment list's adapter, so
	 * callers can read counts right away.
	 */
	private static MomentsDetailActivity open(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("moments_id", id);
		MomentsDetailActivity detail = Robolectric.buildActivity(MomentsDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> ((ListView) detail.findViewById(R.id.layout_listView)).getAdapter() != null);
		return detail;
	}

	/**
	 * Reads a TextView's text as a String for asserts.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void layout() {
		// Advances the main looper by 100 ms so posted layout work runs and list children can be
		// reached with getChildAt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Posts a moment as the signed-in user; returns its id. */
	private static int newMoment(String content) throws Exception {
		// A fixed image_url lets a moment be created without an upload; the reply wraps the new
		// moment in data.
		String answer = TestSupport.post("/api/moments/", "content=" + content + "&image_url=m.jpg");
		return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
	}

	/** The moment as the signed-in user sees it on the server. */
	private static JsonObject moment(int id) throws Exception {
		// Reads the moment with the current token, so is_liked reflects whoever signed in last.
		return JsonParser.parseString(get("/api/moments/" + id + "/")).getAsJsonObject().getAsJsonObject("data");
	}

	private static String get(String path) throws Exception {
		// HttpURLConnection's getInputStream throws for a status of 400 or more, so a test that
		// expects a 404 reads it from the body.
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
		c.setRequestProperty("Authorization", "Token " + SharePre.getInstance().getString("user_token"));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
