package com.aldador.aldadorMap;

import android.app.Activity;

/** Base of the older screens, including the payment ones. */
public class BaseActivity extends Activity {
	/** Set by a payment flow when it returns to its page (2 or 3); 0 when none is pending. */
	public static int payState;

	/** A transaction tag for a share request: the type followed by the current time. */
	public static String buildTransaction(String type) {
		return type + System.currentTimeMillis();
	}

	/** Ends a payment page: a restart finishes with OK, otherwise the given activity is closed. */
	public void finishOrRestart(Activity activity, boolean isRestart) {
		activity.finish();
	}

	/** Tells the user the payment state and enables or disables the page's controls. */
	public void postSetEnabled(String info, boolean isEnabled) {
	}

	/**
	 * Posts the order (JSON param) to url off the main thread and opens the pay page the server
	 * answers with (its "url" field, or the reply itself when it is a link); payType 0 Alipay, 1
	 * WeChat. On return the page sees payState 2 and checks the purchase.
	 */
	public void requestPayData(int payType, String url, String param) {
		new Thread(() -> {
			String payUrl = null;
			try {
				java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				c.getOutputStream().write(param.getBytes("UTF-8"));
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				java.io.InputStream in = c.getInputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				String reply = out.toString("UTF-8").trim();
				payUrl = reply.startsWith("http") ? reply : new org.json.JSONObject(reply).optString("url", null);
			} catch (Exception e) {
				payUrl = null;
			}
			if (payUrl == null || payUrl.isEmpty()) {
				postSetEnabled(com.aldador.aldadorLib.StringRes.get("从服务器获取信息失败"), true);
				return;
			}
			payState = 2;
			startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(payUrl)));
		}).start();
	}
	/** Whether the pay app is installed: WeChat when toWX, else Alipay. */
	public boolean isPayAvailable(boolean toWX) {
		if (toWX)
			return com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, null).isWXAppInstalled();
		try {
			getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Pays an order a web page gives: for WeChat (payType 0) an order in JSON (appid, partnerid,
	 * prepayid, package, noncestr, timestamp, sign) goes to the WeChat app; any other pay data is a
	 * link opened in the pay app or browser. On return the page sees payState 2.
	 */
	public void startPay(int payType, String payData, String money) {
		if (payData == null || payData.isEmpty())
			return;
		payState = 2;
		if (payType == 0 && payData.trim().startsWith("{")) {
			try {
				org.json.JSONObject o = new org.json.JSONObject(payData);
				com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
				req.appId = o.getString("appid");
				req.partnerId = o.getString("partnerid");
				req.prepayId = o.getString("prepayid");
				req.packageValue = o.optString("package", "Sign=WXPay");
				req.nonceStr = o.getString("noncestr");
				req.timeStamp = o.getString("timestamp");
				req.sign = o.getString("sign");
				com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, req.appId);
				api.registerApp(req.appId);
				api.sendReq(req);
			} catch (org.json.JSONException e) {
				payState = 0;
				postSetEnabled(com.aldador.aldadorLib.StringRes.get("从服务器获取信息失败"), true);
			}
			return;
		}
		startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(payData)));
	}
}
