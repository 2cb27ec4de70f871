/*
 * Holds the detail payload of a community thread: the thread record, an error code, an item count,
 * a combined reply list with a separate hot list, and a caller-set index. Each reply
 * (ReplyItemBean) pairs one floor post (FpostBean) with an ArrayList of second-level replies
 * (ZpostItemBean) and per-item display flags. ReplyItemBean, FpostBean, ZpostBean and
 * ZpostItemBean implement Parcelable. Each one rebuilds itself in its Parcel constructor by
 * reading fields in exactly the order its writeToParcel wrote them. ReplyItemBean nests the other
 * two through writeParcelable and writeTypedList. The outer class and ThreadInfoBean have no
 * Parcel support and are plain getter/setter holders.
 */
package com.valrato.cc.commuity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * No logic beyond getters and setters. The getters return the held lists themselves, so a caller
 * that edits a returned list changes this bean's state.
 */
public class CommunityDetailsBean {
    private CommunityListBean.ListBean thread;
    /**
     * Stored as received; nothing in this class interprets the error value.
     */
    private int error;
    /**
     * Independent of list.size(): setting one never updates the other, so they can disagree.
     */
    private int itemCount;
    private List<ReplyItemBean> list;//热门评论和最新评论的集合
    /**
     * A separate reference from list; holding items in both lists does not link the two lists.
     */
    private List<ReplyItemBean> list_hot;
    
    /**
     * Stays 0 until setFirstNewCommentPosition is called; nothing here derives it from list or
     * updates it when list changes.
     */
    private int firstNewCommentPosition;

    public int getFirstNewCommentPosition() {
        return firstNewCommentPosition;
    }

    public void setFirstNewCommentPosition(int firstNewCommentPosition) {
        this.firstNewCommentPosition = firstNewCommentPosition;
    }

    public CommunityListBean.ListBean getThread() {
        return thread;
    }

    public void setThread(CommunityListBean.ListBean thread) {
        this.thread = thread;
    }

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

    public List<ReplyItemBean> getList() {
        return list;
    }

    /**
     * Stores the reference as given, so later edits to the caller's list show through getList.
     */
    public void setList(List<ReplyItemBean> list) {
        this.list = list;
    }

    public List<ReplyItemBean> getList_hot() {
        return list_hot;
    }

    /**
     * Accepts only a LinkedList, but the field is declared as List, so getList_hot hands it back
     * without the LinkedList type.
     */
    public void setList_hot(LinkedList<ReplyItemBean> list_hot) {
        this.list_hot = list_hot;
    }

    /**
     * One entry of the reply list: a floor post, its nested replies, and flags read by the list
     * display. Parcel layout: fpost, zpost, groupTitle, three flag bytes, anonymous,
     * threadAuthorId.
     */
    public static class ReplyItemBean implements Parcelable {
        private FpostBean fpost;//楼层评论的内容
        private ArrayList<ZpostBean.ZpostItemBean> zpost;//是二级评论的集合
        /**
         * Text paired with showGroupTitle; it is parceled and restored like the other fields.
         */
        private String groupTitle;
        private boolean showGroupTitle;//该项是否显示标题(我的跟帖. 热门跟帖等标题)
        private boolean showHotComments;//该项是否显示热门跟帖
        private boolean showLine;//该项是否显示热门跟帖和最新跟帖以下的线
        /**
         * Kept as a String rather than a boolean and passed through the parcel unchanged.
         */
        private String anonymous;
        private String threadAuthorId;//当前楼层回复的帖子创建者ID

        public String getThreadAuthorId() {
            return threadAuthorId;
        }

        public void setThreadAuthorId(String threadAuthorId) {
            this.threadAuthorId = threadAuthorId;
        }

        public String getAnonymous() {
            return anonymous;
        }

        public void setAnonymous(String anonymous) {
            this.anonymous = anonymous;
        }

        /**
         * Leaves every reference null and every flag false, for code that fills the bean through
         * setters.
         */
        public ReplyItemBean() {
        }

