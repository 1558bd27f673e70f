/*
 * Asks a live-streaming HTTP API for program details or a stream URL and turns the outcome into
 * response objects with an ErrorCode. Init sets the server base URL, log tag and Context. PreCheck
 * uses that Context to test connectivity before each request. Each request stamps the current
 * time, signs it with an MD5 code, builds a GET URL, and runs it on a fresh DefaultHttpClient with
 * 9000 ms timeouts. The JSON body or the failure then maps to errorCode.type: 0 success, 1 non-200
 * status, 2 server "errors" field, 3 caught exception, 4 no network, 99 no url. The client is shut
 * down in finally.
 */
package com.lantaria.sewise.module.client;

import android.content.Context;
import android.util.Log;

import com.lantaria.sewise.module.ErrorCode;
import com.lantaria.sewise.module.ResponseGetLiveProgramURL;
import com.lantaria.sewise.module.ResponseGetLiveStreamURL;
import com.lantaria.sewise.module.util.MD5;
import com.lantaria.sewise.module.util.NetworkUitls;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static: Init settings apply to every later request, and each request overwrites
 * time, programCodeSource, programCode, streamCodeSource and streamCode.
 */
public class Client {
	/**
	 * Replaced by Init when DebugTAGName is non-null; every later log line in this class uses the
	 * new tag.
	 */
	private static String DebugTAG = "libSewise";
	/**
	 * Default base URL, kept until Init receives a non-empty Host.
	 */
	private static String serverURL = "http://live.example:7021";
	/**
	 * Read only by PreCheck. It stays null until Init is given a non-null Context, so Init should
	 * run before any request.
	 */
	private static Context mContext = null;
  //get liveprogram
  static String programCode = null ;//Live Program Code
  /**
   * Set at the start of each request. The same value goes into both the signed string and the
   * URL's time parameter, so the server can recompute the code.
   */
  static long time  = 0;
  static String programCodeSource = null;
  static String strResult = null;

  //getLiveStream
  static String streamCodeSource = null;
  static String streamCode = null ;//Live Stream Code


  public static void Init(String Host, String Port,Context ApplicationContext,
                          String DebugTAGName){
  	Log.i(DebugTAG,"参数Host： ["+Host+"]");
  	Log.i(DebugTAG,"参数Port： ["+Port+"]");

  	if(DebugTAGName!=null){
  		DebugTAG	=	DebugTAGName;
  	}
  	
    // A null or empty Host skips the whole block, so a Port passed alone is ignored and serverURL
    // is unchanged.
    if(Host!=null&&!Host.equalsIgnoreCase("")){
      if(Port!=null&&!Port.equalsIgnoreCase("")){
    	  serverURL = "http://" + Host + ":" + Port;
      }else{
    	  serverURL = "http://" + Host;
      }
      Log.i(DebugTAG, "[Init] ServerURL=" + serverURL);
    }
    // A null Context keeps the previous one rather than clearing it.
    if (ApplicationContext!=null){
        mContext = ApplicationContext;
    }

  }
  
