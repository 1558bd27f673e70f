/*
 * Provides login, logout, upload, resumable download, folder and file removal, and share links
 * against one HTTP server. Each public call builds a request and passes it to Post or directly to
 * Execute. Execute runs Send, which checks the network, sets the session header and applies
 * timeouts, and then Reply, which checks the JSON code. I/O and argument exceptions are caught and
 * written into the caller's ErrorCode by SetError rather than thrown. Download reads its body
 * itself, streaming it into a RandomAccessFile and reporting through the listener. serverURL and
 * PreCheck read the host, port and context that Init stores.
 */
package com.lantaria.icv.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lantaria.icv.module.Config;
import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.OnUploadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static: Init sets the server (Config's HOST and PORT), the client type and the
 * context for every later call. Calls are HTTP to http://HOST:PORT/icv/...; each carries the
 * session token in the "ICV-Session" header and the server answers JSON {"code":0,...}, any other
 * code being its refusal (errorCode type 2, subCode = the code). Every call blocks, and none
 * returns null.
 */
public class Client {
	/**
	 * Replaced by Init whenever a non-null tag is passed.
	 */
	private static String DebugTAG = "libICV";
	/**
	 * While this is null, PreCheck skips the connectivity test and every request is attempted.
	 */
	private static Context mContext = null;
	/**
	 * Sent as the "client" form field at login; when it is null, Form drops that field.
	 */
	private static String ClientType = null;
	/**
	 * Send sets this header on every request, with an empty value when there is no session.
	 */
	private static final String SESSION_HEADER = "ICV-Session";
	// A file's own URL is http://HOST:PORT/icv/file/<fileId>?t=<type digit>.
	private static final String FILE_PATH = "/icv/file/";

	/**
	 * An empty ServerIP or httpPort keeps Config's value.
	 */
	public static void Init(String ServerIP, String httpPort, String ClientTypeName, Context ApplicationContext, String DebugTAGName){
		Log.i(DebugTAG,"参数ServerIP： ["+ServerIP+"]");
		Log.i(DebugTAG,"参数httpPort： ["+httpPort+"]");

		// A null tag keeps the current one, which is "libICV" until Init replaces it.
		if(DebugTAGName!=null){
			DebugTAG	=	DebugTAGName;
		}
		if(!StringUtil.validateNULL(ServerIP)){
			Config.setHOST(ServerIP);
		}
		if(!StringUtil.validateNULL(httpPort)){
			// The port is trimmed first, so " 8080 " gives 8080; a value like "80a" is only logged
			// and leaves Config's port unchanged.
			try{
				Config.setPORT(Integer.parseInt(httpPort.trim()));
			}catch(NumberFormatException e){
				Log.i(DebugTAG, "[Init] bad httpPort " + httpPort);
			}
		}
		// Unlike the context, ClientType is overwritten even when the argument is null.
		ClientType = ClientTypeName;
		if (ApplicationContext!=null){
			mContext = ApplicationContext;
		}
		Log.i(DebugTAG, "[Init] ServerURL=" + serverURL());
	}

	/**
	 * session is set only on success; a wrong password is type 2, subCode -20000002.
	 */
	public static ResponseLogin Login(String userid, String password){
		// errorCode is set before the request, so callers always find a non-null one.
		ResponseLogin responseLogin = new ResponseLogin();
		responseLogin.errorCode	=	new ErrorCode();
		Log.i(DebugTAG,"参数userid： ["+userid+"]");

		// A null password or client type is dropped from the form by Form instead of being sent as
		// text.
		JSONObject jo = Post("/icv/login", null, responseLogin.errorCode,
				"userid", userid, "password", password, "client", ClientType);
		// jo is non-null only when Reply saw code 0; optString gives "" if the reply has no
		// "session" key.
		if(jo!=null){
			responseLogin.session = new Session();
			responseLogin.session.sessionID = jo.optString("session");
		}
		return responseLogin;
	}

	/**
	 * Only the outcome comes back; the token travels in the header that Send sets.
	 */
	public static ResponseErrorCode Logout(Session session){
		return Call("/icv/logout", session);
	}

	public static void Upload(Session session, int parent_file_id, String uploadSessionId, String localPathFile, String uploadThumbnail, OnUploadStatusChangeListener UploadListener){
		UploadToFolder(session, parent_file_id, uploadSessionId, null, localPathFile, uploadThumbnail, UploadListener);
	}

	/**
	 * Sends the file's bytes into folder parent_file_id, or into its sub-folder folder_name (made
	 * when missing); the same uploadSessionId again replaces that upload's bytes. The thumbnail,
	 * when given, follows in a second request. The outcome is only logged: the listener has no
	 * callbacks.
	 */
	public static void UploadToFolder(Session session, int parent_file_id, String uploadSessionId, String folder_name, String localPathFile, String uploadThumbnail, OnUploadStatusChangeListener uploadListener){
		// Local and only logged at the end, so the caller never sees the outcome.
		ErrorCode errorCode = new ErrorCode();
		File file = new File(localPathFile);
		Log.i(DebugTAG,"参数parent_file_id： ["+parent_file_id+"] folder_name： ["+folder_name+"] localPathFile： ["+localPathFile+"]");

		// The parameters go in the query string because the body carries the file bytes.
		// URLEncodedUtils percent-encodes them as UTF-8, for example a space in the file name. A
		// null folder_name or uploadSessionId is left out entirely.
		HttpPost httpRequest = new HttpPost(serverURL() + "/icv/upload?" + URLEncodedUtils.format(Form(
				"parent_file_id", "" + parent_file_id, "upload_session_id", uploadSessionId,
				"folder", folder_name, "name", file.getName()), Consts.UTF_8));
		// FileEntity streams the file during execute, so a missing local file fails inside Execute
		// and becomes type 3.
		httpRequest.setEntity(new FileEntity(file));
		JSONObject jo = Execute(httpRequest, session, errorCode);
		// The thumbnail is sent only after the upload succeeded; file_id comes from that reply,
		// and optInt gives 0 if it is absent.
		if(jo!=null && !StringUtil.validateNULL(uploadThumbnail)){
			HttpPost thumbnailRequest = new HttpPost(serverURL() + "/icv/thumbnail?file_id=" + jo.optInt("file_id"));
			thumbnailRequest.setEntity(new FileEntity(new File(uploadThumbnail)));
			// The same errorCode is reused, so when a thumbnail is sent, the logged type is the
			// thumbnail request's outcome.
			Execute(thumbnailRequest, session, errorCode);
		}
		// -1 is logged when the upload itself got no successful reply.
		Log.i(DebugTAG, "[UploadToFolder] ErrorType=" + errorCode.type + ", file_id=" + (jo==null ? -1 : jo.optInt("file_id")));
	}

	/**
	 * Fetches remouteURL (a file's own URL) from byte downloadByteOffset on into localPathFile,
	 * truncated to that offset first; blocks until the transfer ends and calls the listener on
	 * this thread with download_file_id as selfID. A server answering 416 to an offset means the
	 * local file is already whole (onDownloaded).
	 */
	public static void Download(Session session, int download_file_id, String remouteURL, long downloadByteOffset, String localPathFile, OnDownloadStatusChangeListener DownloadListener){
		ResponseErrorCode response = new ResponseErrorCode();
		response.errorCode	=	new ErrorCode();
		// Starts at the offset because the listener counts bytes already on disk; for example,
		// resuming at 1000 reports 1000 plus whatever arrives.
		long downloadedSize = downloadByteOffset;
		boolean whole = false;
		boolean stopped = false;
		RandomAccessFile out = null;
		InputStream in = null;
		Log.i(DebugTAG,"参数download_file_id： ["+download_file_id+"] remouteURL： ["+remouteURL+"]");
		Log.i(DebugTAG,"参数downloadByteOffset： ["+downloadByteOffset+"] localPathFile： ["+localPathFile+"]");

		try{
			HttpGet httpRequest = new HttpGet(remouteURL);
			// An offset of 0 sends no Range header, so the server returns the whole file with 200.
			if(downloadByteOffset>0){
				httpRequest.setHeader("Range", "bytes=" + downloadByteOffset + "-");
			}
			HttpResponse httpResponse = Send(httpRequest, session, response.errorCode);
			// 0 stands for no response; only the null check below uses httpResponse directly.
			int httpCode = httpResponse==null ? 0 : httpResponse.getStatusLine().getStatusCode();
			if(httpResponse==null){
				// No network: errorCode is already set.
			}else if(httpCode==HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && downloadByteOffset>0){
				// The body is read to the end so the connection is released before onDownloaded
				// runs.
				EntityUtils.consume(httpResponse.getEntity());
				whole = true;
			}else if(httpCode==HttpStatus.SC_OK || httpCode==HttpStatus.SC_PARTIAL_CONTENT){
				if(httpCode==HttpStatus.SC_OK){
					// The whole file came back, so it is written from its first byte.
					downloadedSize = 0;
				}
				HttpEntity entity = httpResponse.getEntity();
				// The total includes the offset. Example: offset 1000 with a 206 of length 500
				// gives 1500; a 200 of length 1500 resets the start to 0 and also gives 1500.
				long fileSize = downloadedSize + entity.getContentLength();
				// Called once, before any file work, and only for a 200 or a 206.
				DownloadListener.onDownloadStart(download_file_id, fileSize);
				try{
					// Missing folders on the way are made: callers download into package folders
					// they never create (MemberHomePage, DownloadService, APIServices).
					new File(localPathFile).getAbsoluteFile().getParentFile().mkdirs();
					// "rw" creates the file if it is missing and keeps existing bytes until
					// setLength below.
					out = new RandomAccessFile(localPathFile, "rw");
				}catch(FileNotFoundException e){
					SetError(response.errorCode, 5, 3, "Local file cannot be created");
				}
				if(out==null){
					// Aborting drops the unread body; errorCode is already type 5, so the outcome
					// is onDownloadFailed.
					httpRequest.abort();
				}else if(new File(localPathFile).getAbsoluteFile().getParentFile().getUsableSpace() < fileSize - downloadedSize){
					SetError(response.errorCode, 5, 2, "Space not enough");
					httpRequest.abort();
				}else{
					// Cuts off anything past the resume point, so a 1200-byte file resumed at 1000
					// becomes 1000 bytes; a 200 reply empties the file.
					out.setLength(downloadedSize);
					out.seek(downloadedSize);
					in = entity.getContent();
					byte[] buffer = new byte[8192];
					// Starts at -1 so the first chunk always triggers a progress callback.
					int progress = -1;
					int len;
					// Polled before each read, so a stop always leaves a file short of fileSize.
					while(downloadedSize < fileSize && !(stopped = DownloadListener.ifStopDownload(download_file_id))
							&& (len = in.read(buffer)) > 0){
						try{
							out.write(buffer, 0, len);
						}catch(IOException e){
							SetError(response.errorCode, 3, 1, "Local file write failed");
							break;
						}
						downloadedSize += len;
						// The whole percent is computed in long arithmetic. Example: fileSize
						// 20000 gives 40 after 8192 bytes and 81 after 16384. The callback fires
						// only when this number changes.
						if(progress != (int)(downloadedSize * 100 / fileSize)){
							progress = (int)(downloadedSize * 100 / fileSize);
							DownloadListener.onDownloadProgressUpdate(download_file_id, downloadedSize, progress);
						}
					}
					// A stop or a write error aborts the request rather than draining the rest of
					// the body.
					if(stopped || response.errorCode.type!=0){
						httpRequest.abort();
					}else if(downloadedSize < fileSize){
						// The stream ended early, which is treated as an I/O failure, for example
						// "transfer ended at 1200 of 1500".
						SetError(response.errorCode, 3, 2, "IOException: transfer ended at " + downloadedSize + " of " + fileSize);
					}else if(progress!=100){
						// Makes sure listeners see 100 once, even when no chunk was read, as with
						// a 206 of length 0.
						DownloadListener.onDownloadProgressUpdate(download_file_id, downloadedSize, 100);
					}
				}
			}else{
				// Any other status is read as a normal reply, so a 404 with a non-JSON body
				// becomes type 1 with subCode 404.
				Reply(httpResponse, response.errorCode);
			}
		}catch(IOException | IllegalArgumentException e){
			// SetException turns the exception class into type 3 and a subCode.
			SetException(response.errorCode, e);
		}finally{
			// Both streams close on every path; Close skips the one that was never opened.
			Close(out);
			Close(in);
		}

		// The checks run in this order so exactly one final callback fires. An error outranks a
		// stop, and a whole file outranks both.
		if(whole){
			DownloadListener.onDownloaded(download_file_id);
		}else if(response.errorCode.type!=0){
			DownloadListener.onDownloadFailed(download_file_id, downloadedSize, response);
		}else if(stopped){
			DownloadListener.onDownloadStopped(download_file_id, downloadedSize);
		}else{
			DownloadListener.onDownloadComplete(download_file_id);
		}
	}

	/**
	 * localPathFolder is the folder's path in the cloud, e.g. "/photos/2014"; missing parents are
	 * made too.
	 */
	public static ResponseErrorCode CreateFolder(Session session, String localPathFolder){
		return Call("/icv/createfolder", session, "path", localPathFolder);
	}

	/**
	 * Removes the folder with everything inside it.
	 */
	public static ResponseErrorCode DeleteFolder(Session session, String localPathFolder){
		return Call("/icv/deletefolder", session, "path", localPathFolder);
	}

	/**
	 * No such file is type 2, subCode -20000007; -1 (a URL that was not the cloud's) gives that too.
	 */
	public static ResponseErrorCode DeleteFile(Session session, int file_id){
		return Call("/icv/deletefile", session, "file_id", "" + file_id);
	}

	/**
	 * The number after /icv/file/ in a file's URL; -1 for null or any other URL.
	 */
	public static int ParserFileIDFromDownloadURL(String downloadURL){
		// Stays -1 whenever no number can be read.
		int fileID = -1;
		// Null or "" skips the search, so the result is -1.
		int start = StringUtil.validateNULL(downloadURL) ? -1 : downloadURL.indexOf(FILE_PATH);
		if(start>=0){
			try{
				// Cuts at the first ?, /, # or &: ".../icv/file/123?t=2" gives 123.
				// ".../icv/file/abc" or ".../icv/file/" throws NumberFormatException and gives -1.
				fileID = Integer.parseInt(downloadURL.substring(start + FILE_PATH.length()).split("[?/#&]")[0]);
			}catch(NumberFormatException e){
				Log.i(DebugTAG, "[ParserFileIDFromDownloadURL] no file id in " + downloadURL);
			}
		}
		return fileID;
	}

	/**
	 * The URL serves the file (with Range) to anyone for expire seconds, no header needed.
	 * encrypt_level is passed on as given (the app passes the file type).
	 */
	public static ResponseGetShareDownloadURL GetShareDownloadURL(Session session, int source_file_id, int expire, int encrypt_level){
		// errorCode is set first, so a failed request still returns a usable response.
		ResponseGetShareDownloadURL responseGetShareDownloadURL = new ResponseGetShareDownloadURL();
		responseGetShareDownloadURL.errorCode	=	new ErrorCode();

		JSONObject jo = Post("/icv/sharelink", session, responseGetShareDownloadURL.errorCode,
				"file_id", "" + source_file_id, "expire", "" + expire, "encrypt_level", "" + encrypt_level);
		if(jo!=null){
			// optString gives "" rather than null if a successful reply has no "url".
			responseGetShareDownloadURL.shareDownloadURL = jo.optString("url");
		}
		return responseGetShareDownloadURL;
	}



	/**
	 * Has no trailing slash; every path passed in starts with "/".
	 */
	private static String serverURL(){
		return "http://" + Config.getHOST() + ":" + Config.getPORT();
	}

	/**
	 * Discards the reply's JSON; callers only learn the outcome.
	 */
	private static ResponseErrorCode Call(String path, Session session, String... nameValues){
		ResponseErrorCode responseErrorCode = new ResponseErrorCode();
		responseErrorCode.errorCode	=	new ErrorCode();
		Post(path, session, responseErrorCode.errorCode, nameValues);
		return responseErrorCode;
	}

	/**
	 * Posts the name/value pairs as a form; the reply's JSON on success, else null with errorCode
	 * set.
	 */
	private static JSONObject Post(String path, Session session, ErrorCode errorCode, String... nameValues){
		Log.i(DebugTAG,"构建URL为： "+serverURL()+path);
		// The form is encoded as UTF-8; Form has already dropped null values.
		HttpPost httpRequest = new HttpPost(serverURL() + path);
		httpRequest.setEntity(new UrlEncodedFormEntity(Form(nameValues), Consts.UTF_8));
		return Execute(httpRequest, session, errorCode);
	}

	/**
	 * Returns null both for no network and for a failure; errorCode says which happened.
	 */
	private static JSONObject Execute(HttpUriRequest httpRequest, Session session, ErrorCode errorCode){
		try{
			HttpResponse httpResponse = Send(httpRequest, session, errorCode);
			if(httpResponse!=null){
				return Reply(httpResponse, errorCode);
			}
		}catch(IOException | IllegalArgumentException e){
			SetException(errorCode, e);
		}
		return null;
	}

	/**
	 * null, with errorCode type 4, when there is no network.
	 */
	private static HttpResponse Send(HttpUriRequest httpRequest, Session session, ErrorCode errorCode) throws IOException{
		if(!PreCheck()){
			SetError(errorCode, 4, 1, "Network Disconnect!!");
			return null;
		}
		// The header is always set, with an empty value when there is no session.
		httpRequest.setHeader(SESSION_HEADER, session==null ? "" : session.sessionID);

		// A new client for each request, so no connection or cookie state carries from one call to
		// the next.
		HttpClient httpClient = new DefaultHttpClient();
		//设置参数：（a）设置读取超时。（b）设置连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,      Config.HTTP_CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,              Config.HTTP_READ_TIMEOUT);
		// Blocks until the status line arrives; the status itself is judged by Reply or by
		// Download.
		return httpClient.execute(httpRequest);
	}

	/**
	 * Reads the reply: JSON with code 0 gives it back with type 0; another code is type 2 with
	 * subCode = code; a body that is not JSON is type 1 (type 99 with status 200), subCode = status.
	 */
	private static JSONObject Reply(HttpResponse httpResponse, ErrorCode errorCode) throws IOException{
		// The whole body is read as UTF-8 before parsing, which also releases the connection.
		int httpCode = httpResponse.getStatusLine().getStatusCode();
		String result = EntityUtils.toString(httpResponse.getEntity(), Consts.UTF_8);
		Log.i(DebugTAG,"返回的http状态码为： "+httpCode+"，数据："+result);
		JSONObject jo = null;
		try{
			jo = new JSONObject(result);
		}catch(JSONException e){
			// Example: a 200 carrying HTML gives type 99 with subCode 200; a 502 with text gives
			// type 1 with subCode 502.
			SetError(errorCode, httpCode==HttpStatus.SC_OK ? 99 : 1, httpCode, httpResponse.getStatusLine().toString());
			return null;
		}
		// A JSON reply with no "code" counts as -1, so it is a refusal with subCode -1.
		if(jo.optInt("code", -1)!=0){
			SetError(errorCode, 2, jo.optInt("code", -1), "Server Response : " + jo.optString("msg") + "!!");
			return null;
		}
		// Only type is reset; subCode and Description keep whatever was there before.
		errorCode.type	=	0;
		return jo;
	}

	/**
	 * Takes alternating name and value arguments; an unpaired last name is ignored.
	 */
	private static List<NameValuePair> Form(String... nameValues){
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for(int i=0; i+1<nameValues.length; i+=2){
			// A null value drops the pair, so the server never sees that key, unlike an empty
			// value.
			if(nameValues[i+1]!=null){
				form.add(new BasicNameValuePair(nameValues[i], nameValues[i+1]));
			}
		}
		return form;
	}

	private static void SetException(ErrorCode errorCode, Exception e){
		// Any other IOException, such as a read timeout, keeps subCode 2.
		int subCode = 2;
		if(e instanceof IllegalArgumentException){
			subCode = 6;
		}else if(e instanceof HttpHostConnectException){
			subCode = 5;
		}else if(e instanceof ConnectException){
			subCode = 7;
		}else if(e instanceof ClientProtocolException){
			subCode = 4;
		}
		SetError(errorCode, 3, subCode, e.getClass().getSimpleName());
		// Description holds only the exception's simple class name; the stack trace goes to
		// standard error.
		e.printStackTrace();
	}

	/**
	 * Overwrites any earlier outcome and logs every error it records.
	 */
	private static void SetError(ErrorCode errorCode, int type, int subCode, String Description){
		errorCode.type	=	type;
		errorCode.subCode	=	subCode;
		errorCode.Description	=	Description;
		Log.i(DebugTAG, "[ " +
				"ErrorType=" + errorCode.type +
				", ErrorSubCode=" + errorCode.subCode +
				", ErrorDescription=" + errorCode.Description +
				" ]");
	}

	/**
	 * A failure to close is only printed, so cleanup never hides the call's own outcome.
	 */
	private static void Close(java.io.Closeable closeable){
		if(closeable!=null){
			try{
				closeable.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only connectivity is checked, using the context stored by Init (none stored: no check).
	 */
	private static boolean PreCheck(){
		// Without a stored context, PreCheck always reports the network as available.
		if(mContext!=null){
			NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if(info==null || !info.isConnected()){
				Log.i(DebugTAG, "[PreCheck] Network Disconnect");
				return false;
			}
		}
		return true;
	}
}
