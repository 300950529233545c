package com.aldador.aldadorMap;

/**
 * Listener of the engine's events that answer no command (OmCmdCallback calls onNoCmdCallback);
 * the other names are the same call.
 */
public interface DeviceEventListener {
	default void onNoCmdCallback(int what, CmdEvent e) { onCmdCallback(what, e); }
	default void onCmdCallback(int what, CmdEvent e) { onCmdEvent(what, e); }
	default void onCmdEvent(int what, CmdEvent e) { onModelListResult(what, e); }
	default void onModelListResult(int what, CmdEvent e) { onSyncEvent(what, e); }
	default void onSyncEvent(int what, CmdEvent e) {}
}
