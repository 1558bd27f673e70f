/*
 * Base activity for the store screens: it owns an APIServices instance whose results come back
 * through the APIInterface callbacks, and a Handler that routes messages to handleMessage. Every
 * callback is an empty stub, so a subclass overrides only the results it requests. onCreate must
 * run before a subclass uses mHandler, since both the handler and the API listener are set up
 * there. isActivityExist tracks whether the activity is between creation and destruction, and
 * onResume reapplies the shared background image each time the screen returns.
 */
package com.lantaria.homeshare.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lantaria.homeshare.box.FactoryBaseActivity;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.SetBackgroundImage;
import com.lantaria.homeshare.utils.APIInterface;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.magpie.module.ResponseAddOrder;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseGetContentStatistic;
import com.lantaria.magpie.module.ResponseGetHomeShareInfo;
import com.lantaria.magpie.module.ResponseGetMyExtendOdvllServiceRecord;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseGetProducts;
import com.lantaria.magpie.module.ResponseGetVersion;
import com.lantaria.magpie.module.ResponseListContentByUploadId;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.ResponseListHomeUGL;
import com.lantaria.magpie.module.ResponseListNewestContent;
import com.lantaria.magpie.module.ResponseListUseOdvllLog;
import com.lantaria.magpie.module.ResponseQueryMyOrders;
import com.lantaria.magpie.module.ResponseStartUseODVLL;
import com.lantaria.magpie.module.ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex;
import com.lantaria.magpie.module.ResponseTVBoxGetMemberSharedContentInHome;
import com.lantaria.magpie.module.ResponseTVBoxListFavority;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.ResponseTVBoxRegister;
import com.lantaria.magpie.module.ResponseValidateRedeemCode;

