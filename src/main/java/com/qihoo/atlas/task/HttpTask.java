package com.qihoo.atlas.task;

import android.os.AsyncTask;

import com.qihoo.atlas.adapter.AtlasAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET in the background whose parsed result, or null on any failure, reaches the listener on
 * the main thread.
 */
abstract class HttpTask<T> extends AsyncTask<Void, Void, T> {
	private final AtlasAdapter.OnNetworkRequest<T> mListener;

	HttpTask(AtlasAdapter.OnNetworkRequest<T> listener) {
		mListener = listener;
	}

	public void exe() {
		// Runs on the shared pool, so tasks run side by side rather than on the serial default
		// executor.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/** The body of url, or an IOException for any answer but 200. */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect, 20 s per read. A timeout throws, and the listener gets null.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end; with a non-empty buffer it never returns 0.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// The whole body is held in memory.
			return out.toByteArray();
		} finally {
			// Also runs when the status check throws.
			conn.disconnect();
		}
	}

	protected abstract T load() throws Exception;

	@Override
	protected T doInBackground(Void... params) {
		try {
			return load();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		// Called for null results as well; the listener must not be null.
		mListener.onNetRequest(result);
	}
}
