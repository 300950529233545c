// Part of the engine's stand-in (not the engine): the texts of the engine's codes that a screen
// shows.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOMultiLang for the engine's stand-in. */
@Implements(JNIOMultiLang.class)
public class ShadowJNIOMultiLang {
	// ---- sign-in errors
	/** A refused sign-in's text: 用户名或密码错误 for a wrong password (ShadowJNIODef.ERR_LOGIN_PWD), else 登录失败 and the code. */
	@Implementation protected static String GetLoginErrTxt(int nIdx) {
		return nIdx == ShadowJNIODef.ERR_LOGIN_PWD ? com.aldador.aldadorLib.StringRes.get("用户名或密码错误") : com.aldador.aldadorLib.StringRes.get("登录失败") + " (" + nIdx + ")";
	}

	// ---- the company cloud's errors
	/** The server's refusal of a cloud change: 操作失败 and the code. */
	@Implementation protected static String GetOsCloudSetErrString(int nIdx) { return com.aldador.aldadorLib.StringRes.get("操作失败") + " (" + nIdx + ")"; }

	// ---- the Mercator conversion types
	/**
	 * A conversion type's name (JniConstants.CONV_TYPE_*) as the screen that computes it titles it: 七参数 (CalcSevenParamActivity:103), 三参数
	 * (AddSevenParamActivity:58), 带区号 (CalcSimpParamActivity, its result, 284); the simple parameters (DX, DY, 旋转, 缩放比例) 四参数, as
	 * PrjSetParamActivity names them (224-234); null for the others, which no source names.
	 */
	@Implementation protected static String GetMerConvTypeTxt(int nIdx) {
		return com.aldador.aldadorLib.StringRes.get(nIdx == JniConstants.CONV_TYPE_SEVEN_PARAM ? "七参数" : nIdx == JniConstants.CONV_TYPE_ADD_SEVEN_PARAM ? "三参数"
				: nIdx == JniConstants.CONV_TYPE_BAND_CODE ? "带区号" : nIdx == JniConstants.CONV_TYPE_SIMP_PARAM ? "四参数" : null);
	}
}
