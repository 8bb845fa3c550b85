/*
 * Singleton wrapper over HttpURLConnection. Each request goes through open, which sets the
 * timeouts and adds X-Uid and X-Token headers from the stored preferences, then through read,
 * which returns the body as UTF-8 text and disconnects. doGet appends the encoded parameters to
 * the URL, doPost sends them as a form body, and upload writes a multipart body by hand.
 */
package cc.garbelix.helper.api;

import cc.garbelix.util.AppUtils;
import cc.garbelix.util.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP client of ApiService: GET with a query string, form POST and multipart upload. Each request
 * carries the session (uid and token) saved at login. Timeouts surface as SocketTimeoutException.
 */
public class HttpClientHelper {

	/**
	 * Milliseconds: 10 s to connect, 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Fixed once per process at class load and shared by every upload.
	 */
	private static final String BOUNDARY = "----garbelix" + System.currentTimeMillis();

	private static final HttpClientHelper instance = new HttpClientHelper();

	public static HttpClientHelper getInstance() {
		return instance;
	}

	public String doGet(String url, Map<String, Object> params) throws Exception {
		String query = encode(params);
		// No '?' is added when the map is empty or every value is null.
		HttpURLConnection conn = open(query.length() == 0 ? url : url + "?" + query);
		return read(conn);
	}

	public String doPost(String url, Map<String, Object> params) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/** files maps a form field to a local file path; either map may be null. */
	public String upload(String url, Map<String, Object> params, Map<String, String> files) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Null values are left out, as in encode.
				if (e.getValue() == null) {
					continue;
				}
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, String> e : files.entrySet()) {
				File file = new File(e.getValue());
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} catch (Exception ex) {
					// Drops the connection before rethrowing, since read will not be reached to
					// disconnect it.
					conn.disconnect();
					throw ex;
				} finally {
					in.close();
				}
				// Each file part ends with CRLF before the next boundary.
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing delimiter adds "--" after the boundary.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		PrefsHelper prefs = PrefsHelper.getInstance(AppUtils.getInstance().getContext());
		// These values come from the keys AppContext.logout clears.
		conn.setRequestProperty("X-Uid", prefs.getString("uid"));
		conn.setRequestProperty("X-Token", prefs.getString("key_cy_token"));
		return conn;
	}

	private String read(HttpURLConnection conn) throws Exception {
		try {
			// Status 400 and above returns the error body as text rather than throwing; a missing
			// error stream gives an empty string.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, body);
				in.close();
			}
			return body.toString("UTF-8");
		} finally {
			// Always releases the connection, even when reading fails.
			conn.disconnect();
		}
	}

	/**
	 * Builds "k=v&k=v" in map iteration order, skipping null values: {a=1, b="x y"} gives
	 * "a=1&b=x+y".
	 */
	private static String encode(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Copies in 8 KB chunks until end of stream; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
