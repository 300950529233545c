package compat;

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
import com.aldador.aldadorMap.*;

/** PermissionUtil */
public class PermissionUtil {
	/** Whether Android advises telling the user why the permission is needed (asked before and refused). */
	public static boolean shouldShowRequestRationale(Activity act, String permission) {
		return act.shouldShowRequestPermissionRationale(permission);
	}
}
