package com.aldador.aldadorMap;

/** The area and payment of a quarterly purchase discount. */
public class VcCgQuarterDiscount {
	public double fArea;
	public double fPay;
}
