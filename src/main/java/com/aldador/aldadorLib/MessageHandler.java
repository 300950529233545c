package com.aldador.aldadorLib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a result from a worker thread to the main thread: send(arg1, arg2) posts a Message that
 * the callback receives there.
 */
public class MessageHandler extends Handler {
	/** Callers implement one of these; handleMessage reaches it through the defaults. */
	public interface Callback {
		default void handleMessage(Message msg) { onMessage(msg); }
		default void onMessage(Message msg) { onHandleMessage(msg); }
		default void onHandleMessage(Message msg) {}
	}
	public interface Listener extends Callback {}

	final Callback callback;

	public MessageHandler(Callback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
	}
	public void send(int arg1, int arg2) {
		obtainMessage(0, arg1, arg2).sendToTarget();
	}
	@Override
	public void handleMessage(Message msg) {
		callback.handleMessage(msg);
	}
}
