// Stand-in for the AMap location SDK's APS protocol types (served only in com.amap.api:location
// 11.x, while the app builds on 6.5.1): only what the app's copy of the SDK uses.
package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * Language of the reverse-geocoded address in an APS answer.
 */
public enum RgeoLanguage {
	CHINESE, ENGLISH
}
