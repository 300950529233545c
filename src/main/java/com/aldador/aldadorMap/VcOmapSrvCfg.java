package com.aldador.aldadorMap;

/** Map-server settings sent by the server. */
public class VcOmapSrvCfg {
	public int bLevel5GovShowFlag;
}
