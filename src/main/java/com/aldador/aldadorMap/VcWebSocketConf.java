package com.aldador.aldadorMap;

/** Web socket settings. */
public class VcWebSocketConf {
	public int iWssFlag;
}
