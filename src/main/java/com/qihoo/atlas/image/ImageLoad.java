package com.qihoo.atlas.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.qihoo.atlas.task.GetAtlasDetailTask;
import com.qihoo.atlas.utils.BaseUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL: from memory, else from the image-cache folder, else over HTTP, in the
 * background; the callback runs on the main thread.
 */
public class ImageLoad {
	private static ImageLoad sInstance;
	/**
	 * Without a sizeOf override, LruCache counts entries: at most 16 bitmaps, whatever their size.
	 */
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(16);
	/**
	 * At most three loads run at once; the rest wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoad getInstence() {
		if (sInstance == null) {
			sInstance = new ImageLoad();
		}
		return sInstance;
	}

	/** The picture of url from memory or the image cache, or null. */
	Bitmap getCached(String url, int sampleSize) {
		Bitmap bitmap = mMemory.get(url);
		if (bitmap == null) {
			// Same MD5 file name that putCache writes.
			File file = new File(BaseUtil.getImagePath(), BaseUtil.getCacheName(url));
			if (file.isFile()) {
				bitmap = BitmapFactory.decodeFile(file.getPath(), options(sampleSize));
			}
		}
		if (bitmap != null) {
			// A disk hit is kept in memory; a memory hit is put again.
			mMemory.put(url, bitmap);
		}
		return bitmap;
	}

	private static BitmapFactory.Options options(int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Values below 1 become 1. A value of 2 halves width and height, a quarter of the pixels.
		opts.inSampleSize = Math.max(1, sampleSize);
		return opts;
	}

	/**
	 * Loads url, decoded at 1/sampleSize of its size (0 or 1: full size); a fetched picture is
	 * kept in the image cache when toCache is set.
	 */
	public void loadBitmap(Context context, final String url, final ImageCallback callback,
			final int sampleSize, final boolean toCache) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = getCached(url, sampleSize);
					if (bitmap == null) {
						// A non-200 answer throws here. The catch below then hands the callback
						// null.
						byte[] data = GetAtlasDetailTask.get(url);
						// Undecodable data gives null, and nothing is cached.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
								options(sampleSize));
						if (bitmap != null) {
							mMemory.put(url, bitmap);
							if (toCache) {
								// The fetched bytes are stored, not the decoded bitmap, so a later
								// read can decode at any sample size.
								BaseUtil.putCache(new File(BaseUtil.getImagePath()), url, data,
										BaseUtil.getImageCacheSize());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				// The callback runs exactly once, on the main thread, on success and on failure.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoadFinish(result);
					}
				});
			}
		});
	}
}