        /**
         * Reads in the same order writeToParcel writes. Reading any field out of order shifts
         * every later value and can throw on a type mismatch.
         */
        protected ReplyItemBean(Parcel in) {
            // Passing FpostBean's class loader lets readParcelable find FpostBean.CREATOR. A null
            // loader would fall back to the framework loader, which can fail to resolve app
            // classes.
            this.fpost = in.readParcelable(FpostBean.class.getClassLoader());
            // Pairs with writeTypedList below. Each element is rebuilt through
            // ZpostItemBean.CREATOR, and a null list written there comes back as null here.
            this.zpost = in.createTypedArrayList(ZpostBean.ZpostItemBean.CREATOR);
            this.groupTitle = in.readString();
            // Booleans travel as one byte each: 1 for true, 0 for false, and any non-zero byte
            // reads back as true.
            this.showGroupTitle = in.readByte() != 0;
            this.showHotComments = in.readByte() != 0;
            this.showLine = in.readByte() != 0;
            this.anonymous = in.readString();
            this.threadAuthorId = in.readString();
        }

        /**
         * The Parcelable contract requires a public static CREATOR field, which the platform looks
         * up to rebuild instances from a Parcel.
         */
        public static final Creator<ReplyItemBean> CREATOR = new Creator<ReplyItemBean>() {
            @Override
            public ReplyItemBean createFromParcel(Parcel in) {
                return new ReplyItemBean(in);
            }

            @Override
            public ReplyItemBean[] newArray(int size) {
                // Returns an array of nulls of the requested size, used by the platform's array
                // readers.
                return new ReplyItemBean[size];
            }
        };

        /**
         * 0 because no field of this bean holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // flags is forwarded so the nested FpostBean is written under the same context, for
            // example PARCELABLE_WRITE_RETURN_VALUE.
            dest.writeParcelable(this.fpost, flags);
            // writeTypedList writes each element's fields without a class name, which is why the
            // reader must supply ZpostItemBean.CREATOR explicitly.
            dest.writeTypedList(this.zpost);
            dest.writeString(this.groupTitle);
            // Keep these three byte writes in the same order as the three byte reads in the Parcel
            // constructor.
            dest.writeByte(this.showGroupTitle ? (byte) 1 : (byte) 0);
            dest.writeByte(this.showHotComments ? (byte) 1 : (byte) 0);
            dest.writeByte(this.showLine ? (byte) 1 : (byte) 0);
            // anonymous and threadAuthorId come last. Any new field must be appended at the same
            // position here and in the Parcel constructor.
            dest.writeString(this.anonymous);
            dest.writeString(this.threadAuthorId);
        }

        public FpostBean getFpost() {
            return fpost;
        }

        public void setFpost(FpostBean fpost) {
            this.fpost = fpost;
        }

        public ArrayList<ZpostBean.ZpostItemBean> getZpost() {
            return zpost;
        }

        public void setZpost(ArrayList<ZpostBean.ZpostItemBean> zpost) {
            this.zpost = zpost;
        }

        public String getGroupTitle() {
            return groupTitle;
        }

        public void setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle;
        }

        public boolean isShowGroupTitle() {
            return showGroupTitle;
        }

        public void setShowGroupTitle(boolean showGroupTitle) {
            this.showGroupTitle = showGroupTitle;
        }

        public boolean isShowHotComments() {
            return showHotComments;
        }

        public void setShowHotComments(boolean showHotComments) {
            this.showHotComments = showHotComments;
        }

        public boolean isShowLine() {
            return showLine;
        }

        public void setShowLine(boolean showLine) {
            this.showLine = showLine;
        }

        /**
         * Flat record of one floor post. Each of its 31 fields is written and read back in
         * declaration order, so the field list above doubles as the parcel layout.
         */
        public static class FpostBean implements Parcelable {
            private String gid;
            private String tid;
            private String title;
            private String text;
            /**
             * A long, so both sides use writeLong/readLong; changing the type means changing both
             * calls together.
             */
            private long serverTime;
            private String authorId;
            private String rpid;
            private String farpid;
            private int rseq;
            private String rtext;//被回复人创建的内容(被回复楼层的主内容)
            /**
             * A long here but an int in ZpostItemBean, so the two classes cannot copy each other's
             * parcel calls for this field.
             */
            private long rtime;//被回复人创建时间
            private String raid;
            private int seq;
            private int loveCount;
            /**
             * An int rather than a boolean; this class only stores and parcels it, never tests it.
             */
            private int deleted;
            private String id;
            private String authorName;
            private String authorIconUrl;
            private String rname;
            private String riconUrl;
            private String cert;//笔友认证
            private String cCert;//明星认证
            private String sex;
            private String sun;
            private String lv;
            private String vip;
            /**
             * Parceled as one byte, 1 or 0.
             */
            private boolean loveIt;//是否赞过一级评论
            private int best;
            /**
             * Package-private unlike its neighbours, so code in this package can reach the field
             * without the accessors.
             */
            String replyText;
            private String domain;
            private int replyNum;

