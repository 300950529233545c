package com.aldador.aldadorMap;

import java.io.Serializable;

/** A batch modification of objects: which attributes and the name rule. */
public class VcMapObjModifty implements Serializable {
	public VcNameRuleModifty nrm;
	public int iObjType;
	public int iAttrCnt;
	public byte[] baAttr;
}
