package com.qihoo.atlas.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.qihoo.atlas.adapter.AtlasAdapter;
import com.qihoo.atlas.model.Atlas;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Paths and sizes of the download folder and the caches, which the host sets through the init
 * command, and the file cache of fetched atlases.
 */
public class BaseUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static String sDownloadPath;
	private static String sCachePath;
	/**
	 * 1048576 * 2 / 10 = 209715 bytes, about 205 KiB.
	 */
	private static long sFileCacheSize = 1048576L * 2 / 10;
	/**
	 * 1048576 * 8 / 10 = 838860 bytes, about 819 KiB.
	 */
	private static long sImageCacheSize = 1048576L * 8 / 10;

	/** The built-in download folder, left in place by a host that never sets its own. */
	private static String getDefaultDownloadPath() {
		return new File(Environment.getExternalStorageDirectory(), "atlas/download").getPath();
	}

	public static String getDownloadPath() {
		// Null means not set, so setting null returns to the default.
		return sDownloadPath == null ? getDefaultDownloadPath() : sDownloadPath;
	}

	public static void setDownloadPath(String path) {
		sDownloadPath = path;
	}

	public static String getCachePath() {
		return sCachePath == null
				? new File(Environment.getExternalStorageDirectory(), "atlas/cache").getPath()
				: sCachePath;
	}

	public static void setCachePath(String path) {
		sCachePath = path;
	}

	/** Folder of the fetched atlas JSON. */
	public static String getFilePath() {
		return new File(getCachePath(), "file").getPath();
	}

	/** Folder of the fetched pictures. */
	public static String getImagePath() {
		return new File(getCachePath(), "image").getPath();
	}

	public static void setFileCacheSize(long size) {
		sFileCacheSize = size;
	}

	public static void setImageCacheSize(long size) {
		sImageCacheSize = size;
	}

	public static long getFileCacheSize() {
		return sFileCacheSize;
	}

	public static long getImageCacheSize() {
		return sImageCacheSize;
	}

	public static boolean isOldPath(String path) {
		// Compares File paths without resolving them. A trailing slash does not matter, but
		// another route to the same folder does not match.
		return path != null && new File(path).equals(new File(getDefaultDownloadPath()));
	}

	/** The cache file name of a URL. */
	public static String getCacheName(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(UTF8));
			// Signum 1 keeps the number positive; %032x keeps leading zeros, so the name is always
			// 32 hex digits.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			// Only if MD5 is unavailable; these names never match the MD5 names.
			return String.valueOf(url.hashCode());
		}
	}

	/** Deletes the oldest files of dir until the rest fit in maxSize bytes. */
	public static void trimCache(File dir, long maxSize) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newest first. The running total also counts deleted files, so once the limit is
				// passed every older file goes. With max 100 and sizes 60, 50, 10, only the 60
				// stays. A newest file larger than maxSize is deleted too.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long total = 0;
		for (File file : files) {
			total += file.length();
			if (total > maxSize) {
				file.delete();
			}
		}
	}

	/** Writes data into dir under url's cache name, then trims dir to maxSize. */
	public static void putCache(File dir, String url, byte[] data, long maxSize) {
		try {
			dir.mkdirs();
			// The same URL overwrites its earlier entry.
			FileOutputStream out = new FileOutputStream(new File(dir, getCacheName(url)));
			try {
				out.write(data);
			} finally {
				out.close();
			}
			trimCache(dir, maxSize);
		} catch (Exception e) {
			// Failures are only logged; the caller is not told.
			Log.e("ImageView", "cache write failed: " + e);
		}
	}

	public static void putAtlasResult(Atlas news, String json) {
		// The key is getUrl's string, so the same keys in another order make a different entry.
		putCache(new File(getFilePath()), news.getUrl(), json.getBytes(UTF8), sFileCacheSize);
	}

	/** The adapter stored in the file cache for news's URL, or null. */
	public static AtlasAdapter getAtlasResult(Context context, Atlas news) {
		try {
			File file = new File(getFilePath(), getCacheName(news.getUrl()));
			Class<? extends AtlasAdapter> cls = AtlasAdapter.getClass(news);
			// Both the file and a known model are needed to read it back.
			if (!file.isFile() || cls == null) {
				return null;
			}
			String json = new String(Files.readAllBytes(file.toPath()), UTF8);
			AtlasAdapter adapter = new Gson().fromJson(json, cls);
			if (adapter != null) {
				adapter.initAdapter(news);
			}
			return adapter;
		} catch (Exception e) {
			return null;
		}
	}

	/** The short size text of the download dialog, e.g. 1.2M, 350K or 512B. */
	public static String getFileSize2String(long size) {
		if (size >= 1048576L) {
			// Locale.US keeps '.' as the decimal sign; 1258291 gives "1.2M".
			return String.format(Locale.US, "%.1fM", size / 1048576.0);
		} else if (size >= 1024) {
			// Integer division truncates: 1535 gives "1K".
			return (size / 1024) + "K";
		}
		return size + "B";
	}
}
