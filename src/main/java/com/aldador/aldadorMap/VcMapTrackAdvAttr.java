/*
 * Holds five style slots, numbered 0 to 4, each with a byte use flag, a name, a long and a count,
 * followed by two data names and the names for point values. The slots are separate fields, not an
 * array, so code that walks the styles must name each set.
 */
package com.aldador.aldadorMap;

/** Advanced attributes of a track: the custom styles and data names. */
public class VcMapTrackAdvAttr {
	public byte bUseStyle0;
	public byte[] sNameStyle0;
	public long pTrackStyle0;
	public int nCntStyle0;
	public byte bUseStyle1;
	public byte[] sNameStyle1;
	public long pTrackStyle1;
	public int nCntStyle1;
	public byte bUseStyle2;
	public byte[] sNameStyle2;
	public long pTrackStyle2;
	public int nCntStyle2;
	public byte bUseStyle3;
	public byte[] sNameStyle3;
	public long pTrackStyle3;
	public int nCntStyle3;
	public byte bUseStyle4;
	public byte[] sNameStyle4;
	public long pTrackStyle4;
	public int nCntStyle4;
	public int bTypeData1;
	public byte[] sNameData1;
	public int bTypeData2;
	public byte[] sNameData2;
	public byte[] sNamePtInt;
	public byte[] sNamePtDd;
	public int bUsePtInt;
	public int bUsePtDouble;
}
