package com.aldador.aldadorMap;

import android.content.Context;

/** A row of the sign sync list: a type name and its flags (the type value plus the selected bit). */
public class SignItem {
	public final Context context;
	public String name;
	public int flags;

	public SignItem(Context context, String name, int flags) {
		this.context = context;
		this.name = name;
		this.flags = flags;
	}

	@Override
	public String toString() {
		return name;
	}
}
