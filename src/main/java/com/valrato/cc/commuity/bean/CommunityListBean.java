/*
 * Holds one page of community posts as parsed data: an error code, an item count and a list of
 * post entries. Each entry carries post text, author details, counters and flags. An entry can be
 * written to an Android Parcel and rebuilt from one, so it can travel in an Intent or Bundle. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, and equality
 * between entries rests on the id field alone.
 */
package com.valrato.cc.commuity.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.List;
import java.util.Objects;

public class CommunityListBean {


    /**
     * Numeric status kept next to the list; nothing in this class reads or interprets it.
     */
    private int error;
    /**
     * Set independently of list, so it is not derived from list.size() and the two values can
     * differ.
     */
    private int itemCount;
    /**
     * Null until setList is called. The getter and setter pass the same reference through, so a
     * caller that changes the returned list changes this bean's contents.
     */
    private List<ListBean> list;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One post entry. Parcelable is implemented by hand, so every field added here must be written
     * in writeToParcel and read back in the Parcel constructor at the same position. If it is not,
     * every later value is read from the wrong slot.
     */
    public static class ListBean implements Parcelable {

        private String title;
        private String text;
        /**
         * Carried through the parcel with writeLong/readLong, so the full 64-bit value survives.
         */
        private long serverTime;
        private String authorId;
        private String gid;
        private String score;
        private int seq;


        private String imgId;
        private int deleted;
        private int closed;
        private int level;
        private int isforbid;
        /**
         * Counters such as replyCount, readCount, loveCount and expCount are held as Strings, so
         * any arithmetic on them needs parsing first, and they can be null.
         */
        private String replyCount;
        /**
         * Typed as Object, and neither this field nor bestAuthorId is written to or read from the
         * parcel. An entry rebuilt through CREATOR therefore has both as null.
         */
        private Object bestAnswId;
        private Object bestAuthorId;
        private String scoring;
        private String anonymous;
        private int seeTime;
        private String authorName;
        private String iconId;
        private String authorIconUrl;
        private String readCount;
        private String loveCount;
        private String expCount;
        /**
         * Stored in the parcel as a single byte, 1 for true and 0 for false.
         */
        private boolean loveIt;

        /**
         * The only field equals compares: two entries with the same id are equal whatever their
         * other fields hold. Two entries whose id is null are also equal, because Objects.equals
         * treats two nulls as equal.
         */
        private String id;
        private String sex;
        private String sun;
        private String moon;
        private String headImage;
        private String dataUrl;
        private String replyText;
        private String canseenum;
        private String isFollow;
        private String itemType;
        private String hotReply;
        private String tid;
        private String vip;

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }



        public String getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(String isFollow) {
            this.isFollow = isFollow;
        }

