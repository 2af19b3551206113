/*
 * Sends a form-encoded UTF-8 POST to the endpoint named by method and returns the response body as
 * a string. encodeForm builds the body from the map. postHttp opens a fresh connection for each
 * attempt and disconnects it in finally. Callers always get a string, either the body or one of
 * two fixed messages, never null and never an IOException.
 */
package com.ralrovex.tcsp.util;

import com.ralrovex.tcsp.debug.DebugFlags;
import com.ralrovex.tcsp.info.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单 POST 调用服务器接口：地址为 Constants.HTTP_ADDRESS + 方法名，返回应答正文。
 * 服务器返回非 200 时返回 "请求失败"；超时或其它异常重试 RETRY_TIME 次后返回 "未知错误"。
 */
public class PostHttpInterface {

	/**
	 * Lazily created singleton; getInstance is synchronized so two first calls at once still share
	 * one instance.
	 */
	private static PostHttpInterface instance;

	private PostHttpInterface() {
	}

	public static synchronized PostHttpInterface getInstance() {
		if (instance == null) {
			instance = new PostHttpInterface();
		}
		return instance;
	}

	public String postHttp(String method, Map<String, Object> params) {
		// With RETRY_TIME at 0 or below, no request is sent and 未知错误 comes back at once.
		for (int i = 0; i < Constants.RETRY_TIME; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(Constants.HTTP_ADDRESS + method).openConnection();
				conn.setConnectTimeout(Constants.TIMEOUT_CONNECTION);
				conn.setReadTimeout(Constants.TIMEOUT_SOCKET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(encodeForm(params).getBytes("UTF-8"));
				out.close();
				// A non-200 status returns without another attempt; only an IOException leads to
				// the next pass of the loop.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "请求失败";
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at the end of the stream; the > 0 test also stops on a
				// zero-length read.
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				in.close();
				return body.toString("UTF-8");
			} catch (IOException e) {
				DebugFlags.logE(method + " 请求异常: " + e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return "未知错误";
	}

	/**
	 * A null or empty map gives an empty body. Values go through String.valueOf, so a null value
	 * is sent as the text null. Example: {a=1, b=x y} gives a=1&b=x+y, in the map's iteration
	 * order.
	 */
	private static String encodeForm(Map<String, Object> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return form.toString();
	}
}
