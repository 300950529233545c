package com.aldador.aldadorMap;

/** Listener of command events; see CmdCallbackListener. */
public interface OnCmdCallbackListener extends CmdCallbackListener {
}
