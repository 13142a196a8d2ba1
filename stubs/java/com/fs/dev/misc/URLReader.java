package com.fs.dev.misc;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the framework's URLReader: reads the answer at a URL.
 */
public class URLReader {

	private boolean postParameters;

	public void setPostParameters(boolean postParameters) {
		this.postParameters = postParameters;
	}

	/**
	 * Reads the answer at the URL. With post parameters on, the part after '?' is sent as a form
	 * POST to the part before it.
	 */
	public StringBuffer submit(String url) throws Exception {
		int idx = url.indexOf('?');
		HttpURLConnection conn;
		if (postParameters && idx >= 0) {
			conn = (HttpURLConnection) new URL(url.substring(0, idx)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(url.substring(idx + 1).getBytes("UTF-8"));
			}
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		StringBuffer buffer = new StringBuffer();
		try (InputStream in = conn.getInputStream(); Reader reader = new InputStreamReader(in, "UTF-8")) {
			char[] chars = new char[4096];
			int n;
			while ((n = reader.read(chars)) > 0) {
				buffer.append(chars, 0, n);
			}
		}
		return buffer;
	}

}
