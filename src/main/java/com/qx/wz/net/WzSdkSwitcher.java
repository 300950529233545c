/*
 * Picks gateway and correction-stream endpoints for one of four environments (release, test,
 * preview, develop) through a lazily created singleton. mConfigType selects the environment. Each
 * no-argument getter maps it to the matching per-environment field and stores the answer in a
 * cached field. The variants that take a configType do the same for the given type and overwrite
 * that same cache. Unknown types match no case: string getters then fall back to the release value
 * when the cache is empty, and the port getter returns whatever was stored last.
 */
package com.qx.wz.net;

import android.text.TextUtils;

/**
 * 开发环境配置切换
 */
public class WzSdkSwitcher {
    public static final int CONFIG_RELEASE = 1;//默认为线上配置，非测试阶段
    public static final int CONFIG_TEST = 2;
    public static final int CONFIG_PREVIEW = 3;
    public static final int CONFIG_DEVELOP = 4;

    /**
     * 用于区分CS 和 Core 标记位
     */
    public static boolean isCsGatway;

    /**
     * These choices read isCsGatway once, when the instance is constructed on the first
     * getInstance call; setting isCsGatway after that leaves these hosts unchanged.
     */
    private  String SERVERHOST_RELEASE = isCsGatway?"cs.api.melvelia.com":"openapi.melvelia.com";
    private  String SERVERHOST_DEVELOP = isCsGatway?"cs-dev.api.melvelia.com":"openapi-dev.melvelia.com";
    private  String SERVERHOST_PREVIEW = isCsGatway?"cs-pre.api.melvelia.com":"openapi-pre.melvelia.com" ;
    private  String SERVERHOST_TEST = isCsGatway?"cs-test.api.melvelia.com":"openapi-test.melvelia.com" ;

    private  String DEFAULT_HOST_RELEASE = "ntrip.melvelia.com";
    private  int DEFAULT_PORT_RELEASE = 8002;
    private  String DEFAULT_MOUNTPOINT_RELEASE = "RTCM32_GGB_1019";
    private  String DEFAULT_FORMAT_RELEASE = "RTCMV32";

    private  String DEFAULT_HOST_DEVELOP = "203.0.113.1";
    private  int DEFAULT_PORT_DEVELOP = 8002;
    private  String DEFAULT_MOUNTPOINT_DEVELOP = "RTCM32_GGB_1019";
    private  String DEFAULT_FORMAT_DEVELOP = "RTCMV32";

    private  String DEFAULT_HOST_PREVIEW = "203.0.113.2";
    private  int DEFAULT_PORT_PREVIEW = 8002;
    private  String DEFAULT_MOUNTPOINT_PREVIEW = "RTCM32_GGB_1019";
    private  String DEFAULT_FORMAT_PREVIEW = "RTCMV32";

    private  String DEFAULT_HOST_TEST = "203.0.113.3";
    private  int DEFAULT_PORT_TEST = 8002;
    private  String DEFAULT_MOUNTPOINT_TEST = "RTCM32_GGB_1019";
    private  String DEFAULT_FORMAT_TEST = "RTCMV32";

    /**
     * 是否保存日志
     */
    public boolean logSave = false;

    /**
     * 配置类型,默认release环境
     */
    private int mConfigType = CONFIG_RELEASE;

    private String default_host;
    private String default_mountpoint;
    private int default_port;
    private String serverHost;
    private String default_format;

    /**
     * Lazily creates the single shared instance on the first call and returns the same one
     * afterwards.
     */
    public static WzSdkSwitcher getInstance() {
        if (mWzSdkSwitcher == null) {
            mWzSdkSwitcher = new WzSdkSwitcher();
        }
        return mWzSdkSwitcher;
    }

    public int getConfigType() {
        return mConfigType;
    }

    /**
     * Clearing serverHost makes the next getServerHost() look it up again for the new type.
     * default_host, default_port, default_mountpoint and default_format keep their cached values
     * until their getters run.
     */
    public void setDevelopConfigType(int configType) {
        this.mConfigType = configType;
        serverHost = null;
    }

