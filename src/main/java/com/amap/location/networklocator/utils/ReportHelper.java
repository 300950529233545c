/*
 * Adapts a LocationConfig to ReportConfig and forwards reporting calls to whatever reporter
 * ReporterRegistry holds, with fixed fallbacks when none is registered. Each call queries the
 * registry again, so a reporter registered later is picked up.
 */
package com.amap.location.networklocator.utils;

import config.GlobalConfig;
import config.LocationConfig;
import reporting.ReportConfig;
import report.ReportSettings;
import report.Reporter;
import report.ReporterRegistry;

import org.json.JSONObject;

public abstract class ReportHelper {

    public static ReportConfig wrapConfig(final LocationConfig config) {
        // The adapter reads the config fields on every call, so later changes to the same
        // LocationConfig object show through. The session ID and test flag come from ReportHelper
        // and GlobalConfig instead.
        return new ReportConfig() {
            @Override
            public String getProductId() {
                return config.productId;
            }

            @Override
            public String getProductVersion() {
                return config.productVersion;
            }

            @Override
            public String getLicense() {
                return config.license;
            }

            @Override
            public String getChannel() {
                return config.channel;
            }

            @Override
            public String getSessionId() {
                return ReportHelper.getSessionId();
            }

            @Override
            public String getDeviceId() {
                return config.deviceId;
            }

            @Override
            public String getAppName() {
                return config.appName;
            }

            @Override
            public boolean isDebug() {
                return config.debug;
            }

            @Override
            public boolean isTestEnvironment() {
                return GlobalConfig.testEnvironment;
            }

            @Override
            public boolean isUploadEnabled() {
                return config.uploadEnabled;
            }
        };
    }

    public static void report(JSONObject jsonObject) {
        Reporter wrapper = ReporterRegistry.getReporter();
        // With no registered reporter the JSON is silently dropped.
        if (wrapper != null) {
            wrapper.report(jsonObject);
        }
    }

    /**
     * Returns null when the frequency limit is on or no reporter exists, so callers must handle
     * null.
     */
    public static byte[] loadBytes(boolean frequencyLimitEnabled) {
        if (!frequencyLimitEnabled) {
            Reporter wrapper = ReporterRegistry.getReporter();
            if (wrapper != null) {
                return wrapper.getPayload();
            }
        }

        return null;
    }

    public static int getMaxRetries() {
        ReportSettings wrapper = ReporterRegistry.getSettings();
        if (wrapper != null) {
            return wrapper.getMaxRetries();
        }

        // Falls back to 3 retries when no settings are registered.
        return 3;
    }

    /**
     * Null when no reporter exists; wrapConfig's getSessionId passes that null on.
     */
    public static String getSessionId() {
        Reporter wrapper = ReporterRegistry.getReporter();
        if (wrapper != null) {
            return wrapper.getSessionId();
        }

        return null;
    }
}
