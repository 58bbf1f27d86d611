/*
 * Pages through groups of pictures: data holds the groups, rightindex picks the current one, and
 * getObject rebuilds the shared AtlasDetail in mObject from that group's items. requestLeft,
 * requestRight and requestCurrent move a position within the current group, or step rightindex to
 * a neighbouring group at its edges. Past the first or last group they derive a new page URL from
 * the i and count parameters, load it through loadNewData, and take in the result with
 * copyFromAdatper. initAdapter sets mNews, mAdapterUrl and the starting group that the other
 * methods read.
 */
package com.qihoo.atlas.adapter;

import android.text.TextUtils;

import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasDetail;
import com.qihoo.atlas.model.AtlasDetail.AtlasContent;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupAdapter extends AtlasAdapter implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Index into data of the group being shown; getObject and the request methods read it, and the
	 * paging callbacks and initAdapter overwrite it.
	 */
	private int rightindex=0;
	private String msg;
	private boolean end;
	private int error;
	private ArrayList<ChannelListGroup> data = new ArrayList<ChannelListGroup>();	//具体的数据
	
	
	public GroupAdapter() {
		//从左到右，图片列表，最多只关心当前图片位置
		super();
		// One AtlasDetail is kept and reused; each getObject call overwrites its fields and list
		// rather than building a new detail.
		mObject = new AtlasDetail();
	}

	public String getMsg() {
		return msg;
	}


	public void setMsg(String msg) {
		this.msg = msg;
	}


	public boolean isEnd() {
		return end;
	}


	public void setEnd(boolean end) {
		this.end = end;
	}


	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getRightindex() {
		return rightindex;
	}


	public void setRightindex(int rightindex) {
		this.rightindex = rightindex;
	}


	public ArrayList<ChannelListGroup> getData() {
		return data;
	}

	public void setData(ArrayList<ChannelListGroup> data) {
		this.data = data;
	}
	
	
	@Override
	public AtlasDetail getObject() {
		// Title, site name and page url are cleared for a group view, while the summary carries
		// msg.
		mObject.setGroup_title("");
		mObject.setWebsite_name("");
		mObject.setGroup_pageurl("");
		mObject.setSummary(msg);
		
		int i=-1;
		ArrayList<AtlasContent> contents = new ArrayList<AtlasDetail.AtlasContent>();
		// i counts groups so that only the group at rightindex contributes items; if rightindex is
		// outside data, contents stays empty and the count becomes 0.
		for(ChannelListGroup thisObj: getData()){
			i++;
			if(i==rightindex){
				ChannelListGroup.ChannelListInfo info = thisObj.getGroupinfo();
				// A group without groupinfo yields no items, since every item takes its index from
				// that info.
				if(info != null){
					for(ChannelListGroup.ChannelListItem item: thisObj.getGroupdata()){
						if(item != null){
							AtlasContent content = mObject.new AtlasContent();
							content.setGroup_id(item.getGroup_id());
							content.setImgkey(item.getImgkey());
							content.setPic_url(item.getPic_url());
							content.setPic_pageurl(item.getPic_pageurl());
							content.setPic_size("");
							// The picture title comes from the item's group_title.
							content.setPic_title(item.getGroup_title());
							content.setPic_desc(item.getPic_desc());
							content.setIns_time("");
							content.setDownurl(item.getDownurl());
							content.setQhimg_url(item.getQhimg_url());
							content.setQhimg_thumb_url("");
							content.setType(1);//内容
							content.setIndex(info.getIndex());
							content.setPic_height(parseSize(item.getPic_height()));
							content.setPic_width(parseSize(item.getPic_width()));
							content.setQhimg_thumb_height(0);
							content.setQhimg_thumb_width(0);
							
							contents.add(content);
						}
					}
				}
			}
		}
		
		mObject.setList(contents);
		mObject.setCount(contents.size());
		mObject.setCurIndex(0);
		
		// The group flag is true only when the current group yields two or more items; one or none
		// gives false.
		if(contents.size()>1)//大于一个
			mObject.setGroup(true);
		else
			mObject.setGroup(false);
		
		// The result comes from the base class's getObject, after mObject has been refilled above.
		return super.getObject();
	}


	
	/**
	 * Total number of pictures over all groups, the flattened size that isNeedUpdateData compares
	 * against.
	 */
	private int getSize(){
		int size=0;
		
		for(int i=0;i<data.size();i++){
			size += data.get(i).getGroupdata().size();
		}
		
		return size;
	}
	
	//所有组展开后的位置：前面各组的图片数加上组内位置
	private int getIndex(int pos){
		// Example: group sizes 3, 5, 2 with rightindex 2 and pos 1 give 3 + 5 + 1 = 9; a negative
		// rightindex or pos returns 0.
		int index=0;
		
		if(rightindex>=0&&pos>=0){
			
			for(int i=0;i<rightindex&&i<getData().size();i++){
				index+=getData().get(i).getGroupdata().size();
			}
			index+=pos;
			
		}
		
		return index;
	}
	
	/**
	 * Item count of the group at rightindex, or 0 when rightindex is outside data.
	 */
	private int getGroupSize(){
		int size=0;
		
		if(rightindex>=0&&rightindex<data.size()){
			ChannelListGroup group = data.get(rightindex);
			size = group.getGroupdata().size();
		}
		
		return size;
	}
	
	@Override
	public void requestLeft(final OnItemRequest request,int pos) {

		// At the first item of the group, the step goes to the previous group or, from the first
		// group, to an earlier page.
		if(pos==0){
			//左上，看是否到了末尾，若到末尾，看是否打开新的
			if(rightindex==0){
				//到0 请求新的数据
				if(mNews!=null){
					// generateLeftUrl returns null when i is already 0, so at the start of the
					// listing the request fails.
					String url = generateLeftUrl();
					if(!TextUtils.isEmpty(url)){
						mNews.paraseUrl(url);
						loadNewData(new OnNetworkRequest<AtlasAdapter>() {

							@Override
							public void onNetRequest(AtlasAdapter t) {
								if(t!=null && t.getItemCount()>0){
									copyFromAdatper(t);
									// After the copy, the last group of the loaded page becomes
									// current and curIndex points at its last item; a page of 4
									// groups gives rightindex 3.
									rightindex=data.size()-1;
									AtlasDetail obj = getObject();
									obj.setCurIndex(obj.getCount()-1);
									request.onRequestSuccess(obj);
								}else
									request.onRequestFail(null);
							}
						}, mNews);
					}else
						request.onRequestFail(null);
				}else
					request.onRequestFail(null);
			}else if(rightindex>0){
				//左，rightindex--,pos = size-1;
				rightindex--;
				// The previous group is shown from its last item; curIndex becomes -1 if that
				// group yields no items.
				AtlasDetail obj = getObject();
				obj.setCurIndex(obj.getCount()-1);
				request.onRequestSuccess(obj);
			}
		}else{
			// Within the group the step goes back one item, and only this path clears the group
			// flag.
			AtlasDetail obj = getObject();
			obj.setGroup(false);
			obj.setCurIndex(pos-1);
			request.onRequestSuccess(obj);
		}
	}

	@Override
	public void requestCurrent(final OnItemRequest request,int pos) {


		// Accepts positions 0 to groupSize - 1; anything else, or an empty group, fails.
		if (pos>=0&&pos<getGroupSize()) {
			// request 当前页数据
			AtlasDetail obj = getObject();
			request.onRequestSuccess(obj);

		} else {
			request.onRequestFail(null);
		}
		
	}

	@Override
	public void requestRight(final OnItemRequest request,final int pos) {
		
		// True at the group's last item or beyond, and for every pos when the group is empty,
		// since getGroupSize() - 1 is then -1.
		if(pos>=getGroupSize()-1){
			if(rightindex == data.size()-1){//到最后一个，向更后面请求
				if (mNews != null) {
					String url = generateRightUrl();
					if (!TextUtils.isEmpty(url)) {
						mNews.paraseUrl(url);
						loadNewData(new OnNetworkRequest<AtlasAdapter>() {
							
							@Override
							public void onNetRequest(AtlasAdapter t) {
								if (t != null && t.getItemCount() > 0) {
									copyFromAdatper(t);
									// The loaded page starts at its first group and first item.
									rightindex = 0;
									AtlasDetail channel = getObject();
									channel.setCurIndex(0);
									request.onRequestSuccess(channel);
								} else {
									// 请求失败，无右图滑动,回去即可
									request.onRequestFail(null);
								}
							}
						}, mNews);
					}
				}else
					request.onRequestFail(null);
			}else if(rightindex<data.size()-1){
				//向右
				rightindex++;
				AtlasDetail obj = getObject();
				obj.setCurIndex(0);
				request.onRequestSuccess(obj);
			}
		}else{
			//当前页，向右
			AtlasDetail obj = getObject();
			// Within the group the step goes forward one item.
			obj.setCurIndex(pos+1);
			request.onRequestSuccess(obj);
			
		}
	}

	@Override
	public boolean isNeedUpdateData(int requestPos) {
		// Returns false only when requestPos lies inside the current group and its flattened index
		// is below the total; with sizes 3, 5 and rightindex 1, requestPos 4 gives index 7 < 8 and
		// 4 < 5, so false, while requestPos 5 gives true.
		if((requestPos>=0&&getIndex(requestPos)<getSize()&&getIndex(requestPos)>=0)&&requestPos<getData().get(rightindex).getGroupdata().size())
			return false;
		
		return true;
	}

	/**
	 * Query parameter names: i is the offset that paging shifts by count, count is the page size,
	 * and id is read as the starting group index.
	 */
	public static final String inteface_PARAM_I = "i";
	public static final String inteface_PARAM_ID = "id";
	public static final String inteface_PARAM_COUNT = "count";
	@Override
	public String generateLeftUrl() {
		Atlas news = new Atlas();
		news.paraseUrl(mAdapterUrl);
		String value = news.getKeyValue(inteface_PARAM_I);
		String countStr = news.getKeyValue(inteface_PARAM_COUNT);
		// Defaults used when a parameter is missing or not a number: offset 0, page size 30.
		int i=0;
		int count=30;
		
		if(!TextUtils.isEmpty(countStr)){
			try {
				count = Integer.parseInt(countStr);
			} catch (NumberFormatException e) {
			}
		}
		
		if(!TextUtils.isEmpty(value)){
			try {
				i= Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		
		// Example: i = 50, count = 30 gives i = 20; i = 10 gives i = 0 with count = 10, so the
		// earlier page ends where the current one starts; i <= 0 returns null.
		if((i-count)>=0){
			news.putKeyValue(inteface_PARAM_I, String.valueOf(i-count));
			return news.getUrl();
		}else if(i>0){
			news.putKeyValue(inteface_PARAM_I, String.valueOf(0));
			news.putKeyValue(inteface_PARAM_COUNT, String.valueOf(i));
			return news.getUrl();
		}
		
		return null;
	}


	@Override
	public String generateRightUrl() {
		Atlas news = new Atlas();
		news.paraseUrl(mAdapterUrl);
		String value = news.getKeyValue(inteface_PARAM_I);
		String countStr = news.getKeyValue(inteface_PARAM_COUNT);
		int i=0;
		int count=30;
		
		if(!TextUtils.isEmpty(countStr)){
			try {
				count = Integer.parseInt(countStr);
			} catch (NumberFormatException e) {
			}
		}
		
		if(!TextUtils.isEmpty(value)){
			try {
				i= Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		
		// Example: i = 50, count = 30 gives i = 80; no upper bound is checked here.
		news.putKeyValue(inteface_PARAM_I, String.valueOf(i+count));
		return news.getUrl();
	}

	@Override
	public void initAdapter(Atlas news) {
		// Reset first, so that a missing or non-numeric id starts at the first group.
		rightindex=0;
		mNews = news;
		if(news!=null){
			mAdapterUrl=news.getUrl();
			String value = news.getKeyValue(inteface_PARAM_ID);
			if(!TextUtils.isEmpty(value)&&TextUtils.isDigitsOnly(value))
				rightindex = Integer.parseInt(value);
		}
	}

	@Override
	public String getModelTag() {
		return "GROUPADAPTER1";
	}

	@Override
	public int copyFromAdatper(AtlasAdapter t) {
		// Copies only from an adapter with the same model tag; otherwise nothing changes, and 0 is
		// returned either way.
		if(getModelTag().equals(t.getModelTag())){
			GroupAdapter group = (GroupAdapter)t;
			msg = group.getMsg();
			end = group.isEnd();
			error = group.getError();	
			rightindex = group.rightindex;
			mAdapterUrl = t.mAdapterUrl;
			// The new list holds the same group objects, so groups are shared between copies while
			// adding to or removing from one list leaves the other unchanged.
			data = new ArrayList<ChannelListGroup>(group.getData());
		}

		return 0;
	}

	

	@Override
	public int getCurIndex() {
		// Always 0, whatever curIndex mObject holds.
		return 0;
	}


	@Override
	public AtlasAdapter copy() {
		AtlasAdapter copy = new GroupAdapter();
		copy.copyFromAdatper(this);
		return copy;
	}


	@Override
	public AtlasContent getCurItem() {
		// Reads the list built by the most recent getObject call.
		return mObject.getList().get(mObject.getCurIndex());
	}


	@Override
	public AtlasContent getItemAt(int pos) {
		if(pos>=0&&pos<mObject.getList().size())
			return mObject.getList().get(pos);
		
		return null;
	}

	@Override
	public int getItemCount() {
		// Counts groups, not pictures; the loadNewData callbacks treat 0 as a failed load.
		return data.size();
	}
	
	/**
	 * One group of pictures: groupinfo supplies the index copied into every AtlasContent, and
	 * groupdata holds the pictures.
	 */
	public class ChannelListGroup implements Serializable {
		private static final long serialVersionUID = 1L;
		private ChannelListInfo groupinfo;
		private ArrayList<ChannelListItem> groupdata = new ArrayList<ChannelListItem>();
		public ArrayList<ChannelListItem> getGroupdata() {
			return groupdata;
		}
		public void setGroupdata(ArrayList<ChannelListItem> groupdata) {
			this.groupdata = groupdata;
		}
		public class ChannelListItem implements Serializable {
			private static final long serialVersionUID = 1L;
			private String id;
			private String group_id;
			private String imgkey;
			private String pic_url;
			private String pic_pageurl;
			/**
			 * Height and width are held as strings, and getObject turns them into numbers with
			 * parseSize.
			 */
			private String pic_height;
			private String pic_width;
			private String pic_desc;
			private String index;
			private String qhimg_url;
			private String downurl;
			private String group_title;
			private int dspcnt;
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getGroup_id() {
				return group_id;
			}
			public void setGroup_id(String group_id) {
				this.group_id = group_id;
			}
			public String getImgkey() {
				return imgkey;
			}
			public void setImgkey(String imgkey) {
				this.imgkey = imgkey;
			}
			public String getPic_url() {
				return pic_url;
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
			public String getPic_height() {
				return pic_height;
			}
			public void setPic_height(String pic_height) {
				this.pic_height = pic_height;
			}
			public String getPic_width() {
				return pic_width;
			}
			public void setPic_width(String pic_width) {
				this.pic_width = pic_width;
			}
			public String getPic_desc() {
				return pic_desc;
			}
			public void setPic_desc(String pic_desc) {
				this.pic_desc = pic_desc;
			}
			public String getIndex() {
				return index;
			}
			public void setIndex(String index) {
				this.index = index;
			}
			public String getQhimg_url() {
				return qhimg_url;
			}
			public void setQhimg_url(String qhimg_url) {
				this.qhimg_url = qhimg_url;
			}
			public String getDownurl() {
				return downurl;
			}
			public void setDownurl(String downurl) {
				this.downurl = downurl;
			}
			public String getGroup_title() {
				return group_title;
			}
			public void setGroup_title(String group_title) {
				this.group_title = group_title;
			}
			public int getDspcnt() {
				return dspcnt;
			}
			public void setDspcnt(int dspcnt) {
				this.dspcnt = dspcnt;
			}
		}
		public class ChannelListInfo implements Serializable {
			private static final long serialVersionUID = 1L;
			private String group_title;
			private int index;
			public String getGroup_title() {
				return group_title;
			}
			public void setGroup_title(String group_title) {
				this.group_title = group_title;
			}
			public int getIndex() {
				return index;
			}
			public void setIndex(int index) {
				this.index = index;
			}
		}
		public ChannelListInfo getGroupinfo() {
			return groupinfo;
		}
		public void setGroupinfo(ChannelListInfo groupinfo) {
			this.groupinfo = groupinfo;
		}
	}

}
