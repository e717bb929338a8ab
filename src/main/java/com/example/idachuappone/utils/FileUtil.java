/*
 * Builds the app's folders under the external storage root ("idachu/cache" and "idachu/head") and
 * checks whether that storage is mounted. It also sums and empties a folder tree, formats byte
 * counts for display, and reads a whole stream into a string.
 */
package com.example.idachuappone.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Files of the app on external storage: the image cache (also BitmapUtilHelper's disk cache) and
 * the compressed comment photos.
 */
public class FileUtil {

	private static File getAppDir() {
		return new File(Environment.getExternalStorageDirectory(), "idachu");
	}

	/** 图片缓存目录 */
	public static File getCacheDir() {
		File dir = new File(getAppDir(), "cache");
		// mkdirs does nothing when the folder already exists, so calling it on every lookup lets
		// callers write at once. Its result is not checked.
		dir.mkdirs();
		return dir;
	}

	/** 上传前压缩图片的目录 */
	public static File getUserHeadIcDir() {
		File dir = new File(getAppDir(), "head");
		dir.mkdirs();
		return dir;
	}

	public static boolean SDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 目录(含子目录)的总字节数 */
	public static long getFileSize(File file) throws Exception {
		// A path that does not exist is not a directory, so it falls through to length(), which
		// gives 0.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] list = file.listFiles();
		// listFiles gives null for a folder it cannot read, and that folder then counts as 0
		// bytes.
		if (list != null) {
			for (File f : list) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/** 字节数转为 B/KB/MB/GB */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each step divides by the unit of the next bound. For example, 1023 gives "1023B" and
		// 1536 gives 1536/1024.0 = "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/** 删除目录里的所有文件，目录本身保留 */
	public static void delAllFile(File dir) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				// Subfolders are emptied first because File.delete only removes an empty
				// directory.
				delAllFile(f);
			}
			f.delete();
		}
	}

	/** 读出整个流(UTF-8)，读完关闭 */
	public static String getString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			// The bytes are decoded once at the end, so a UTF-8 character split across two
			// 4096-byte reads still decodes whole. Any failure gives "".
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
