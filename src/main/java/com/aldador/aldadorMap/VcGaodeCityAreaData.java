package com.aldador.aldadorMap;

/** A city area with its government code, area and price. */
public class VcGaodeCityAreaData {
	public int iGovCode;
	public int iLevel;
	public byte[] strName;
	public int iParentCode;
	public double dArea;
	public int iPrice;
}
