package com.lantaria.homeshare.store;

import static com.lantaria.homeshare.testing.Box.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.libMagpie;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The payment page's rules: only its own order's paid push shows the result; BACK walks the page history, then asks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class AlipayActivityTest {

	@Rule
	public final Box box = Box.loggedIn();

	/** The payment page of a new order of this box, as OrderPaymentActivity opens it. */
	private AlipayActivity openPaymentOf(String orderNo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlipayActivity.class)
				.putExtra("paymentUrl", OrderPaymentActivity.getPaymentURL(box.standIns.magpie.base() + "/payplatform/1000/alipay",
						orderNo, "5GB家庭空间", "0.01"))
				.putExtra("order_no", orderNo).putExtra("purchase_states", new String[] { "订单号：" + orderNo });
		return Robolectric.buildActivity(AlipayActivity.class, intent).setup().get();
	}

	private static String newOrder() {
		OrderDetail line = new OrderDetail();
		line.productid = "PR01";
		line.quantity = 1;
		// Creates a one-line order for PR01 at 0.01 under the current session and share code, and
		// returns the order number.
		return libMagpie.TVBoxAddOrder(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(), 0.01,
				Collections.singletonList(line)).orderno;
	}

	@Test
	public void onlyThePaidPushOfItsOwnOrderShowsTheResult() throws Exception {
		// the box's services: HomeShareService hands orderPayStatus pushes to the payment page
		box.connect();
		// Two orders, so that a push for the other one can be told apart from the page's own.
		String other = newOrder(), mine = newOrder();
		openPaymentOf(mine);

		assertTrue(box.standIns.pay(other));
		// Waiting until the push has been handled makes the null check below mean "ignored" rather
		// than "not arrived yet".
		await(() -> Box.handledPushes() == 1);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(box.standIns.pay(mine));
		// The dialog appears asynchronously after the push for this order arrives.
		await(() -> ShadowDialog.getLatestDialog() instanceof PaymentStatesDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backGoesBackInThePageThenAsksBeforeLeavingForTheStore() throws Exception {
		AlipayActivity alipay = openPaymentOf(newOrder());
		WebView web = (WebView) alipay.findViewById(R.id.alipay_webview);
		// the payment page, then a page it led to
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// Two history entries, the payment page and a later step, so the WebView can go back once.
		shadowOf(web).pushEntryToHistory(box.standIns.magpie.base() + "/payplatform/1000/alipay?step=2");

		assertTrue(alipay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// The first BACK is consumed by going back in the page and shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// With no page left to go back to, BACK still returns true but shows the leave dialog
		// instead of finishing.
		assertTrue(alipay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(leave.isShowing());
		assertFalse(alipay.isFinishing());
		leave.findViewById(R.id.dialog_button_yes).performClick();
		Intent store = shadowOf(alipay).getNextStartedActivity();
		assertEquals(HomeShareStoreActivity.class.getName(), store.getComponent().getClassName());
		// Masking with the flag checks CLEAR_TOP alone, whatever other flags the intent has.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, store.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
