/*
 * Holds one set of gateway client settings: host and ports, SSL use, key space, protocol,
 * compression, timeouts, charsets and credential fields. A shared instance lives in CLIENT_POLICY.
 * clone copies fields one by one into a fresh object from newPolicy, but takes serverHost from the
 * WzSdkSwitcher singleton instead of this object. As a result, a copy points at the host of the
 * currently selected environment.
 */
package com.qx.wz.net;

/**
 * 业务客户端策略配置
 */
public class POPClientPolicy implements Cloneable {

	/**
	 * 应用访问密钥空间标识
	 */
	public static final String KEYTYPE_AK = "ak";

	/**
	 * 开发者访问密钥空间标识
	 */
	public static final String KEYTYPE_DSK = "dsk";

	/**
	 * 签名透传密钥空间标识
	 */
	public static final String KEYTYPE_SIK = "sik";

	/**
	 * 业务系统网关端口号
	 */
	public static int DEFAULT_PORT = 8000;

	/**
	 * 业务系统网关安全接入端口号
	 */
	public static int DEFAULT_SSL_PORT = 443;

	/**
	 * SDK 和 服务器通讯使用的业务平台网关地址
	 */
	public String serverHost = null;

	/**
	 * SDK 和 服务器通讯使用的网关端口号
	 */
	public int port = DEFAULT_PORT;

	/**
	 * SDK 和 服务器通讯使用的网关安全接入端口号
	 */
	public int sslPort = DEFAULT_SSL_PORT;

	/**
	 * 标示请求time片需要自动添加
	 */
	public boolean requestSendTimestamp = false;

	/**
	 * 标示是否使用ssl，同时要求request使用https方式。
	 * 如果填true，则连接到sslPort上，否则连接到port上，同时要求request使用https方式
	 */
	public boolean useSSL = true;

	/**
	 * 密钥空间标识，可修改为KEYTYPE_DSK使用默认的开发者密钥空间
	 */
	public String keyType = KEYTYPE_AK;

	/**
	 * 支持系统协议约定
	 */
	public String protocol = PROTOCOL_REST;

	/**
	 * 标示响应启用压缩，false禁用，true启用
	 */
	public boolean responseCompress = true;

	/**
	 * 标示是否压缩请求，默认不压缩
	 */
	public int requestCompressThreshold = -1;

	/**
	 * 网络连接超时时间
	 */
	public int connTimeout = 15000;

	/**
	 * 读取最大等待时长
	 */
	public int readTimeout = 10000;

	/**
	 * 超时时长
	 */
	public int timeout = 60000;

	/**
	 * 请求方式
	 */
	public String method = "POST";

	/**
	 * 查询串编码集
	 */
	public String queryStringCharset = "GB18030";

	/**
	 * 请求内容编码集
	 */
	public String contentCharset = "UTF-8";

	public boolean useSignture = true;
	public String deviceId;
	public boolean refreshCache = true;

	/**
	 * Only code inside this class can construct it; CLIENT_POLICY and newPolicy are the callers
	 * shown.
	 */
	private POPClientPolicy() {
		super();
	}

	protected POPClientPolicy newPolicy() {
		return new POPClientPolicy();
	}

	/**
	 * 二进制协议
	 */
	public static final String PROTOCOL_BINARY = "binary";

	/**
	 * 字符串协议
	 */
	public static final String PROTOCOL_STRING = "string";

	/**
	 * REST协议
	 */
	public static final String PROTOCOL_REST = "rest";

	/**
	 * Built during class initialisation, after DEFAULT_PORT and DEFAULT_SSL_PORT, which are
	 * declared above and are not final, so it starts with ports 8000 and 443. Changing those
	 * statics later only affects objects constructed afterwards, and clone overwrites the ports
	 * with this object's values anyway.
	 */
	public static POPClientPolicy CLIENT_POLICY = new POPClientPolicy();

	/**
	 * 开发者帐号对应AppKey
	 */
	public String appKey;

	/**
	 * 开发者帐号对应AppSecret
	 */
	public String appSecret;
	/**
	 * 开发者密钥空间标识
	 */
	public String dsk;
	/**
	 * 开发者密钥对应密钥
	 */
	public String dss;

	/**
	 * 签名透传密钥空间标识
	 */
	public String sik;
	/**
	 * 签名透传密钥空间对应密钥
	 */
	public String sis;
	/**
	 * 签名、对称密钥空间
	 */
	public byte[] signingKey;

	@Override
	public POPClientPolicy clone() {
		// Uses newPolicy instead of super.clone, so Object.clone never runs and no
		// CloneNotSupportedException can arise.
		POPClientPolicy policy = newPolicy();
		policy.serverHost = WzSdkSwitcher.getInstance().getServerHost();
		policy.port = port;
		policy.sslPort = sslPort;

		policy.keyType = keyType;
		policy.appKey = appKey;
		policy.appSecret = appSecret;

		policy.dsk = dsk;
		policy.dss = dss;

		policy.sik = sik;
		policy.sis = sis;

		// Only the array reference is copied, so the copy and the original share the same key
		// bytes.
		policy.signingKey = signingKey;

		policy.requestSendTimestamp = requestSendTimestamp;
		policy.useSSL = useSSL;
		policy.protocol = protocol;
		policy.responseCompress = responseCompress;
		policy.requestCompressThreshold = requestCompressThreshold;

		policy.connTimeout = connTimeout;
		policy.readTimeout = readTimeout;

		policy.method = method;
		policy.queryStringCharset = queryStringCharset;
		policy.contentCharset = contentCharset;

		policy.useSignture = useSignture;
		policy.deviceId = deviceId;
		return policy;
	}

}
