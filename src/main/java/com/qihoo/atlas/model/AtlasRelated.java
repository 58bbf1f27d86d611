package com.qihoo.atlas.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One page of related atlases, as RelatedAtlasTask reads it. */
public class AtlasRelated implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Gson keeps this empty list when the key is absent. An explicit "related": null sets the
	 * field to null.
	 */
	private ArrayList<Related> related = new ArrayList<Related>();

	public ArrayList<Related> getRelated() {
		return related;
	}

	/**
	 * Static, so Gson can build it without an outer instance. Field names must match the JSON
	 * keys.
	 */
	public static class Related implements Serializable {
		private static final long serialVersionUID = 1L;
		private String group_title;
		/** The cover picture. */
		private String qhimg_url;
		/** The atlas URL that a click opens. */
		private String url;

		public String getGroup_title() {
			return group_title;
		}

		public String getQhimg_url() {
			return qhimg_url;
		}

		public String getUrl() {
			return url;
		}
	}
}
