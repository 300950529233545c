package com.aldador.aldadorMap;

import android.view.View;

/** this is a callback class
 * */
interface BbsObjLister	{
	/**
	 * Receives the clicked view together with the object and the link it belongs to.
	 */
	public void OnClickBbsObj(View view, BbsObj obj, BbsLink link);
}
