// Stand-in for the AMap location SDK's APS protocol types (served only in com.amap.api:location
// 11.x, while the app builds on 6.5.1): only what the app's copy of the SDK uses.
package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Format of an APS answer; toString is the code sent as "rt".
 */
public enum FormatType {
	BIN("bin"), JSON("json"), XML("xml");

	private final String code;

	FormatType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
