package com.Xt.RxCartoon.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
	public static boolean FileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Saves what url answers to path, making its folder. Returns false, leaving no file, when the
	 * download fails.
	 */
	public static boolean DownloadFile(String url, String path) {
		File file = new File(path);
		File part = new File(path + ".part");
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return part.renameTo(file);
		} catch (Exception e) {
			part.delete();
			LogUtil.Log("download failed: " + url + " " + e);
			return false;
		}
	}
}
