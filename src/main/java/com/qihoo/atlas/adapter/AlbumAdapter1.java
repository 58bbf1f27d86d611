/*
 * Presents one already loaded album, held as a list of ChannelContent records, to the viewer as an
 * AtlasDetail. initAdapter reads the starting index from the Atlas "id" value. getObject copies
 * every record into a new AtlasContent list inside the shared mObject and sets the current index.
 * requestCurrent returns that object when the requested index is inside the list. Left and right
 * requests do nothing and their URLs are null, so paging never goes past this list. copy() and
 * copyFromAdatper duplicate the data into another instance with the same model tag.
 */
package com.qihoo.atlas.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.qihoo.atlas.model.Atlas;
import com.qihoo.atlas.model.AtlasDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumAdapter1 extends AtlasAdapter implements Serializable {

    private static final long serialVersionUID = 1L;
    private String group_title;
    private String website_dspname;
    private String group_pageurl;
    private boolean living;
    private boolean summary;
    private boolean end;
    private int dspcnt;
    private int lastid;
    private int count;
    /**
     * The source records. getObject, requestCurrent, isNeedUpdateData and getItemCount all
     * dereference this list, so it must be set before any of them runs.
     */
    private ArrayList<AlbumAdapter1.ChannelContent> list;
    /**
     * The starting index parsed by initAdapter. It becomes mObject's current index and is carried
     * over by copy().
     */
    private int rightindex = 0;
    /**
     * The key read from the Atlas to find the starting index.
     */
    public static final String inteface_PARAM_ID = "id";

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

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public int getDspcnt() {
        return dspcnt;
    }

    public void setDspcnt(int dspcnt) {
        this.dspcnt = dspcnt;
    }

    public int getLastid() {
        return lastid;
    }

    public void setLastid(int lastid) {
        this.lastid = lastid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<AlbumAdapter1.ChannelContent> getList() {
        return list;
    }

    public void setList(ArrayList<AlbumAdapter1.ChannelContent> list) {
        this.list = list;
    }

    public AlbumAdapter1() {
        super();
        // mObject is refilled by each getObject() call rather than recreated.
        mObject = new AtlasDetail();
    }

    /**
     * A non-static inner class, so every record holds a reference to its enclosing adapter; it can
     * be serialized only because AlbumAdapter1 is Serializable too.
     */
    public class ChannelContent implements Serializable {

        private static final long serialVersionUID = 1L;
        private String group_id;
        private String imgkey;
        private String pic_url;
        private String pic_pageurl;
        /**
         * pic_height and pic_width are kept as strings; getObject converts them to numbers with
         * parseSize.
         */
        private String pic_size;
        private String pic_height;
        private String pic_width;
        private String pic_title;
        private String pic_desc;
        private String ins_time;
        private String downurl;
        private String qhimg_url;
        private String qhimg_thumb_url;
        private int qhimg_thumb_width;
        private int qhimg_thumb_height;
        /**
         * This string index is not copied by getObject, which uses the record's position in the
         * list instead.
         */
        private String index;
        private String dsptime;
        private String imgurl_dkey;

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

        /** pic_desc may be a JSON object holding the description; falls back to the raw value. */
        public String getPic_desc() {
            // A new Gson is created on each call. A plain string such as "sunset" is not a JSON
            // object, so parsing throws, the exception is swallowed, and the raw value is
            // returned. '{"pic_desc":"sunset"}' returns "sunset". '{"pic_equip":"x"}' returns
            // null, because p exists but has no pic_desc. A null field returns null.
            Gson gson = new Gson();
            try {
                PIC_Desc p = gson.fromJson(pic_desc, PIC_Desc.class);
                if (p != null)
                    return p.pic_desc;
            } catch (Exception e) {
            }
            return pic_desc;
        }

        public void setPic_desc(String pic_desc) {
            this.pic_desc = pic_desc;
        }

        public String getIns_time() {
            return ins_time;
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

        public String getQhimg_thumb_url() {
            return qhimg_thumb_url;
        }

        public void setQhimg_thumb_url(String qhimg_thumb_url) {
            this.qhimg_thumb_url = qhimg_thumb_url;
        }


        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getDsptime() {
            return dsptime;
        }

        public void setDsptime(String dsptime) {
            this.dsptime = dsptime;
        }

        public String getImgurl_dkey() {
            return imgurl_dkey;
        }

        public void setImgurl_dkey(String imgurl_dkey) {
            this.imgurl_dkey = imgurl_dkey;
        }

        public int getQhimg_thumb_width() {
            return qhimg_thumb_width;
        }

        public void setQhimg_thumb_width(int qhimg_thumb_width) {
            this.qhimg_thumb_width = qhimg_thumb_width;
        }

        public int getQhimg_thumb_height() {
            return qhimg_thumb_height;
        }

        public void setQhimg_thumb_height(int qhimg_thumb_height) {
            this.qhimg_thumb_height = qhimg_thumb_height;
        }

        /**
         * The JSON shape parsed by getPic_desc; only its pic_desc field is read there.
         */
        public class PIC_Desc implements Serializable {
            private static final long serialVersionUID = 1L;
            private String pic_desc;

            private String pic_equip;
            private String pic_param;

            public String getPic_desc() {
                return pic_desc;
            }

            public void setPic_desc(String pic_desc) {
                this.pic_desc = pic_desc;
            }

            public String getPic_equip() {
                return pic_equip;
            }

            public void setPic_equip(String pic_equip) {
                this.pic_equip = pic_equip;
            }

            public String getPic_param() {
                return pic_param;
            }

            public void setPic_param(String pic_param) {
                this.pic_param = pic_param;
            }
        }


    }

    /**
     * Rebuilds the detail from list each call. It throws when list is null. A missing or
     * non-numeric pic_height or pic_width counts as 0. Summary is always blank.
     */
    @Override
    public AtlasDetail getObject() {

        mObject.setGroup_title(group_title);
        mObject.setWebsite_name(website_dspname);
        mObject.setGroup_pageurl(group_pageurl);
        mObject.setSummary("");
        // A new list is built on every call, so AtlasContent objects from an earlier call are
        // replaced rather than updated.
        ArrayList<AtlasDetail.AtlasContent> list = new ArrayList<AtlasDetail.AtlasContent>();
        ArrayList<AlbumAdapter1.ChannelContent> imgs = getList();
        for (AlbumAdapter1.ChannelContent img : imgs) {
            // AtlasContent is an inner class of AtlasDetail, so each item is bound to mObject.
            AtlasDetail.AtlasContent obj = mObject.new AtlasContent();
            obj.setGroup_id(img.getGroup_id());
            obj.setImgkey(img.getImgkey());
            obj.setPic_url(img.getPic_url());
            obj.setPic_pageurl(img.getPic_pageurl());
            obj.setPic_size(img.getPic_size());
            obj.setPic_title(img.getPic_title());
            obj.setPic_desc(img.getPic_desc());
            obj.setIns_time(img.getIns_time());
            obj.setDownurl(img.getDownurl());
            obj.setQhimg_url(img.getQhimg_url());
            Log.d("ImageView", "channel model adapter:" + obj.getQhimg_url());
            obj.setQhimg_thumb_url(img.getQhimg_thumb_url());
            obj.setType(0);
            // ChannelContent does not override equals, so indexOf matches by identity and gives
            // the record's position. If the same object appears twice, both copies get the first
            // position. The lookup scans the list for every item.
            obj.setIndex(imgs.indexOf(img));
            obj.setPic_height(parseSize(img.getPic_height()));
            obj.setPic_width(parseSize(img.getPic_width()));
            obj.setQhimg_thumb_height(img.getQhimg_thumb_height());
            obj.setQhimg_thumb_width(img.getQhimg_thumb_width());

            list.add(obj);
        }
        mObject.setCount(list.size());
        mObject.setList(list);
        // rightindex is not checked against the list size here. With "id" = "5" and a three-item
        // album, getCurItem would index past the end.
        mObject.setCurIndex(rightindex);
        // Only albums with two or more items count as a group; empty and single-item albums do
        // not.
        if (list.size() > 1)
            mObject.setGroup(true);
        else
            mObject.setGroup(false);

        // The base class's result is returned only after mObject has been filled.
        return super.getObject();
    }

    @Override
    public void initAdapter(Atlas news) {
        mNews = news;
        // The index is reset first, so an earlier album's index does not survive when the new
        // Atlas is null or has no valid id.
        rightindex = 0;
        if (news != null) {
            mAdapterUrl = news.getUrl();

            String pos = news.getKeyValue(inteface_PARAM_ID);
            // Only non-empty digit strings are accepted: "12" gives 12, while "-1" and "3a" keep
            // 0. A digit string beyond int range makes parseInt throw.
            if (!TextUtils.isEmpty(pos) && TextUtils.isDigitsOnly(pos))
                rightindex = Integer.parseInt(pos);
        }
    }

    @Override
    public void requestLeft(OnItemRequest request, int curIndex) {

    }

    @Override
    public void requestCurrent(OnItemRequest request, int curIndex) {
        // The bounds check uses curIndex, but the returned object's current index is still
        // rightindex.
        if (curIndex >= 0 && curIndex < list.size()) {
            AtlasDetail result = getObject();
            request.onRequestSuccess(result);
        } else
            request.onRequestFail(null);
    }

    @Override
    public void requestRight(OnItemRequest request, int curIndex) {

    }

    @Override
    public boolean isNeedUpdateData(int pos) {
        // Any position outside the list asks for new data. With four records, pos 4 returns true
        // and pos 3 returns false.
        return pos < 0 || pos >= list.size();
    }

    @Override
    public AtlasAdapter copy() {
        AlbumAdapter1 adapter = new AlbumAdapter1();
        adapter.copyFromAdatper(this);
        // copyFromAdatper does not copy rightindex, so it is copied here.
        adapter.rightindex = rightindex;
        return adapter;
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
    public String getModelTag() {
        // copyFromAdatper compares this tag before it casts the source.
        return "ALBUMADAPTER1";
    }

    @Override
    public int copyFromAdatper(AtlasAdapter src) {
        // A source with another tag copies nothing; 0 is returned in either case.
        if (getModelTag().equals(src.getModelTag())) {
            AlbumAdapter1 tmpSrc = (AlbumAdapter1) src;
            group_title = tmpSrc.getGroup_title();
            website_dspname = tmpSrc.getWebsite_dspname();
            group_pageurl = tmpSrc.getGroup_pageurl();
            living = tmpSrc.isLiving();
            summary = tmpSrc.isSummary();
            end = tmpSrc.isEnd();
            dspcnt = tmpSrc.getDspcnt();
            lastid = tmpSrc.getLastid();
            count = tmpSrc.getCount();
            // The list is copied shallowly: adding to or removing from either list does not affect
            // the other, but the records themselves are shared. A null source list throws here.
            list = new ArrayList<AlbumAdapter1.ChannelContent>(tmpSrc.getList());
        }
        return 0;
    }

    @Override
    public int getCurIndex() {
        // Returns the index set by initAdapter or copy(), not curIndex values passed to
        // requestCurrent.
        return rightindex;
    }

    @Override
    public AtlasDetail.AtlasContent getCurItem() {

        // Valid only after getObject() has filled mObject; before that, the list may be null or
        // empty.
        return mObject.getList().get(mObject.getCurIndex());
    }

    @Override
    public AtlasDetail.AtlasContent getItemAt(int pos) {
        // Reads the converted items in mObject rather than list, and returns null for an
        // out-of-range position instead of throwing.
        if (pos >= 0 && pos < mObject.getList().size())
            return mObject.getList().get(pos);
        return null;
    }

    @Override
    public int getItemCount() {

        // Counts the raw records; after getObject this equals the number of items in mObject.
        return list.size();
    }

}
