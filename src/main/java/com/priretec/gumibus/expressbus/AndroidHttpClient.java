/*
 * Fetches one URL with HTTP GET and returns the body as text, disconnecting in a finally block
 * whether it returns or throws.
 */
package com.priretec.gumibus.expressbus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidHttpClient {
	/**
	 * GETs the url and returns its body. Any failure, an error status among them, throws.
	 */
	public static String executeHttpGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			// The body is decoded as UTF-8 whatever charset the server names, and each line gets a
			// newline back after readLine strips it.
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder html = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				html.append(line).append('\n');
			}
			br.close();
			return html.toString();
		} finally {
			conn.disconnect();
		}
	}
}
