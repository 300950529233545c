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

/** A server object (or folder) in the cloud list: a list row showing its name and size. */
public class CloudObjInfo extends ListItem {
	public boolean childrenLoaded;
	public String displayName;
	public boolean hasChildren;
	public int idSrv;
	public int modifyTime;
	public View navView;
	public long objId;
	public long parentId;
	public int shareFlags;
	public int syncStatus;
	public int tmModify;

	public CloudObjInfo() {
	}
	/** hasChildren: a folder that can be opened. */
	public CloudObjInfo(String displayName, String name, long objId, long parentId, int type, boolean hasChildren, boolean locked, int tmModify, int shareFlags) {
		super(displayName, 0);
		this.displayName = displayName;
		this.name = name;
		this.objId = objId;
		this.parentId = parentId;
		this.objType = type;
		this.hasChildren = hasChildren;
		this.locked = locked;
		this.tmModify = modifyTime = tmModify;
		this.shareFlags = shareFlags;
	}
	/** Shows the name and, when known, the size. */
	public void updateLabel() {
		title = size > 0 ? StringRes.format("%s (%s)", displayName, JNIOCommon.hfmtnum((int) size)) : displayName;
	}
}
