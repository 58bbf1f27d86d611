/*
 * Holds a flat picture-group result and turns it, on request, into the AtlasDetail that the
 * AtlasAdapter base class works with. The result is a group title, a source display name, a page
 * link and a list of picture entries. Callers fill these fields through the setters or
 * copyFromAdatper; getObject or requestCurrent then copies them into mObject. getCurItem and
 * getItemAt read mObject's list, so they see entries only after getObject has run.
 * isNeedUpdateData and getItemCount measure the local list instead.
 */
package com.qihoo.atlas.adapter;

import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasDetail;
import com.qihoo.atlas.model.AtlasDetail.AtlasContent;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultModelAdapter extends AtlasAdapter implements Serializable {
  private static final long serialVersionUID = 1L;

  private String group_title;
  private String website_dspname;
  private String group_pageurl;
  private boolean living;
  private boolean summary;
  private int count;
  /**
   * Starts empty, so getObject on a fresh adapter yields a count of 0 and a non-group detail.
   */
  private ArrayList<ResultContent> list = new ArrayList<ResultContent>();

  /**
   * An inner, non-static class, so each entry needs an enclosing adapter and is created as
   * adapter.new ResultContent(). Height and width are kept as strings and only turned into numbers
   * in getObject.
   */
  public class ResultContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String group_id;
    private String imgkey;
    private String pic_url;
    private String pic_pageurl;
    private String pic_size;
    private String pic_height;
    private String pic_width;
    private String pic_title;
    private String downurl;
    private String qhimg_url;
    /**
     * getObject ignores this string and uses the entry's position in the list instead.
     */
    private String index;
    private int dspcnt;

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

    public String getPic_size() {
      return pic_size;
    }

    public void setPic_size(String pic_size) {
      this.pic_size = pic_size;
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

    public String getPic_title() {
      return pic_title;
    }

    public void setPic_title(String pic_title) {
      this.pic_title = pic_title;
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

    public String getIndex() {
      return index;
    }

    public void setIndex(String index) {
      this.index = index;
    }

    public int getDspcnt() {
      return dspcnt;
    }

    public void setDspcnt(int dspcnt) {
      this.dspcnt = dspcnt;
    }
  }

  public ResultModelAdapter() {
    super();
    // getObject refills this same AtlasDetail on every call rather than building a new one.
    mObject = new AtlasDetail();
  }

  public String getGroup_title() {
    return group_title;
  }

  public void setGroup_title(String group_title) {
    this.group_title = group_title;
  }

  public String getWebsite_dspname() {
    return website_dspname;
  }

  public void setWebsite_dspname(String website_dspname) {
    this.website_dspname = website_dspname;
  }

  public String getGroup_pageurl() {
    return group_pageurl;
  }

  public void setGroup_pageurl(String group_pageurl) {
    this.group_pageurl = group_pageurl;
  }

  public boolean isLiving() {
    return living;
  }

  public void setLiving(boolean living) {
    this.living = living;
  }

  public boolean isSummary() {
    return summary;
  }

  public void setSummary(boolean summary) {
    this.summary = summary;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public ArrayList<ResultContent> getList() {
    return list;
  }

  public void setList(ArrayList<ResultContent> list) {
    this.list = list;
  }

  @Override
  public AtlasDetail getObject() {
    // 在这里拼装 AtlasDetail
    mObject.setGroup_title(group_title);
    mObject.setWebsite_name(website_dspname);
    mObject.setGroup_pageurl(group_pageurl);
    // The summary text is always set blank; the boolean summary field plays no part here.
    mObject.setSummary("");
    ArrayList<AtlasContent> albumList = new ArrayList<AtlasContent>();
    ArrayList<ResultContent> resultList = getList();
    for (ResultContent resultContent : resultList) {
      AtlasContent content = mObject.new AtlasContent();
      content.setGroup_id(resultContent.getGroup_id());
      content.setImgkey(resultContent.getImgkey());
      content.setPic_url(resultContent.getPic_url());
      content.setPic_pageurl(resultContent.getPic_pageurl());
      content.setPic_size(resultContent.getPic_size());
      content.setPic_title(resultContent.getPic_title());
      content.setPic_desc("");
      // nanoTime is a relative clock, not wall time, so this value only differs per entry and per
      // call and carries no date.
      content.setIns_time(String.valueOf(System.nanoTime()));
      content.setDownurl(resultContent.getDownurl());
      content.setQhimg_url(resultContent.getQhimg_url());
      content.setQhimg_thumb_url("");
      content.setType(0);
      // ResultContent does not override equals, so indexOf matches by identity and gives the
      // position, e.g. 2 for the third entry. If one object appears twice, both copies get its
      // first position.
      content.setIndex(resultList.indexOf(resultContent));
      // A height or width string that is missing or no whole number counts as 0.
      content.setPic_height(parseSize(resultContent.getPic_height()));
      content.setPic_width(parseSize(resultContent.getPic_width()));
      content.setQhimg_thumb_height(0); // 缩略图尺寸直接填写无效值
      content.setQhimg_thumb_width(0);
      albumList.add(content);
    }
    // Taken from the built list, not the count field, so a count field of 10 with 3 entries still
    // gives 3.
    mObject.setCount(albumList.size());
    mObject.setCurIndex(0);
    mObject.setList(albumList);
    // Only two or more entries make a group; one picture or none is treated as a single image.
    if (albumList.size() > 1) {
      mObject.setGroup(true);
    } else {
      mObject.setGroup(false);
    }
    return super.getObject();
  }

  @Override
  public String getModelTag() {
    // copyFromAdatper compares this tag before casting the source to this class.
    return "RESULTMODELADAPTER";
  }

  @Override
  public AtlasAdapter copy() {
    return null;
  }

  @Override
  public int copyFromAdatper(AtlasAdapter src) {
    // A source with another tag leaves this adapter unchanged, and 0 is returned either way. A
    // null src throws NullPointerException here.
    if (this.getModelTag().equals(src.getModelTag())) {
      ResultModelAdapter adapter = (ResultModelAdapter) src;
      group_title = adapter.getGroup_title();
      website_dspname = adapter.getWebsite_dspname();
      group_pageurl = adapter.getGroup_pageurl();
      living = adapter.isLiving();
      summary = adapter.isSummary();
      count = adapter.getCount();
      // The new ArrayList means later adds or removes on either list don't affect the other, but
      // the ResultContent objects themselves are shared.
      list = new ArrayList<ResultContent>(adapter.getList());
    }
    return 0;
  }

  @Override
  public void initAdapter(Atlas news) {
    // mAdapterUrl is only updated when news is not null, so a null argument keeps the previous
    // URL.
    mNews = news;
    if (null != mNews)
      mAdapterUrl = news.getUrl();
  }

  // 请求位置超出范围时需要更新数据
  @Override
  public boolean isNeedUpdateData(int newindex) {
	// With three entries, an index of -1 or 3 needs new data, while 0 to 2 do not.
	if(newindex<0 || newindex>=list.size())
	    return true;
	else
		return false;
  }

  // 获取当前图片
  @Override
  public void requestCurrent(OnItemRequest request, int requestIndex) {
	// Fails with null for an index outside the list. For any valid index, the whole detail is
	// returned and its current index stays 0.
	if(requestIndex<0 || requestIndex>=list.size()) {
		request.onRequestFail(null); // 不支持
		return;
	}
	
    // 构造各成员
    AtlasDetail detail = this.getObject();
    // The detail carries the full list, so the receiver picks the requested entry itself.
    request.onRequestSuccess(detail); // 返回图集信息
  }

  // 获取左边图片
  @Override
  public void requestLeft(OnItemRequest request, int newindex) {

  }

  // 获取右边图片
  @Override
  public void requestRight(OnItemRequest request, int newindex) {

  }

  @Override
  public String generateLeftUrl() {
    return null;
  }

  @Override
  public String generateRightUrl() {
    return null;
  }

  @Override
  public int getCurIndex() {
    // Always 0, matching the setCurIndex(0) call in getObject.
    return 0;
  }

  @Override
  public AtlasContent getCurItem() {
    // Relies on getObject having filled mObject with at least one entry.
    return mObject.getList().get(mObject.getCurIndex());
  }
  
  @Override
  public AtlasContent getItemAt(int newindex) {
	AtlasContent result = null;
    // Out-of-range positions return null instead of throwing, e.g. index 5 with three entries.
    if ((newindex >= 0) && (newindex < mObject.getList().size())) {
      result = mObject.getList().get(newindex);
    }
    return result;
  }


  @Override
  public int getItemCount() {
    // Counts the local list, which can differ from mObject's list if entries change after
    // getObject.
    return list.size();
  }

  @Override
  public boolean isNeedStopData(int fromindex, int toindex) {
	// Always false, so no range of indexes ever stops loading.
	return false;
  }

}
