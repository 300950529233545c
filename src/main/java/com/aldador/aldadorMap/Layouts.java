package com.aldador.aldadorMap;

/** Layout ids (R.layout) of the model screens. */
public final class Layouts {
	public static final int set_3d_model = R.layout.set_3d_model;
}
