/*
 * Holds process-wide static server settings and the preset lists that DialogFactoryMode shows in
 * its spinners, and some of these statics are reassigned by the dialog at run time. Readers fetch
 * the chat host, chat port and head-image server from the "factorymode" preferences that the
 * dialog writes, and fall back to the defaults here when a key is absent. Two URL helpers swap the
 * host of an ODVLL URL for a custom value only when the matching flag is true.
 */
package com.lantaria.homeshare.factorymode;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantaria.homeshare.utils.HomeShareConfig;

public class FactoryModeData {
	public static final String DEFAULT_PAYMENT_SERVER = "203.0.113.10:6060";
	/**
	 * Together with ICVServerPort this matches the last ICVServer preset.
	 */
	public static final String ICVServerIP = "10.198.128.253";
	public static final String ICVServerPort = "8080";
	//弹出框文件名
	public static final String factorymode = "factorymode";
	private static final String TAG = "FactoryModeData";

    public static String LoginInternalAddress = "10.198.128.251:443";
    public static String LoginInternalPort = "443";
    public static String LoginExternalAddress = "b3msg.host.example";
    public static String LoginExternalPort = "7008";
    public static String LoginDefaultInternalAddress = "http://" + FactoryModeData.LoginInternalAddress + "/";    //内网登陆的默认地址.
    public static String LoginDefaultExternalAddress = "http://" + FactoryModeData.LoginExternalAddress + "/";    //外网登陆的默认地址.

    public static String LoginAddress = FactoryModeData.LoginDefaultInternalAddress;
    public static String OpenFireAddress = "OpenFireIP1";

    /**
     * The dialog's ODVLL spinners overwrite these two values, and confirm saves them to
     * preferences.
     */
    public static String Default_ODVLL_UGC = "off";
    public static String Default_ODVLL_BANDWIDTH = "1M";
    public static String Default_ODVLL_UGL = "off";

    //登录服务器测试地址
    public static final String[] LoginIp = {"b41msg.host.example:7008",
                                           "b4msg.host.example:7008",
                                           "192.168.2.109:443",
                                           "rdmsg.host.example:7008",
                                           "203.0.113.10:6061",
                                           "10.198.128.251:443",
                                           "msg.host.example:7008",
                                           "msg.host.example:17008",
                                           "msg.host.example:27008",
                                           "203.0.113.10:6074",
                                           "203.0.113.10:6061",
                                           "203.0.113.10:6048",
                                           "10.198.128.246:443",
                                           "10.134.148.70:443"};

    //聊天服务器测试地址
    public static final String[] OpenFireIP = {"b41msg.host.example:7012",
                                              "b4msg.host.example:7012",
                                              "192.168.2.109:5222",
                                              "rdmsg.host.example:7012",
                                              "203.0.113.10:6065",
                                              "10.198.128.251:5222",
                                              "msg.host.example:7012",
                                              "msg.host.example:17012",
                                              "msg.host.example:27012",
                                              "203.0.113.10:6078",
                                              "203.0.113.10:6065",
                                              "203.0.113.10:6052",
                                              "10.198.128.246:5222",
                                              "10.134.148.70:5222"};
    //头像地址
    public static final String[] HeadImageIP = {"b41msg.host.example:7007",
                                               "b4msg.host.example:7007",
                                               "192.168.2.109:80",
                                               "rdmsg.host.example:7007",
                                               "203.0.113.10:6060",
                                               "msg.host.example:7007",
                                               "10.198.128.251:80",
                                               "msg.host.example:17007",
                                               "msg.host.example:27007",
                                               "203.0.113.10:6073",
                                               "203.0.113.10:6060",
                                               "203.0.113.10:6047",
                                               "10.198.128.246:80",
                                               "10.134.148.70:80"};

