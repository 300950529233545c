package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.os.Bundle;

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
		case 1: // the marks, also those of a chosen folder (bGetSignId, bSignOnGroup)
			Bundle marks = new Bundle();
			marks.putInt("idObjType", 7);
			marks.putBoolean("bSignOnGroup", true);
			marks.putBoolean("bGetSignId", true);
			ViewUtil.startActivityForResult(act, MapObjSelActivity.class, point, marks);
			break;
		case 2: ViewUtil.startActivityForResult(act, SearchPosiActivity.class, point, null); break;
		default: break;
		}
	}
}
