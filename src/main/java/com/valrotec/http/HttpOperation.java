/*
 * Sends a form-encoded POST with HttpURLConnection and reads the whole reply into memory as UTF-8
 * text, reporting read progress through UpdateProcessInterface. The call blocks on network I/O, so
 * it must run off the main thread.
 */
package com.valrotec.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpOperation {

	public HttpOperation() {
	}

	/**
	 * 以表单 POST 参数，返回应答文本；读取时通过 process 报告进度（0-100）
	 */
	public String postRequestTest(String url, Map<String, String> params, UpdateProcessInterface process)
			throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// '&' goes only between pairs; {a:"1", b:"x y"} yields "a=1&b=x+y".
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Only the connect phase is limited to 5 seconds; no read timeout is set here.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		// -1 when the server sends no Content-Length, in which case only the final 100 is
		// reported.
		int total = conn.getContentLength();
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
			if (total > 0) {
				// 2048 of 4096 bytes read reports 50.
				process.processUpate(bos.size() * 100 / total);
			}
		}
		is.close();
		process.processUpate(100);
		return bos.toString("UTF-8");
	}
}
