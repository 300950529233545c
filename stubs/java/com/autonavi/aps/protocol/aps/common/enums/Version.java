// Stand-in for the AMap location SDK's APS protocol types (served only in com.amap.api:location
// 11.x, while the app builds on 6.5.1): only what the app's copy of the SDK uses.
package com.autonavi.aps.protocol.aps.common.enums;

/**
 * APS protocol version; toString is the version text sent as "ver", toFloat its number.
 */
public enum Version {
	UNKNOWN("-1"), V10("1.0"), V20("2.0"), V30("3.0"), V40("4.0");

	private final String str;

	Version(String str) {
		this.str = str;
	}

	public float toFloat() {
		return Float.parseFloat(str);
	}

	@Override
	public String toString() {
		return str;
	}
}
