/*
 * Each send call opens a new HttpURLConnection and posts the body, encoded in the configured
 * charset, with the key and secret in the AppKey and AppSecret headers. It then reads the whole
 * reply and decodes it with the same charset. The fields are final and set once, so one instance
 * can serve many calls.
 */
package com.aldador.aldadorLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON request to a service URL with the app key and secret and returns the reply text.
 * Run it off the main thread.
 */
public class RequestSender {
	final String url, key, secret, contentType, charset;

	/* contentType/charset为null时用application/json, UTF-8 */
	public RequestSender(String url, String key, String secret, String contentType, String charset) {
		this.url = url;
		this.key = key;
		this.secret = secret;
		this.contentType = contentType != null ? contentType : "application/json";
		this.charset = charset != null ? charset : "UTF-8";
	}
	public String send(String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// With both options null, the header reads application/json; charset=UTF-8.
			c.setRequestProperty("Content-Type", contentType + "; charset=" + charset);
			c.setRequestProperty("AppKey", key);
			c.setRequestProperty("AppSecret", secret);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(charset));
			}
			// For an HTTP error status, getInputStream throws IOException, so send throws instead
			// of returning the error body.
			try (InputStream is = c.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) > 0; ) {
					bos.write(buf, 0, n);
				}
				return bos.toString(charset);
			}
		} finally {
			// Runs whether the write and the read succeeded or threw.
			c.disconnect();
		}
	}
}
