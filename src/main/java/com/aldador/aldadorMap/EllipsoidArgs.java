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

/** An ellipsoid being edited (see EllipsoidParams). */
public class EllipsoidArgs {
	public double flatteningInverse;
	public double longAxis;
	public double shortAxis;
	/** Derives the short axis from the others (fromInverse), else the inverse flattening from the axes. */
	public void update(boolean fromInverse) {
		if (fromInverse) shortAxis = EllipsoidParams.shortAxis(longAxis, flatteningInverse);
		else flatteningInverse = EllipsoidParams.inverseFlattening(longAxis, shortAxis);
	}
}