        public String getItemType() {
            return itemType;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public String getHotReply() {
            return hotReply;
        }

        public void setHotReply(String hotReply) {
            this.hotReply = hotReply;
        }

        public String getCanseenum() {
            return canseenum;
        }

        public void setCanseenum(String canseenum) {
            this.canseenum = canseenum;
        }

        public String getReplyText() {
            return replyText;
        }

        public void setReplyText(String replyText) {
            this.replyText = replyText;
        }

        /**
         * Leaves every field at its default (null, 0 or false), so values arrive only through the
         * setters afterwards.
         */
        public ListBean() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        public String getAuthorId() {
            return authorId;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public String getImgId() {
            return imgId;
        }

        public void setImgId(String imgId) {
            this.imgId = imgId;
        }

        public int getDeleted() {
            return deleted;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public int getClosed() {
            return closed;
        }

        public void setClosed(int closed) {
            this.closed = closed;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getIsforbid() {
            return isforbid;
        }

        public void setIsforbid(int isforbid) {
            this.isforbid = isforbid;
        }

        public String getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(String replyCount) {
            this.replyCount = replyCount;
        }

        public Object getBestAnswId() {
            return bestAnswId;
        }

        public void setBestAnswId(Object bestAnswId) {
            this.bestAnswId = bestAnswId;
        }

        public Object getBestAuthorId() {
            return bestAuthorId;
        }

        public void setBestAuthorId(Object bestAuthorId) {
            this.bestAuthorId = bestAuthorId;
        }

        public String getScoring() {
            return scoring;
        }

        public void setScoring(String scoring) {
            this.scoring = scoring;
        }

        public String getAnonymous() {
            return anonymous;
        }

        public void setAnonymous(String anonymous) {
            this.anonymous = anonymous;
        }

        public int getSeeTime() {
            return seeTime;
        }

        public void setSeeTime(int seeTime) {
            this.seeTime = seeTime;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getIconId() {
            return iconId;
        }

        public void setIconId(String iconId) {
            this.iconId = iconId;
        }

        public String getAuthorIconUrl() {
            return authorIconUrl;
        }

        public void setAuthorIconUrl(String authorIconUrl) {
            this.authorIconUrl = authorIconUrl;
        }

        public String getReadCount() {
            return readCount;
        }

        public void setReadCount(String readCount) {
            this.readCount = readCount;
        }

        public String getLoveCount() {
            return loveCount;
        }

        public void setLoveCount(String loveCount) {
            this.loveCount = loveCount;
        }

        public String getExpCount() {
            return expCount;
        }

        public void setExpCount(String expCount) {
            this.expCount = expCount;
        }

        public boolean isLoveIt() {
            return loveIt;
        }

        public void setLoveIt(boolean loveIt) {
            this.loveIt = loveIt;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getSun() {
            return sun;
        }

        public void setSun(String sun) {
            this.sun = sun;
        }

        public String getMoon() {
            return moon;
        }

        public void setMoon(String moon) {
            this.moon = moon;
        }

        public String getHeadImage() {
            return headImage;
        }

        public void setHeadImage(String headImage) {
            this.headImage = headImage;
        }

        public String getDataUrl() {
            return dataUrl;
        }

        public void setDataUrl(String dataUrl) {
            this.dataUrl = dataUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // String fields may be null; Parcel.writeString records the null, and readString on
            // the other side returns null again.
            dest.writeString(this.title);
            dest.writeString(this.text);
            dest.writeLong(this.serverTime);
            dest.writeString(this.authorId);
            dest.writeString(this.gid);
            dest.writeString(this.score);
            dest.writeInt(this.seq);
            dest.writeString(this.imgId);
            dest.writeInt(this.deleted);
            dest.writeInt(this.closed);
            dest.writeInt(this.level);
            dest.writeInt(this.isforbid);
            dest.writeString(this.replyCount);
            dest.writeString(this.scoring);
            dest.writeString(this.anonymous);
            dest.writeInt(this.seeTime);
            dest.writeString(this.authorName);
            dest.writeString(this.iconId);
            dest.writeString(this.authorIconUrl);
            dest.writeString(this.readCount);
            dest.writeString(this.loveCount);
            dest.writeString(this.expCount);
            dest.writeByte(this.loveIt ? (byte) 1 : (byte) 0);
            dest.writeString(this.id);
            dest.writeString(this.sex);
            dest.writeString(this.sun);
            dest.writeString(this.moon);
            dest.writeString(this.headImage);
            dest.writeString(this.dataUrl);
            dest.writeString(this.replyText);
            dest.writeString(this.canseenum);
            dest.writeString(this.isFollow);
            dest.writeString(this.itemType);
            dest.writeString(this.hotReply);
            dest.writeString(this.tid);
            dest.writeString(this.vip);
        }

        /**
         * Mirrors writeToParcel step for step. For example, if seq were read with readString where
         * writeInt stored it, seq and every value after it would come back shifted or garbled.
         */
        protected ListBean(Parcel in) {
            this.title = in.readString();
            this.text = in.readString();
            this.serverTime = in.readLong();
            this.authorId = in.readString();
            this.gid = in.readString();
            this.score = in.readString();
            this.seq = in.readInt();
            this.imgId = in.readString();
            this.deleted = in.readInt();
            this.closed = in.readInt();
            this.level = in.readInt();
            this.isforbid = in.readInt();
            this.replyCount = in.readString();
            this.scoring = in.readString();
            this.anonymous = in.readString();
            this.seeTime = in.readInt();
            this.authorName = in.readString();
            this.iconId = in.readString();
            this.authorIconUrl = in.readString();
            this.readCount = in.readString();
            this.loveCount = in.readString();
            this.expCount = in.readString();
            // Any nonzero byte gives true, so only the 0 written for false maps back to false.
            this.loveIt = in.readByte() != 0;
            this.id = in.readString();
            this.sex = in.readString();
            this.sun = in.readString();
            this.moon = in.readString();
            this.headImage = in.readString();
            this.dataUrl = in.readString();
            this.replyText = in.readString();
            this.canseenum = in.readString();
            this.isFollow = in.readString();
            this.itemType = in.readString();
            this.hotReply = in.readString();
            this.tid = in.readString();
            this.vip = in.readString();
        }

        /**
         * Android looks this static field up by name when it unparcels a ListBean.
         * createFromParcel hands the parcel to the protected constructor, so it inherits that
         * constructor's read order.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                // Only allocates the array; every slot starts as null until the caller fills it.
                return new ListBean[size];
            }
        };

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ListBean listBean = (ListBean) obj;
            Log.d("equals",id + "----" + listBean.id +"-----"+ Objects.equals(id, listBean.id) );
            return Objects.equals(id, listBean.id);
        }

        @Override
        public int hashCode() {
            Log.d("equals","hashCode----"+super.hashCode());
            return 0;
        }
    }
}
