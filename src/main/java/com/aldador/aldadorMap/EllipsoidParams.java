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

/** An ellipsoid as edited: semi-major and semi-minor axes, inverse flattening (0 for a sphere), elevation. */
public class EllipsoidParams {
	public double elev;
	public double longHalfAxis;
	public double oblatenessInv;
	public double shortHalfAxis;
	/** Derives the semi-minor axis from the others (fromInverse), else the inverse flattening from the axes. */
	public void recalculate(boolean fromInverse) {
		if (fromInverse) shortHalfAxis = shortAxis(longHalfAxis, oblatenessInv);
		else oblatenessInv = inverseFlattening(longHalfAxis, shortHalfAxis);
	}
	public static double shortAxis(double a, double rf) {
		return rf == 0 ? a : a * (1 - 1 / rf);
	}
	public static double inverseFlattening(double a, double b) {
		return a == b ? 0 : a / (a - b);
	}
}
