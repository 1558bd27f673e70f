/*
 * Declares the callbacks through which the results of home-share, favorite, content, order,
 * product, usage-log and version requests are handed back to the code that asked for them. Each
 * method receives one response object, and some also receive values that say which item the result
 * belongs to, such as a URL and file name, a package name, a count or a save path.
 * APIInterfaceInstance implements every method with an empty body, so a handler can extend it and
 * write only the callbacks it needs.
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

/**
 * Two different ResponseErrorCode types appear here: the imported magpie one, and
 * com.lantaria.icv.module.ResponseErrorCode, written out in full in returnICVMutipleDelete,
 * returnListAndDownloadHomeShareContent, returnICVMutipleDownload and returnICVDownloadSingleFile.
 * An implementation must declare the same type in each signature or it does not implement that
 * method.
 */
public interface APIInterface{
	
	void returnLogin(ResponseTVBoxLogin mResponseTVBoxLogin);
	
	void returnListHomeShareContent(ResponseListHomeShareContent mListHomeShareContent);
	
	void returnListHomeShareMember(ResponseListHomeShareMembers mListHomeShareMembers);
	
	void returnTVBoxRegister(ResponseTVBoxRegister mTVBoxRegister);
	
	void returnTVBoxConfirmHomeShareCreate(ResponseErrorCode mResponseErrorCode,boolean confirmReturn);
	
	void returnTVBoxFavoriteAdd(ResponseErrorCode mResponseErrorCode);
	
	void returnGetHomeShareInfo(ResponseGetHomeShareInfo mHomeShareInfo);
	
	/**
	 * The URL and file name arrive with the error code, so one implementation can tell apart the
	 * results for several items deleted one after another.
	 */
	void returnDeleteHomeShareContent(ResponseErrorCode mResponseErrorCode,String mdeleteURL,String mdeletefileName);
	
	void returnTVBoxFavoriteDelete(ResponseErrorCode mResponseErrorCode);
	
	void returnTVBoxListFavorite(ResponseTVBoxListFavority mListTVBoxFavority);
	
	/**
	 * action is an int code delivered with the logged item's URL and file name; the values it
	 * takes are set by whoever makes the call.
	 */
	void returnTVBoxLogShareContentAction(ResponseErrorCode mResponseErrorCode,String mlogURL,String mlogfileName,int action);
	
	void returnICVLogin(ResponseLogin mResponseLogin);
	
	void returnListSpaceData(ResponseGetContentStatistic mListSpaceData);
	
	void returnTVBoxGetMemberSharedContentInHome(ResponseTVBoxGetMemberSharedContentInHome mResponseMemberShareContentInHome);
	
	void returnTVBoxMemberPackageGivenDayIndex(ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex mResponseMemberPackageGivenDayIndex);
	
	void returnListContentByUploadId(ResponseListContentByUploadId mResponseListContentByUploadId);
	
	void returnDeleteMutipleHomeShareContent(ResponseErrorCode mResponseErrorCode,int deletedcount);
	
	void returnDeleteHomeSharePackage(ResponseErrorCode deletePackageErrorCode);
	
	void returnICVMutipleDelete(com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,String packageName,int deletecount);
	
	/**
	 * Delivers a listing and a download outcome in one call: the magpie content list, the ICV
	 * error code, the package name, the downloadcount value and the savepath.
	 */
	void returnListAndDownloadHomeShareContent(ResponseListHomeShareContent mResponseListHomeShareContent,com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,String packageName,int downloadcount,String savepath);
	
	void returnICVMutipleDownload(com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,String packageName,int downloadcount);
	
	void returnListAndDeleteHomeShareContent(ResponseListHomeShareContent mResponseListHomeShareContent,ResponseErrorCode mResponseErrorCode,String packageName);
	
	void returnICVDownloadSingleFile(com.lantaria.icv.module.ResponseErrorCode mResponseErrorCode,String contentName,String savePathwithfileName);
	
	void returnListNewestContent(ResponseListNewestContent mResponseListNewestContent);
	
	void returnGetMemberSharedContentInHomeByCreateDate(ResponseTVBoxGetMemberSharedContentInHome mResponseGetMemberSharedContentInHome);
	
	void returnGetODVLLInfo(ResponseGetODVLLInfo mResponseGetODVLLInfo);
	
	void returnGetProducts(ResponseGetProducts mResponseGetProducts);
	
	void returnQueryMyOrders(ResponseQueryMyOrders mResponseQueryMyOrders,int states);
	
	/**
	 * This method and the two after it begin with a capital R, and retrunTVBoxLogActionByMember is
	 * spelled as shown; implementations must use these names exactly.
	 */
	void ReturnValidateRedeemCode(ResponseValidateRedeemCode mResponseValidateRedeemCode);
	
	void ReturnTVBoxAddOrder(ResponseAddOrder mResponseAddOrder);

	void ReturnTVBoxGetMyProducts(ResponseGetMyProductInstancs mResponseGetMyProduct);
	
	void retrunTVBoxLogActionByMember(ResponseErrorCode mResponseErrorCode);
	
	void returnStartUseODVLL(ResponseStartUseODVLL mResponseStartUseODVLL);
	
	void returnStopUseODVLL(ResponseErrorCode mResponseErrorCode);
	
	void returnListOdvllLog(ResponseListUseOdvllLog mResponseListUseOdvllLog);
	
	void returnTVBoxGetVersion(ResponseGetVersion mResponseGetVersion);
	
	void returnTVListHomeUGL(ResponseListHomeUGL mResponseListHomeUGL);
	
	void returnMyExtendOdvllServiceRecord(ResponseGetMyExtendOdvllServiceRecord mResponseGetMyExtendOdvllServiceRecord);
}
