package com.aldador.aldadorMap;

/** Counts and sizes of the attachments and models of a set of map objects. */
public class VcAttaSetInfo {
	public int nTotalAttaCnt;
	public int nTotalModelCnt;
	public int nExistAttaCnt;
	public int nExistAttaSize;
	public int nMissAttaCnt;
	public int nExistModelCnt;
	public int nExistModelSize;
	public int nMissModelCnt;
	public int nTotalObjCnt;
}