public class BgActivity extends FactoryBaseActivity implements APIInterface,
		Handler.Callback {

	/**
	 * Created with the activity; onCreate registers this activity as its listener, so responses to
	 * requests made through it arrive in the return methods below.
	 */
	protected APIServices apiServices = new APIServices();
	/**
	 * Null until onCreate; the Handler uses this activity as its Callback, so every message
	 * reaches handleMessage first.
	 */
	protected Handler mHandler;
	protected RelativeLayout bg_title_bar;
	protected RelativeLayout alterable_box;
	protected View alterable_view;
	protected View title_view;
	protected LayoutInflater inflater;

	/**
	 * True from onCreate or onResume until onDestroy, a flag subclasses can check to see whether
	 * the activity is still alive.
	 */
	protected boolean isActivityExist = false;

	protected void onResume() {
		isActivityExist = true;
		// Takes the first child of the decor view and gives it the shared background before the
		// superclass resume runs.
		ViewGroup contentView = (ViewGroup) ((ViewGroup) getWindow()
				.getDecorView()).getChildAt(0);
		SetBackgroundImage.setBackGround(this, contentView);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cached LayoutInflater for subclasses that inflate views themselves.
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		alterable_box = (RelativeLayout) findViewById(R.id.alterable_box);
		bg_title_bar = (RelativeLayout) findViewById(R.id.bg_title_bar);
		isActivityExist = true;
		mHandler = new Handler(this);
		// Registers this activity to receive APIServices results through the return methods below.
		apiServices.setAPIInterface(BgActivity.this);
		super.onCreate(savedInstanceState);
	}

	protected void disableFocus(final View view) {
		// Deferred via post, so it runs after work already queued on the view rather than during
		// the current call.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setFocusable(false);
			}
		});
	}

	/**
	 * Cleared first, so the flag already reads false while the superclass teardown runs.
	 */
	protected void onDestroy() {
		isActivityExist = false;
		super.onDestroy();
	}

	@Override
	public void returnLogin(ResponseTVBoxLogin mResponseTVBoxLogin) {
	}

	@Override
	public void returnListHomeShareContent(
			ResponseListHomeShareContent mListHomeShareContent) {
	}

	@Override
	public void returnListHomeShareMember(
			ResponseListHomeShareMembers mListHomeShareMembers) {
	}

	@Override
	public void returnTVBoxRegister(ResponseTVBoxRegister mTVBoxRegister) {
	}

	@Override
	public void returnTVBoxConfirmHomeShareCreate(
			ResponseErrorCode mResponseErrorCode, boolean confirmReturn) {
	}

	@Override
	public void returnTVBoxFavoriteAdd(ResponseErrorCode mResponseErrorCode) {
	}

	@Override
	public void returnGetHomeShareInfo(ResponseGetHomeShareInfo mHomeShareInfo) {
	}

	@Override
	public void returnDeleteHomeShareContent(
			ResponseErrorCode mResponseErrorCode, String mdeleteURL,
			String mdeletefileName) {
	}

	@Override
	public void returnDeleteMutipleHomeShareContent(
			ResponseErrorCode mResponseErrorCode, int deletedcount) {
	}

	@Override
	public void returnListAndDeleteHomeShareContent(
			ResponseListHomeShareContent mResponseListHomeShareContent,
			ResponseErrorCode mResponseErrorCode, String packageName) {
	}

	@Override
	public void returnTVBoxFavoriteDelete(ResponseErrorCode mResponseErrorCode) {
	}

	@Override
	public void returnTVBoxListFavorite(
			ResponseTVBoxListFavority mListTVBoxFavority) {
	}

	@Override
	public void returnTVBoxLogShareContentAction(
			ResponseErrorCode mResponseErrorCode, String mlogURL,
			String mlogfileName, int action) {
	}

	/**
	 * The ICV callbacks take com.lantaria.icv.module.ResponseErrorCode, a different type from the
	 * imported ResponseErrorCode used by the other callbacks, so it is written in full.
	 */
	@Override
	public void returnListAndDownloadHomeShareContent(
			ResponseListHomeShareContent mResponseListHomeShareContent,
			com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,
			String packageName, int downloadcount, String savepath) {
	}

	@Override
	public void returnICVDownloadSingleFile(
			com.lantaria.icv.module.ResponseErrorCode mResponseErrorCode,
			String contentName, String savePathwithfileName) {
	}

	@Override
	public void returnICVMutipleDownload(
			com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,
			String packageName, int downloadcount) {
	}

	@Override
	public void returnICVMutipleDelete(
			com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,
			String packageName, int deletecount) {
	}

	@Override
	public void returnICVLogin(ResponseLogin mResponseLogin) {
	}

	@Override
	public void returnListSpaceData(
			ResponseGetContentStatistic mListSpaceData) {
	}

	@Override
	public void returnTVBoxGetMemberSharedContentInHome(
			ResponseTVBoxGetMemberSharedContentInHome mResponseMemberShareContentInHome) {
	}

	@Override
	public void returnTVBoxMemberPackageGivenDayIndex(
			ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex mResponseMemberPackageGivenDayIndex) {
	}

	@Override
	public void returnListContentByUploadId(
			ResponseListContentByUploadId mResponseListContentByUploadId) {
	}

	@Override
	public void returnDeleteHomeSharePackage(
			ResponseErrorCode deletePackageErrorCode) {
	}

	@Override
	public void returnListNewestContent(
			ResponseListNewestContent mResponseListNewestContent) {
	}

	@Override
	public void returnGetMemberSharedContentInHomeByCreateDate(
			ResponseTVBoxGetMemberSharedContentInHome mResponseGetMemberSharedContentInHome) {
	}

	@Override
	public void returnGetProducts(ResponseGetProducts mResponseGetProducts) {
	}

	@Override
	public void returnQueryMyOrders(ResponseQueryMyOrders mResponseQueryMyOrders,int orderStates) {
	}

	@Override
	public void ReturnValidateRedeemCode(
			ResponseValidateRedeemCode mResponseValidateRedeemCode) {
	}

	@Override
	public void ReturnTVBoxAddOrder(ResponseAddOrder mResponseAddOrder) {
	}

	/**
	 * Returning false reports the message unhandled, so the Handler also runs its own
	 * handleMessage; subclasses such as AlipayActivity override this and return the super result.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void ReturnTVBoxGetMyProducts(
			ResponseGetMyProductInstancs mResponseGetMyProduct) {
	}

	@Override
	public void retrunTVBoxLogActionByMember(
			ResponseErrorCode mResponseErrorCode) {
	}

	/**
	 * The ODVLL callbacks follow the same pattern: start returns a response object, while stop
	 * reports only a ResponseErrorCode.
	 */
	@Override
	public void returnGetODVLLInfo(ResponseGetODVLLInfo mResponseGetODVLLInfo) {
	}

	@Override
	public void returnStartUseODVLL(
			ResponseStartUseODVLL mResponseStartUseODVLL) {
	}

	@Override
	public void returnStopUseODVLL(ResponseErrorCode mResponseErrorCode) {
	}

	@Override
	public void returnListOdvllLog(
			ResponseListUseOdvllLog mResponseListUseOdvllLog) {
	}

	@Override
	public void returnTVBoxGetVersion(ResponseGetVersion mResponseGetVersion) {
	}

	@Override
	public void returnTVListHomeUGL(ResponseListHomeUGL mResponseListHomeUGL) {
	}

	@Override
	public void returnMyExtendOdvllServiceRecord(
			ResponseGetMyExtendOdvllServiceRecord mResponseGetMyExtendOdvllServiceRecord) {
	}
}