  /**
   * Returns a new response whose errorCode is always set. Failures of the caught exception types
   * are reported in errorCode rather than thrown.
   */
  public static ResponseGetLiveProgramURL GetLiveProgramURL(String programID,String accessID){

		ResponseGetLiveProgramURL responseGetLiveProgramURL = new ResponseGetLiveProgramURL();
		responseGetLiveProgramURL.errorCode	=	new ErrorCode();	
		

        //请求校验码：MD5(accessID + time + "liveprogram")
        time = System.currentTimeMillis();
        // The signed string is accessID, then the decimal millisecond time, then the literal.
        // Example: accessID "abc" and time 1000 give "abc1000liveprogram", whose MD5 becomes
        // programCode.
        programCodeSource = accessID + time + "liveprogram";
        programCode = MD5.MDString(programCodeSource);

	
		Log.i(DebugTAG,"参数programID： ["+programID+"]");
		Log.i(DebugTAG,"参数accessID： [***]");
		
		// Query values are concatenated without URL encoding, so programID must already be
		// URL-safe. A character invalid in a URI makes HttpGet throw IllegalArgumentException,
		// reported below as type 3, subCode 6.
		String baseUrl = serverURL +
		"/service/api/?do=liveprogram" + 
		"&time=" + time +
		"&programid=" + programID    +
        "&code=" + programCode;
		Log.i(DebugTAG,"构建baseUrl为： "+baseUrl);
		

		HttpClient httpClient = null;
		try{
			// The check runs before any client exists, so on failure httpClient stays null and
			// finally has nothing to shut down.
			if(!PreCheck()){
				responseGetLiveProgramURL.errorCode.type	=	4;
				responseGetLiveProgramURL.errorCode.subCode	=	1;
				responseGetLiveProgramURL.errorCode.Description	=	"Network Disconnect!!";
				Log.i(DebugTAG, "[ " +
						"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
						", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
						", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
						" ]");
			}else{
			
				HttpGet httpRequest = new HttpGet(baseUrl);

				// A new client per call, with 9000 ms literals for connect and read; it is shut down
				// when the call ends.
				httpClient = new DefaultHttpClient();

				//设置参数：（a）设置读取超时。（b）设置连接超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,      9000);
				// CONNECTION_TIMEOUT bounds connection setup and SO_TIMEOUT bounds each wait for
				// data; both are 9000 ms for this client only.
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,              9000);

				Log.i(DebugTAG,"CONNECTION_TIMEOUT："+CoreConnectionPNames.CONNECTION_TIMEOUT);
				Log.i(DebugTAG,"SO_TIMEOUT："+CoreConnectionPNames.SO_TIMEOUT);


				HttpResponse httpResponse  = httpClient.execute(httpRequest);

				int httpCode = httpResponse.getStatusLine().getStatusCode();
				// Only status 200 is parsed. Any other code, including other 2xx codes, becomes
				// type 1 with the status as subCode and the status line as Description.
				if (httpCode == HttpStatus.SC_OK){

					// Reading the entity consumes the response body, so it is kept in result for
					// both parsing and the error Description.
					String result = EntityUtils.toString(httpResponse.getEntity());
					Log.i(DebugTAG,"返回的JSON数据："+result);	
					JSONObject jo=new JSONObject(result);

					//判断返回errors条目内容是否为空
					if(!jo.optString("errors").equals("")){
						Log.i(DebugTAG," 返回errors为： "+ jo.optString("errors"));
						responseGetLiveProgramURL.errorCode.type	=	2;
						responseGetLiveProgramURL.errorCode.subCode	=	1;
						responseGetLiveProgramURL.errorCode.Description	=	"Server Response : " + result + "!!";
						Log.i(DebugTAG, "[ " +
	    					"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
	    					", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
	    					", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
	    					" ]");
					}
					//判断返回record条目内容是否为空
					else if(!jo.getJSONArray("record").equals("")){

						JSONArray jsonArray_record = jo.getJSONArray("record");

						//由于本例是一次查询一条，所以只取JsonArray的第一个值。
						if(jsonArray_record!=null&&jsonArray_record.length() > 0){
							Log.i(DebugTAG," record为非空 "+ jsonArray_record.toString());
							JSONObject jsonObject_record = (JSONObject) jsonArray_record.opt(0);


							// optString gives "" and optInt gives 0 for missing keys, so absent
							// fields do not raise errors here.
							responseGetLiveProgramURL.Record_name = jsonObject_record.optString("name");
							responseGetLiveProgramURL.Record_status = jsonObject_record.optInt("status");
							responseGetLiveProgramURL.Record_is_shift = jsonObject_record.optInt("is_shift");
							Log.i(DebugTAG,"[name] = " + responseGetLiveProgramURL.Record_name);
							Log.i(DebugTAG,"[status] = " + responseGetLiveProgramURL.Record_status);
							Log.i(DebugTAG,"[is_shift] = " + responseGetLiveProgramURL.Record_is_shift);

							// get throws JSONException when "streams" is missing. The call then
							// reports type 3, subCode 3 even though name, status and is_shift were
							// already filled in.
							JSONArray jsonArray_streams = (JSONArray) jsonObject_record.get("streams");
							if(jsonArray_streams!=null&&jsonArray_streams.length() > 0){
								Log.i(DebugTAG," streams为非空 "+ jsonArray_streams.toString());
								// Only the first stream object is used. Its missing keys become ""
								// or 0, as with the record fields.
								JSONObject jsonObject_streams = (JSONObject) jsonArray_streams.opt(0);

								responseGetLiveProgramURL.Stream_rtmp = jsonObject_streams.optString("rtmp");
								responseGetLiveProgramURL.Stream_http = jsonObject_streams.optString("http");
								responseGetLiveProgramURL.Stream_m3u8 = jsonObject_streams.optString("m3u8");
								responseGetLiveProgramURL.Stream_rtsp = jsonObject_streams.optString("rtsp");
								responseGetLiveProgramURL.Stream_status = jsonObject_streams.optInt("status");
								responseGetLiveProgramURL.Stream_sourceid = jsonObject_streams.optString("sourceid");

								Log.i(DebugTAG,"[stream->rtmp] = " + responseGetLiveProgramURL.Stream_rtmp);
								Log.i(DebugTAG,"[stream->http] = " + responseGetLiveProgramURL.Stream_http);
								Log.i(DebugTAG,"[stream->m3u8] = " + responseGetLiveProgramURL.Stream_m3u8);
								Log.i(DebugTAG,"[stream->rtsp] = " + responseGetLiveProgramURL.Stream_rtsp);
								Log.i(DebugTAG,"[stream->status] = " + responseGetLiveProgramURL.Stream_status);
								Log.i(DebugTAG,"[stream->sourceid] = " + responseGetLiveProgramURL.Stream_sourceid);
							}else{
								Log.i(DebugTAG," streams为空 "+ jsonArray_streams.toString());
							}
						}else{
							Log.i(DebugTAG," record为空 "+ jsonArray_record.toString());
						}

						// Set whether or not a record or stream was found, so a caller seeing type
						// 0 must still check the fields for empty values.
						responseGetLiveProgramURL.errorCode.type	=	0;
					}else{
						String result_error = EntityUtils.toString(httpResponse.getEntity());
						Log.i(DebugTAG,"返回的内容为： "+result_error);
						responseGetLiveProgramURL.errorCode.type	=	99;
					}
				}else{
					Log.i(DebugTAG,"返回的http状态码为： "+httpCode);
					// Type 1 is the only case where subCode carries an HTTP status rather than a
					// fixed number.
					responseGetLiveProgramURL.errorCode.type	=	1;
					responseGetLiveProgramURL.errorCode.subCode	=	httpCode;
					responseGetLiveProgramURL.errorCode.Description	=	httpResponse.getStatusLine().toString();
					Log.i(DebugTAG, "[ " +
    					"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
    					", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
    					", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
    					" ]");
				}
			}
		}catch(IllegalArgumentException e){
			// Raised when the built URL is not a valid URI, for example when programID contains a
			// space.
			responseGetLiveProgramURL.errorCode.type	=	3;
			responseGetLiveProgramURL.errorCode.subCode	=	6;
			responseGetLiveProgramURL.errorCode.Description	=	"IllegalArgumentException";
			Log.i(DebugTAG, "[ " +
					"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
					", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
					", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
					" ]");
			e.printStackTrace(); 
		}catch(org.apache.http.conn.HttpHostConnectException e){
			responseGetLiveProgramURL.errorCode.type	=	3;
			responseGetLiveProgramURL.errorCode.subCode	=	5;
			responseGetLiveProgramURL.errorCode.Description	=	"HttpHostConnectException";
			Log.i(DebugTAG, "[ " +
					"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
					", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
					", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
					" ]");
			e.printStackTrace(); 
		}catch(java.net.ConnectException e){
			// A ConnectException not already wrapped as HttpHostConnectException is reported with
			// subCode 7.
			responseGetLiveProgramURL.errorCode.type	=	3;
			responseGetLiveProgramURL.errorCode.subCode	=	7;
			responseGetLiveProgramURL.errorCode.Description	=	"ConnectException";
			Log.i(DebugTAG, "[ " +
					"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
					", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
					", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
					" ]");
			e.printStackTrace(); 
		}catch(org.apache.http.client.ClientProtocolException e){
			// ClientProtocolException is an IOException, so it must also come before the general
			// IOException handler.
			responseGetLiveProgramURL.errorCode.type	=	3;
			responseGetLiveProgramURL.errorCode.subCode	=	4;
			responseGetLiveProgramURL.errorCode.Description	=	"ClientProtocolException";
			Log.i(DebugTAG, "[ " +
					"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
					", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
					", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
					" ]");
			e.printStackTrace(); 
		}catch (IOException e) {
			// Catches the remaining I/O failures, including connect and read timeouts from the
			// 9000 ms limits, all as subCode 2.
			responseGetLiveProgramURL.errorCode.type	=	3;
			responseGetLiveProgramURL.errorCode.subCode	=	2;
			responseGetLiveProgramURL.errorCode.Description	=	"IOException";
			Log.i(DebugTAG, "[ " +
					"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
					", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
					", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
					" ]");
			e.printStackTrace(); 
		}catch (JSONException e) {
			// Covers a 200 body that is not a JSON object, as well as a missing "record" or
			// "streams" entry.
			responseGetLiveProgramURL.errorCode.type	=	3;
			responseGetLiveProgramURL.errorCode.subCode	=	3;
			responseGetLiveProgramURL.errorCode.Description	=	"JSONException";
			Log.i(DebugTAG, "[ " +
					"ErrorType=" + responseGetLiveProgramURL.errorCode.type +
					", ErrorSubCode=" + responseGetLiveProgramURL.errorCode.subCode +
					", ErrorDescription=" + responseGetLiveProgramURL.errorCode.Description +
					" ]");
			e.printStackTrace();
		}finally{
			// Releases this call's connections. A fresh client per call means nothing stays open
			// between requests.
			if(httpClient!=null){
				httpClient.getConnectionManager().shutdown();
			}
		}
		return responseGetLiveProgramURL;
	}



  //getLiveStream
  public static ResponseGetLiveStreamURL GetLiveStreamURL(String sourceID, String accessID, String stream_t){

    ResponseGetLiveStreamURL responseGetLiveStreamURL = new ResponseGetLiveStreamURL();
    responseGetLiveStreamURL.errorCode	=	new ErrorCode();

    //请求校验码：MD5(accessID + time + "getLiveStream" + sourceID)
    time = System.currentTimeMillis();
    // sourceID is appended after the literal, unlike the program signature. Example: accessID
    // "abc", time 1000 and sourceID "7" give "abc1000getLiveStream7".
    streamCodeSource = accessID + time + "getLiveStream" + sourceID;
    streamCode = MD5.MDString(streamCodeSource);


    Log.i(DebugTAG,"参数sourceID： ["+sourceID+"]");
    Log.i(DebugTAG,"参数accessID： [***]");
    Log.i(DebugTAG,"参数stream_t： ["+stream_t+"]");


    // sourceID and stream_t go into the query unencoded, so invalid URI characters end as type 3,
    // subCode 6.
    String baseUrl2 = serverURL +
        "/service/api/?do=getLiveStream" +
        "&sourceid=" + sourceID +
        "&time=" + time +
        "&t=" + stream_t +
        "&code=" + streamCode;
    Log.i(DebugTAG,"构建baseUrl2为： "+baseUrl2);


    HttpClient httpClient = null;
    try{
      if(!PreCheck()){
        responseGetLiveStreamURL.errorCode.type	=	4;
        responseGetLiveStreamURL.errorCode.subCode	=	1;
        responseGetLiveStreamURL.errorCode.Description	=	"Network Disconnect!!";
        Log.i(DebugTAG, "[ " +
            "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
            ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
            ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
            " ]");
      }else{

        HttpGet httpRequest = new HttpGet(baseUrl2);

        httpClient = new DefaultHttpClient();

        //设置参数：（a）设置读取超时。（b）设置连接超时
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,      9000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,              9000);

        Log.i(DebugTAG,"CONNECTION_TIMEOUT："+CoreConnectionPNames.CONNECTION_TIMEOUT);
        Log.i(DebugTAG,"SO_TIMEOUT："+CoreConnectionPNames.SO_TIMEOUT);


        HttpResponse httpResponse  = httpClient.execute(httpRequest);

        int httpCode = httpResponse.getStatusLine().getStatusCode();
        if (httpCode == HttpStatus.SC_OK){

          String result_t_URL = EntityUtils.toString(httpResponse.getEntity());
          Log.i(DebugTAG,"返回的JSON数据："+result_t_URL);
          JSONObject jo=new JSONObject(result_t_URL);

          //判断返回errors条目内容是否为空
          if(!jo.optString("errors").equals("")){
            Log.i(DebugTAG," 返回errors为： "+ jo.optString("errors"));
            responseGetLiveStreamURL.errorCode.type	=	2;
            responseGetLiveStreamURL.errorCode.subCode	=	1;
            responseGetLiveStreamURL.errorCode.Description	=	"Server Response : " + result_t_URL + "!!";
            Log.i(DebugTAG, "[ " +
                "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
                ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
                ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
                " ]");
          }
          //判断返回url条目内容是否为空
          else if(!jo.optString("url").equals("")){
            Log.i(DebugTAG," 返回url为： "+ jo.optString("url"));

            responseGetLiveStreamURL.stream_url = jo.optString("url");

          responseGetLiveStreamURL.errorCode.type	=	0;
          }else{
            // The body was read into result_t_URL above; the entity cannot be read twice.
            Log.i(DebugTAG,"返回的内容为： "+result_t_URL);
            // Type 99 marks a 200 response with no errors and no usable url; subCode and
            // Description are left at their defaults.
            responseGetLiveStreamURL.errorCode.type	=	99;
          }
        }else{
          Log.i(DebugTAG,"返回的http状态码为： "+httpCode);
          responseGetLiveStreamURL.errorCode.type	=	1;
          responseGetLiveStreamURL.errorCode.subCode	=	httpCode;
          // The full status line is kept as Description, so callers get the reason text along with
          // the code in subCode.
          responseGetLiveStreamURL.errorCode.Description	=	httpResponse.getStatusLine().toString();
          Log.i(DebugTAG, "[ " +
              "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
              ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
              ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
              " ]");
        }
      }
    }catch(IllegalArgumentException e){
      responseGetLiveStreamURL.errorCode.type	=	3;
      responseGetLiveStreamURL.errorCode.subCode	=	6;
      responseGetLiveStreamURL.errorCode.Description	=	"IllegalArgumentException";
      Log.i(DebugTAG, "[ " +
          "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
          ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
          ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
          " ]");
      e.printStackTrace();
    }catch(org.apache.http.conn.HttpHostConnectException e){
      responseGetLiveStreamURL.errorCode.type	=	3;
      responseGetLiveStreamURL.errorCode.subCode	=	5;
      responseGetLiveStreamURL.errorCode.Description	=	"HttpHostConnectException";
      Log.i(DebugTAG, "[ " +
          "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
          ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
          ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
          " ]");
      e.printStackTrace();
    }catch(java.net.ConnectException e){
      responseGetLiveStreamURL.errorCode.type	=	3;
      responseGetLiveStreamURL.errorCode.subCode	=	7;
      responseGetLiveStreamURL.errorCode.Description	=	"ConnectException";
      Log.i(DebugTAG, "[ " +
          "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
          ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
          ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
          " ]");
      e.printStackTrace();
    }catch(org.apache.http.client.ClientProtocolException e){
      responseGetLiveStreamURL.errorCode.type	=	3;
      responseGetLiveStreamURL.errorCode.subCode	=	4;
      responseGetLiveStreamURL.errorCode.Description	=	"ClientProtocolException";
      Log.i(DebugTAG, "[ " +
          "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
          ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
          ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
          " ]");
      e.printStackTrace();
    }catch (IOException e) {
      responseGetLiveStreamURL.errorCode.type	=	3;
      responseGetLiveStreamURL.errorCode.subCode	=	2;
      responseGetLiveStreamURL.errorCode.Description	=	"IOException";
      Log.i(DebugTAG, "[ " +
          "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
          ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
          ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
          " ]");
      e.printStackTrace();
    }catch (JSONException e) {
      responseGetLiveStreamURL.errorCode.type	=	3;
      responseGetLiveStreamURL.errorCode.subCode	=	3;
      responseGetLiveStreamURL.errorCode.Description	=	"JSONException";
      Log.i(DebugTAG, "[ " +
          "ErrorType=" + responseGetLiveStreamURL.errorCode.type +
          ", ErrorSubCode=" + responseGetLiveStreamURL.errorCode.subCode +
          ", ErrorDescription=" + responseGetLiveStreamURL.errorCode.Description +
          " ]");
      e.printStackTrace();
    }finally{
      if(httpClient!=null){
        httpClient.getConnectionManager().shutdown();
      }
    }
    return responseGetLiveStreamURL;
  }




	/**
	 * Returns false only when NetworkUitls reports no connection for mContext; callers then set
	 * type 4 without sending the request.
	 */
	private static boolean PreCheck(){
		if(!NetworkUitls.isConnected(mContext)){
			Log.i(DebugTAG, "[PreDownloadCheck] Network Disconnect");
			return false;
		}
		return true;
	}


}
