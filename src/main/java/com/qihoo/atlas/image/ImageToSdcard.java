package com.qihoo.atlas.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo.atlas.utils.BaseUtil;

import java.io.File;
import java.io.FileOutputStream;

/** Saving the shown pictures into the download folder. */
public class ImageToSdcard {

	/** Whether name is already in the download folder. */
	public static boolean isDownload(String name) {
		return new File(BaseUtil.getDownloadPath(), name).exists();
	}

	/** The picture of url from the caches, or null. */
	public static Bitmap getBitmap(String url, int sampleSize) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// Reads only memory and the image cache, never the network.
		return ImageLoad.getInstence().getCached(url, sampleSize);
	}

	/** Writes bitmap into the download folder as name; false for no bitmap or a failed write. */
	public static boolean saveBitmapToSD(Context context, String name, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(BaseUtil.getDownloadPath());
		dir.mkdirs();
		// Names ending in ".png", in any case, are saved as PNG; all others as JPEG, both at
		// quality 100.
		Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			// A file of the same name is overwritten.
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				return bitmap.compress(format, 100, out);
			} finally {
				// Closed even when compress throws; any exception gives false.
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
