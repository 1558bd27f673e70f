/*
 * Follows one purchase from the store grid to the paid-result dialog. OrderSubmitActivity creates
 * the order, OrderPaymentActivity lists it, and AlipayActivity loads the payment page from the
 * standIns. The order stays unpaid until the test pays it, and only then does the page carry the
 * script call. Nothing runs the page's script here, so the test makes that call itself through the
 * WebView's registered interface. Each screen is built from the intent the previous one started.
 */
package com.lantaria.homeshare.store;

import static com.lantaria.homeshare.testing.Box.await;
import static com.lantaria.homeshare.testing.Box.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.testing.Box;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Store, order, payment page, and the paid order's result dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StorePurchaseTest {

	@Rule
	public final Box box = Box.loggedIn();

	/**
	 * Takes the next started intent off the activity's queue and checks its target class before
	 * returning it.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** What the WebView would show for url: the stand-in's page, fetched with the URL's characters escaped. */
	private static String page(String url) throws Exception {
		// The payment URL can carry characters that openStream would send unescaped. The
		// five-argument URI constructor quotes illegal characters, and toASCIIString
		// percent-encodes non-ASCII ones; for example, a space becomes %20. The fragment is passed
		// as null, so any fragment is dropped.
		URL raw = new URL(url);
		URL escaped = new URL(new URI(raw.getProtocol(), raw.getAuthority(), raw.getPath(), raw.getQuery(), null).toASCIIString());
		try (InputStream in = escaped.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void buyingAProductEndsInThePaidDialogOnceTheOrderIsPaid() throws Exception {
		HomeShareStoreActivity store = Robolectric.setupActivity(HomeShareStoreActivity.class);
		GridView grid = (GridView) store.findViewById(R.id.goods_grid);
		// The goods arrive from a worker thread, so the wait is for both tiles to appear.
		await(() -> grid.getChildCount() == 2);
		assertEquals("5GB家庭空间", text(grid.getChildAt(0), R.id.good_name));
		assertEquals("¥0.01", text(grid.getChildAt(0), R.id.price));
		assertEquals("e瞬牵10小时", text(grid.getChildAt(1), R.id.good_name));
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		OrderSubmitActivity submit = Robolectric.buildActivity(OrderSubmitActivity.class, next(store, OrderSubmitActivity.class))
				.setup().get();
		submit.findViewById(R.id.submit_order).performClick();
		// Submitting creates the order off the main thread and then finishes, so finishing marks
		// the point at which the payment intent has been started.
		await(submit::isFinishing);
		Intent toPayment = next(submit, OrderPaymentActivity.class);
		String orderNo = toPayment.getStringExtra("order_no");
		assertFalse(box.standIns.magpie.isPaid(orderNo));

		OrderPaymentActivity payment = Robolectric.buildActivity(OrderPaymentActivity.class, toPayment).setup().get();
		assertEquals("订单号：" + orderNo, ((TextView) payment.findViewById(R.id.order_number)).getText().toString());
		ListView lines = (ListView) payment.findViewById(R.id.goods_detail_list);
		// One heading row for the product and one detail row for the single product bought.
		await(() -> lines.getChildCount() == 2);
		assertEquals("商品：5GB家庭空间", text(lines.getChildAt(0), R.id.goods_detail));
		assertEquals("空间:5GB", text(lines.getChildAt(1), R.id.goods_detail));
		assertEquals("(有效期:1个月)", text(lines.getChildAt(1), R.id.expiry_date));
		payment.findViewById(R.id.payment_button).performClick();

		Intent toAlipay = next(payment, AlipayActivity.class);
		String url = toAlipay.getStringExtra("paymentUrl");
		assertTrue(url, url.startsWith(box.standIns.magpie.base() + "/payplatform/1000/alipay?jsonStr="));
		AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class, toAlipay).setup().get();
		WebView web = (WebView) alipay.findViewById(R.id.alipay_webview);
		// The WebView is handed the URL unchanged, and page fetches the same address to see what
		// the WebView would show.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		String unpaid = page(url);
		assertTrue(unpaid, unpaid.contains("订单号 " + orderNo) && unpaid.contains("未支付"));
		assertFalse(unpaid.contains("myjavascript.call()"));
		// No dialog yet: an unpaid page gives the screen nothing to react to.
		assertNull(ShadowDialog.getLatestDialog());

		assertTrue(box.standIns.pay(orderNo));
		String paid = page(url);
		assertTrue(paid, paid.contains("已支付") && paid.contains("myjavascript.call()"));
		// the page's script, as the WebView runs it
		((AlipayActivity.PaymenCallBack) shadowOf(web).getJavascriptInterface("myjavascript")).call();
		// The call leads to the dialog off the main thread, so the wait polls for it.
		await(() -> ShadowDialog.getLatestDialog() instanceof PaymentStatesDialog);

		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		ListView bought = (ListView) done.findViewById(R.id.purchased_details);
		// Four rows: the order number, the product, the amount and the payment method.
		await(() -> bought.getChildCount() == 4);
		assertEquals("订单号：" + orderNo, text(bought.getChildAt(0), R.id.textView_item));
		assertEquals("空间 5GB/月 (有效期1个月)", text(bought.getChildAt(1), R.id.textView_item));
		assertEquals("应付金额：0.01元", text(bought.getChildAt(2), R.id.textView_item));
		assertEquals("支付方式：支付宝", text(bought.getChildAt(3), R.id.textView_item));
		done.findViewById(R.id.back_to_store_bt).performClick();
		Intent back = next(alipay, HomeShareStoreActivity.class);
		// Returning to the store clears the screens above it rather than stacking a new store on
		// top.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
