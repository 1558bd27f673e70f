/*
 * Tests the hidden factory-mode dialog, which the Information page opens after the key sequence
 * MENU, MENU, UP, UP, DOWN, DOWN. The box has started but is not logged in. Confirming the dialog
 * writes the server settings to the "factorymode" preferences, sets the access flag and stops the
 * push service. The first test then follows the stored values into a later login and an
 * acceleration check. The other tests cover a mistyped server, which is not stored while the other
 * fields are, and a broken key sequence, which opens nothing.
 */
package com.lantaria.homeshare.factorymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.lantaria.homeshare.box.ODVLLServices;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.SplashActivity;
import com.lantaria.homeshare.store.Information;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.homeshare.xmpp.MagpiePushService;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryModeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.started();

	/**
	 * Each key goes through dispatchKeyEvent as a down and an up, as the framework delivers them.
	 * The idle at the end runs anything the keys posted, such as showing the dialog.
	 */
	private void press(Activity activity, int... keys) {
		for (int key : keys) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final int MENU = KeyEvent.KEYCODE_MENU, UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN;

	@Test
	public void keySequenceOpensTheDialogWhoseConfirmSetsTheServerOfTheNextLogin() throws Exception {
		// Written before the Information page opens, so the dialog starts from a stored account
		// value.
		app.getSharedPreferences(FactoryModeData.factorymode, Context.MODE_PRIVATE).edit()
				.putString("BoxAccout", Box.BOUND).commit();
		Activity information = Robolectric.setupActivity(Information.class);

		press(information, MENU, MENU, UP, UP, DOWN, DOWN);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogFactoryMode && dialog.isShowing());

		((EditText) dialog.findViewById(R.id.LoginIP)).setText(box.standIns.magpie.hostPort());
		((Spinner) dialog.findViewById(R.id.ODVLL_Bandwidth_Spinner)).setSelection(2); // 3M
		dialog.findViewById(R.id.fmconfirm).performClick();

		SharedPreferences factory = app.getSharedPreferences(FactoryModeData.factorymode, Context.MODE_PRIVATE);
		// The field's single "host:port" text has to come back as separate IP and port values.
		// Joining them with a colon reproduces what was typed.
		assertEquals(box.standIns.magpie.hostPort(), factory.getString("loginServerIP", null) + ":" + factory.getString("loginServerPort", null));
		assertTrue(app.getSharedPreferences("com.lantaria.homeshare.box", Context.MODE_PRIVATE).getBoolean("access", false));
		// getNextStoppedService takes one stop request per call. The push service is therefore
		// stopped twice here, once by class and then once by the action checked on the next line.
		assertEquals(MagpiePushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("com.lantaria.homeshare.service", shadowOf(app).getNextStoppedService().getAction());

		// The next login (the launcher's) goes to the server just stored.
		Robolectric.setupActivity(SplashActivity.class);
		Box.awaitStill(() -> box.standIns.magpie.calls().contains("TVBoxLogin"));

		// The acceleration of a later run (the spinner's static back at 1M) asks for the bandwidth stored.
		FactoryModeData.Default_ODVLL_BANDWIDTH = "1M";
		new ODVLLServices(app).runInTask(ODVLLServices.METHOD_CHECKCOST);
		// The bandwidth request is read from the PAVLLAPI log, whose checkCost line starts with
		// the requested amount.
		Box.awaitStill(() -> ShadowLog.getLogsForTag("PAVLLAPI").stream().anyMatch(l -> l.msg.startsWith("checkCost 3072 ")));
	}

	@Test
	public void aMistypedServerIsNotSavedAndTheRestIs() {
		SharedPreferences factory = app.getSharedPreferences(FactoryModeData.factorymode, Context.MODE_PRIVATE);
		// These old values must survive a confirm whose server fields are malformed.
		factory.edit().putString("loginServerIP", "127.0.0.1").putString("loginServerPort", "8080")
				.putString("openFireServer", "127.0.0.1").putInt("openfirport", 5222).commit();
		Activity information = Robolectric.setupActivity(Information.class);
		press(information, MENU, MENU, UP, UP, DOWN, DOWN);
		Dialog dialog = ShadowDialog.getLatestDialog();

		((EditText) dialog.findViewById(R.id.LoginIP)).setText("127.0.0.2:");
		((EditText) dialog.findViewById(R.id.OpenFireServerIP)).setText("127.0.0.2");
		((EditText) dialog.findViewById(R.id.MakeAddressIP)).setText(Box.UNBOUND);
		dialog.findViewById(R.id.fmconfirm).performClick();

		// Confirm closes the dialog even when part of the input is rejected.
		assertFalse(dialog.isShowing());
		assertEquals(Box.UNBOUND, factory.getString("BoxAccout", null));
		assertEquals("127.0.0.1:8080", factory.getString("loginServerIP", null) + ":" + factory.getString("loginServerPort", null));
		// The OpenFire field was changed too, yet the stored OpenFire server and port keep their
		// old values.
		assertEquals("127.0.0.1:5222", factory.getString("openFireServer", null) + ":" + factory.getInt("openfirport", 0));
	}

	@Test
	public void aWrongKeyInTheSequenceOpensNothing() {
		Activity information = Robolectric.setupActivity(Information.class);
		// The second UP is replaced by a DOWN. getLatestDialog staying null means no dialog was
		// shown at all.
		press(information, MENU, MENU, UP, DOWN, DOWN, DOWN);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
