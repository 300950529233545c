/*
 * Holds a custom map source's settings as public fields, with no methods. Every field is a
 * primitive or a byte array, so default Java serialization writes them all, including the
 * lp-prefixed longs as plain numbers. No serialVersionUID is declared, so adding or removing a
 * field changes the serialized form.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A custom map source: address, history time range and layer settings. */
public class VcCustomMap implements Serializable {
	public byte[] strName;
	public int idMap;
	public int bHistoryTimeType;
	public long dwHistoryStart;
	public int bHistoryEndBeforeMons;
	public int bHistoryEndBeforeDays;
	public long dwHistoryEnd;
	public long lpThis;
	public long lpTmpChild;
	public int nTmpChild;
	public int iTileFormat;
	public byte[] strGroup;
	public int iVersion;
	public byte[] strHost;
	public int wPort;
	public int iHostStart;
	public int iHostEnd;
	public int idBase;
	public int iAuthType;
	public int nAuthData;
	public int iCoordType;
	public int iProto;
	public int iMaxLevel;
	/**
	 * Unlike the int b-fields, this is a real boolean, so it defaults to false and holds only two
	 * states.
	 */
	public boolean bIsSatellite;
	public int bIsHistoryMap;
	public int iTileSize;
	public boolean bUseLayer;
	public byte[] strUrl;
	public byte[] pAuthData;
	public int idLayerSmall;
	public int idLayerBig;
	public int iLayerSmallFlag;
	public int iLayerBigFlag;
}
