/*
 * Mutable, serializable holder for one thread post: author data, text, counters such as reads,
 * replies and loves, flags and several ids. Each field is reached only through its getter and
 * setter, which store and return values unchanged without validation. Because the class is
 * Serializable, whole instances can be written out and read back with standard Java serialization.
 * The field types and the version id therefore decide which earlier serialized data can be
 * restored.
 */
package com.valrato.cc.model;

import java.io.Serializable;

public class ThreadModel implements Serializable{
    /**
     * Kept fixed at 1L. Java serialization rejects a stream whose recorded version id differs, so
     * changing this makes earlier serialized instances unreadable. Adding fields under the same id
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;
	private String authorIconUrl;
	private String authorId;
	private String authorName;
	private String bestAnswId;
	/**
	 * closed and deleted are plain ints rather than booleans. No method limits them to particular
	 * values, so callers must agree on what each number means.
	 */
	private int closed;
	private String dataUrl;
	private int deleted;
	private int expCount;
	private String gid;
	private String groupId;
	/**
	 * id, threadId, gid and groupId are four independent Strings; nothing here links them or
	 * checks them against each other.
	 */
	private String id;
	private String imageUrl;
	private boolean isTop;
	private int level;
	private int loveCount;
	private String operation;
	private int readCount;
	private int replyCount;
	private int score;
	private int seq;
	/**
	 * serverTime is a long, unlike the int counters, and is stored exactly as given.
	 */
	private long serverTime;
	private String sex;
	private String sun;
	private String text;
	private String threadId;
	private String title;
	/**
	 * The getter isTop and the setter setIsTop name different bean properties, top and isTop.
	 * Tools that pair accessors by name will not treat them as one read-write property.
	 */
	public boolean isTop() {
		return isTop;
	}
	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getThreadId() {
		return threadId;
	}
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	public String getBestAnswId() {
		return bestAnswId;
	}
	public void setBestAnswId(String bestAnswId) {
		this.bestAnswId = bestAnswId;
	}
	public int getExpCount() {
		return expCount;
	}
	public void setExpCount(int expCount) {
		this.expCount = expCount;
	}
	public int getReadCount() {
		return readCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	/**
	 * loveIt is declared among the methods but is an ordinary instance field. It is serialized
	 * like the others and defaults to false.
	 */
	private boolean loveIt;

	public boolean isLoveIt() {
		return loveIt;
	}

	public void setLoveIt(boolean loveIt) {
		this.loveIt = loveIt;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAuthorIconUrl() {
		return authorIconUrl;
	}

	public void setAuthorIconUrl(String authorIconUrl) {
		this.authorIconUrl = authorIconUrl;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}
    public String getSun() {
        return sun;
    }

    public void setSun(String sun) {
        this.sun = sun;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
	public String toString() {
		// Prints every instance field; a newly added field appears here only if it is appended by
		// hand.
		return "ThreadModel{" +
				"loveIt=" + loveIt +
				", text='" + text + '\'' +
				", replyCount=" + replyCount +
				", imageUrl='" + imageUrl + '\'' +
				", authorIconUrl='" + authorIconUrl + '\'' +
				", score=" + score +
				", deleted=" + deleted +
				", authorId='" + authorId + '\'' +
				", id='" + id + '\'' +
				", title='" + title + '\'' +
				", level=" + level +
				", loveCount=" + loveCount +
				", dataUrl='" + dataUrl + '\'' +
				", authorName='" + authorName + '\'' +
				", serverTime=" + serverTime +
				", seq=" + seq +
				", gid='" + gid + '\'' +
				", closed=" + closed +
				", readCount=" + readCount +
				", expCount=" + expCount +
				", bestAnswId='" + bestAnswId + '\'' +
				", threadId='" + threadId + '\'' +
				", groupId='" + groupId + '\'' +
				", operation='" + operation + '\'' +
                ", sun='" + sun + '\'' +
                ", sex='" + sex + '\'' +
				", isTop=" + isTop +
				'}';
	}
}
