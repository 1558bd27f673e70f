/*
 * Gives every APIInterface callback an empty body, so a result handler can extend this class and
 * override only the methods it needs while all other results are dropped. The class is not
 * abstract, so it can also be created as is when a caller wants to ignore every result. No method
 * reads its parameters or keeps any state.
 */
package com.lantaria.homeshare.utils;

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

public class APIInterfaceInstance implements APIInterface{
	
	
	/**
	 * Ignores the login response; a subclass overrides this to read it.
	 */
	public void returnLogin(ResponseTVBoxLogin mResponseTVBoxLogin){
	}
		
	public void returnListHomeShareContent(
			ResponseListHomeShareContent mListHomeShareContent) {
		
	}
	
	public void returnListHomeShareMember(
			ResponseListHomeShareMembers mListHomeShareMembers) {
		
	}
	
	public void returnTVBoxRegister(
			ResponseTVBoxRegister mTVBoxRegister){
		
	}

	public void returnTVBoxConfirmHomeShareCreate(ResponseErrorCode mResponseErrorCode,boolean confirmReturn) {
		
		
	}

	public void returnTVBoxFavoriteAdd(ResponseErrorCode mResponseErrorCode) {
		
		
	}

	public void returnGetHomeShareInfo(ResponseGetHomeShareInfo mHomeShareInfo) {
		
		
	}

	/**
	 * The URL and file name that identify the deleted item are dropped here with the error code;
	 * an override receives all three.
	 */
	public void returnDeleteHomeShareContent(
			ResponseErrorCode mResponseErrorCode, String mdeleteURL,
			String mdeletefileName) {

		
	}

	public void returnTVBoxFavoriteDelete(ResponseErrorCode mResponseErrorCode) {
		
		
	}

	public void returnTVBoxListFavorite(ResponseTVBoxListFavority mListTVBoxFavority) {
		
		
	}

	public void returnTVBoxLogShareContentAction(
			ResponseErrorCode mResponseErrorCode, String mlogURL,
			String mlogfileName, int action) {
		
		
	}

	public void returnICVLogin(ResponseLogin mResponseLogin) {
		
		
	}

	public void returnListSpaceData(ResponseGetContentStatistic mListSpaceData) {
		
		
	}

	public void returnTVBoxGetMemberSharedContentInHome(
			ResponseTVBoxGetMemberSharedContentInHome mResponseMemberShareContentInHome) {
		
		
	}

	public void returnTVBoxMemberPackageGivenDayIndex(
			ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex mResponseMemberPackageGivenDayIndex) {
		
		
	}

	public void returnListContentByUploadId(
			ResponseListContentByUploadId mResponseListContentByUploadId) {
		
		
	}
	
	/**
	 * deletedcount is received and not used here.
	 */
	public void returnDeleteMutipleHomeShareContent(
			ResponseErrorCode mResponseErrorCode, int deletedcount) {
		
		
	}

	public void returnDeleteHomeSharePackage(
			ResponseErrorCode deletePackageErrorCode) {
		
		
	}

	/**
	 * Takes the ICV module's ResponseErrorCode, not the imported magpie one, so an override must
	 * use the fully qualified type as well.
	 */
	public void returnICVMutipleDelete(
			com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,
			String packageName, int deletecount) {
		
		
	}

	/**
	 * Also takes the ICV error code, together with the magpie content list; an override must keep
	 * both types in this order.
	 */
	public void returnListAndDownloadHomeShareContent(
			ResponseListHomeShareContent mResponseListHomeShareContent,
			com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,
			String packageName, int downloadcount, String savepath) {
		
		
	}

	public void returnICVMutipleDownload(
			com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,
			String packageName, int downloadcount) {
		
		
	}

	public void returnListAndDeleteHomeShareContent(
			ResponseListHomeShareContent mResponseListHomeShareContent,
			ResponseErrorCode mResponseErrorCode, String packageName) {
		
		
	}

	public void returnICVDownloadSingleFile(
			com.lantaria.icv.module.ResponseErrorCode mResponseErrorCode,
			String contentName, String savePathwithfileName) {
		
		
	}

	public void returnListNewestContent(
			ResponseListNewestContent mResponseListNewestContent) {
		
		
	}

	public void returnGetMemberSharedContentInHomeByCreateDate(
			ResponseTVBoxGetMemberSharedContentInHome mResponseGetMemberSharedContentInHome) {
		
		
	}

	public void returnGetODVLLInfo(
			ResponseGetODVLLInfo mResponseGetODVLLInfo) {
		
		
	}

	public void returnGetProducts(ResponseGetProducts mResponseGetProducts) {
		
		
	}

	/**
	 * states arrives with the order list and is ignored here, like every other argument.
	 */
	public void returnQueryMyOrders(ResponseQueryMyOrders mResponseQueryMyOrders,int states) {
		
		
	}

	/**
	 * Capitalised as APIInterface declares it; an override named returnValidateRedeemCode would
	 * leave this empty method as the one invoked.
	 */
	public void ReturnValidateRedeemCode(
			ResponseValidateRedeemCode mResponseValidateRedeemCode) {
		
		
	}

	public void ReturnTVBoxAddOrder(ResponseAddOrder mResponseAddOrder) {
		
		
	}

	public void ReturnTVBoxGetMyProducts(
			ResponseGetMyProductInstancs mResponseGetMyProduct) {
		
		
	}

	/**
	 * The spelling retrunTVBoxLogActionByMember must be kept in any override, as it is the name
	 * APIInterface declares.
	 */
	public void retrunTVBoxLogActionByMember(
			ResponseErrorCode mResponseErrorCode) {
	

		
	}

	public void returnStartUseODVLL(
			ResponseStartUseODVLL mResponseStartUseODVLL) {
		
		
	}

	public void returnStopUseODVLL(ResponseErrorCode mResponseErrorCode) {
		
		
	}

	public void returnListOdvllLog(
			ResponseListUseOdvllLog mResponseListUseOdvllLog) {
		
		
	}

	public void returnTVBoxGetVersion(ResponseGetVersion mResponseGetVersion) {
		
		
	}

	public void returnTVListHomeUGL(ResponseListHomeUGL mResponseListHomeUGL) {
		
		
	}

	/**
	 * Any method added to APIInterface needs an empty body here too, since this class is not
	 * abstract and stops compiling without it.
	 */
	public void returnMyExtendOdvllServiceRecord(
			ResponseGetMyExtendOdvllServiceRecord mResponseGetMyExtendOdvllServiceRecord) {
		
		
	}



}
