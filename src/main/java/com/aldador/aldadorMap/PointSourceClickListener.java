package com.aldador.aldadorMap;

import android.content.DialogInterface;

/**
 * Where a route point comes from: 0 my location, 1 a favourite (object chooser), 2 the search
 * history; the chooser screens answer with request code point.
 */
public class PointSourceClickListener implements DialogInterface.OnClickListener {
	final SearchRoute act;
	final int point;

	public PointSourceClickListener(SearchRoute act, int point) {
		this.act = act;
		this.point = point;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0: act.setPointText(point, act.pointMyLocation, null); break;
		case 1: ViewUtil.startActivityForResult(act, MapObjSelActivity.class, point, null); break;
		case 2: ViewUtil.startActivityForResult(act, SearchPosiActivity.class, point, null); break;
		default: break;
		}
	}
}
