package com.aldador.aldadorMap;

interface OmCmdListener {
	/**
	 * Receives one OmMsg command as a callback.
	 */
	public void OmCmdCallback(OmMsg OmCmd);
}
