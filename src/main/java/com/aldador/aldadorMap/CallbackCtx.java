package com.aldador.aldadorMap;

/** A registered command callback: its class id, function type, listener, serial and parameter. */
public class CallbackCtx {
	public long lCls;
	public int nFuncType;
	public Object obj;
	public int sn;
	public long param;

	public CallbackCtx(long lCls, int nFuncType, Object obj, int sn, long param) {
		this.lCls = lCls;
		this.nFuncType = nFuncType;
		this.obj = obj;
		this.sn = sn;
		this.param = param;
	}
}
