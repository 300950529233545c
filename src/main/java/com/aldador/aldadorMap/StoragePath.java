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

/** A storage place the map data can live in. */
public class StoragePath {
	public String path;
	public boolean removable;
	public StoragePath(String path, boolean removable) {
		this.path = path;
		this.removable = removable;
	}
	/** Name shown in the path list: kind, number of the path among all, and the path. */
	public String getDisplayName(int index, int count) {
		return StringRes.get(removable ? "外置存储" : "内部存储") + " " + index + "/" + count + "\n" + path;
	}
}
