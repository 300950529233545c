package com.aldador.aldadorMap;

/**
 * Listener of the server / engine command events registered with OmCmdCallback.SetCmdCallback.
 * onCmdCallback is the call; the other names are the same call, each passing on to the next, so a
 * screen implements whichever one it names. Screens that take the event as a CmdMessage or
 * CmdResult get it built from the event, under those names.
 */
public interface CmdCallbackListener {
	default void onCmdCallback(CmdEvent e) { onCmdResult(e); }
	default void onCmdResult(CmdEvent e) { onCmdEvent(e); }
	default void onCmdEvent(CmdEvent e) { onCmdNotify(e); }
	default void onCmdNotify(CmdEvent e) { onCmdMessage(e); }
	default void onCmdMessage(CmdEvent e) { onRefreshEvent(e); }
	default void onRefreshEvent(CmdEvent e) { onCmdReceived(e); }
	default void onCmdReceived(CmdEvent e) { onCmdReply(e); }
	default void onCmdReply(CmdEvent e) { onServerCmd(e); }
	default void onServerCmd(CmdEvent e) { onGpsDevCount(e); }
	default void onGpsDevCount(CmdEvent e) { onCommandResult(e); }
	default void onCommandResult(CmdEvent e) { onCommand(e); }
	default void onCommand(CmdEvent e) { onOmCmd(e); }
	default void onOmCmd(CmdEvent e) { onDataEvent(e); }
	default void onDataEvent(CmdEvent e) {
		onCmdReply(new CmdMessage(e));
		onCmdCallback(new CmdResult(e));
		onCmdCallback(new CmdCallbackInfo(e));
	}

	default void onCmdCallback(CmdCallbackInfo info) {}

	default void onCmdReply(CmdMessage m) { onCommandResult(m); }
	default void onCommandResult(CmdMessage m) { onCommand(m); }
	default void onCommand(CmdMessage m) { onServerReply(m); }
	default void onServerReply(CmdMessage m) { onTrackPubResult(m); }
	default void onTrackPubResult(CmdMessage m) { onCmdEvent(m); }
	default void onCmdEvent(CmdMessage m) { onCmdResult(m); }
	default void onCmdResult(CmdMessage m) { onCmdCallback(m); }
	default void onCmdCallback(CmdMessage m) { onCmdReceived(m); }
	default void onCmdReceived(CmdMessage m) {}

	default void onCmdCallback(CmdResult r) { onCmdResult(r); }
	default void onCmdResult(CmdResult r) { onResultReceived(r); }
	default void onResultReceived(CmdResult r) { onCmdEvent(r); }
	default void onCmdEvent(CmdResult r) { onCmdReceived(r); }
	default void onCmdReceived(CmdResult r) {}
}
