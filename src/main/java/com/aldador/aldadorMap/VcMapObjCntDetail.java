package com.aldador.aldadorMap;

import java.io.Serializable;

/** Object counts with and without attachments. */
public class VcMapObjCntDetail implements Serializable {
	public int iTotalNoAtta;
	public int iAtta;
}
