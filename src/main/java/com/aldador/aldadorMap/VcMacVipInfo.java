/*
 * Has only primitive fields and no declared serialVersionUID, so adding or removing a field
 * changes its serialized form.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** The VIP state of a device. */
public class VcMacVipInfo implements Serializable {
	public long idMac;
	public int iVipLevel;
	public int iVipTime;
	public int iMacSn;
	public boolean bCheck;
	public int iUiVer;
	public int dwMbMd5;
	public int dwMacMd5;
	public int iOsType;
}