    public static WzSdkSwitcher mWzSdkSwitcher;

    /**
     * For types 1 to 4 the port is recomputed on every call, so a value from setDefault_port is
     * replaced. For any other type the last stored port is returned, which is 0 if none was ever
     * stored.
     */
    public int getDefault_port() {
        switch (mConfigType) {
            case CONFIG_RELEASE:
                default_port = DEFAULT_PORT_RELEASE;
                break;
            case CONFIG_TEST:
                default_port = DEFAULT_PORT_TEST;
                break;
            case CONFIG_PREVIEW:
                default_port = DEFAULT_PORT_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                default_port = DEFAULT_PORT_DEVELOP;
                break;
        }
        return default_port;
    }

    /**
     * Uses the same mapping for the given type but writes the shared default_port. Its result is
     * therefore what getDefault_port() returns later while mConfigType is none of the four types.
     */
    public int getDefault_port(int configType) {
        switch (configType) {
            case CONFIG_RELEASE:
                default_port = DEFAULT_PORT_RELEASE;
                break;
            case CONFIG_TEST:
                default_port = DEFAULT_PORT_TEST;
                break;
            case CONFIG_PREVIEW:
                default_port = DEFAULT_PORT_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                default_port = DEFAULT_PORT_DEVELOP;
                break;
        }
        return default_port;
    }

    public void setDefault_port(int default_port) {
        this.default_port = default_port;
    }

    /**
     * Under release, a non-empty cached host, such as one from setDefault_host, is kept instead of
     * the release default. The other three types always overwrite it with their own host. An empty
     * result after the switch falls back to the release host.
     */
    public String getDefault_host() {
        switch (mConfigType) {
            case CONFIG_RELEASE:
                if (!TextUtils.isEmpty(default_host))
                    break;
                default_host = DEFAULT_HOST_RELEASE;

                break;
            case CONFIG_TEST:
                default_host = DEFAULT_HOST_TEST;
                break;
            case CONFIG_PREVIEW:
                default_host = DEFAULT_HOST_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                default_host = DEFAULT_HOST_DEVELOP;
                break;
        }
        if (TextUtils.isEmpty(default_host)) {
            default_host = DEFAULT_HOST_RELEASE;
        }
        return default_host;
    }

    /**
     * Unlike the no-argument form, release here always overwrites the cached host, discarding any
     * value set through setDefault_host.
     */
    public String getDefault_host(int configType) {
        switch (configType) {
            case CONFIG_RELEASE:
                default_host = DEFAULT_HOST_RELEASE;
                break;
            case CONFIG_TEST:
                default_host = DEFAULT_HOST_TEST;
                break;
            case CONFIG_PREVIEW:
                default_host = DEFAULT_HOST_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                default_host = DEFAULT_HOST_DEVELOP;
                break;
        }
        if (TextUtils.isEmpty(default_host)) {
            default_host = DEFAULT_HOST_RELEASE;
        }
        return default_host;
    }

    public void setDefault_host(String default_host) {
        this.default_host = default_host;
    }

    /**
     * Every known type overwrites default_mountpoint, so a value from setDefault_mountpoint is
     * returned only while mConfigType matches none of the four types.
     */
    public String getDefault_mountpoint() {
        switch (mConfigType) {
            case CONFIG_RELEASE:
                default_mountpoint = DEFAULT_MOUNTPOINT_RELEASE;
                break;
            case CONFIG_TEST:
                default_mountpoint = DEFAULT_MOUNTPOINT_TEST;
                break;
            case CONFIG_PREVIEW:
                default_mountpoint = DEFAULT_MOUNTPOINT_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                default_mountpoint = DEFAULT_MOUNTPOINT_DEVELOP;
                break;
        }
        if (TextUtils.isEmpty(default_mountpoint)) {
            default_mountpoint = DEFAULT_MOUNTPOINT_RELEASE;
        }
        return default_mountpoint;
    }

