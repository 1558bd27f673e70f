// Stand-in for the vendor's native ODVLL acceleration SDK (org.powerall.vllapi.PAVLLAPI), which
// no registry here serves. It answers as a box without acceleration: no high-speed line is
// granted, no VPN is started, and no speed-test server is known.
package org.powerall.vllapi;

import org.json.JSONObject;

import android.content.Context;
import android.os.Message;
import android.util.Log;

public class PAVLLAPI {

	private static final String TAG = "PAVLLAPI";

	public interface VLLMessageListener {
		void onMessage(Message msg);
	}

	private String vnetServer;

	public PAVLLAPI(Context context) {
	}

	public void registVLLMessageListener(VLLMessageListener listener) {
	}

	public void setVnetServer(String url) {
		vnetServer = url;
		Log.d(TAG, "setVnetServer " + url);
	}

	/** No high-speed line was granted, so none is stopped. */
	public boolean stopHighSpeed(JSONObject vllId, String url) {
		return false;
	}

	public int getLeftCount(JSONObject vllId) {
		return 0;
	}

	public int checkCost(JSONObject vllId, int bandwidth, String url) {
		Log.d(TAG, "checkCost " + bandwidth + " for " + url);
		return 0;
	}

	/** Null: no accelerated domain is granted. */
	public String useHighSpeed(JSONObject vllId, int bandwidth, int type, String url, String callbackUrl) {
		Log.d(TAG, "useHighSpeed refused for " + url + " (vnet " + vnetServer + ")");
		return null;
	}

	public void startOpenVPN(JSONObject vllId) {
		Log.d(TAG, "startOpenVPN: no VPN on this box");
	}

	public void stopOpenVPN(JSONObject vllId) {
		Log.d(TAG, "stopOpenVPN");
	}

	/** Null: no speed-test server is known. */
	public JSONObject getTestSpeedInfo(JSONObject vllId) {
		return null;
	}
}
