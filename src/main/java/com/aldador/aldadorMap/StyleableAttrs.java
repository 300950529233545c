package com.aldador.aldadorMap;

/** Styleable attribute sets of the app's own views (index order as their readers use it). */
public class StyleableAttrs {
	/** RadiuImageView: 0 bottom-left, 1 top-left, 2 all corners, 3 bottom-right, 4 top-right radius. */
	public static final int[] radiuImageViewAttrs = {
		R.attr.bottomLeftRadius, R.attr.topLeftRadius, R.attr.radius, R.attr.bottomRightRadius, R.attr.topRightRadius
	};
}
