/*
 * Plain data holder for one atlas: header fields, a list of AtlasContent pictures, and six public
 * per-picture lists. Neither class checks its values, so counts, indexes and list lengths are kept
 * consistent only by whoever fills them.
 */
package com.qihoo.atlas.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One atlas as the viewer shows it: its pictures (list) and, filled by AtlasActivity.setData,
 * the per-picture lists that the pages and the download read.
 */
public class AtlasDetail implements Serializable {
	/**
	 * Changing this value makes Java serialization fail with InvalidClassException when reading
	 * objects written under the old value.
	 */
	private static final long serialVersionUID = 1L;
	private String group_title;
	private String website_name;
	private String group_pageurl;
	private String summary;
	/**
	 * Stored as given and not derived from list, so it can differ from list.size().
	 */
	private int count;
	/**
	 * No range check: it may point outside list.
	 */
	private int curIndex;
	private boolean group;
	/**
	 * Starts non-null, but setList can replace it with null.
	 */
	private ArrayList<AtlasContent> list = new ArrayList<AtlasContent>();
	/**
	 * Nothing in this class keeps the six public lists the same length as each other or as list.
	 */
	public ArrayList<String> urls = new ArrayList<String>();
	public ArrayList<String> titles = new ArrayList<String>();
	public ArrayList<String> summarys = new ArrayList<String>();
	public ArrayList<String> downurls = new ArrayList<String>();
	public ArrayList<String> titleurls = new ArrayList<String>();
	/**
	 * The values are boxed, so unboxing a null entry throws NullPointerException.
	 */
	public ArrayList<Long> imgsizes = new ArrayList<Long>();

	public void setGroup_title(String group_title) {
		this.group_title = group_title;
	}

	public void setWebsite_name(String website_name) {
		this.website_name = website_name;
	}

	public void setGroup_pageurl(String group_pageurl) {
		this.group_pageurl = group_pageurl;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCurIndex() {
		return curIndex;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public ArrayList<AtlasContent> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show through
	 * getList.
	 */
	public void setList(ArrayList<AtlasContent> list) {
		this.list = list;
	}

	/**
	 * Because this inner class is non-static, each instance needs an enclosing AtlasDetail, and
	 * serializing one also serializes its enclosing AtlasDetail.
	 */
	public class AtlasContent implements Serializable {
		private static final long serialVersionUID = 1L;
		private String group_id;
		private String imgkey;
		private String pic_url;
		private String pic_pageurl;
		/**
		 * Kept as a string, while the width and height fields are ints.
		 */
		private String pic_size;
		private String pic_title;
		private String pic_desc;
		private String ins_time;
		private String downurl;
		private String qhimg_url;
		private String qhimg_thumb_url;
		private int type;
		/**
		 * Not tied to the entry's position in list.
		 */
		private int index;
		private int pic_height;
		private int pic_width;
		private int qhimg_thumb_height;
		private int qhimg_thumb_width;

		public void setGroup_id(String group_id) {
			this.group_id = group_id;
		}

		public void setImgkey(String imgkey) {
			this.imgkey = imgkey;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public String getPic_pageurl() {
			return pic_pageurl;
		}

		public void setPic_pageurl(String pic_pageurl) {
			this.pic_pageurl = pic_pageurl;
		}

		public void setPic_size(String pic_size) {
			this.pic_size = pic_size;
		}

		public String getPic_title() {
			return pic_title;
		}

		public void setPic_title(String pic_title) {
			this.pic_title = pic_title;
		}

		public String getPic_desc() {
			return pic_desc;
		}

		public void setPic_desc(String pic_desc) {
			this.pic_desc = pic_desc;
		}

		public void setIns_time(String ins_time) {
			this.ins_time = ins_time;
		}

		public String getDownurl() {
			return downurl;
		}

		public void setDownurl(String downurl) {
			this.downurl = downurl;
		}

		public String getQhimg_url() {
			return qhimg_url;
		}

		public void setQhimg_url(String qhimg_url) {
			this.qhimg_url = qhimg_url;
		}

		public void setQhimg_thumb_url(String qhimg_thumb_url) {
			this.qhimg_thumb_url = qhimg_thumb_url;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getPic_height() {
			return pic_height;
		}

		public void setPic_height(int pic_height) {
			this.pic_height = pic_height;
		}

		public int getPic_width() {
			return pic_width;
		}

		public void setPic_width(int pic_width) {
			this.pic_width = pic_width;
		}

		public void setQhimg_thumb_height(int qhimg_thumb_height) {
			this.qhimg_thumb_height = qhimg_thumb_height;
		}

		public void setQhimg_thumb_width(int qhimg_thumb_width) {
			this.qhimg_thumb_width = qhimg_thumb_width;
		}
	}
}