    /**
     * Has 8 entries while the three lists above have 14; each spinner indexes only its own array,
     * so the lengths need not match.
     */
    public static final String[] ICVServer = {"b41disk.host.example:7002",
    		                                "b4disk.host.example:7002",
    		                                "192.168.2.100:8080",
    		                                "rddisk.host.example:7002",
    		                                "203.0.113.10:6124",
    		                                "disk.host.example:27002",
    		                                "203.0.113.10:6124",
    		                                "10.198.128.253:8080"};

    /**
     * Spinner source for the UGC setting; the chosen entry is copied into Default_ODVLL_UGC.
     */
    public static final String[] ODVLLUGCSwitch = {"off", "off"}; /** ODVLL UGC 开关 */
    /**
     * Spinner source for bandwidth; the chosen entry is copied into Default_ODVLL_BANDWIDTH.
     */
    public static final String[] ODVLLBandwidth = {"1M", "2M", "3M", "4M"};

    public static String openfireHost = "10.198.128.251";
    public static int openfirePort = 5222;

    public static String openfireHostInternalAddress = "10.198.128.251";
    public static int openfireInternalPort = 5222;

    public static String openfireHostExternalAddress = "203.0.113.10";
    public static int openfireExternalPort = 6078;
    /**
     * Used by openFireHost and openFirePort when the dialog has never saved a chat server.
     */
    public static String openfireHostDefaultAddress = "b41msg.host.example";   //openfire的默认地址.
    public static int openfireDefaultPort = 7012;

    public static String SOURCE_ODVLL = ""; /*ODVLL播放的自定义IP*/
    /**
     * When true, replaceODVLLURl swaps in SOURCE_ODVLL; while false, URLs pass through unchanged.
     */
    public static Boolean SOURCE_ODVLL_FLAG = false; /*ODVLL播放自定义地址标志*/

    public static String SOURCE_ODVLL_LIVE = ""; /*ODVLL直播的自定义IP*/
    public static Boolean SOURCE_ODVLL_LIVE_FLAG = false; /*ODVLL直播自定义地址标志*/

    //从内存中获取openfirehost
    public static String openFireHost(Context context)
    {
		SharedPreferences mySharedPreferences= context.getSharedPreferences(FactoryModeData.factorymode,Context.MODE_PRIVATE);

    	// Returns the host that the dialog's confirm saved from a "host:port" chat address, or the
    	// default host when nothing was saved.
    	return mySharedPreferences.getString("openFireServer", openfireHostDefaultAddress);
    }
    //从内存中获取openfireport
    public static int openFirePort(Context context)
    {
		SharedPreferences mySharedPreferences= context.getSharedPreferences(FactoryModeData.factorymode,Context.MODE_PRIVATE);
    	// The port is stored with putInt, so it is read back as an int, with openfireDefaultPort
    	// as the fallback.
    	return mySharedPreferences.getInt("openfirport", openfireDefaultPort);
    }

    /** ODVLL地址修改*/
    public static String replaceODVLLURl (String url)
    {
        String defaultString = url.split(":")[1];	//[0]=http [1] = 地址.

        if ( SOURCE_ODVLL_FLAG )
        {
            return  url.replace(defaultString, "//" + SOURCE_ODVLL );	//把设置的ODVLL地址替换.
        }

        return url;
    }


    /** ODVLL地址修改, 仅直播使用*/
    public static String replaceLiveODVLLURL (String url)
    {
        String[] ipResult = url.split(":");
        String[] ipResult_sec = ipResult[1].split("//");

        if (SOURCE_ODVLL_LIVE_FLAG)
        {
            return url.replace(ipResult_sec[1], "" + SOURCE_ODVLL_LIVE);
        }

        return url;
    }


	public static String getHeadImageServer(Context context){
		SharedPreferences mySharedPreferences= context.getSharedPreferences(FactoryModeData.factorymode,Context.MODE_PRIVATE);
    	String HeadImageServer = "http://"+mySharedPreferences.getString("HeadImageIP", HeadImageIP[0]);
    	HomeShareConfig.debug(TAG, "getHeadImageServer=" + HeadImageServer);
		return HeadImageServer;
	}
}
