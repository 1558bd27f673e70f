// Starts the stand-ins of the app's outside servers on 127.0.0.1 (free ports) and points the app's
// own settings (SharedPreferences "factorymode") at them, so no fixed address in the code is called.
package standin;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class StandIns {

	public final IcvServer icv;
	public final MagpieServer magpie;
	public final XmppServer xmpp;
	public final LiveServer live;

	private StandIns(IcvServer icv, MagpieServer magpie, XmppServer xmpp, LiveServer live) {
		this.icv = icv;
		this.magpie = magpie;
		this.xmpp = xmpp;
		this.live = live;
	}

	public static StandIns start() throws IOException, JSONException {
		IcvServer icv = IcvServer.start(new File("stubs/data"));
		// Seed placeholders naming another stand-in's address ("{ICV}", "{LIVE}") are mapped here.
		Map<String, String> places = new HashMap<>();
		places.put("{ICV}", icv.url());
		LiveServer live = LiveServer.start();
		places.put("{LIVE}", live.hostPort());
		XmppServer xmpp = new XmppServer();
		xmpp.start();
		// To the box the backend and the file cloud are one service: a storage account it hands out works there.
		MagpieServer magpie = MagpieServer.start(places);
		magpie.onStorageAccount(icv::addAccount);
		return new StandIns(icv, magpie, xmpp, live);
	}

	/** Writes the factorymode settings of context: the servers, and boxAccount as the box (null keeps the MAC). */
	public void pointAt(Context context, String boxAccount) {
		String[] magpieAddress = magpie.hostPort().split(":");
		android.content.SharedPreferences.Editor e = context.getSharedPreferences("factorymode", Context.MODE_PRIVATE).edit()
				.putString("loginServerIP", magpieAddress[0]).putString("loginServerPort", magpieAddress[1])
				.putString("HeadImageIP", magpie.hostPort()).putString("ICVServer", "127.0.0.1:" + icv.port())
				.putString("openFireServer", "127.0.0.1").putInt("openfirport", xmpp.port());
		if (boxAccount != null) {
			e.putString("BoxAccout", boxAccount);
		}
		e.commit();
	}

	/**
	 * The buyer pays orderNo on the payment platform: the order is paid, and push_admin sends the box
	 * that placed it "orderPayStatus;orderNo;1" if it is online. False if there is no such unpaid order.
	 */
	public boolean pay(String orderNo) throws JSONException {
		if (!magpie.payOrder(orderNo)) {
			return false;
		}
		String buyer = magpie.buyerOf(orderNo);
		if (buyer != null) {
			xmpp.push(buyer, "orderPayStatus;" + orderNo + ";1");
		}
		return true;
	}

	public void stop() {
		magpie.stop();
		icv.stop();
		xmpp.stop();
		live.stop();
	}
}
