/*
 * Screen for entering a redeem code and reporting the result. Confirm sends the trimmed code and
 * the session ID through apiServices.TVBoxValidateRedeemCode. The answer arrives in
 * ReturnValidateRedeemCode, which posts a message to mHandler keyed by the server's subCode.
 * handleMessage then shows a toast for a known error code or, on success, a RedeemDialog listing
 * the redeemed products. Confirming that dialog sets result code 200 and leaves the screen, and a
 * global layout listener resizes the form while the soft keyboard is shown.
 */
package com.lantaria.homeshare.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.ResponseValidateRedeemCode;
import com.umeng.analytics.MobclickAgent;

public class RedeemActivity extends BgActivity implements View.OnClickListener, RedeemDialog.RedeemDailogInterface {
	/**
	 * These double as server subCode values, because ReturnValidateRedeemCode forwards a failing
	 * subCode unchanged as msg.what; any other code reaches the default branch and shows nothing.
	 */
	public static final int REDEEM_CORRECT = 0;
	public static final int REDEEM_INVALID = 77;
	public static final int REDEEM_BEEN_USED = 86;
	public static final int REDEEM_EXPIRED = 88;
	
	private static String TAG = "RedeemActivity";
	
	private Button confirmBt;
	private Button cancelBt;
	private EditText redeemInput = null;
	
	private RedeemDialog fedeemDialog;
	private LinearLayout redeemLayout;
	
	private Boolean isAnalyze = true;
	private View activityRootView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_code);
		
		initChildView();
	}

	@Override
    protected void onResume() {
        super.onResume();
        if(isAnalyze) {
            MobclickAgent.onResume(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(isAnalyze) {
            MobclickAgent.onPause(this);
        }
    }
    
	public void initChildView() {
		redeemLayout = (LinearLayout) findViewById(R.id.redeem_layout);
		redeemInput = (EditText) findViewById(R.id.redeem_input);
		// Focus and click both call toggleSoftInput, which flips the keyboard between shown and
		// hidden rather than only showing it.
		redeemInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
		redeemInput.setOnClickListener(new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
		confirmBt = (Button) findViewById(R.id.redeem_confirm);
		cancelBt = (Button) findViewById(R.id.redeem_cancel);
		
		setTitle(R.string.input_redeem_Code);
		confirmBt.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
		
		activityRootView = findViewById(R.id.rootview);
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
	          new ViewTreeObserver.OnGlobalLayoutListener() {
	               @Override
	               public void onGlobalLayout() {
	                   // Root view height minus content height: e.g. 720 - 400 = 320 exceeds 100,
	                   // so the form wraps its content, while a difference of 100 or less gives it
	                   // the full parent height.
	                   int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
	                   if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
	                	   ViewGroup.LayoutParams linearParams = redeemLayout.getLayoutParams();
	                	   linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	                	   redeemLayout.setLayoutParams(linearParams); 
	                   }else {
	                	   ViewGroup.LayoutParams linearParams = redeemLayout.getLayoutParams();
	                	   linearParams.height = ViewGroup.LayoutParams.FILL_PARENT;
	                	   redeemLayout.setLayoutParams(linearParams); 
	                   }
	              }
	         });
	
	}

	@Override
	public boolean handleMessage(Message msg){
		switch(msg.what){
		case REDEEM_CORRECT:
			showRedeemDialog(msg);
			break;
		case REDEEM_INVALID:
			Toast.makeText(this, R.string.redeem_error_please_intput_correct_redeem, Toast.LENGTH_SHORT).show();
			break;	
		case REDEEM_BEEN_USED:
			Toast.makeText(this, R.string.redeem_error_been_used, Toast.LENGTH_SHORT).show();
			break;
		case REDEEM_EXPIRED:
			Toast.makeText(this, R.string.redeem_error_expired, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Every message, handled or not, is also passed on to the superclass handler.
		return super.handleMessage(msg);	
	}
	
	/**
	 * Reached only with REDEEM_CORRECT from handleMessage; msg.obj must be the
	 * ResponseValidateRedeemCode placed there by ReturnValidateRedeemCode.
	 */
	private void showRedeemDialog(Message msg) {
        switch(msg.what){
		case REDEEM_CORRECT:
			fedeemDialog = new RedeemDialog(this, RedeemDialog.RedeemDialogType.FEDEEM_CORRECT, this);
			Window dialogWindow = fedeemDialog.getWindow();
			// The dialog is sized to 30% of the screen width and 50% of its height, e.g. 1920x1080
			// gives 576x540.
			int dialogWidth = (int) (MagpieApplication.getScreenSize().x * 0.3);
			int dialogHeight = (int) (MagpieApplication.getScreenSize().y * 0.5);
			fedeemDialog.setCancelable(false);
			ResponseValidateRedeemCode mResponseValidateRedeemCode = (ResponseValidateRedeemCode)msg.obj;
			fedeemDialog.setGroupProductDetail(mResponseValidateRedeemCode.productDetailList);
			// The group is passed only when it is non-null and non-empty, and RedeemDialog shows
			// its welcome line only when groupInfo is non-null.
			if(null!=mResponseValidateRedeemCode.group&&!"".equals(mResponseValidateRedeemCode.group))
			    fedeemDialog.setGroupInfo(mResponseValidateRedeemCode.group);
			fedeemDialog.show();
			dialogWindow.setLayout(dialogWidth, dialogHeight);
			break;
		case REDEEM_INVALID:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redeem_confirm:
			// trim makes a whitespace-only entry count as empty and be rejected.
			String redeemCode = redeemInput.getText().toString().trim();
			if (null == redeemCode || "".equals(redeemCode)) {
				Toast.makeText(this, R.string.redeem_cannot_be_empty, Toast.LENGTH_LONG).show();
			}else {
				// No result is returned here; the server answer comes back later through
				// ReturnValidateRedeemCode.
				apiServices.TVBoxValidateRedeemCode(MagpieApplication.getSessionID(), redeemCode);
			}
			break;
		case R.id.redeem_cancel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void tryAgain() {

	}

	@Override
	public void goAway() {

	}

	@Override
	public void confirm() {
	    HomeShareConfig.debug(TAG, "the confirm is clicked");
		fedeemDialog = null;
		// Result code 200 goes to whichever activity started this one for a result, before
		// onBackPressed finishes it.
		setResult(200);
		onBackPressed();
	}

	@Override
	public void ReturnValidateRedeemCode(ResponseValidateRedeemCode mResponseValidateRedeemCode) {
		// The result is posted to mHandler instead of touching views here, so toasts and the
		// dialog are created on the handler's thread.
		int subCode = mResponseValidateRedeemCode.errorCode.subCode;
		HomeShareConfig.debug(TAG, "the subcode is : "+mResponseValidateRedeemCode.errorCode.subCode);
		switch(subCode){  
	        case 0://success  
	            // The success message carries the whole response as obj, which showRedeemDialog
	            // reads for the product list and group.
	            mHandler.obtainMessage(REDEEM_CORRECT, mResponseValidateRedeemCode).sendToTarget();
	            break;  
	        default://fail  
	        	mHandler.obtainMessage(subCode).sendToTarget();
	            break;
		}  
	}
}
