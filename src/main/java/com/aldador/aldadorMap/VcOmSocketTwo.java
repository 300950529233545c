package com.aldador.aldadorMap;

/** A direct connection to a friend's device. */
public class VcOmSocketTwo {
	public int m_bTransferMode;
	public int m_iAuthFlag;
	public double m_dDealScale;
	public byte[] m_strDstDevName;
	public int m_nOdi;
}
