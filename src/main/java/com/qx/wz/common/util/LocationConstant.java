/*
 * Holds string settings for location mode names and the default server host and port; the fields
 * are public and not final, so any code can reassign them.
 */
package com.qx.wz.common.util;

public class LocationConstant {

    public static String DEFAULT_MODE = "local";

    public static String SERVER_MODE = "upload";

    public static String OLD_MODE = "old";

    /**
     * 默认服务器地址
     */
    public static String DEFAULT_SERVER_IP = "service.example";

    /**
     * 默认服务器端口
     */
    public static String DEFAULT_SERVER_PORT = "8000";
}
