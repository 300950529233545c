package com.aldador.aldadorMap;

/** A cached host name and its IP. */
public class VcDnsCache {
	public byte[] strHost;
	public int dwIP;
}
