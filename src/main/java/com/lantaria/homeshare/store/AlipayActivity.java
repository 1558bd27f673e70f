/*
 * Shows a payment page in a WebView and, once payment is confirmed, shows a result dialog at most
 * once. Confirmation arrives either from the page calling the script bridge or from a message
 * posted to the static pushHandler whose order number matches the intent's order_no. Both routes
 * end in handleMessage on the handler from BgActivity. Back and Escape walk the page history, then
 * open an exit prompt whose confirm button returns to the store.
 */
package com.lantaria.homeshare.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.umeng.analytics.MobclickAgent;

public class AlipayActivity extends BgActivity {
	private static String TAG = "AlipayActivity";
	private TextView titleBarTx;
	private WebView webView;
	private AlertDialog purchaseResultDilog;
	private AlertDialog exitHintAlertDialog;
	private View dialogContentView = null;
	/**
	 * Reset only in onDestroy, so even when both the push and the page report success the result
	 * dialog is shown once.
	 */
	private boolean mIsShowPaySuccessDalog = false;
	/**
	 * Set to mHandler in onCreate and nulled in onDestroy, so outside senders reach this activity
	 * only while it lives and must check for null first.
	 */
	public static Handler pushHandler;
	public final static String PAYMENT_STATES_PUSH = "payment_states_push";
	public final static int PAYMENT_STATES_MESSAGE_WHAT = 1;
	public final static int PAYMENT_SUCCESS_CALLBACK = 2;
	private String encodeString;
	public static final String PAY_SUCCESS = "1";
	private String order_no = null;
	/**
	 * Private and never reassigned, so the analytics calls in onResume and onPause always run.
	 */
	private Boolean isAnalyze = true;
	private String[] productDetailStrings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_layout);
		// Must follow super.onCreate, which is where BgActivity creates mHandler.
		pushHandler = mHandler;
		HomeShareConfig.debug(TAG, "the UI thread id is "
				+ Thread.currentThread().getId());
		// Extras must include paymentUrl; order_no is matched against pushed order numbers and
		// purchase_states goes to the result dialog.
		String url = getIntent().getExtras().getString("paymentUrl");
		order_no = getIntent().getStringExtra("order_no");
		productDetailStrings = getIntent()
				.getStringArrayExtra("purchase_states");
		HomeShareConfig.debug(TAG, "payment url in webview is " + url);
		initpromptDialog();
		titleBarTx = (TextView) findViewById(R.id.store_title_name);
		webView = (WebView) findViewById(R.id.alipay_webview);
		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		ws.setBlockNetworkImage(false);
		ws.setJavaScriptEnabled(true);
		// Page scripts can call myjavascript.call() to report success; this needs JavaScript
		// enabled just above.
		webView.addJavascriptInterface(new PaymenCallBack(), "myjavascript");
		CookieManager.getInstance().setAcceptCookie(true);
		webView.setWebViewClient(new WebViewClient() {
			// Keeps links inside this WebView, so they join the history that onKeyDown steps back
			// through.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	private void initpromptDialog() {
		// 获取LayoutInflater实例
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 创建dialog
		AlertDialog.Builder promptDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(AlipayActivity.this,
						R.style.fmdialog));
		exitHintAlertDialog = promptDialogBuilder.create();
		exitHintAlertDialog.setCanceledOnTouchOutside(false);
		dialogContentView = layoutInflater.inflate(
				R.layout.dialog_alipay_cancle, null);
		TextView dialogTitle = (TextView) dialogContentView
				.findViewById(R.id.dialog_title);
		dialogTitle.setText(R.string.hint);
		Button alipay_cancle_confirm_btn = (Button) dialogContentView
				.findViewById(R.id.dialog_button_yes);
		alipay_cancle_confirm_btn.setText(R.string.dialog_jonin_confirm);
		alipay_cancle_confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AlipayActivity.this,
						HomeShareStoreActivity.class);
				// CLEAR_TOP closes the activities above an existing store activity in the task,
				// removing this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		Button alipay_cancle_btn = (Button) dialogContentView
				.findViewById(R.id.dialog_button_no);
		alipay_cancle_btn.setText(R.string.cancel);
		alipay_cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitHintAlertDialog.dismiss();

			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PAYMENT_STATES_MESSAGE_WHAT:
			// Index 1 is the order number and index 2 the state: {x, "A7", "1"} with order_no "A7"
			// shows the dialog, while state "0" or order "B2" does not.
			String[] mappResultInfo =  (String[]) msg.obj;
			if (mappResultInfo != null && mappResultInfo.length >= 3) {
				String pushOrderNo = mappResultInfo[1];
				String  pushOrderStates = mappResultInfo[2];
				HomeShareConfig.debug(TAG, pushOrderNo+"  "+pushOrderStates+"  "+order_no);
				if (PAY_SUCCESS.equals(pushOrderStates) && order_no.equals(pushOrderNo)) {
					showPurchaseDialog();
				}
			}
			break;
		case PAYMENT_SUCCESS_CALLBACK:
			showPurchaseDialog();
			break;
		default:
			break;
		}
		// BgActivity returns false, so the Handler then also runs its own handleMessage.
		return super.handleMessage(msg);
	}

	private void showPurchaseDialog() {
		if (!mIsShowPaySuccessDalog) {
			if (purchaseResultDilog != null) {
				purchaseResultDilog.dismiss();
			}
			purchaseResultDilog = new PaymentStatesDialog(this,
					productDetailStrings);
			Window dialogWindow = purchaseResultDilog.getWindow();
			// The dialog takes 32.4% by 54.4% of the screen: 1920x1080 gives 622 by 587 after
			// truncation.
			int width = (int) (MagpieApplication.getScreenSize().x * 0.324);
			int height = (int) (MagpieApplication.getScreenSize().y * 0.544);

			purchaseResultDilog.setCanceledOnTouchOutside(false);
			purchaseResultDilog.show();
			dialogWindow.setLayout(width, height);
			mIsShowPaySuccessDalog = true;
		}

	}

	private void showpromptDialog() {
		Window dialogWindow = exitHintAlertDialog.getWindow();
		int width = (int) (MagpieApplication.getScreenSize().x * 0.324);
		int height = (int) (MagpieApplication.getScreenSize().y * 0.544);
		exitHintAlertDialog.show();
		// Set after show(), as AlertDialog builds its own content on first show; the same view is
		// reused on each prompt.
		exitHintAlertDialog.setContentView(dialogContentView);
		dialogWindow.setLayout(width, height);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// the escape key is handled like back
		if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ESCAPE)) {
			webView.goBack();
			returnValue = true;
			HomeShareConfig.debug(TAG, "paymentWebView goBack");
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
			showpromptDialog();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	class PaymenCallBack {
		@JavascriptInterface
		public void call() {
			runOnUiThread(new Runnable() {
				public void run() {
					mHandler.obtainMessage(PAYMENT_SUCCESS_CALLBACK)
							.sendToTarget();
				}
			});
			HomeShareConfig.debug(TAG, "the current thread id is "
					+ Thread.currentThread().getId());
		}
	}

	@Override
	protected void onDestroy() {
		pushHandler = null;
		mIsShowPaySuccessDalog = false;
		super.onDestroy();
	}

}
