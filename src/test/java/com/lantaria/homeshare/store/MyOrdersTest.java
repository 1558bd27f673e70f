/*
 * Checks the three pages of MyOrdersActivty: pending, paid and refunded. Before that, the test
 * pays two orders and adds one more through libMagpie with the logged-in session. Pending orders
 * offer payment again. The seeded O1003 is refused with a toast and no new screen, while the order
 * added here opens OrderPaymentActivity with its order number.
 */
package com.lantaria.homeshare.store;

import static com.lantaria.homeshare.testing.Box.await;
import static com.lantaria.homeshare.testing.Box.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.libMagpie;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My orders in three pages; a pending order pays again within 24 hours, an older one is closed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MyOrdersTest {

	@Rule
	public final Box box = Box.loggedIn();

	@Test
	public void pendingPaidAndRefundedOrdersAreListedAndOnlyAFreshOneOpensPayment() throws Exception {
		// O1001 paid; O1002 paid, then refunded
		assertTrue(box.standIns.pay("O1001") && box.standIns.pay("O1002"));
		// One unit of product PR01, at the 0.01 total passed below. The pending row later shows
		// that amount and PR01's description.
		OrderDetail line = new OrderDetail();
		line.productid = "PR01";
		line.quantity = 1;
		// Only the order number is kept, because it is both the pending row's text and the extra
		// the payment screen must receive.
		String fresh = libMagpie.TVBoxAddOrder(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(), 0.01,
				Collections.singletonList(line)).orderno;

		MyOrdersActivty orders;
		// The pages' lists exist once the screen is laid out; the stand-in (answering under its own
		// lock) replies after that, as a remote server does.
		synchronized (box.standIns.magpie) {
			orders = Robolectric.setupActivity(MyOrdersActivty.class);
		}
		ListView pending = (ListView) orders.viewsList.get(0).findViewById(R.id.listview_content);
		ListView paid = (ListView) orders.viewsList.get(1).findViewById(R.id.listview_content);
		ListView refunds = (ListView) orders.viewsList.get(2).findViewById(R.id.listview_content);
		// The two pending rows are O1003, which the test never creates and so comes from the
		// standIns' data, and the new order.
		await(() -> pending.getChildCount() == 2 && paid.getChildCount() == 1 && refunds.getChildCount() == 1);
		assertEquals(0, orders.myOrderViewPager.getCurrentItem());
		// the tabs stand in the pages' order: the screen opens on the first, the pending orders
		ViewGroup tabs = (ViewGroup) orders.pending_button.getParent();
		assertEquals(Arrays.asList(orders.pending_button, orders.payment_button, orders.drawback_button),
				Arrays.asList(tabs.getChildAt(0), tabs.getChildAt(1), tabs.getChildAt(2)));

		assertEquals("订单号：O1003", text(pending.getChildAt(0), R.id.order_num));
		assertEquals("订单号：" + fresh, text(pending.getChildAt(1), R.id.order_num));
		assertEquals("¥0.01", text(pending.getChildAt(1), R.id.order_money));
		assertEquals("空间:5GB/月(有效期:1个月)", text(pending.getChildAt(1), R.id.good));
		assertEquals("订单号：O1001", text(paid.getChildAt(0), R.id.order_num));
		assertEquals("订单号：O1002", text(refunds.getChildAt(0), R.id.order_num));
		// The status text ends in a space, and the match is exact.
		assertEquals("退款已完成 ", text(refunds.getChildAt(0), R.id.order_status));

		pending.getChildAt(0).findViewById(R.id.fukuan).performClick();
		// The order is refused because it is past 24 hours. Nothing is started, so the null check
		// below proves no payment screen opened.
		assertEquals("订单已超过24小时，已关闭", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(orders).getNextStartedActivity());

		pending.getChildAt(1).findViewById(R.id.fukuan).performClick();
		Intent payAgain = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderPaymentActivity.class.getName(), payAgain.getComponent().getClassName());
		// The payment screen gets the order through the order_no extra.
		assertEquals(fresh, payAgain.getStringExtra("order_no"));
	}
}
