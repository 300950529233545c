// Stand-in for the AMap location SDK's network-location bean (served only in com.amap.api:location
// 11.x, while the app builds on 6.5.1): the app's copy of the SDK only names the type.
package com.amap.location.support.bean.location;

/**
 * A location answered by the network locator.
 */
public class AmapLocationNetwork implements java.io.Serializable {
}
