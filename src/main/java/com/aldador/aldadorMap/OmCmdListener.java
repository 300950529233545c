package com.aldador.aldadorMap;

interface OmCmdListener extends CmdCallbackListener {
	/**
	 * Receives one OmMsg command as a callback.
	 */
	default void OmCmdCallback(OmMsg OmCmd) {}

	/** The command as a CmdResult: cmd, arg its return value, lData and dataLen its reply data. */
	default void onOmCmd(CmdResult r) {}

	@Override
	default void onCmdCallback(CmdCallbackInfo info) {
		CmdResult r = new CmdResult();
		r.cmd = info.cmd;
		r.arg = info.ret;
		r.lData = info.dataPtr;
		r.dataLen = info.dataLen;
		onOmCmd(r);
	}
}