            public int getReplyNum() {
                return replyNum;
            }

            public void setReplyNum(int replyNum) {
                this.replyNum = replyNum;
            }

            public String getDomain() {
                return domain;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }

            public String getReplyText() {
                return replyText;
            }

            public void setReplyText(String replyText) {
                this.replyText = replyText;
            }

            /**
             * Leaves strings null and numbers 0, for code that fills the bean through setters.
             */
            public FpostBean() {
            }

            /**
             * Mirrors writeToParcel. serverTime and rtime use readLong, loveIt is one byte, the
             * int fields use readInt and the rest are strings. A mismatched read type misaligns
             * every following field.
             */
            protected FpostBean(Parcel in) {
                this.gid = in.readString();
                this.tid = in.readString();
                this.title = in.readString();
                this.text = in.readString();
                this.serverTime = in.readLong();
                this.authorId = in.readString();
                this.rpid = in.readString();
                this.farpid = in.readString();
                this.rseq = in.readInt();
                this.rtext = in.readString();
                this.rtime = in.readLong();
                this.raid = in.readString();
                this.seq = in.readInt();
                this.loveCount = in.readInt();
                this.deleted = in.readInt();
                this.id = in.readString();
                this.authorName = in.readString();
                this.authorIconUrl = in.readString();
                this.rname = in.readString();
                this.riconUrl = in.readString();
                this.cert = in.readString();
                this.cCert = in.readString();
                this.sex = in.readString();
                this.sun = in.readString();
                this.lv = in.readString();
                this.vip = in.readString();
                this.loveIt = in.readByte() != 0;
                this.best = in.readInt();
                this.replyText = in.readString();
                this.domain = in.readString();
                // replyNum is the last value written, so it must be the last one read.
                this.replyNum = in.readInt();
            }

