/*
 * Sends form-encoded POST requests with HttpURLConnection and returns the response body as a
 * string. Each instance owns a CookieManager. post attaches the cookies stored for the URI, with a
 * caller-given JSESSIONID replacing a stored one, and then records the response headers, so later
 * calls on the same instance carry any cookies the server set. Timeouts, I/O errors and malformed
 * URIs all return the literal "timeout", while HTTP error statuses return the error body.
 */
package com.solvino.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 表单 POST 请求。每个实例保存自己的 cookie(如登录后的 JSESSIONID),
 * 同一个实例发出的后续请求都会带上。
 */
public class MyHttpClient {
	private static final String TAG = "MyHttpClient";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";

	/**
	 * Used only as this instance's cookie store. The class does not install it as the default
	 * CookieHandler, so cookies are not shared between instances.
	 */
	private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public MyHttpClient() {
	}

	/**
	 * POST 表单
	 * @param url 地址
	 * @param list 参数
	 * @return 返回内容,超时或连接失败返回"timeout"
	 */
	public String executePost(String url, List<NameValuePair> list) {
		return post(url, list, null);
	}

	/**
	 * POST 表单,以指定的 session 访问
	 * @param sessionid 登录时返回的 sessionid,作为 JSESSIONID 发送
	 * @param url 地址
	 * @param list 参数
	 * @return 返回内容,超时或连接失败返回"timeout"
	 */
	public String executePost1(String sessionid, String url, List<NameValuePair> list) {
		return post(url, list, sessionid);
	}

	private String post(String url, List<NameValuePair> list, String sessionid) {
		HttpURLConnection conn = null;
		try {
			// The URI is parsed first because the cookie store is keyed by it. A syntax error here
			// is caught as URISyntaxException.
			URI uri = new URI(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			String cookie = getCookie(uri, sessionid);
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			byte[] body = encode(list).getBytes(CHARSET);
			// A fixed length sends a Content-Length header and streams the body instead of
			// buffering it.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			// Cookies are stored after every response, including error statuses, so a session
			// cookie the server issues is kept for the next call.
			cookieManager.put(uri, conn.getHeaderFields());
			// For status 400 and above, getInputStream throws, so the error stream is read
			// instead. It can be null when there is no body, which gives "".
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			return read(in, getCharset(conn.getContentType()));
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException extends IOException, so its catch has to come before the
			// IOException one. Both return "timeout".
			Log.e(TAG, "timeout: " + url);
			return "timeout";
		} catch (IOException e) {
			// 连接不上服务器,按超时处理
			Log.e(TAG, "executePost: " + url + " " + e);
			return "timeout";
		} catch (URISyntaxException e) {
			Log.e(TAG, "executePost: " + url + " " + e);
			return "timeout";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 拼接要发送的 cookie;指定了 sessionid 时以它作为 JSESSIONID
	 */
	private String getCookie(URI uri, String sessionid) {
		StringBuilder sb = new StringBuilder();
		// A given session id goes first and any stored JSESSIONID is skipped. With id "abc" and
		// stored cookies JSESSIONID and lang=zh, the result is "JSESSIONID=abc; lang=zh".
		boolean hasSession = sessionid != null && sessionid.length() > 0;
		if (hasSession) {
			sb.append("JSESSIONID=").append(sessionid);
		}
		// An empty path is treated as "/", so cookies scoped to "/" still match.
		String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
		for (HttpCookie c : cookieManager.getCookieStore().get(uri)) {
			if (hasSession && "JSESSIONID".equals(c.getName())) {
				continue;
			}
			// A cookie is sent only when the request path starts with the cookie's path: a cookie
			// with path "/app" goes to "/app/list" but not to "/other".
			if (c.getPath() != null && !path.startsWith(c.getPath())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(c.getName()).append('=').append(c.getValue());
		}
		return sb.toString();
	}

	/**
	 * Joins the pairs as name=value with '&', URL-encoding each part as UTF-8, so ("q", "a b")
	 * gives "q=a+b". A null value leaves "name=", and a null or empty list gives "".
	 */
	private static String encode(List<NameValuePair> list) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (NameValuePair pair : list) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Takes the charset parameter from Content-Type, ignoring case and quotes: "text/html;
	 * Charset=\"GBK\"" gives "GBK". Without one, UTF-8 is used.
	 */
	private static String getCharset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	/**
	 * Reads in 4 KB chunks and closes the stream even if a read fails. Decoding waits until all
	 * bytes are collected, so a multibyte character split across chunks still decodes correctly.
	 */
	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString(charset);
	}
}
