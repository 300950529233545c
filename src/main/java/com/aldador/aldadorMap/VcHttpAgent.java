package com.aldador.aldadorMap;

class VcHttpAgent {
	int			iAgentFlag;

	/**
	 * The address and credentials are raw byte arrays, not Strings.
	 */
	byte[]			strIP;// 代理服务器地址
	int			wPort;// 端口
	int			nHttpMap;
	int[]			iHttpMap;
	byte[]			strPorxyUser;// 用户名
	byte[]			strPorxyPwd;// 密码
	int			iProxyAuthType;// 代理服务器验证类型
};
