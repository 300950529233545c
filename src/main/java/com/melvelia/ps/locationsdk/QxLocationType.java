package com.melvelia.ps.locationsdk;

/**
 * Kind of positioning a client asks for: plain GNSS, or high precision.
 */
public enum QxLocationType {
	GNSS, HIGH
}
