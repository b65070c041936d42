/*
 * Checks what follows a use. PopupActivity reads the counts the backend holds for the signed-in
 * user. It then either shows a dialog with the totals next to buttons for the diary, knowledge and
 * moments screens, starts UserCashBackActivity once the course is finished, or does nothing when
 * no use was recorded. The cash-back screen is tested for the signed request it sends and for its
 * empty-account and cancel paths. The used helper seeds the backend, cashBacks reads the stored
 * requests back through reflection, and sign rebuilds the expected signature on its own.
 */
package com.melvovik.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.module.connect.PopupActivity;
import com.melvovik.app.module.history.DiaryActivity;
import com.melvovik.app.module.knowledge.KnowledgeActivity;
import com.melvovik.app.module.moments.MomentsActivity;
import com.melvovik.app.module.user.UserCashBackActivity;
import com.melvovik.app.utils.SharePre;
import com.melvovik.backend.Backend;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The popup after a use, and cash back. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void popupShowsTheServersPopupAndItsButtonsOpenTheirScreens() throws Exception {
		TestSupport.signIn("13947000010");
		// Five uses in this period and 40 in total, so the dialog reads 40 in all and 30 − 5 = 25
		// left.
		used(5, 40);
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("护理完成", ((TextView) dialog.findViewById(R.id.mainHint_tv_title)).getText().toString());
		assertEquals("累计使用40次，本疗程还剩25次", ((TextView) dialog.findViewById(R.id.mainHint_tv_content)).getText().toString());
		// Closing the dialog leaves the popup screen open, so its three buttons can be tried one
		// after another.
		dialog.findViewById(R.id.mainHint_iv_delete).performClick();
		assertFalse(dialog.isShowing());
		int[] buttons = { R.id.using_tv_diary, R.id.using_tv_knowledge, R.id.using_tv_moments };
		Class<?>[] screens = { DiaryActivity.class, KnowledgeActivity.class, MomentsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			popup.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		}
		// After the buttons' clicks, the popup is finishing.
		assertTrue(popup.isFinishing());
	}

	@Test
	public void aFinishedCourseOpensCashBackAndNoPopupShowsNothing() throws Exception {
		TestSupport.signIn("13947000011");
		// Signed in with no recorded use, the popup neither shows a dialog nor starts a screen.
		PopupActivity nothing = Robolectric.buildActivity(PopupActivity.class).setup().get();
		TestSupport.settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(nothing).getNextStartedActivity());
		// 30 uses in the current period marks the course as done, so the popup opens cash back
		// without a dialog.
		used(30, 30);
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
		TestSupport.waitFor(() -> shadowOf(popup).peekNextStartedActivity() != null);
		assertEquals(UserCashBackActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cashBackSendsTheSignedRequest() throws Exception {
		TestSupport.signIn("13947000012");
		UserCashBackActivity cashBack = Robolectric.buildActivity(UserCashBackActivity.class).setup().get();
		((EditText) cashBack.findViewById(R.id.cashBack_et_content)).setText("mask@alipay.example");
		cashBack.findViewById(R.id.cashBack_tv_confirm).performClick();
		// The screen finishes once the request is sent, so this wait also covers the send.
		TestSupport.waitFor(cashBack::isFinishing);
		Map<?, ?> request = cashBacks().get(0);
		assertEquals("mask@alipay.example", request.get("alipay"));
		assertEquals("108810", request.get("apparatus_id"));
		assertEquals("2010", request.get("apparatus_type"));
		// The signed form lists the three fields in key order as a form string: alipay,
		// apparatus_id, apparatus_type.
		assertEquals(sign("alipay=mask@alipay.example&apparatus_id=108810&apparatus_type=2010"), request.get("sign"));
	}

	@Test
	public void anEmptyAccountShowsTheHintAndCancelGivesUp() throws Exception {
		TestSupport.signIn("13947000013");
		UserCashBackActivity cashBack = Robolectric.buildActivity(UserCashBackActivity.class).setup().get();
		cashBack.findViewById(R.id.cashBack_tv_confirm).performClick();
		TestSupport.settle();
		// An empty account is refused with a toast; nothing is sent and the screen stays open.
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cashBacks().size());
		assertFalse(cashBack.isFinishing());
		// Cancel finishes the screen and still sends a request, whose account field carries the
		// text checked below.
		cashBack.findViewById(R.id.cashBack_tv_cancel).performClick();
		assertTrue(cashBack.isFinishing());
		TestSupport.waitFor(() -> cashBacks().size() == 1);
		assertEquals("放弃返现", cashBacks().get(0).get("alipay"));
	}

	/** The mask was used (one log) and the server told its counts, as MainPresenter's sync does. */
	private static void used(int current, int total) throws Exception {
		// The form names P1 both in the log and in the counts, so the backend records both for
		// that device.
		TestSupport.post("/api/sync-usage-log/", "usage_logs=[{\"timestamp\":\"1700000000\",\"apparatus_type\":\"KD\",\"apparatus_id\":\"P1\"}]"
				+ "&apparatus_id=P1&apparatus_type=KD&total_use_amount=" + total + "&current_period_use_amount=" + current);
	}

	/** The sign the server checks: DES (key "YOUR_SIGN_KEY", Base64) of the MD5 hex of the sorted form. */
	private static String sign(String form) throws Exception {
		// Each MD5 byte is masked with 0xFF and formatted as two lowercase hex digits, giving 32
		// characters; a byte of -1 becomes "ff".
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(form.getBytes("UTF-8")))
			md5.append(String.format("%02x", b & 0xFF));
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec takes the first 8 bytes of the key string's UTF-8 encoding, and the cipher
		// runs in ECB mode with PKCS5 padding.
		des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_SIGN_KEY".getBytes("UTF-8"))));
		// The 32 hex characters pad to 40 bytes of ciphertext, which Base64 turns into 56
		// characters.
		return Base64.getEncoder().encodeToString(des.doFinal(md5.toString().getBytes("UTF-8")));
	}

	/** The cash-back requests the backend stand-in holds from the signed-in user. */
	@SuppressWarnings("unchecked")
	private static List<Map<?, ?>> cashBacks() throws Exception {
		Field backend = Backend.class.getDeclaredField("sBackend");
		backend.setAccessible(true);
		Field field = Backend.class.getDeclaredField("mCashBacks");
		field.setAccessible(true);
		List<Map<?, ?>> requests = new ArrayList<>();
		// Rows are matched on the user id stored in SharePre, or 0 when none is stored, and each
		// match contributes its nested request map.
		for (Map<String, Object> row : new ArrayList<>((List<Map<String, Object>>) field.get(backend.get(null))))
			if (row.get("user_id").equals(SharePre.getInstance().getInt("user_id", 0)))
				requests.add((Map<?, ?>) row.get("request"));
		return requests;
	}
}
