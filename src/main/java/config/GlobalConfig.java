package config;

/**
 * Settings shared by the whole location SDK.
 */
public class GlobalConfig {
	/** Whether the SDK talks to the test environment rather than production. */
	public static boolean testEnvironment = false;
}
