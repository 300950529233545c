// Part of the engine's stand-in (not the engine): the texts of the engine's codes that a screen
// shows.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOMultiLang for the engine's stand-in. */
@Implements(JNIOMultiLang.class)
public class ShadowJNIOMultiLang {
	// ---- issue 54: sign-in errors
	/** A refused sign-in's text: 用户名或密码错误 for a wrong password (ShadowJNIODef.ERR_LOGIN_PWD), else 登录失败 and the code. */
	@Implementation protected static String GetLoginErrTxt(int nIdx) {
		return nIdx == ShadowJNIODef.ERR_LOGIN_PWD ? com.aldador.aldadorLib.StringRes.get("用户名或密码错误") : com.aldador.aldadorLib.StringRes.get("登录失败") + " (" + nIdx + ")";
	}

	// ---- issue 46: the company cloud's errors
	/** The server's refusal of a cloud change: 操作失败 and the code. */
	@Implementation protected static String GetOsCloudSetErrString(int nIdx) { return com.aldador.aldadorLib.StringRes.get("操作失败") + " (" + nIdx + ")"; }
}
