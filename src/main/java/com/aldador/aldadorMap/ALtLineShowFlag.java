/*
 * Plain holder with no behaviour: int colour, alpha and metre values in large, medium and small
 * sets, plus a text colour and a font size.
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

/** ALtLineShowFlag */
public class ALtLineShowFlag {
	public int dwClrAltLarge;
	public int dwClrAltMedium;
	public int dwClrAltSmall;
	public int dwClrAltTxt;
	public int iAlphaAltLarge;
	public int iAlphaAltMedium;
	public int iAlphaAltSmall;
	public int iAltFontSize;
	public int iMeterLarge;
	public int iMeterMedium;
	public int iMeterSmall;
}
