/*
 * Process-wide mutable connection settings: two public timeout values in milliseconds, plus a host
 * and port read and changed only through static accessors, so each setter call affects every later
 * reader.
 */
package com.lantaria.icv.module;

public class Config {


    public static int HTTP_CONNECTION_TIMEOUT = 9000;//连接超时(毫秒)
    public static int HTTP_READ_TIMEOUT = 9000;      //读取超时(毫秒)

        private static String HOST = "10.198.128.53"; //测试默認連接到服務器

    private static int PORT = 99;

    public static String getHOST() {
        return HOST;
    }

    public static void setHOST(String HOST) {
        Config.HOST = HOST;
    }

    public static int getPORT() {
        return PORT;
    }

    public static void setPORT(int PORT) {
        // No range check is done, so any int is stored as the port.
        Config.PORT = PORT;
    }
}
