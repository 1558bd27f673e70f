/*
 * Walks a redeem code from the store's button through RedeemActivity and its RedeemDialog, then
 * hands the result back to the store and enters the same code again. The count of storage
 * instances measures the grant: one after the first entry, and still one after the refused second
 * entry.
 */
package com.lantaria.homeshare.store;

import static com.lantaria.homeshare.testing.Box.await;
import static com.lantaria.homeshare.testing.Box.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.magpie.module.libMagpie;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A redeem code from the store grants its products and reloads the store; used again, it is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class RedeemTest {

	@Rule
	public final Box box = Box.loggedIn();

	@Before
	public void setUp() {
		// RedeemActivity's layout listener sets its form's height on every layout, which asks for the
		// next one: frames must come one at a time, as on the box, not all at once.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Asks libMagpie, with the logged-in session, for the product instances and counts the
	 * storages among them. Each call is a fresh request, so the count reflects the server at that
	 * moment.
	 */
	private static int storages() {
		return libMagpie.TVBoxGetMyProductInstancs(MagpieApplication.getSessionID(), 0, 0, 10).storagesList.size();
	}

	@Test
	public void aGoodCodeGrantsItsProductsAndTheSameCodeAgainIsUsed() throws Exception {
		HomeShareStoreActivity store = Robolectric.setupActivity(HomeShareStoreActivity.class);
		store.findViewById(R.id.input_redeem_Code).performClick();
		// The store starts RedeemActivity for a result, so the intent is read from the for-result
		// queue and later used to deliver the result back.
		Intent toRedeem = shadowOf(store).getNextStartedActivityForResult().intent;
		assertEquals(RedeemActivity.class.getName(), toRedeem.getComponent().getClassName());
		RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class, toRedeem).setup().get();

		((EditText) redeem.findViewById(R.id.redeem_input)).setText(" RC-GOOD-0001 ");
		// The code was entered with spaces around it. The second entry below has none and is still
		// reported as used, so the two entries count as one code.
		redeem.findViewById(R.id.redeem_confirm).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof RedeemDialog);
		Dialog granted = ShadowDialog.getLatestDialog();
		assertEquals("欢迎体验礼包的用户", ((TextView) granted.findViewById(R.id.group_info)).getText().toString());
		ListView products = (ListView) granted.findViewById(R.id.redeem_products_list);
		await(() -> products.getChildCount() == 1);
		assertEquals("空间:5GB/月", text(products.getChildAt(0), R.id.goods_detail));
		assertEquals("(有效期:1个月)", text(products.getChildAt(0), R.id.expiry_date));
		assertEquals(1, storages()); // the seed holds none

		// Confirming finishes RedeemActivity with REDEEMSUCCESS, which the store receives below.
		granted.findViewById(R.id.fedeem_correct_confirm).performClick();
		assertTrue(redeem.isFinishing());
		assertEquals(HomeShareStoreActivity.REDEEMSUCCESS, shadowOf(redeem).getResultCode());
		// GetProducts calls are counted before the result arrives, so the wait below sees exactly
		// the one reload that the result causes.
		int productCalls = Collections.frequency(box.standIns.magpie.calls(), "GetProducts");
		shadowOf(store).receiveResult(toRedeem, shadowOf(redeem).getResultCode(), null);
		await(() -> Collections.frequency(box.standIns.magpie.calls(), "GetProducts") == productCalls + 1);

		// A fresh RedeemActivity is built from the same intent, as a second trip from the store
		// would make it.
		RedeemActivity again = Robolectric.buildActivity(RedeemActivity.class, toRedeem).setup().get();
		((EditText) again.findViewById(R.id.redeem_input)).setText("RC-GOOD-0001");
		again.findViewById(R.id.redeem_confirm).performClick();
		await(() -> "该兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
		// Still one: the refused code granted nothing more.
		assertEquals(1, storages());
	}
}
