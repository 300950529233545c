package com.aldador.aldadorLib;

/**
 * The signed-in state of a login, reported to its listeners when it changes.
 */
public class LoginInfo {
	public interface OnLoginStateChanged {
		void onLoginStateChanged(LoginInfo loginfo);
	}
}
