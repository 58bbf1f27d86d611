package com.qihoo.atlas.task;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo.atlas.adapter.AtlasAdapter;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.utils.BaseUtil;

/**
 * Fetches an atlas URL, reads it into the adapter class that the URL's model type names and
 * stores the answer in the file cache.
 */
public class GetAtlasDetailTask extends HttpTask<AtlasAdapter> {
	private final Atlas mNews;

	public GetAtlasDetailTask(Context context, Atlas news,
			AtlasAdapter.OnNetworkRequest<AtlasAdapter> listener) {
		super(listener);
		mNews = news;
	}

	@Override
	protected AtlasAdapter load() throws Exception {
		Class<? extends AtlasAdapter> cls = AtlasAdapter.getClass(mNews);
		// An unknown model gives null without a request.
		if (cls == null) {
			return null;
		}
		// The body is always read as UTF-8, whatever the answer declares.
		String json = new String(get(mNews.getUrl()), "UTF-8");
		AtlasAdapter adapter = new Gson().fromJson(json, cls);
		if (adapter == null) {
			return null;
		}
		adapter.initAdapter(mNews);
		// Cached only after a successful parse, under the full URL with its keys in order.
		BaseUtil.putAtlasResult(mNews, json);
		return adapter;
	}
}
