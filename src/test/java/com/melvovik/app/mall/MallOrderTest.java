/*
 * Tests the mall as a buyer uses it under Robolectric, from the product list and product page
 * through order preparation, the orders list and the order detail, to paying and cancelling.
 * Server data is seeded with TestSupport.post, and ids and fields are read back from the JSON
 * answers with a regex. States that no API call reaches, such as a shipped order, are written
 * straight into the Backend instance's order records through reflection, and the same records are
 * read back to check server-side status. Payment goes through Ping++'s PaymentActivity, whose
 * answer depends on the static setPaySuccess flag. next() chains screens by building each activity
 * from the intent the last one started.
 */
package com.melvovik.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.library.component.WzListView;
import com.calbedor.library.component.WzWebView;
import com.melvovik.app.R;
import com.melvovik.app.TestSupport;
import com.melvovik.app.module.mall.AddressActivity;
import com.melvovik.app.module.mall.OrderDetailActivity;
import com.melvovik.app.module.mall.OrderPrepareActivity;
import com.melvovik.app.module.mall.OrdersActivity;
import com.melvovik.app.module.mall.ProductActivity;
import com.melvovik.app.module.mall.ProductsActivity;
import com.melvovik.app.network.model.response.Order;
import com.melvovik.backend.Backend;
import com.pingplusplus.android.PaymentActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall as a buyer uses it: products, buying, the orders, paying and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class MallOrderTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		// setPaySuccess is static, so it is reset or a paid answer would carry into the next test.
		PaymentActivity.setPaySuccess(false);
	}

	@Test
	public void productsListOpensTheProductPage() throws Exception {
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		ListView list = (ListView) products.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		assertEquals("蝌蚪面膜仪", text(list.getChildAt(0), R.id.productItem_tv_name));
		assertEquals("￥399.00", text(list.getChildAt(0), R.id.productItem_tv_price));
		// Three products are on the first page, and scrolling to the end keeps three with status
		// END_EMPTY, meaning the next page came back empty.
		assertEquals(3, list.getCount());
		scrollToEnd(list);
		TestSupport.waitFor(() -> ((WzListView) list).getStatus() == WzListView.Status.END_EMPTY);
		assertEquals(3, list.getCount());

		// The second row is product 2, so its page URL is the server's "/api/products/2/page/".
		shadowOf(list).performItemClick(1);
		ProductActivity product = next(products, ProductActivity.class);
		assertEquals(Backend.start() + "/api/products/2/page/",
				page(product));
	}

	@Test
	public void buyPreparesAndCreatesTheOrder() throws Exception {
		TestSupport.signIn("13970000002");
		ProductActivity product = Robolectric.buildActivity(ProductActivity.class, new Intent().putExtra("product_id", 3)).setup().get();
		// The product screen is ready once its web view has been given a URL; before that,
		// getLastLoadedUrl is null.
		TestSupport.waitFor(() -> page(product) != null);
		// Minus at 1 stays at 1, which is the lower bound. Then plus, plus and minus give 1→2→3→2.
		click(product, R.id.product_iv_sub);
		assertEquals("1", text(product, R.id.product_tv_buyNumber));
		click(product, R.id.product_iv_plus);
		click(product, R.id.product_iv_plus);
		click(product, R.id.product_iv_sub);
		assertEquals("2", text(product, R.id.product_tv_buyNumber));
		click(product, R.id.product_tv_buy);
		OrderPrepareActivity prepare = next(product, OrderPrepareActivity.class);
		// Prices arrive asynchronously, so this waits until the total is filled in.
		TestSupport.waitFor(() -> text(prepare, R.id.orderCreate_tv_totalPrice).length() > 0);
		assertEquals("护理面膜（10片）", text(prepare, R.id.orderItem_tv_name));
		// Two items at 49.00 give 98.00, and adding 10.00 for express gives a total of 108.00.
		assertEquals("￥ 98.00", text(prepare, R.id.orderCreate_tv_productPrice));
		assertEquals("￥ 10.00", text(prepare, R.id.orderCreate_tv_expressPrice));
		assertEquals("108.00", text(prepare, R.id.orderCreate_tv_totalPrice));
		assertEquals("2", text(prepare, R.id.orderCreate_tv_productAmount));
		// Tapping the bottom bar before an address is chosen only shows a toast and creates no
		// order.
		click(prepare, R.id.orderCreate_rl_bottom);
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		// The address is posted after the prepare screen loaded, so it is the chooser, once
		// opened, that finds it.
		TestSupport.post("/api/addresses/", "name=张三&phone=13970000002&city=chengdu&detail_address=春熙路1号");
		click(prepare, R.id.orderCreate_rl_address);
		Intent pick = shadowOf(prepare).getNextStartedActivity();
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		shadowOf(list).performItemClick(0);
		// The chooser finished with its result, which is passed to the prepare screen as RESULT_OK
		// so it fills in the name and address.
		shadowOf(prepare).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		assertEquals("收件人:张三", text(prepare, R.id.orderCreate_tv_name));
		assertEquals("地址:成都春熙路1号", text(prepare, R.id.orderCreate_tv_address));

		click(prepare, R.id.orderCreate_rl_bottom);
		// Order creation is asynchronous, so this waits until the detail screen has been started.
		TestSupport.waitFor(() -> shadowOf(prepare).peekNextStartedActivity() != null);
		OrderDetailActivity detail = next(prepare, OrderDetailActivity.class);
		TestSupport.waitFor(() -> text(detail, R.id.orderDetail_tv_status).length() > 0);
		assertEquals("订单状态:待付款", text(detail, R.id.orderDetail_tv_status));
		assertEquals("108.00", text(detail, R.id.orderItem_tv_price));
		assertEquals("购买数量:2", text(detail, R.id.orderDetail_tv_counts));
	}

	@Test
	public void ordersPageAndOpenTheShippedOne() throws Exception {
		TestSupport.signIn("13970000003");
		int address = id(TestSupport.post("/api/addresses/", "name=李四&phone=13970000003&city=beijing&detail_address=长安街2号"));
		// Eleven orders plus the newest make twelve: ten on the first page, then two more after
		// scrolling.
		for (int i = 0; i < 11; i++)
			order(address, 1);
		String newest = TestSupport.post("/api/orders/", "address=" + address + "&product=2&buy_amount=3");
		// Shipping cannot be done through the API, so the server record of the newest order is
		// changed directly.
		ship(id(newest));
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		assertEquals(10, list.getCount());
		scrollToEnd(list);
		TestSupport.waitFor(() -> list.getCount() == 12);

		// The list is scrolled back to the top, and row 0 is the newest order, as the order number
		// checked below proves, so the list runs newest first.
		list.setSelection(0);
		shadowOf(list).performItemClick(0);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		TestSupport.waitFor(() -> text(detail, R.id.orderDetail_tv_status).length() > 0);
		assertEquals("订单号:" + field(newest, "order_no"), text(detail, R.id.orderItem_tv_orderNum));
		assertEquals("订单状态:已发货", text(detail, R.id.orderDetail_tv_status));
		assertEquals("购买数量:3", text(detail, R.id.orderDetail_tv_counts));
		assertEquals("快递公司:顺丰速运", text(detail, R.id.orderDetail_tv_expressName));
		assertEquals("快递单号:SF1000", text(detail, R.id.orderDetail_tv_expressNumber));
		// A shipped order hides both the pay area and the cancel button.
		assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_ll_notPayed).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_tv_cancelOrder).getVisibility());
	}

	@Test
	public void payAsksForAChargeAndShowsThePaymentAnswer() throws Exception {
		TestSupport.signIn("13970000004");
		int address = id(TestSupport.post("/api/addresses/", "name=王五&phone=13970000004&city=hangzhou&detail_address=西湖路3号"));
		String order = order(address, 1);
		OrderDetailActivity detail = detail(id(order));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderDetail_ll_notPayed).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_tv_expressName).getVisibility());
		// Of the two channels, the one marked aliPay is selected by default, and choosing the
		// other switches the selection across.
		assertTrue(detail.findViewById(R.id.orderDetail_tv_aliPay).isSelected());
		click(detail, R.id.orderDetail_tv_wxPay);
		assertFalse(detail.findViewById(R.id.orderDetail_tv_aliPay).isSelected());
		assertTrue(detail.findViewById(R.id.orderDetail_tv_wxPay).isSelected());
		click(detail, R.id.orderDetail_tv_pay);
		// The charge is fetched asynchronously and then started for a result, so this polls the
		// for-result queue.
		TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
		// The "wx" channel is routed through the app's WXPayEntryActivity rather than
		// PaymentActivity directly.
		assertEquals("com.melvovik.app.wxapi.WXPayEntryActivity", pay.intent.getComponent().getClassName());
		String charge = pay.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		// The charge JSON is the failure message, so a mismatch shows the whole payload; only the
		// order number and channel are checked.
		assertTrue(charge, charge.contains("\"order_no\":\"" + field(order, "order_no") + "\"") && charge.contains("\"channel\":\"wx\""));
		answerPayment(detail, pay.intent);
		// Without a success answer, the toast shows the payment's error and message, and the order
		// stays pending on both the screen and the server (status 1).
		assertEquals("payment_unavailable,no payment channel in this build", ShadowToast.getTextOfLatestToast());
		assertEquals("订单状态:待付款", text(detail, R.id.orderDetail_tv_status));
		assertEquals(1, serverOrder(id(order)).get("order_status"));
	}

	@Test
	public void alipayIsTheDefaultAndAPaidAnswerReloadsTheOrder() throws Exception {
		TestSupport.signIn("13970000014");
		int address = id(TestSupport.post("/api/addresses/", "name=赵六&phone=13970000014&city=hefei&detail_address=长江路4号"));
		int order = id(order(address, 1));
		OrderDetailActivity detail = detail(order);
		click(detail, R.id.orderDetail_tv_pay);
		TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertTrue(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"channel\":\"alipay\""));
		// The status text is cleared and toasts are reset so that the waitFor below can only pass
		// after a reload, and so that the null toast check shows no error was displayed.
		PaymentActivity.setPaySuccess(true);
		ShadowToast.reset();
		((TextView) detail.findViewById(R.id.orderDetail_tv_status)).setText("");
		answerPayment(detail, pay);
		TestSupport.waitFor(() -> text(detail, R.id.orderDetail_tv_status).length() > 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		// Ping++'s webhook told the backend before the answer: the reloaded order is paid
		assertEquals("订单状态:已付款", text(detail, R.id.orderDetail_tv_status));
		assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_ll_notPayed).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_tv_cancelOrder).getVisibility());
		// On the server the order is now at status 2, matching the paid text on the screen.
		assertEquals(2, serverOrder(order).get("order_status"));
	}

	@Test
	public void cancelAsksFirstAndTheOrderLeavesTheList() throws Exception {
		TestSupport.signIn("13970000005");
		int address = id(TestSupport.post("/api/addresses/", "name=孙七&phone=13970000005&city=guangzhou&detail_address=天河路5号"));
		// kept is the older order. The newer one sits at row 0 of the newest-first list and is the
		// one cancelled.
		int kept = id(order(address, 1));
		order(address, 2);
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(orders).getNextStartedActivity();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		// The cancel button only appears once the detail has loaded a cancellable order.
		TestSupport.waitFor(() -> detail.findViewById(R.id.orderDetail_tv_cancelOrder).getVisibility() == View.VISIBLE);
		click(detail, R.id.orderDetail_tv_cancelOrder);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定取消该订单吗?", text(ask.findViewById(R.id.confirmDialog_tv_hint), 0));
		// Dismissing the confirm dialog with cancel leaves the order and the screen as they were.
		ask.findViewById(R.id.confirmDialog_tv_cancel).performClick();
		TestSupport.settle();
		assertFalse(detail.isFinishing());
		click(detail, R.id.orderDetail_tv_cancelOrder);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialog_tv_confirm).performClick();
		TestSupport.waitFor(detail::isFinishing);
		// Cancelling finishes the detail with RESULT_OK. The list count is checked right after
		// receiveResult without waiting, so the row is removed locally and not by a reload.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(orders).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(1, list.getCount());
		assertEquals(kept, ((Order) list.getItemAtPosition(0)).getId());

		// A new orders screen loads from the server, which shows the cancellation was stored there
		// and not only in the old list.
		OrdersActivity again = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		ListView fresh = (ListView) again.findViewById(R.id.layout_listView);
		TestSupport.waitFor(() -> fresh.getChildCount() > 0);
		assertEquals(1, fresh.getCount());
		assertEquals(kept, ((Order) fresh.getItemAtPosition(0)).getId());
	}

	@Test
	public void aViewLinkShowsOnlyTheServersPagesAndACodeBuiltWebViewRunsScript() throws Exception {
		String own = Backend.start() + "/api/products/1/page/";
		for (String url : new String[]{own, "https://elsewhere.example/"}) {
			// The target URL goes through a view link: the server's own product page is loaded as
			// given, while any other URL is replaced by the page for the link's product_id (2).
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wz://product?product_id=2&url=" + Uri.encode(url)));
			ProductActivity product = Robolectric.buildActivity(ProductActivity.class, link).setup().get();
			TestSupport.waitFor(() -> page(product) != null);
			assertEquals(url.equals(own) ? own : Backend.start() + "/api/products/2/page/", page(product));
		}
		// A WzWebView built in code, outside any layout, has JavaScript turned on.
		assertTrue(new WzWebView(RuntimeEnvironment.getApplication()).getSettings().getJavaScriptEnabled());
	}

	@Test
	public void aPullThatFindsNoOrdersEnds() throws Exception {
		TestSupport.signIn("13970000019");
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		TextView status = (TextView) orders.findViewById(R.id.loading_status);
		// An empty account first shows the no-orders text. It is then cleared so that the next
		// waitFor can only pass once the pull has set it again.
		TestSupport.waitFor(() -> orders.getString(R.string.no_orders).equals(status.getText().toString()));
		status.setText("");
		PtrFrameLayout pull = (PtrFrameLayout) orders.findViewById(R.id.layout_ptrFrameLayout);
		pull.setDurationToClose(0); // animations off: the host's clock stands still while the looper idles
		pull.setDurationToCloseHeader(0);
		pull.setLoadingMinTime(0);
		// autoRefresh starts the pull as if by hand, and with the durations set to zero it can
		// close while the looper idles.
		pull.autoRefresh();
		TestSupport.waitFor(() -> status.length() > 0);
		assertFalse(pull.isRefreshing());
	}

	private static OrderDetailActivity detail(int orderId) throws Exception {
		// The detail screen takes the order's id from the "order_id" extra and is ready once the
		// status text is filled in.
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_id", orderId)).setup().get();
		TestSupport.waitFor(() -> text(detail, R.id.orderDetail_tv_status).length() > 0);
		return detail;
	}

	/** Plays Ping++: starts its stand-in with the recorded intent and hands its answer back. */
	private static void answerPayment(Activity detail, Intent pay) {
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		// PaymentActivity is built from the recorded intent, so it sees the charge, and its result
		// code and data go back to the detail as its answer.
		shadowOf(detail).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
	}

	private static String order(int address, int amount) throws Exception {
		// All orders made through this helper are for product 1, with the given address id and
		// amount.
		return TestSupport.post("/api/orders/", "address=" + address + "&product=1&buy_amount=" + amount);
	}

	/** The shop ships an order: the stand-in's own record gets an express company and number. */
	private static void ship(int orderId) throws Exception {
		Map<String, Object> o = serverOrder(orderId);
		// Status 3 with its description, express company and tracking number together form the
		// shipped state that the detail screen reads.
		o.put("order_status", 3);
		o.put("order_status_desc", "已发货");
		o.put("express_name", "顺丰速运");
		o.put("tracking_num", "SF1000");
	}

	/** The backend stand-in's own record of an order. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> serverOrder(int orderId) throws Exception {
		// sBackend is static and read with get(null); mOrders on that instance is a list of order
		// maps that are changed in place.
		Field backend = Backend.class.getDeclaredField("sBackend"), orders = Backend.class.getDeclaredField("mOrders");
		backend.setAccessible(true);
		orders.setAccessible(true);
		for (Map<String, Object> o : (List<Map<String, Object>>) orders.get(backend.get(null)))
			if (o.get("id").equals(orderId))
				return o;
		// An id with no matching record fails the test instead of returning null.
		throw new AssertionError("no order " + orderId);
	}

	static void scrollToEnd(ListView list) throws Exception {
		// The last row is selected and pending work is settled, then the scroll-state callback is
		// called directly with SCROLL_STATE_IDLE so WzListView runs its end-of-list check.
		list.setSelection(list.getCount() - 1);
		TestSupport.settle();
		((WzListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The started intent must name the expected class before the activity is built from it, so
		// a wrong screen fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String page(Activity product) {
		return shadowOf((WebView) product.findViewById(R.id.product_wv_content)).getLastLoadedUrl();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		// An id of 0 means the view itself is the TextView.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	private static int id(String answer) {
		return Integer.parseInt(field(answer, "id"));
	}

	private static String field(String answer, String name) {
		// The optional quote lets the pattern read both string and number values, and the capture
		// stops at a quote, comma or brace. For {"id":7,...} the name "id" gives "7".
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(answer);
		m.find();
		return m.group(1);
	}
}
