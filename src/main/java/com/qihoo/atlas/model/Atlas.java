package com.qihoo.atlas.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An atlas URL split into its base and its query keys, kept in their order so that getUrl
 * rebuilds the same URL; also holds the related URL and the title.
 */
public class Atlas implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String R_KEY = "R";
	private String mBaseUrl = "";
	/**
	 * Insertion order is kept so getUrl writes the keys back in URL order. A repeated key keeps
	 * its first place with its last value.
	 */
	private LinkedHashMap<String, String> mKeys = new LinkedHashMap<String, String>();
	private String mRelateUrl;
	private String mTitle;

	public Atlas() {
	}

	public Atlas(Atlas src) {
		mBaseUrl = src.mBaseUrl;
		// The map is copied, so later key changes on one Atlas do not reach the other.
		mKeys.putAll(src.mKeys);
		mRelateUrl = src.mRelateUrl;
		mTitle = src.mTitle;
	}

	/** Returns false, keeping the old URL, when url is empty or not a URL. */
	public boolean paraseUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			// Built only to check the URL; an unknown protocol or a malformed URL gives false.
			new URL(url);
		} catch (Exception e) {
			return false;
		}
		int q = url.indexOf('?');
		mBaseUrl = q < 0 ? url : url.substring(0, q);
		mKeys.clear();
		if (q >= 0) {
			// Empty pairs, as in "a=1&&b=2", are skipped. A pair without '=' gets an empty value,
			// so "?x" comes back from getUrl as "?x=".
			for (String pair : url.substring(q + 1).split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				if (eq < 0) {
					mKeys.put(pair, "");
				} else {
					// Only the first '=' splits, so "a=b=c" gives key a and value "b=c". Nothing
					// is URL-decoded.
					mKeys.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return true;
	}

	public String getUrl() {
		StringBuilder url = new StringBuilder(mBaseUrl);
		char sep = '?';
		for (Map.Entry<String, String> key : mKeys.entrySet()) {
			// Keys and values go back unencoded, as they were parsed.
			url.append(sep).append(key.getKey()).append('=').append(key.getValue());
			sep = '&';
		}
		return url.toString();
	}

	public String getKeyValue(String key) {
		return mKeys.get(key);
	}

	public void putKeyValue(String key, String value) {
		mKeys.put(key, value);
	}

	public void removeKeyValue(String key) {
		mKeys.remove(key);
	}

	public void paraseRelateUrl(String url) {
		mRelateUrl = url;
	}

	public String getRUrl() {
		return mRelateUrl;
	}

	public String getR() {
		return getKeyValue(R_KEY);
	}

	public boolean isRKeyEmpty() {
		return TextUtils.isEmpty(getR());
	}

	public void setT(String title) {
		mTitle = title;
	}
}
