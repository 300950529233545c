package com.aldador.aldadorLib;

/**
 * MessageHandler under the name some callers use.
 */
public class UiHandler extends MessageHandler {
	public interface Callback extends MessageHandler.Callback {}

	public UiHandler(Callback callback) {
		super(callback);
	}
	public void postResult(int arg1, int arg2) {
		send(arg1, arg2);
	}
}
