package com.qihoo.atlas.adapter;

import android.text.TextUtils;

import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasDetail;
import com.qihoo.atlas.task.GetAtlasDetailTask;

import java.io.Serializable;

/**
 * Base of the atlas sources: each model type's JSON is read by Gson into its adapter, which
 * hands the viewer AtlasDetail objects for the current, previous and next pictures.
 */
public abstract class AtlasAdapter implements Serializable {
	private static final long serialVersionUID = 1L;
	/** URL key whose value names the model tag of the adapter that reads the answer. */
	public static final String I_MODEL_TYPE = "model";
	/** URL key "a" and the value that asks for one group by id, read as ResultModelAdapter. */
	public static final String I_ACTION = "a";
	public static final String ACTION_DETAIL_BY_GID = "jsondetailbygid";
	@SuppressWarnings("unchecked")
	private static final Class<? extends AtlasAdapter>[] ADAPTERS = new Class[] {
			AlbumAdapter1.class, GroupAdapter.class, MixAdapter.class, ResultModelAdapter.class };

	protected AtlasDetail mObject;
	protected Atlas mNews;
	protected String mAdapterUrl;
	private int mFlag;

	public interface OnNetworkRequest<T> {
		void onNetRequest(T t);
	}

	public interface OnItemRequest {
		void onRequestSuccess(AtlasDetail item);

		void onRequestFail(AtlasDetail item);
	}

	public AtlasDetail getObject() {
		return mObject;
	}

	public abstract void initAdapter(Atlas news);

	public abstract void requestLeft(OnItemRequest request, int pos);

	public abstract void requestCurrent(OnItemRequest request, int pos);

	public abstract void requestRight(OnItemRequest request, int pos);

	public abstract boolean isNeedUpdateData(int pos);

	public boolean isNeedStopData(int fromindex, int toindex) {
		return false;
	}

	public abstract AtlasAdapter copy();

	public abstract String generateLeftUrl();

	public abstract String generateRightUrl();

	public abstract String getModelTag();

	public abstract int copyFromAdatper(AtlasAdapter src);

	public abstract int getCurIndex();

	public abstract AtlasDetail.AtlasContent getCurItem();

	public abstract AtlasDetail.AtlasContent getItemAt(int pos);

	public abstract int getItemCount();

	public void setFlag(int flag) {
		// Adds bits and keeps the others; clearFlag removes only the bits given.
		mFlag |= flag;
	}

	public boolean hasFlag(int flag) {
		return (mFlag & flag) != 0;
	}

	public void clearFlag(int flag) {
		mFlag &= ~flag;
	}

	public void copyFlag(AtlasAdapter src) {
		// Replaces all bits with src's, including bits this adapter had.
		mFlag = src.mFlag;
	}

	/** A width or height string of the answer as a number; 0 when it is missing or no number. */
	protected static int parseSize(String value) {
		// Unsigned digits only: "12" gives 12; "12px", "-3" and "" give 0.
		return TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value) ? 0 : Integer.parseInt(value);
	}

	/** Fetches atlas's URL and hands the adapter read from it, or null, to listener. */
	public void loadNewData(OnNetworkRequest<AtlasAdapter> listener, Atlas atlas) {
		// No context is passed; the task only needs the URL and the listener.
		new GetAtlasDetailTask(null, atlas, listener).exe();
	}

	/** The adapter class for news's URL, or null when it names no known model. */
	public static Class<? extends AtlasAdapter> getClass(Atlas news) {
		if (news == null) {
			return null;
		}
		// The by-gid action wins over any model key in the same URL.
		if (ACTION_DETAIL_BY_GID.equals(news.getKeyValue(I_ACTION))) {
			return ResultModelAdapter.class;
		}
		String type = news.getKeyValue(I_MODEL_TYPE);
		// Each candidate is built with its no-arg constructor only to ask its tag. Tags are
		// matched ignoring case. A null or unknown type matches none and gives null.
		for (Class<? extends AtlasAdapter> cls : ADAPTERS) {
			try {
				if (cls.newInstance().getModelTag().equalsIgnoreCase(type)) {
					return cls;
				}
			} catch (Exception e) {
				// The first class that cannot be built ends the search with null; later classes
				// are not tried.
				return null;
			}
		}
		return null;
	}
}
