/*
 * Holds the identity of one mobile cell as four plain int fields, filled either by the
 * four-argument constructor or field by field after the empty constructor.
 */
package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** A mobile cell: its id, area code, country and network codes. */
public class CellTowerInfo {
	public int cellId;
	public int locationAreaCode;
	public int mobileCountryCode;
	public int mobileNetworkCode;

	public CellTowerInfo() {
	}
	/**
	 * Arguments come in the order cell id, area code, country code, network code, and each is
	 * stored as given with no range check.
	 */
	public CellTowerInfo(int cellId, int lac, int mcc, int mnc) {
		this.cellId = cellId;
		this.locationAreaCode = lac;
		this.mobileCountryCode = mcc;
		this.mobileNetworkCode = mnc;
	}
}
