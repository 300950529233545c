/*
 * Holds a titled choice list as parallel string and integer values, with iCurSel as the selected
 * index.
 */
package com.aldador.aldadorMap;

import java.util.ArrayList;

/** checkmark 的数据部分，仅由数据和逻辑操作组成
 * */
class CheckmarkData{
	String strTitle = null;
	ArrayList<String> strValueList = null;
	ArrayList<Integer> iValueList = null;
	int iCurSel;
	
	public boolean SetCurSel( int iSel){
		// Returns true only when the index changes and lies inside strValueList, which must not be
		// null here.
		if (iCurSel != iSel && iSel >= 0 && iSel < strValueList.size()) {
			iCurSel = iSel;
			return true;
		}
		return false;
	}
	
	public String GetSData(){
		if (strValueList == null) {
			return "";
		}
		if (iCurSel >= 0 && iCurSel < strValueList.size()) {
			return strValueList.get(iCurSel);
		}
		return "";
	}
	
	public int GetIData(){
		if (iValueList == null) {
			return 0;
		}
		if (iCurSel >= 0 && iCurSel < iValueList.size()) {
			return iValueList.get(iCurSel);
		}
		return 0;
	}
}
