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

/** A file with its size and lower-case name, for filtering and sorting file lists. */
public class FileEntry {
	public File file;
	public long size;
	public String lowerName;

	public FileEntry(File file) {
		this.file = file;
		this.size = file.length();
		this.lowerName = file.getName().toLowerCase();
	}
}
