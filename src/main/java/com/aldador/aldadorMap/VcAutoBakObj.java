package com.aldador.aldadorMap;

/** The result of the engine's automatic object backup. */
public class VcAutoBakObj {
	public int iFuncRet;
}
