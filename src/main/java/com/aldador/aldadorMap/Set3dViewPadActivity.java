package com.aldador.aldadorMap;

/** The tablet form of Set3dViewActivity. */
public class Set3dViewPadActivity extends Set3dViewActivity {
}
