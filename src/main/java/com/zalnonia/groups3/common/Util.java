/*
 * Static helpers with no state of their own: the network check reads Config.NET_TYPE, and the HTTP
 * fetches in XMLHelper and LyricUtil open their connections here.
 */
package com.zalnonia.groups3.common;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * ActController.initPage and the connectivity receiver keep NET_TYPE null while offline.
	 */
	public static boolean isNetabled() {
		return Config.NET_TYPE != null;
	}

	public static HttpURLConnection getHttpURLConnectionFromURL(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Allows 10 s to connect and 20 s per read, so a dead server makes a fetch throw instead
		// of blocking its thread forever.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		return conn;
	}

	/**
	 * "3:25" or "03:25" gives 205000.
	 */
	public static long getmillis(String time) {
		long seconds = 0;
		for (String part : time.trim().split(":")) {
			// Each colon field multiplies the running total by 60, so "1:02:03" gives 3723000; an
			// empty or non-numeric field throws NumberFormatException.
			seconds = seconds * 60 + Long.parseLong(part.trim());
		}
		return seconds * 1000;
	}

	/**
	 * The hours that an "mm:ss" text leaves out: "1:" for 3725000, "" under one hour.
	 */
	public static String getHourPrefix(long millis) {
		return millis >= 3600000 ? millis / 3600000 + ":" : "";
	}

	public static void moveFile(File from, File to) throws IOException {
		// A rename can fail, for example across file systems; then the bytes are copied and the
		// source is deleted.
		if (from.renameTo(to)) {
			return;
		}
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		from.delete();
	}
}