    public String getDefault_mountpoint(int configType) {
        switch (configType) {
            case CONFIG_RELEASE:
                default_mountpoint = DEFAULT_MOUNTPOINT_RELEASE;
                break;
            case CONFIG_TEST:
                default_mountpoint = DEFAULT_MOUNTPOINT_TEST;
                break;
            case CONFIG_PREVIEW:
                default_mountpoint = DEFAULT_MOUNTPOINT_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                default_mountpoint = DEFAULT_MOUNTPOINT_DEVELOP;
                break;
        }
        if (TextUtils.isEmpty(default_mountpoint)) {
            default_mountpoint = DEFAULT_MOUNTPOINT_RELEASE;
        }
        return default_mountpoint;
    }

    public void setDefault_mountpoint(String default_mountpoint) {
        this.default_mountpoint = default_mountpoint;
    }

    /**
     * Follows the mountpoint pattern: known types overwrite the cache, and an empty result becomes
     * the release format.
     */
    public String getDefault_format() {
        switch (mConfigType) {
            case CONFIG_RELEASE:
                default_format = DEFAULT_FORMAT_RELEASE;
                break;
            case CONFIG_TEST:
                default_format = DEFAULT_FORMAT_TEST;
                break;
            case CONFIG_PREVIEW:
                default_format = DEFAULT_FORMAT_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                default_format = DEFAULT_FORMAT_DEVELOP;
                break;
        }
        if (TextUtils.isEmpty(default_format)) {
            default_format = DEFAULT_FORMAT_RELEASE;
        }
        return default_format;
    }

    public String getDefault_format(int configType) {
        switch (configType) {
            case CONFIG_RELEASE:
                default_format = DEFAULT_FORMAT_RELEASE;
                break;
            case CONFIG_TEST:
                default_format = DEFAULT_FORMAT_TEST;
                break;
            case CONFIG_PREVIEW:
                default_format = DEFAULT_FORMAT_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                default_format = DEFAULT_FORMAT_DEVELOP;
                break;
        }
        if (TextUtils.isEmpty(default_format)) {
            default_format = DEFAULT_FORMAT_RELEASE;
        }
        return default_format;
    }

    /**
     * Returns the cached host whenever it is non-empty, including one set by setServerHost or left
     * by getServerHost(int). Only an empty cache triggers the lookup by mConfigType, with the
     * release host as the fallback.
     */
    public String getServerHost() {
        if (!TextUtils.isEmpty(serverHost)) {
            return serverHost;
        }
        switch (mConfigType) {
            case CONFIG_RELEASE:
                serverHost = SERVERHOST_RELEASE;
                break;
            case CONFIG_TEST:
                serverHost = SERVERHOST_TEST;
                break;
            case CONFIG_PREVIEW:
                serverHost = SERVERHOST_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                serverHost = SERVERHOST_DEVELOP;
                break;
        }
        if (TextUtils.isEmpty(serverHost)) {
            serverHost = SERVERHOST_RELEASE;
        }
        return serverHost;
    }

    /**
     * Recomputes the host for the given type and stores it as the cached serverHost. Later
     * getServerHost() calls, including the one in POPClientPolicy.clone, then return this
     * environment's host until setDevelopConfigType clears it or setServerHost replaces it.
     */
    public String getServerHost(int configType) {
        switch (configType) {
            case CONFIG_RELEASE:
                serverHost = SERVERHOST_RELEASE;
                break;
            case CONFIG_TEST:
                serverHost = SERVERHOST_TEST;
                break;
            case CONFIG_PREVIEW:
                serverHost = SERVERHOST_PREVIEW;
                break;
            case CONFIG_DEVELOP:
                serverHost = SERVERHOST_DEVELOP;
                break;
        }
        if (TextUtils.isEmpty(serverHost)) {
            serverHost = SERVERHOST_RELEASE;
        }
        return serverHost;
    }

    /**
     * A non-empty value here takes precedence over the environment mapping in getServerHost(); a
     * null or empty one lets the mapping run again.
     */
    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }
}
