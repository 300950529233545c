package reporting;

/**
 * What a report is stamped with: product, device, session, and whether to upload at all.
 */
public interface ReportConfig {
	String getProductId();

	String getProductVersion();

	String getLicense();

	String getChannel();

	String getSessionId();

	String getDeviceId();

	String getAppName();

	boolean isDebug();

	boolean isTestEnvironment();

	boolean isUploadEnabled();
}
