package com.aldador.aldadorLib;

import com.aldador.aldadorMap.OmCmdCallback;

/**
 * Registers a screen for the server replies of publishing (210) and donating (222).
 */
public class CmdCallbackRegistry {
	public static void register(Object obj) {
		OmCmdCallback.SetCmdCallback(210, true, 0, obj);
		OmCmdCallback.SetCmdCallback(222, true, 0, obj);
	}
}
