/*
 * Sends requests with HttpURLConnection and turns the response body into an object with the
 * caller's Gson. post writes the request as a JSON body, while get turns it into query parameters
 * through QueryString. Both open the connection through open and read the answer through read.
 * Both always disconnect in a finally block, even when read throws.
 */
package com.draletor.web;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jdt.annotation.Nullable;

/**
 * JSON over HTTP. Both calls throw on an I/O failure or an HTTP status other than 200.
 */
public class JsonWebRequester {
	/**
	 * Applied to connecting and to reading alike, so a server that stays silent fails the call
	 * after about 15 s in either phase.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Posts the request as a JSON body; a null request sends an empty body.
	 */
	@Nullable
	public static <T> T post(String url, @Nullable Object request, Class<T> element, Gson gson) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] body = request != null ? gson.toJson(request).getBytes("UTF-8") : new byte[0];
			// The length is known up front, so the body streams with a Content-Length header
			// instead of being buffered first.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return read(connection, element, gson);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Sends the request's public fields as the query string.
	 */
	@Nullable
	public static <T> T get(String url, @Nullable Object request, Class<T> element, Gson gson) throws IOException {
		HttpURLConnection connection = open(QueryString.objectToUrl(url, request));
		try {
			return read(connection, element, gson);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setRequestProperty("Accept", "application/json");
		return connection;
	}

	private static <T> T read(HttpURLConnection connection, Class<T> element, Gson gson) throws IOException {
		// For get, this call is what actually sends the request, since nothing was written before
		// it.
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + code + " from " + connection.getURL());
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop ends when read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			// Gson gives null for an empty body, which is why both public calls are @Nullable.
			return gson.fromJson(body.toString("UTF-8"), element);
		} finally {
			in.close();
		}
	}
}
