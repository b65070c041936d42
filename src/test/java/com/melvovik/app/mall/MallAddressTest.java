/*
 * Tests the receive-address screens: AddressActivity lists the addresses and hands back the one
 * picked, AddressAddActivity adds, edits, sets the default or removes one, and
 * AddressManagerActivity opens the editor for a listed address. Robolectric does not chain
 * activities. Each step therefore takes the intent the last screen started, builds the next
 * activity from that intent, and passes its result back with receiveResult. Addresses are seeded
 * on the server with form-encoded posts to /api/addresses/. Lists load asynchronously, so every
 * count check goes through TestSupport.waitFor.
 */
package com.melvovik.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.library.component.WzListView;
import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.module.mall.AddressActivity;
import com.melvovik.app.module.mall.AddressAddActivity;
import com.melvovik.app.module.mall.AddressManagerActivity;
import com.melvovik.app.module.user.UserCityActivity;
import com.melvovik.app.network.model.response.Address;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The receive addresses: choosing one, adding, the hints, and managing them. */
@RunWith(RobolectricTestRunner.class)
public class MallAddressTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void addAnAddressAndPickIt() throws Exception {
		TestSupport.signIn("13970000006");
		// The address is seeded before the screen opens, so the first load returns it. The row
		// shows the city's display name followed by the detail: city=beijing with 东路1号 becomes
		// "北京东路1号".
		TestSupport.post("/api/addresses/", "name=张一&phone=13970000006&city=beijing&detail_address=东路1号");
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		assertEquals("北京东路1号", text(list.getChildAt(0), R.id.addressItem_tv_address));
		// The only address shows as selected, so the first one saved acts as the default.
		assertTrue(list.getChildAt(0).findViewById(R.id.addressItem_iv_select).isSelected());

