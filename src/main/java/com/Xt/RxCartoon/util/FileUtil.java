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
	 * True when path holds the file: when it is missing, it is downloaded there from url first,
	 * making its folder. A failed download leaves no file.
	 */
	public static boolean CacheFile(String url, String path) {
		File file = new File(path);
		if (file.exists())
			return true;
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