            public static final Creator<FpostBean> CREATOR = new Creator<FpostBean>() {
                @Override
                public FpostBean createFromParcel(Parcel in) {
                    return new FpostBean(in);
                }

                @Override
                public FpostBean[] newArray(int size) {
                    return new FpostBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            public String getGid() {
                return gid;
            }

            public void setGid(String gid) {
                this.gid = gid;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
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

            public String getRpid() {
                return rpid;
            }

            public void setRpid(String rpid) {
                this.rpid = rpid;
            }

            public String getFarpid() {
                return farpid;
            }

            public void setFarpid(String farpid) {
                this.farpid = farpid;
            }

            public int getRseq() {
                return rseq;
            }

            public void setRseq(int rseq) {
                this.rseq = rseq;
            }

            public String getRtext() {
                return rtext;
            }

            public void setRtext(String rtext) {
                this.rtext = rtext;
            }

            public long getRtime() {
                return rtime;
            }

            public void setRtime(long rtime) {
                this.rtime = rtime;
            }

            public String getRaid() {
                return raid;
            }

            public void setRaid(String raid) {
                this.raid = raid;
            }

            public int getSeq() {
                return seq;
            }

            public void setSeq(int seq) {
                this.seq = seq;
            }

            public int getLoveCount() {
                return loveCount;
            }

            public void setLoveCount(int loveCount) {
                this.loveCount = loveCount;
            }

            public int getDeleted() {
                return deleted;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAuthorName() {
                return authorName;
            }

            public void setAuthorName(String authorName) {
                this.authorName = authorName;
            }

            public String getAuthorIconUrl() {
                return authorIconUrl;
            }

            public void setAuthorIconUrl(String authorIconUrl) {
                this.authorIconUrl = authorIconUrl;
            }

            public String getRname() {
                return rname;
            }

            public void setRname(String rname) {
                this.rname = rname;
            }

            public String getRiconUrl() {
                return riconUrl;
            }

            public void setRiconUrl(String riconUrl) {
                this.riconUrl = riconUrl;
            }

            public String getCert() {
                return cert;
            }

            public void setCert(String cert) {
                this.cert = cert;
            }

            /**
             * The accessor is named getC_cert but returns the cCert field; the setter pairs with
             * it the same way.
             */
            public String getC_cert() {
                return cCert;
            }

            public void setC_cert(String c_cert) {
                this.cCert = c_cert;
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

            public String getLv() {
                return lv;
            }

            public void setLv(String lv) {
                this.lv = lv;
            }

            public String getVip() {
                return vip;
            }

            public void setVip(String vip) {
                this.vip = vip;
            }

            public boolean isLoveIt() {
                return loveIt;
            }

            public void setLoveIt(boolean loveIt) {
                this.loveIt = loveIt;
            }

            public int getBest() {
                return best;
            }

            public void setBest(int best) {
                this.best = best;
            }

            /**
             * The field order here is FpostBean's parcel layout and must stay identical to the
             * Parcel constructor above.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.gid);
                dest.writeString(this.tid);
                dest.writeString(this.title);
                dest.writeString(this.text);
                dest.writeLong(this.serverTime);
                dest.writeString(this.authorId);
                dest.writeString(this.rpid);
                dest.writeString(this.farpid);
                dest.writeInt(this.rseq);
                dest.writeString(this.rtext);
                dest.writeLong(this.rtime);
                dest.writeString(this.raid);
                dest.writeInt(this.seq);
                dest.writeInt(this.loveCount);
                dest.writeInt(this.deleted);
                dest.writeString(this.id);
                dest.writeString(this.authorName);
                dest.writeString(this.authorIconUrl);
                dest.writeString(this.rname);
                dest.writeString(this.riconUrl);
                dest.writeString(this.cert);
                dest.writeString(this.cCert);
                dest.writeString(this.sex);
                dest.writeString(this.sun);
                dest.writeString(this.lv);
                dest.writeString(this.vip);
                // Writes 1 or 0, which the constructor reads back as != 0.
                dest.writeByte(this.loveIt ? (byte) 1 : (byte) 0);
                dest.writeInt(this.best);
                dest.writeString(this.replyText);
                dest.writeString(this.domain);
                dest.writeInt(this.replyNum);
            }
        }

        /**
         * Wraps a string-keyed map of second-level replies together with a loadMore int.
         * ReplyItemBean does not use this wrapper; it keeps an ArrayList of ZpostItemBean
         * directly.
         */
        public static class ZpostBean implements Parcelable {
            private Map<String, ZpostItemBean> zPost;//二级评论的具体详细内容
            /**
             * An int, not a boolean; its accessors are spelled getLoadmore/setLoadmore.
             */
            private int loadMore;//加载更多

            public ZpostBean() {
            }

            /**
             * Reads back the single int that writeToParcel writes.
             */
            protected ZpostBean(Parcel in) {
                this.loadMore = in.readInt();
            }

            public static final Creator<ZpostBean> CREATOR = new Creator<ZpostBean>() {
                @Override
                public ZpostBean createFromParcel(Parcel in) {
                    return new ZpostBean(in);
                }

                @Override
                public ZpostBean[] newArray(int size) {
                    return new ZpostBean[size];
                }
            };

            public Map<String, ZpostItemBean> getzPost() {
                return zPost;
            }

            public void setzPost(Map<String, ZpostItemBean> zPost) {
                this.zPost = zPost;
            }

            public int getLoadmore() {
                return loadMore;
            }

            public void setLoadmore(int loadmore) {
                this.loadMore = loadmore;
            }

            /**
             * Writes only loadMore, matching the one read in the Parcel constructor.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.loadMore);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * One second-level reply. Unlike FpostBean it has no icon URL, loveIt, best, domain or
             * replyNum fields, rtime is an int, and it adds itemId, isano, threadAuthorId, first
             * and last.
             */
            public static class ZpostItemBean implements Parcelable {
                /**
                 * A separate field from id; get_id and set_id read and write this field, not id.
                 */
                private String itemId;
                private String gid;
                private String tid;
                private String title;
                private String text;
                private long serverTime;
                private String threadAuthorId;//当前二级评论回复的帖子创建者ID
                private String authorId;
                private String rpid;
                private String farpid;
                private int rseq;
                private String rtext;
                /**
                 * An int here but a long in FpostBean. The writeInt/readInt pair below must change
                 * together if the type changes.
                 */
                private int rtime;
                private String raid;
                private int seq;
                private int loveCount;
                private int deleted;
                private String id;
                private String authorName;
                private String rname;
                private String cert;//笔友
                private String cCert;//明星
                private String sex;
                private String sun;
                private String lv;
                private String vip;
                private String replyText;
                private String isano;//是否匿名
                /**
                 * Plain flags set by callers; nothing in this class derives them from a position
                 * in a list.
                 */
                private boolean first;
                private boolean last;

                public String getIsano() {
                    return isano;
                }

                public void setIsano(String isano) {
                    this.isano = isano;
                }

                public String getThreadAuthorId() {
                    return threadAuthorId;
                }

                public void setThreadAuthorId(String threadAuthorId) {
                    this.threadAuthorId = threadAuthorId;
                }

                public boolean isFirst() {
                    return first;
                }

                public void setFirst(boolean first) {
                    this.first = first;
                }

                public boolean isLast() {
                    return last;
                }

                public void setLast(boolean last) {
                    this.last = last;
                }

                public ZpostItemBean() {
                }

                /**
                 * Follows writeToParcel's order, which differs from declaration order.
                 * threadAuthorId is declared seventh but is the last string read.
                 */
                protected ZpostItemBean(Parcel in) {
                    this.itemId = in.readString();
                    this.gid = in.readString();
                    this.tid = in.readString();
                    this.title = in.readString();
                    this.text = in.readString();
                    this.serverTime = in.readLong();
                    this.authorId = in.readString();
                    this.rpid = in.readString();
                    this.farpid = in.readString();
                    this.rseq = in.readInt();
                    this.rtext = in.readString();
                    this.rtime = in.readInt();
                    this.raid = in.readString();
                    this.seq = in.readInt();
                    this.loveCount = in.readInt();
                    this.deleted = in.readInt();
                    this.id = in.readString();
                    this.authorName = in.readString();
                    this.rname = in.readString();
                    this.cert = in.readString();
                    this.cCert = in.readString();
                    this.sex = in.readString();
                    this.sun = in.readString();
                    this.lv = in.readString();
                    this.vip = in.readString();
                    this.replyText = in.readString();
                    this.isano = in.readString();
                    this.threadAuthorId = in.readString();
                }

                /**
                 * ReplyItemBean's Parcel constructor passes this CREATOR to createTypedArrayList
                 * to rebuild its zpost list.
                 */
                public static final Creator<ZpostItemBean> CREATOR = new Creator<ZpostItemBean>() {
                    @Override
                    public ZpostItemBean createFromParcel(Parcel in) {
                        return new ZpostItemBean(in);
                    }

                    @Override
                    public ZpostItemBean[] newArray(int size) {
                        return new ZpostItemBean[size];
                    }
                };

                /**
                 * Returns itemId, not id; the two fields are set independently.
                 */
                public String get_id() {
                    return itemId;
                }

                public void set_id(String id) {
                    this.itemId = id;
                }

                public String getGid() {
                    return gid;
                }

                public void setGid(String gid) {
                    this.gid = gid;
                }

                public String getTid() {
                    return tid;
                }

                public void setTid(String tid) {
                    this.tid = tid;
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

                public String getRpid() {
                    return rpid;
                }

                public void setRpid(String rpid) {
                    this.rpid = rpid;
                }

                public String getFarpid() {
                    return farpid;
                }

                public void setFarpid(String farpid) {
                    this.farpid = farpid;
                }

                public int getRseq() {
                    return rseq;
                }

                public void setRseq(int rseq) {
                    this.rseq = rseq;
                }

                public String getRtext() {
                    return rtext;
                }

                public void setRtext(String rtext) {
                    this.rtext = rtext;
                }

                public int getRtime() {
                    return rtime;
                }

                /**
                 * Takes an int, matching the field; a long time value would have to be narrowed by
                 * the caller.
                 */
                public void setRtime(int rtime) {
                    this.rtime = rtime;
                }

                public String getRaid() {
                    return raid;
                }

                public void setRaid(String raid) {
                    this.raid = raid;
                }

                public int getSeq() {
                    return seq;
                }

                public void setSeq(int seq) {
                    this.seq = seq;
                }

                public int getLoveCount() {
                    return loveCount;
                }

                public void setLoveCount(int loveCount) {
                    this.loveCount = loveCount;
                }

                public int getDeleted() {
                    return deleted;
                }

                public void setDeleted(int deleted) {
                    this.deleted = deleted;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getAuthorName() {
                    return authorName;
                }

                public void setAuthorName(String authorName) {
                    this.authorName = authorName;
                }

                public String getRname() {
                    return rname;
                }

                public void setRname(String rname) {
                    this.rname = rname;
                }

                public String getCert() {
                    return cert;
                }

                public void setCert(String cert) {
                    this.cert = cert;
                }

                /**
                 * The accessor is named getC_cert but returns the cCert field.
                 */
                public String getC_cert() {
                    return cCert;
                }

                public void setC_cert(String c_cert) {
                    this.cCert = c_cert;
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

                public String getLv() {
                    return lv;
                }

                public void setLv(String lv) {
                    this.lv = lv;
                }

                public String getVip() {
                    return vip;
                }

                public void setVip(String vip) {
                    this.vip = vip;
                }

                public String getReplyText() {
                    return replyText;
                }

                public void setReplyText(String replyText) {
                    this.replyText = replyText;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Keep this in step with the Parcel constructor. Any new field must be appended to
                 * both at the same place.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.itemId);
                    dest.writeString(this.gid);
                    dest.writeString(this.tid);
                    dest.writeString(this.title);
                    dest.writeString(this.text);
                    dest.writeLong(this.serverTime);
                    dest.writeString(this.authorId);
                    dest.writeString(this.rpid);
                    dest.writeString(this.farpid);
                    dest.writeInt(this.rseq);
                    dest.writeString(this.rtext);
                    // rtime is written as an int here, while FpostBean writes its rtime as a long.
                    dest.writeInt(this.rtime);
                    dest.writeString(this.raid);
                    dest.writeInt(this.seq);
                    dest.writeInt(this.loveCount);
                    dest.writeInt(this.deleted);
                    dest.writeString(this.id);
                    dest.writeString(this.authorName);
                    dest.writeString(this.rname);
                    dest.writeString(this.cert);
                    dest.writeString(this.cCert);
                    dest.writeString(this.sex);
                    dest.writeString(this.sun);
                    dest.writeString(this.lv);
                    dest.writeString(this.vip);
                    dest.writeString(this.replyText);
                    dest.writeString(this.isano);
                    // Written last to match the read order. Moving it next to its declaration
                    // would require moving the read as well.
                    dest.writeString(this.threadAuthorId);
                }
            }
        }
    }

    /**
     * Plain holder with no Parcelable support. No method in this class refers to it, and its
     * fields are only reachable through the accessors below.
     */
    public static class ThreadInfoBean {

        private String title;
        private String text;
        private long serverTime;
        private String authorId;
        private String gid;
        /**
         * score and scoring are two separate String fields; neither is derived from the other.
         */
        private String score;
        private int seq;
        private String imgId;
        /**
         * deleted, closed and isforbid are ints that this class stores without interpreting.
         */
        private int deleted;
        private int closed;
        private int level;
        private int isforbid;
        private int replyCount;
        /**
         * Typed as Object, so callers must check the runtime type before use; the getter returns
         * it unconverted. The same holds for bestAuthorId.
         */
        private Object bestAnswId;
        private Object bestAuthorId;
        private String scoring;
        private String anonymous;
        /**
         * An int, while serverTime is a long.
         */
        private int seeTime;
        private String authorName;
        private String iconId;
        private String id;
        private String authorIconUrl;
        private String sex;
        private String sun;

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

        public int getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(int replyCount) {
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

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAuthorIconUrl() {
            return authorIconUrl;
        }

        public void setAuthorIconUrl(String authorIconUrl) {
            this.authorIconUrl = authorIconUrl;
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
    }
}
