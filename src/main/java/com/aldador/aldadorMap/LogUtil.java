/*
 * Formats log lines and hands them to the com.qx.wz.util.LogUtil logger at debug, info, warn or
 * error level, tagged with a name taken from an owner object. The short and alias entry points (d,
 * trace, log, logFormat, logError) only forward to debug or error. Formatting goes through text,
 * which falls back to the raw format when the arguments don't fit. write sends a formatted line to
 * a file instead of the logger.
 */
package com.aldador.aldadorMap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/** The app's logger: tags a line with its owner's class name and hands it to the SDK logger (com.qx.wz.util.LogUtil). */
public class LogUtil {
	static {
		// Runs once when the class loads, so the SDK logger's debug switch follows the build type
		// before any line is logged.
		com.qx.wz.util.LogUtil.setDebugable(BuildConfig.DEBUG);
	}

	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}

	/**
	 * A null owner gives the fixed tag aldadorMap, a String is used as the tag itself, and
	 * anything else gives its class's simple name; an owner of type MapPicNumActivity is tagged
	 * MapPicNumActivity.
	 */
	static String tag(Object owner) {
		if (owner == null) return "aldadorMap";
		if (owner instanceof String) return (String) owner;
		return owner.getClass().getSimpleName();
	}

	static String text(String fmt, Object... args) {
		// Without arguments the format is returned unformatted (a null format becomes the text
		// null), so a message with a literal percent sign is logged as it stands.
		if (args == null || args.length == 0 || fmt == null) return String.valueOf(fmt);
		try {
			return String.format(Locale.US, fmt, args);
		} catch (Exception e) {
			return fmt;
		}
	}

	public static void debug(Object owner, String fmt, Object... args) {
		com.qx.wz.util.LogUtil.d(tag(owner), text(fmt, args));
	}
	public static void d(Object owner, String fmt, Object... args) {
		debug(owner, fmt, args);
	}
	public static void trace(Object owner, String fmt, Object... args) {
		debug(owner, fmt, args);
	}
	public static void log(Object owner, String fmt, Object... args) {
		debug(owner, fmt, args);
	}
	public static void logFormat(Object owner, String fmt, Object... args) {
		debug(owner, fmt, args);
	}
	public static void info(Object owner, String fmt, Object... args) {
		com.qx.wz.util.LogUtil.i(tag(owner), text(fmt, args));
	}
	public static void warn(Object owner, String fmt, Object... args) {
		com.qx.wz.util.LogUtil.w(tag(owner), text(fmt, args));
	}
	public static void error(Object owner, String fmt, Object... args) {
		com.qx.wz.util.LogUtil.e(tag(owner), text(fmt, args));
	}
	public static void logError(Object owner, String fmt, Object... args) {
		error(owner, fmt, args);
	}

	/** Level 0 debug, 1 info, 2 warn, else error. */
	public static void print(int level, String msg) {
		switch (level) {
		case 0: debug(null, msg); break;
		case 1: info(null, msg); break;
		case 2: warn(null, msg); break;
		default: error(null, msg); break;
		}
	}

	/** Logs a byte buffer as hex, at most maxCount bytes. */
	public static void dumpBin(int maxCount, byte[] data) {
		StringBuilder sb = new StringBuilder();
		// Writes each byte as two hex digits and a space, stopping at maxCount or the buffer end,
		// while the logged count is the full length; maxCount 2 on three bytes 0a ff 01 logs "3
		// bytes: 0a ff ".
		for (int i = 0; i < data.length && i < maxCount; i++) sb.append(String.format("%02x ", data[i]));
		debug(null, "%d bytes: %s", data.length, sb.toString());
	}

	/** Writes a formatted line to the log file NAME.log under the data root, appended or replaced. */
	public static void write(boolean append, String name, String fmt, Object... args) {
		File f = new File(PathUtil.getDataRoot(aldadorMapApp.getAppContext()), name + ".log");
		try (FileWriter w = new FileWriter(f, append)) {
			w.write(text(fmt, args));
		} catch (IOException e) {
			// A failed write only logs an error and does not throw.
			error(null, "write %s: %s", f.getPath(), e.getMessage());
		}
	}
}
