package com.qihoo.atlas.image;

import android.graphics.Bitmap;

/** What ImageLoad calls on the main thread when a picture is loaded, or failed (null). */
public class ImageCallback {
	private final ImgLoad mImgLoad;

	public interface ImgLoad {
		void onLoadFinish(Bitmap bitmap);
	}

	public ImageCallback(ImgLoad imgLoad) {
		mImgLoad = imgLoad;
	}

	public void onLoadFinish(Bitmap bitmap) {
		// Passes the bitmap on as is, so ImgLoad must handle null.
		mImgLoad.onLoadFinish(bitmap);
	}
}
