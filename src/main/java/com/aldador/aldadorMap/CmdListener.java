package com.aldador.aldadorMap;

/** Listener of command events; see CmdCallbackListener. */
public interface CmdListener extends CmdCallbackListener {
}
