/*
 * Tests the settings screen (SetupActivity) under Robolectric for a signed-in user, checking both
 * what the screen does and what it leaves in preferences and on the server. Each test runs
 * TestSupport.setUp, then signs in with its own phone number. The terms and dial rows are checked
 * through the intents the activity starts. The unbind and logout rows each open a confirm dialog,
 * which hint() and confirm() find as the latest dialog, so they must be called right after the
 * click that opens it. Logout is also checked on the server side by reading the token map of the
 * Backend instance through reflection.
 */
package com.melvovik.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.app.App;
import com.melvovik.app.module.main.MainActivity;
import com.melvovik.app.module.user.SetupActivity;
import com.melvovik.app.module.web.WebViewActivity;
import com.melvovik.app.utils.SharePre;
import com.melvovik.backend.Backend;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		// MainActivity.mConnected is static, so it outlives the activity and must be reset here or
		// a later test would start connected. The MAC address is cleared with it, and the second
		// test shows that it also reaches the "address" preference.
		App.getInstance().setBleMacAddress("");
		MainActivity.mConnected = false;
	}

	@Test
	public void settingsShowTermsCallServiceUnbindAndLogOut() throws Exception {
		TestSupport.signIn("13947000020");
		// The token is read before logout so the last step can check that the server dropped
		// exactly this one.
		String token = SharePre.getInstance().getString("user_token");
		// A stored MAC address plus a connected flag make the screen show the unbind row that is
		// used further down.
		App.getInstance().setBleMacAddress("0C:00:00:00:00:20");
		MainActivity.mConnected = true;
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

		setup.findViewById(R.id.setup_tv_serviceAgreement).performClick();
		Intent terms = shadowOf(setup).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		// The terms page URL is built from the same base that Backend.start() returns, with
		// "/api/tos/" added.
		assertEquals(Backend.start() + "/api/tos/", terms.getStringExtra("url"));

		setup.findViewById(R.id.setup_tv_customerService).performClick();
		assertEquals("客服电话：400-000-0000", hint());
		// Besides clicking confirm, confirm() asserts that the dialog closed.
		confirm();
		Intent dial = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only opens the dialer with the number filled in; the number in the intent
		// carries no dashes.
		assertEquals("tel:4000000000", dial.getDataString());

		setup.findViewById(R.id.setup_tv_unbind).performClick();
		assertEquals("确定要解除与美容仪的绑定吗？", hint());
		confirm();
		// Confirming the unbind clears three things together: the stored address, the static
		// connected flag, and the unbind row's visibility.
		assertEquals("", SharePre.getInstance().getString("address"));
		assertFalse(MainActivity.mConnected);
		assertEquals(View.GONE, setup.findViewById(R.id.setup_tv_unbind).getVisibility());
		assertEquals("解除绑定", ShadowToast.getTextOfLatestToast());

		setup.findViewById(R.id.setup_tv_logout).performClick();
		assertEquals("确定要退出登录吗？", hint());
		confirm();
		assertFalse(SharePre.getInstance().getBoolean("is_login"));
		assertEquals("", SharePre.getInstance().getString("user_token"));
		assertTrue(setup.isFinishing());
		// The server drops the token asynchronously after logout, so this polls instead of
		// asserting at once.
		TestSupport.waitFor(() -> !tokens().containsKey(token));
	}

	@Test
	public void cancelKeepsEverythingAndNoDeviceHidesUnbind() throws Exception {
		TestSupport.signIn("13947000021");
		SetupActivity unbound = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// With no MAC stored when the screen is set up, the unbind row starts out hidden.
		assertEquals(View.GONE, unbound.findViewById(R.id.setup_tv_unbind).getVisibility());
		App.getInstance().setBleMacAddress("0C:00:00:00:00:21");
		// A second activity is built after the MAC is stored, because the first one already laid
		// its row out as hidden.
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		setup.findViewById(R.id.setup_tv_unbind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialog_tv_cancel).performClick();
		setup.findViewById(R.id.setup_tv_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialog_tv_cancel).performClick();
		assertEquals("0C:00:00:00:00:21", SharePre.getInstance().getString("address"));
		assertTrue(SharePre.getInstance().getBoolean("is_login"));
		assertFalse(setup.isFinishing());
		// At this point the latest dialog is the logout dialog, and cancelling it has closed it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String hint() {
		// Reads the hint text of the most recently shown dialog, which is the one opened by the
		// last click.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialog_tv_hint)).getText().toString();
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirmDialog_tv_confirm).performClick();
		assertFalse(dialog.isShowing());
	}

	/** The sign-in tokens the backend stand-in holds. */
	private static Map<?, ?> tokens() throws Exception {
		// sBackend is a static field, which is why backend.get(null) reads it; mTokens is then
		// read from that instance as a raw map, and only its keys are used.
		Field backend = Backend.class.getDeclaredField("sBackend");
		backend.setAccessible(true);
		Field field = Backend.class.getDeclaredField("mTokens");
		field.setAccessible(true);
		return (Map<?, ?>) field.get(backend.get(null));
	}
}
