package com.aldador.aldadorLib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main (UI) thread or on a background thread.
 */
public class ThreadUtil {
	static final Handler mainHandler = new Handler(Looper.getMainLooper());
	static final ExecutorService background = Executors.newCachedThreadPool();

	/* ---- main thread: runOnUi holds the body ---- */
	/* 在主线程中执行; 已在主线程时立即执行 */
	public static void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}
	public static void runOnUiThread(Runnable r) { runOnUi(r); }
	public static void runOnMain(Runnable r) { runOnUi(r); }
	/* 投递到主线程队列, 稍后执行 */
	public static void post(Runnable r) { mainHandler.post(r); }
	public static void postToMain(Runnable r) { post(r); }
	public static void postToUi(Runnable r) { post(r); }
	public static void runOnUiDelayed(long delayMs, Runnable r) { mainHandler.postDelayed(r, delayMs); }
	public static void runDelayed(long delayMs, Runnable r) { runOnUiDelayed(delayMs, r); }

	/* ---- background: runInBackground holds the body ---- */
	public static void runInBackground(Runnable r) { background.execute(r); }
	public static void runAsync(Runnable r) { runInBackground(r); }
	public static void runInThread(Runnable r) { runInBackground(r); }
}
