package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the 3D view of an object; the view comes and goes under mov3dKey. */
public class Set3dViewActivity extends BaseActivity2 {
	public static final String mov3dKey = "mov3d", EXTRA_VIEW = mov3dKey, EXTRA_MOV3D = mov3dKey, KEY_VIEW3D = mov3dKey,
			EXTRA_VIEW_3D = mov3dKey, EXTRA_3D_VIEW = mov3dKey, o0 = mov3dKey;
	/** The kind of object: "mark", "track", "shape", "route" or "model". */
	public static final String typeKey = "strType", EXTRA_OBJ_TYPE = typeKey, EXTRA_FROM = typeKey, KEY_OBJ_KIND = typeKey,
			p0 = typeKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
