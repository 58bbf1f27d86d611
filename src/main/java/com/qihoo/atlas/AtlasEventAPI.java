package com.qihoo.atlas;

import android.content.Context;
import android.content.Intent;

/**
 * Events to the host app, sent as broadcasts from the context of the shown atlas while it
 * lives: a download handed to the host, and a picture saved by the viewer.
 */
public class AtlasEventAPI {
	public static final String ACTION_DOWNLOAD_IMAGE = "com.qihoo.atlas.DOWNLOAD_IMAGE";
	public static final String ACTION_DOWNLOADED = "com.qihoo.atlas.DOWNLOADED";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_REFERER = "referer";
	public static final String EXTRA_SIZE = "size";
	private static AtlasEventAPI sInstance;
	private final Context mContext;

	private AtlasEventAPI(Context context) {
		mContext = context;
	}

	public static AtlasEventAPI getInstance(Context context) {
		// Every call replaces the instance, so events go out through the context of the last
		// caller.
		sInstance = new AtlasEventAPI(context);
		return sInstance;
	}

	public static void Destory() {
		sInstance = null;
	}

	/** Asks the host to download url, shown with referer, as name. */
	public static void downLoadImage(String name, String url, String referer, long size) {
		send(new Intent(ACTION_DOWNLOAD_IMAGE).putExtra(EXTRA_NAME, name).putExtra(EXTRA_URL, url)
				.putExtra(EXTRA_REFERER, referer).putExtra(EXTRA_SIZE, size));
	}

	/** Tells the host that the picture of url was saved as name. */
	public static void onDownLoadBean(String url, String name, long size) {
		send(new Intent(ACTION_DOWNLOADED).putExtra(EXTRA_URL, url).putExtra(EXTRA_NAME, name)
				.putExtra(EXTRA_SIZE, size));
	}

	private static void send(Intent intent) {
		// Copied once so the null check and the send use the same instance. Before getInstance or
		// after Destory, events are dropped without notice.
		AtlasEventAPI api = sInstance;
		if (api != null) {
			api.mContext.sendBroadcast(intent);
		}
	}
}
