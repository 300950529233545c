/*
 * Two elements are equal when their mac_address strings match; ssid and signal_strength are
 * ignored.
 */
package com.aldador.aldadorMap;

class WifiElement{
	String ssid;
	int signal_strength;
	String mac_address;
	public boolean equals(Object o) {
		if( o instanceof WifiElement ){
			WifiElement obj = (WifiElement) o;
			if( this.mac_address.equals(obj.mac_address) )
				return true;
		}
		return false;
	}
}