		addresses.findViewById(R.id.address_rl_bottom).performClick();
		Intent open = shadowOf(addresses).getNextStartedActivity();
		// The editor is built from the recorded intent so that it gets whatever extras the chooser
		// put in.
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, open).setup().get();
		type(add, R.id.addressAdd_et_name, "张二");
		type(add, R.id.addressAdd_et_phone, "13970000016");
		chooseCity(add, "成都", "chengdu");
		assertEquals("成都", text(add.findViewById(R.id.addressAdd_tv_city), 0));
		type(add, R.id.addressAdd_et_address, "锦里2号");
		add.findViewById(R.id.title_tv_right).performClick();
		TestSupport.waitFor(add::isFinishing);
		// Handing the editor's result back to the chooser is what makes it reload and show a
		// second row.
		shadowOf(addresses).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		assertEquals("张二", text(list.getChildAt(1), R.id.addressItem_tv_name));
		assertEquals("成都锦里2号", text(list.getChildAt(1), R.id.addressItem_tv_address));
		// The new address is not selected, because the first address stays the default.
		assertFalse(list.getChildAt(1).findViewById(R.id.addressItem_iv_select).isSelected());

		// Picking a row finishes the chooser, with the chosen Address as a serializable "address"
		// extra in its result.
		shadowOf(list).performItemClick(1);
		assertTrue(addresses.isFinishing());
		Address picked = (Address) shadowOf(addresses).getResultIntent().getSerializableExtra("address");
		assertEquals("13970000016", picked.getPhone());
	}

	@Test
	public void eachEmptyFieldShowsItsHint() throws Exception {
		TestSupport.signIn("13970000008");
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
		// A new address has its remove button hidden, while the edit helper checks that the button
		// is visible for a saved one.
		assertEquals(View.GONE, add.findViewById(R.id.addressAdd_tv_removeAddress).getVisibility());
		View save = add.findViewById(R.id.title_tv_right);
		// Each save with a field still empty shows a toast for the first empty field in the order
		// name, phone, city, then address; the test fills them one at a time to walk through every
		// hint.
		save.performClick();
		assertEquals("收货人姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addressAdd_et_name, "丙");
		save.performClick();
		assertEquals("手机号码", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addressAdd_et_phone, "13970000018");
		save.performClick();
		assertEquals("所在城市", ShadowToast.getTextOfLatestToast());
		chooseCity(add, "长沙", "changsha");
		save.performClick();
		assertEquals("收货地址", ShadowToast.getTextOfLatestToast());
		// Pending work runs first, so the check shows that even with all four hints passed once,
		// the screen did not save and close.
		TestSupport.settle();
		assertFalse(add.isFinishing());
	}

	@Test
	public void managerEditsSetsDefaultAndRemoves() throws Exception {
		TestSupport.signIn("13970000007");
		TestSupport.post("/api/addresses/", "name=甲&phone=13970000007&city=hefei&detail_address=一路1号");
		TestSupport.post("/api/addresses/", "name=乙&phone=13970000017&city=guiyang&detail_address=二路2号");
		// The controller is kept so that the chooser can be paused and resumed at the end.
		ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity addresses = controller.get();
		TestSupport.waitFor(() -> ((ListView) addresses.findViewById(R.id.layout_listView)).getChildCount() == 2);
		// The title bar's right button on the chooser opens the manager.
		addresses.findViewById(R.id.title_tv_right).performClick();
		Intent manage = shadowOf(addresses).getNextStartedActivity();
		assertEquals(AddressManagerActivity.class.getName(), manage.getComponent().getClassName());
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class, manage).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> list.getChildCount() == 2);

		// Position 1 is the second address posted (乙, guiyang), which shows that the list keeps
		// the posting order; its city is shown by display name.
		AddressAddActivity edit = edit(manager, 1);
		assertEquals("乙", text(edit.findViewById(R.id.addressAdd_et_name), 0));
		assertEquals("贵阳", text(edit.findViewById(R.id.addressAdd_tv_city), 0));
		// Setting the default saves and finishes the editor on its own, without the save button,
		// which is why saved() can wait for it to finish.
		edit.findViewById(R.id.addressAdd_tv_set_default).performClick();
		saved(manager, edit);
		// Only after the manager reloads does the default mark move from row 0 to row 1.
		TestSupport.waitFor(() -> list.getChildAt(1).findViewById(R.id.addressItem_iv_select).isSelected());
		assertFalse(list.getChildAt(0).findViewById(R.id.addressItem_iv_select).isSelected());

		edit = edit(manager, 0);
		type(edit, R.id.addressAdd_et_address, "三路3号");
		// The title bar's right button saves the edited detail address.
		edit.findViewById(R.id.title_tv_right).performClick();
		saved(manager, edit);
		TestSupport.waitFor(() -> text(list.getChildAt(0), R.id.addressItem_tv_address).equals("合肥三路3号"));
		assertTrue(list.getChildAt(1).findViewById(R.id.addressItem_iv_select).isSelected()); // the edit left the default where it was
		assertFalse(list.getChildAt(0).findViewById(R.id.addressItem_iv_select).isSelected());

		edit = edit(manager, 1);
		// Remove also finishes the editor, and the manager reloads after receiving its result.
		edit.findViewById(R.id.addressAdd_tv_removeAddress).performClick();
		saved(manager, edit);
		// The adapter count is checked here rather than the child count, because the one row that
		// is left must come from a reload.
		TestSupport.waitFor(() -> list.getCount() == 1);
		assertEquals("甲", text(list.getChildAt(0), R.id.addressItem_tv_name));

		// Pausing and resuming the chooser makes it fetch again, so the removal shows up there
		// too.
		controller.pause().resume();
		ListView chosen = (ListView) addresses.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> chosen.getCount() == 1);
	}

	@Test
	public void bothScreensLoadTheNextPageOnTheEnd() throws Exception {
		TestSupport.signIn("13970000009");
		// Eleven addresses with a page size of ten give a first page of ten and a second page of
		// one, after which the list reports END_EMPTY.
		for (int i = 0; i < 11; i++)
			TestSupport.post("/api/addresses/", "name=丁" + i + "&phone=13970000009&city=wuhan&detail_address=" + i + "号");
		for (Class<? extends Activity> screen : Arrays.asList(AddressActivity.class, AddressManagerActivity.class)) {
			WzListView list = (WzListView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.layout_listView);
			TestSupport.waitFor(() -> list.getCount() == 10);
			TestSupport.settle(); // the manager asks for the first page twice (onCreate and onResume): the second answer lands first
			// This reuses MallOrderTest's helper, which selects the last row and reports the list
			// as idle so that WzListView asks for the next page.
			MallOrderTest.scrollToEnd(list);
			TestSupport.waitFor(() -> list.getStatus() == WzListView.Status.END_EMPTY);
			assertEquals(11, list.getCount());
			// Position 10 is the eleventh address posted, so the second page continues in posting
			// order.
			assertEquals("丁10", ((Address) list.getItemAtPosition(10)).getName());
		}
	}

	/** Opens the manager's address at position in AddressAddActivity. */
	private static AddressAddActivity edit(AddressManagerActivity manager, int position) {
		shadowOf((ListView) manager.findViewById(R.id.layout_listView)).performItemClick(position);
		Intent intent = shadowOf(manager).getNextStartedActivity();
		AddressAddActivity edit = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.addressAdd_tv_removeAddress).getVisibility());
		return edit;
	}

	/** Waits for AddressAddActivity to finish and hands its result to the manager. */
	private static void saved(AddressManagerActivity manager, AddressAddActivity edit) throws Exception {
		TestSupport.waitFor(edit::isFinishing);
		// edit.getIntent() is the intent the editor was started with, which is what receiveResult
		// matches against the manager's pending request.
		shadowOf(manager).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** The city comes from UserCityActivity: its answer is given here. */
	private static void chooseCity(AddressAddActivity add, String name, String pinyin) {
		add.findViewById(R.id.addressAdd_tv_city).performClick();
		Intent city = shadowOf(add).getNextStartedActivity();
		assertEquals(UserCityActivity.class.getName(), city.getComponent().getClassName());
		// The city picker's answer is given directly as RESULT_OK, with the display name under
		// "city" and the pinyin under "city_pinyin", the keys the editor reads.
		shadowOf(add).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("city", name).putExtra("city_pinyin", pinyin));
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(View view, int id) {
		// An id of 0 means the view passed in is itself the TextView, so no lookup is done.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}
}
