/*
 * Drives the knowledge list and the web page screens under Robolectric against the backend reached
 * through Backend.start(). One test loads the article sets, forces a refresh through the
 * pull-to-refresh frame's own handler, and opens articles both by a set's row and by an article's
 * view. The other opens the feedback, about and agreement pages from the main menu and from
 * settings. Both tests end in openPage, which starts WebViewActivity on the captured intent and
 * reads the title of the page fetched from that same address.
 */
package com.melvovik.app.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calbedor.library.component.WzListView;
import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.module.knowledge.KnowledgeActivity;
import com.melvovik.app.module.main.MainActivity;
import com.melvovik.app.module.user.SetupActivity;
import com.melvovik.app.module.web.WebViewActivity;
import com.melvovik.backend.Backend;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The knowledge article sets and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeWebTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void articleSetsListTheirArticlesRefreshAndOpenAnArticle() throws Exception {
		KnowledgeActivity knowledge = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
		WzListView list = (WzListView) knowledge.findViewById(R.id.layout_listView);
		// The list fills asynchronously, so its adapter stays null until the first load lands;
		// waitFor polls until it is set.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		// Three sets come back. For the first set, the date row and its two article rows are
		// checked: the first article through its top text view and the second through its bottom
		// one.
		assertEquals(3, adapter.getCount());
		View set = adapter.getView(0, null, list);
		assertEquals("2016-03-08", ((TextView) set.findViewById(R.id.knowledge_tv_group)).getText().toString());
		ViewGroup articles = (ViewGroup) set.findViewById(R.id.knowledge_ll_content);
		assertEquals(2, articles.getChildCount());
		assertEquals("护理前的清洁", ((TextView) articles.getChildAt(0).findViewById(R.id.knowledge_tv_childTop)).getText().toString());
		assertEquals("每次护理多长时间", ((TextView) articles.getChildAt(1).findViewById(R.id.knowledge_tv_childBottom)).getText().toString());

		// the pull's end (the real pull animates without end under the paused looper): the frame calls its handler
		PtrFrameLayout ptr = (PtrFrameLayout) knowledge.findViewById(R.id.layout_ptrFrameLayout);
		// Reflection reaches the frame's private handler so its refresh callback can run directly,
		// with the frame passed as the view being refreshed.
		Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
		handler.setAccessible(true);
		((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
		// A refresh installs a new adapter, so waiting for one that differs from the saved
		// instance proves the reload finished rather than reading the old data.
		TestSupport.waitFor(() -> list.getAdapter() != adapter && list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		// Position 0 and id 0 address the first set, and the started intent is read from the
		// activity's record.
		list.performItemClick(set, 0, 0); // a set's date row opens its head article
		assertEquals(Backend.start() + "/api/articles/1/page/", shadowOf(knowledge).getNextStartedActivity().getStringExtra("url"));
		articles.getChildAt(1).performClick();
		// The article view's click is read back from the application's record of started
		// activities.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Backend.start() + "/api/articles/2/page/", page.getStringExtra("url"));
		// Opening the intent confirms that the page at that address carries the article's title.
		assertEquals("每次护理多长时间", openPage(page));
	}

	@Test
	public void menuAndSettingsOpenTheirPages() throws Exception {
		TestSupport.signIn("13988010008");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("意见反馈", openPage(started(main, R.id.slide_tv_feedback)));
		assertEquals("关于我们", openPage(started(main, R.id.slide_tv_about)));
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		assertEquals("用户协议", openPage(started(setup, R.id.setup_tv_serviceAgreement)));
	}

	/**
	 * Clicks the view with the given id, takes the next activity that click started, and asserts
	 * it is WebViewActivity before returning the intent. Taking the intent consumes it, so each
	 * call must follow its own click.
	 */
	private static Intent started(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens WebViewActivity on the intent, checks its WebView loaded the address, and returns the page's title there. */
	private static String openPage(Intent intent) throws Exception {
		String url = intent.getStringExtra("url");
		// The URL is the assertion message, so a failure shows the address that did not fall under
		// the backend's /api/ path.
		assertTrue(url, url.startsWith(Backend.start() + "/api/"));
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The WebView shadow records the last address given to it for loading, which must be the
		// intent's address unchanged.
		assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView_wv_content)).getLastLoadedUrl());
		// The page is fetched directly from the address and decoded as UTF-8, so the title comes
		// from the served HTML.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// (?s) lets .* cross line breaks, so the whole document is replaced by the title text; for
		// "<html><title>A</title></html>" the result is "A". The leading .* is greedy, so with
		// several title tags the last one wins, and with no tag the HTML comes back unchanged.
		return html.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
	}
}
