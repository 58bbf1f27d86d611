/*
 * load runs on HttpTask's background thread: it parses mUrl, sets the page key, fetches the result
 * and reads it with Gson. A bad URL or any failure hands null to the listener.
 */
package com.qihoo.atlas.task;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo.atlas.adapter.AtlasAdapter;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasRelated;

/** Fetches one page of the atlases related to the shown one. */
public class RelatedAtlasTask extends HttpTask<AtlasRelated> {
	/** URL key of the page number. */
	public static final String PARAM_PAGE = "page";
	private final String mUrl;
	private final int mPage;

	public RelatedAtlasTask(Context context, String url, int page,
			AtlasAdapter.OnNetworkRequest<AtlasRelated> listener) {
		super(listener);
		mUrl = url;
		mPage = page;
	}

	@Override
	protected AtlasRelated load() throws Exception {
		Atlas atlas = new Atlas();
		if (!atlas.paraseUrl(mUrl)) {
			return null;
		}
		// put replaces an existing page value in place, so "…?x=1&page=1" with mPage 3 becomes
		// "…?x=1&page=3"; when the key is absent it is appended last.
		atlas.putKeyValue(PARAM_PAGE, String.valueOf(mPage));
		return new Gson().fromJson(new String(get(atlas.getUrl()), "UTF-8"), AtlasRelated.class);
	}
}
