package com.aldador.aldadorMap;

/** Price and area figures of a quarterly map purchase. */
public class VcCgQuarterBuyInfo {
	public double dCloudScale;
	public double dPayMoney;
	public double dAreaSize;
	public double dPaySize;
}
