package com.evbebex.apps.myportovecchio.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Network helpers shared by the screens that call the shop web service.
 */
public class ConnectivityUtils {

	private static final int TIMEOUT = 15000;

	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads the body of a GET request; every caller passes its parameters in the URL and null as
	 * params. Callers log and parse the result at once, so it is never null: a failed request
	 * gives "". The body is trimmed, since some callers parse it as a bare integer.
	 */
	public static String readFromUrl(String url, Object params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(escape(url)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8").trim();
		} catch (Exception e) {
			Log.e("ConnectivityUtils", "request failed: " + url, e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Some callers put typed text straight into the query: characters that cannot stand in a
	 * request line are percent-encoded, everything else is left as the caller wrote it.
	 */
	private static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c <= ' ' || c >= 127 || "\"<>`{}|\\^".indexOf(c) >= 0) {
				sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Builds the dd/MM/yyyy form that EventsList parses back, from a month counted from 1.
	 */
	public static String ConstructTimeString(int year, int month, int day) {
		return String.format("%02d/%02d/%04d", day, month, year);
	}

	public static String UrlEncoder(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
