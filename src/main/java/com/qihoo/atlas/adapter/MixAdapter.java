/*
 * Turns one page of search results into the item list of an image viewer and moves left and right
 * across sub-lists and pages. initAdapter cuts the page's items into sub-adapters kept in
 * mAdaptersList. Each run of adjacent single images shares one MixAdapter, and each group item
 * gets its own ResultModelAdapter, flagged FLAG_UNINIT until it is loaded. mCurAdapter marks the
 * sub-adapter the viewer is in, and rightindex marks the wanted id's position inside it.
 * requestLeft, requestCurrent and requestRight answer from mCurAdapter, load an uninitialised
 * neighbour through loadNewData, or, past either end of the page, fetch the page before or after
 * and rebuild through copyFromAdatper.
 */
package com.qihoo.atlas.adapter;

import android.text.TextUtils;

import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixAdapter extends AtlasAdapter implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Position of the item whose id matches the Atlas "id" key, inside the sub-adapter that holds
	 * it; initAdapter sets it, it is -1 only while that method runs, and getCurIndex returns it.
	 */
	private int rightindex = 0;
	/**
	 * Sub-adapter the viewer is in; null until initAdapter or isNeedUpdateData sets it, and
	 * replaced when an uninitialised sub-adapter finishes loading.
	 */
	private AtlasAdapter mCurAdapter = null;
	/**
	 * 请求合并id的图集列表
	 */
	private ArrayList<AtlasAdapter> mAdaptersList = new ArrayList<AtlasAdapter>();
	
	/**
	 * Keys read and written on the Atlas URL: start and count page through results, id names the
	 * wanted image, and multiple and id are removed when paging.
	 */
	public static final String inteface_PARAM_START = "start";
	public static final String inteface_PARAM_COUNT = "count";
	public static final String inteface_PARAM_MULTIPLE = "multiple";
	public static final String inteface_PARAM_ID = "id";
	//json格式返回的数据
	public class ResultListItem implements Serializable{
		
		private static final long serialVersionUID = 1L;
		private String id; //大图id
		private String img_url;//大图资源地址
		private String purl;//大图详情页
		private String img_width;//大图分辨率width
		private String img_height;//大图分辨率height
		private String title; //大图标题
		private String downurl;
		private String qhimg_url;//大图qhimgurl
		/**
		 * Filled from the group entry's index string in copyFromAdatper.
		 */
		private int index;
		/**
		 * initAdapter treats 0 as a single image and any other value as a group.
		 */
		private int type = 0;//1为图集
		private int grp_count;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getImg_url() {
			return img_url;
		}
		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}
		public String getPurl() {
			return purl;
		}
		public void setPurl(String purl) {
			this.purl = purl;
		}
		public String getImg_width() {
			return img_width;
		}
		public void setImg_width(String img_width) {
			this.img_width = img_width;
		}
		public String getImg_height() {
			return img_height;
		}
		public void setImg_height(String img_height) {
			this.img_height = img_height;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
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
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		
		public int getGrp_count() {
			return grp_count;
		}
		public void setGrp_count(int grp_count) {
			this.grp_count = grp_count;
		}
		
	}
	private String msg;
	private boolean end;
	private int error;
	/**
	 * Items of the current page in order; getObject, initAdapter and getItemCount read it, and
	 * copyFromAdatper replaces it.
	 */
	private ArrayList<ResultListItem> data = new ArrayList<ResultListItem>();
	
	{
		// Gives each instance its own AtlasDetail, which getObject refills on every call.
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
	public ArrayList<ResultListItem> getData() {
		return data;
	}
	public void setData(ArrayList<ResultListItem> data) {
		this.data = data;
	}

	/**
	 * Rebuilds mObject from data on each call. Each item becomes an AtlasContent with its list
	 * position as index and sizes parsed by parseSize, and empty strings or zero fill fields the
	 * result lacks; the page URL and wanted id come from mNews when it is set.
	 */
	@Override
	public AtlasDetail getObject(){
		mObject.setGroup_title("");
		mObject.setWebsite_name("");
		mObject.setSummary(msg);
		// With no mNews, curid stays empty, so only an item whose id is also the empty string
		// could be marked current.
		String curid = "";
		if(mNews != null){
			mObject.setGroup_pageurl(mNews.getRUrl());
			curid = mNews.getKeyValue(inteface_PARAM_ID);
		}
		ArrayList<AtlasDetail.AtlasContent> list = new ArrayList<AtlasDetail.AtlasContent>();
		AtlasDetail.AtlasContent curItem = null;
		for (ResultListItem channelContent : data) {
			AtlasDetail.AtlasContent mContent = mObject.new AtlasContent();
			if(channelContent.getId().equals(curid)){
				curItem = mContent;
			}
			mContent.setGroup_id("");
			mContent.setImgkey(channelContent.getId());
			mContent.setPic_url(channelContent.getImg_url());
			mContent.setPic_pageurl(channelContent.getPurl());
			mContent.setPic_size("");
			mContent.setPic_title(channelContent.getTitle());
			mContent.setPic_desc("");
			// A timestamp string taken while building, so it changes on every call.
			mContent.setIns_time(String.valueOf(System.nanoTime()));
			mContent.setDownurl(channelContent.getDownurl());
			mContent.setQhimg_url(channelContent.getQhimg_url());
			mContent.setQhimg_thumb_url("");
			mContent.setType(channelContent.getType());
			// ResultListItem does not override equals, so indexOf matches by identity and yields
			// the loop position; it scans the list once per item.
			mContent.setIndex(data.indexOf(channelContent));
			mContent.setPic_height(parseSize(channelContent.getImg_height()));
			mContent.setPic_width(parseSize(channelContent.getImg_width()));
			mContent.setQhimg_thumb_height(0);
			mContent.setQhimg_thumb_width(0);
			list.add(mContent);
		}
		// If no id matched, curIndex keeps its earlier value in mObject.
		if(curItem != null)
			mObject.setCurIndex(curItem.getIndex());
		mObject.setList(list);
		mObject.setCount(list.size());
		return super.getObject();
	}
	

	/**
	 * Checks requestPos against the current sub-adapter, not the whole page. With 3 items in
	 * mCurAdapter, -1 and 3 need an update while 0 to 2 do not. Falls back to this adapter when
	 * initAdapter has not run.
	 */
	@Override
	public boolean isNeedUpdateData(int requestPos) {
		if(mCurAdapter == null){
			mCurAdapter = this;
		}
		return (requestPos < 0 || requestPos >= mCurAdapter.getItemCount());
	}
	@Override
	public String getModelTag() {
		return "RESULTLISTADAPTER";
	}
	/**
	 * Refills this adapter from a freshly loaded one and returns what was copied: 1 from another
	 * MixAdapter, 2 from a ResultModelAdapter, and 0 for anything else, which leaves this adapter
	 * untouched.
	 */
	@Override
	public int copyFromAdatper(AtlasAdapter adapter) {
		if(getModelTag().equals(adapter.getModelTag())){
			MixAdapter madapter = (MixAdapter)adapter;
			this.msg = madapter.getMsg();
			this.end = madapter.isEnd();
			this.error = madapter.getError();
			// The list is copied but its items are shared with the source. initAdapter then
			// rebuilds the sub-adapters against mNews, so mNews must already point at the new
			// page.
			data = new ArrayList<ResultListItem>(madapter.getData());
			initAdapter(mNews);
			return 1;
		}else if("RESULTMODELADAPTER".equals(adapter.getModelTag()) ){
			ResultModelAdapter madapter = (ResultModelAdapter)adapter;
			// Group fields map onto page fields as they stand: title to msg, isLiving to end,
			// count to error. This branch does not call initAdapter, so mAdaptersList and
			// mCurAdapter keep their previous values.
			msg = madapter.getGroup_title();
			end = madapter.isLiving();
			error = madapter.getCount();
			data = new ArrayList<ResultListItem>();
			List<ResultModelAdapter.ResultContent> ldata = madapter.getList();
			for (ResultModelAdapter.ResultContent un : ldata) {
				ResultListItem item = new ResultListItem();
				item.setType(0);
				item.setImg_url(un.getPic_url());
				item.setPurl(un.getPic_pageurl());
				item.setTitle(un.getPic_title());
				item.setId(un.getGroup_id());
				item.setImg_width(un.getPic_width());
				item.setImg_height(un.getPic_height());
				// Integer.parseInt throws NumberFormatException on a non-numeric index, stopping
				// the copy with data partly filled.
				item.setIndex(Integer.parseInt(un.getIndex()));
				item.setQhimg_url(un.getQhimg_url());
				item.setDownurl(un.getDownurl());
				item.setGrp_count( un.getDspcnt());
				data.add(item);
			}
			return 2;
		}
		return 0;
	}

	/**
	 * Splits data into sub-adapters and finds the current one. Items S1, S2, G1, S3 with id key S2
	 * give [MixAdapter{S1,S2}, ResultModelAdapter(G1), MixAdapter{S3}], with the first as
	 * mCurAdapter and rightindex 1. With id key G1, the second is current and rightindex is 0. A
	 * null atlas clears mNews and returns, leaving the old list in place.
	 */
	@Override
	public void initAdapter(Atlas atlas) {
		mNews = atlas;
		if(mNews == null)
			return;
		// -1 means not yet found, so only the first matching single sets rightindex; it falls back
		// to 0 at the end.
		rightindex = -1;
		mAdapterUrl = atlas.getUrl();
		mCurAdapter = this;
		AtlasAdapter preAdapter = null;
		boolean preSingle = true;
		String curid = mNews.getKeyValue(inteface_PARAM_ID);
		mAdaptersList.clear();
		// Each single's own URL is read from this Atlas after its id key is set to that item's id.
		Atlas oneAtlas = new Atlas(mNews);
		for (ResultListItem channelContent : data) {
			AtlasAdapter adapter = null;
			String oneurl = "";
			if(channelContent.getType() == 0){
				if(rightindex == -1 && channelContent.getId().equals(curid)){
					// its position in the run of singles that it joins below
					rightindex = (preSingle && preAdapter != null) ? ((MixAdapter)preAdapter).data.size() : 0;
				}
				//单个
				oneAtlas.putKeyValue(inteface_PARAM_ID, channelContent.getId());
				oneurl = oneAtlas.getUrl();
				// A single right after another single joins the previous MixAdapter. Otherwise a
				// new one is made and listed; it gets mNews and the item's URL but no initAdapter
				// call of its own.
				if(preSingle && preAdapter != null){
					//合并
					MixAdapter padpter = (MixAdapter)preAdapter;
					padpter.data.add(channelContent);
					adapter = preAdapter;
				}else{
					MixAdapter padpter = new MixAdapter();
					padpter.mNews = mNews;
					padpter.mAdapterUrl = oneurl;
					padpter.data.add(channelContent);
					adapter = padpter;
					mAdaptersList.add(adapter);
				}
				preSingle = true;
			}else{
				if(channelContent.getId().equals(curid)){
					rightindex = 0;
				}
				//图集
				preSingle = false;
				oneurl = channelContent.getImg_url();
				// An img_url ending in .jpg or .png is swapped for the detail endpoint keyed by
				// the group id; any other img_url serves as the group's load URL.
				if(oneurl.endsWith(".jpg") || oneurl.endsWith(".png")){
					oneurl = "http://m.image.so.com/i?a=jsondetailbygid&id=" + channelContent.getId();
				}
				adapter = new ResultModelAdapter();
				adapter.mNews = mNews;
				adapter.mAdapterUrl = oneurl;
				// FLAG_UNINIT defers loading until the viewer reaches the group; FLAG_GROUP is
				// later passed on through setGroup.
				adapter.setFlag(AdapterFlag.FLAG_UNINIT);
				adapter.setFlag(AdapterFlag.FLAG_GROUP);
				mAdaptersList.add(adapter);
			}
			
			// Each match reassigns mCurAdapter, so with a repeated id the last sub-adapter holding
			// it wins.
			if(channelContent.getId().equals(curid)){
				mCurAdapter = adapter;
			}
			preAdapter = adapter;
		}
		if(rightindex == -1)
			rightindex = 0;
	}
	/**
	 * Steps one image left from pos in mCurAdapter. Only pos 0 crosses a boundary: it moves to the
	 * previous sub-adapter, loading it first if uninitialised, or, from the first sub-adapter,
	 * loads the previous page. Any other pos, or a mCurAdapter not in the list, is answered with
	 * this adapter's own getObject.
	 */
	@Override
	public void requestLeft(final OnItemRequest request,final int pos){
		if(pos == 0){
			int i = mAdaptersList.indexOf(mCurAdapter);
			if(i == 0){
				String url = generateLeftUrl();
				// generateLeftUrl returns null when start is 0 or less, so the first page has
				// nothing to its left.
				if(TextUtils.isEmpty(url)){
					request.onRequestFail(null);
					return;
				}
				// mNews points at the previous page before the load, so initAdapter inside
				// copyFromAdatper rebuilds against it; the failure branch points it back at
				// mAdapterUrl.
				mNews.paraseUrl(url);
				//如果为 0 则去请求上一组
				loadNewData(new OnNetworkRequest<AtlasAdapter>() {
					@Override
					public void onNetRequest(AtlasAdapter adapter) {
						if(adapter != null && adapter.getItemCount() > 0){
							MixAdapter.this.copyFromAdatper(adapter);
							if(mAdaptersList.size() <= 0 )
								request.onRequestFail(null);
							else{
								// Lands on the last image of the previous page. If that
								// sub-adapter reports no items, pos is -1, which requestCurrent
								// turns into its last image once loaded.
								mCurAdapter = mAdaptersList.get(mAdaptersList.size() -1);
								requestCurrent(request, mCurAdapter.getItemCount()-1);
							}
						}else{
							mNews.paraseUrl(mAdapterUrl);
							request.onRequestFail(null);
						}
							
					}
				}, mNews);
			}else if(i > 0){
				mCurAdapter = mAdaptersList.get(i - 1);
				if(mCurAdapter.hasFlag(AdapterFlag.FLAG_UNINIT)){
					Atlas oneAtlas = new Atlas();
					oneAtlas.paraseUrl(mCurAdapter.mAdapterUrl);
					loadNewData(new OnNetworkRequest<AtlasAdapter>() {
						@Override
						public void onNetRequest(AtlasAdapter adapter) {
							if(adapter != null){
								adapter.copyFlag(mCurAdapter);
								adapter.clearFlag(AdapterFlag.FLAG_UNINIT);
								AtlasDetail adetail = adapter.getObject();
								// Coming in from the right, the viewer starts at the group's last
								// image.
								adetail.setCurIndex(adetail.getCount() -1);
								adetail.setGroup(mCurAdapter.hasFlag(AdapterFlag.FLAG_GROUP));
								// The loaded adapter replaces the placeholder at i - 1, with i
								// captured before the load.
								mAdaptersList.set(i - 1, adapter);
								mCurAdapter = adapter;
								request.onRequestSuccess(adetail);
							}else{
								// On failure the viewer stays in the sub-adapter it came from.
								mCurAdapter = mAdaptersList.get(i);
								request.onRequestFail(null);
							}
						}
					}, oneAtlas);
				}else{
					AtlasDetail adetail = mCurAdapter.getObject();
					adetail.setCurIndex(adetail.getCount() -1);
					adetail.setGroup(mCurAdapter.hasFlag(AdapterFlag.FLAG_GROUP));
					request.onRequestSuccess(adetail);
				}
			}else{
				AtlasDetail detail = getObject();
				request.onRequestSuccess(detail);
			}
		}else{
			AtlasDetail detail = getObject();
			request.onRequestSuccess(detail);
		}
	}
	/**
	 * Serves the image at pos in mCurAdapter, loading it first when it is flagged FLAG_UNINIT. The
	 * loaded adapter takes the placeholder's flags minus FLAG_UNINIT and its slot in
	 * mAdaptersList. A negative pos selects the last image, so -1 on a 12-image group gives 11.
	 */
	@Override
	public void requestCurrent(final OnItemRequest request,final int pos) {
		if(mCurAdapter == null){
			request.onRequestFail(null);
			return;
		}
		
		if(mCurAdapter.hasFlag(AdapterFlag.FLAG_UNINIT)){
			Atlas oneAtlas = new Atlas();
			oneAtlas.paraseUrl(mCurAdapter.mAdapterUrl);
			loadNewData(new OnNetworkRequest<AtlasAdapter>() {
				@Override
				public void onNetRequest(AtlasAdapter adapter) {
					if(adapter != null){
						adapter.copyFlag(mCurAdapter);
						adapter.clearFlag(AdapterFlag.FLAG_UNINIT);
						AtlasDetail adetail = adapter.getObject();
						adetail.setCurIndex(pos < 0 ? adetail.getCount() - 1 : pos);
						adetail.setGroup(mCurAdapter.hasFlag(AdapterFlag.FLAG_GROUP));
						// When mCurAdapter is not in mAdaptersList, the loaded adapter becomes
						// current without being stored.
						int i = mAdaptersList.indexOf(mCurAdapter);
						if(i >= 0)
							mAdaptersList.set(i, adapter);
						mCurAdapter = adapter;
						request.onRequestSuccess(adetail);
					}else{
						request.onRequestFail(null);
					}
				}
			}, oneAtlas);
		}else{
			AtlasDetail adetail = mCurAdapter.getObject();
			adetail.setCurIndex(pos);
			adetail.setGroup(mCurAdapter.hasFlag(AdapterFlag.FLAG_GROUP));
			request.onRequestSuccess(adetail);
		}
	}
	/**
	 * Mirrors requestLeft: a pos at or past the last image of mCurAdapter moves to the first image
	 * of the next sub-adapter, or loads the next page from the last sub-adapter. mCurAdapter must
	 * be set, since its item count is read first.
	 */
	@Override
	public void requestRight(final OnItemRequest request,final int pos) {
		if(pos >= mCurAdapter.getItemCount()-1){
			int i = mAdaptersList.indexOf(mCurAdapter);
			// An empty list also takes this branch, because indexOf gives -1 and size - 1 is -1.
			// generateRightUrl never returns null, so paging right always tries a load.
			if(i == mAdaptersList.size() -1){
				String url = generateRightUrl();
				//如果为最后一个则去请求下一组
				mNews.paraseUrl(url);
				loadNewData(new OnNetworkRequest<AtlasAdapter>() {
					@Override
					public void onNetRequest(AtlasAdapter adapter) {
						if(adapter != null && adapter.getItemCount() > 0){
							MixAdapter.this.copyFromAdatper(adapter);
							if(mAdaptersList.size() <= 0 )
								request.onRequestFail(null);
							else{
								// Lands on the first image of the next page.
								mCurAdapter = mAdaptersList.get(0);
								requestCurrent(request, 0);
							}
						}else{
							mNews.paraseUrl(mAdapterUrl);
							request.onRequestFail(null);
						}	
					}
				}, mNews);
			}else if(i >= 0 && i < mAdaptersList.size() -1){
				mCurAdapter = mAdaptersList.get(i + 1);
				if(mCurAdapter.hasFlag(AdapterFlag.FLAG_UNINIT)){
					Atlas oneAtlas = new Atlas();
					oneAtlas.paraseUrl(mCurAdapter.mAdapterUrl);
					loadNewData(new OnNetworkRequest<AtlasAdapter>() {
						@Override
						public void onNetRequest(AtlasAdapter adapter) {
							if(adapter != null){
								adapter.copyFlag(mCurAdapter);
								adapter.clearFlag(AdapterFlag.FLAG_UNINIT);
								AtlasDetail adetail = adapter.getObject();
								adetail.setCurIndex(0);
								adetail.setGroup(mCurAdapter.hasFlag(AdapterFlag.FLAG_GROUP));
								mAdaptersList.set(i + 1, adapter);
								mCurAdapter = adapter;
								request.onRequestSuccess(adetail);
							}else{
								mCurAdapter = mAdaptersList.get(i);
								request.onRequestFail(null);
							}
						}
					}, oneAtlas);
				}else{
					AtlasDetail adetail = mCurAdapter.getObject();
					adetail.setCurIndex(0);
					adetail.setGroup(mCurAdapter.hasFlag(AdapterFlag.FLAG_GROUP));
					request.onRequestSuccess(adetail);
				}
			}else{
				AtlasDetail adetail = getObject();
				request.onRequestSuccess(adetail);
			}
			
		}else{
			AtlasDetail adetail = getObject();
			request.onRequestSuccess(adetail);
		}
	}
	
	/**
	 * Builds the URL of the previous page from start and count in mAdapterUrl, with 0 and 30 used
	 * when they are missing or not numbers and with multiple and id removed. Returns null when
	 * start is 0 or less.
	 */
	@Override
	public String generateLeftUrl() {
		Atlas oneAtlas = new Atlas();
		oneAtlas.paraseUrl(mAdapterUrl);
		String start = oneAtlas.getKeyValue(inteface_PARAM_START);
		String count = oneAtlas.getKeyValue(inteface_PARAM_COUNT);
		int istart = 0;
		int icount = 30;
		if(!TextUtils.isEmpty(count)){
			try{
				icount = Integer.parseInt(count);
			}catch(NumberFormatException e){
				//保留默认值
			}
		}
		if(!TextUtils.isEmpty(start)){
			try{
				istart = Integer.parseInt(start);
			}catch(NumberFormatException e){
				//保留默认值
			}
		}
		String url = null;
		oneAtlas.removeKeyValue(inteface_PARAM_MULTIPLE);
		oneAtlas.removeKeyValue(inteface_PARAM_ID);
		// Start 60 with count 30 gives start 30. Start 10 with count 30 cannot go back a full
		// page, so the next branch asks for start 0, count 10: just the ten items before.
		if(istart - icount >= 0){
			oneAtlas.putKeyValue(inteface_PARAM_START, String.valueOf(istart - icount));
			url = oneAtlas.getUrl();
		}else if(istart > 0){
			oneAtlas.putKeyValue(inteface_PARAM_START, String.valueOf(0));
			oneAtlas.putKeyValue(inteface_PARAM_COUNT, String.valueOf(istart));
			url = oneAtlas.getUrl();
		}
		
		return url;
	}
	
	/**
	 * Builds the URL of the next page by moving start forward by count and keeping count. Start
	 * 30, count 30 gives start 60, count 30; with neither key present it gives start 30, count 30.
	 */
	@Override
	public String generateRightUrl() {
		Atlas oneAtlas = new Atlas();
		oneAtlas.paraseUrl(mAdapterUrl);
		String start = oneAtlas.getKeyValue(inteface_PARAM_START);
		String count = oneAtlas.getKeyValue(inteface_PARAM_COUNT);
		int istart = 0;
		int icount = 30;
		if(!TextUtils.isEmpty(count)){
			try{
				icount = Integer.parseInt(count);
			}catch(NumberFormatException e){
				//保留默认值
			}
		}else{
			// A count that is present but not a number stays in the URL as written, while 30 is
			// used to move start.
			count = String.valueOf(icount);
		}
		if(!TextUtils.isEmpty(start)){
			try{
				istart = Integer.parseInt(start);
			}catch(NumberFormatException e){
				//保留默认值
			}
		}
		oneAtlas.removeKeyValue(inteface_PARAM_MULTIPLE);
		oneAtlas.removeKeyValue(inteface_PARAM_ID);
		oneAtlas.putKeyValue(inteface_PARAM_START, String.valueOf(istart + icount));
		oneAtlas.putKeyValue(inteface_PARAM_COUNT, count);
		return oneAtlas.getUrl();
	}
	/**
	 * Reports rightindex as set by the last initAdapter, not the viewer's later position.
	 */
	@Override
	public int getCurIndex() {
		return rightindex;
	}
	/**
	 * Copies the page fields and each item field by field into new ResultListItem objects, so
	 * editing the copy's items leaves this adapter's items alone. This method does not set mNews,
	 * mAdapterUrl or the sub-adapters, so the copy needs initAdapter before paging.
	 */
	@Override
	public AtlasAdapter copy() {
		MixAdapter adapter = new MixAdapter();
		adapter.msg = msg;
		adapter.end = end;
		adapter.error = error;
		adapter.data = new ArrayList<ResultListItem>();
		for (ResultListItem item : data) {
			ResultListItem one = new ResultListItem();
			one.downurl = item.downurl;
			one.grp_count = item.grp_count;
			one.id = item.id;
			one.img_height = item.img_height;
			one.img_url = item.img_url;
			one.img_width = item.img_width;
			one.index = item.index;
			one.purl = item.purl;
			one.qhimg_url = item.qhimg_url;
			one.title = item.title;
			one.type = item.type;
			adapter.data.add(one);
		}
		return adapter;
	}
	/**
	 * Looks up rightindex in the list getObject last built; an index outside it gives null, as
	 * getItemAt does for pos.
	 */
	@Override
	public AtlasDetail.AtlasContent getCurItem() {
		AtlasDetail.AtlasContent content = null;
		if(rightindex >= 0 && rightindex < mObject.getList().size())
			content  = mObject.getList().get(rightindex);
		return content;
	}
	@Override
	public AtlasDetail.AtlasContent getItemAt(int pos) {
		AtlasDetail.AtlasContent content = null;
		if(pos >= 0 && pos < mObject.getList().size())
			content  = mObject.getList().get(pos);
		return content;
	}
	/**
	 * Counts this adapter's whole page, not the current sub-adapter.
	 */
	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}
	
}
