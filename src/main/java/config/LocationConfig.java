package config;

/**
 * What the host app tells the location SDK about itself.
 */
public class LocationConfig {
	public String productId;
	public String productVersion;
	public String license;
	public String channel;
	public String deviceId;
	public String appName;
	public boolean debug;
	public boolean uploadEnabled;
}
