package com.aldador.aldadorMap;

/** Flags of the loading state shared by the map screens. */
public class LoadingFlags {
	/** The token of the sign sync's busy state (see DialogUtil.setLoading). */
	public static final Object sync = new Object();
}
