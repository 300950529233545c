package com.aldador.aldadorMap;

import com.aldador.aldadorLib.StringUtil;

/** The class name entered: a new class (posIdx -1) is added, else the class at posIdx renamed. */
public class TrackClassEditCallback implements InputCallback {
	final MapTrackClassActivity act;
	final int posIdx;

	public TrackClassEditCallback(MapTrackClassActivity act, int posIdx) {
		this.act = act;
		this.posIdx = posIdx;
	}

	@Override
	public void onInput(String name) {
		if (name == null || name.isEmpty()) return;
		VcTrackClass c = posIdx >= 0 ? (VcTrackClass) act.classList.get(posIdx) : new VcTrackClass();
		c.strClassName = StringUtil.toBytes(name);
		if (posIdx < 0) act.classList.add(c);
		act.refreshList();
	}
}
