/*
 * Model for one dynamic feed entry. It combines author details, a comment, and a reference with
 * its own title, URL, icon and image id. parseJson is the only logic: it builds an entry from a
 * JSON string using org.json opt* getters, so a missing key gives a default value instead of an
 * error. Most fields are public and also have getters and setters; vip_limited and userlevel are
 * private and are reached only through their accessors.
 */
package com.valrato.cc.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicItem {

	public String userCert;
	public String userSun;
	public String userSex;
	public String  userId;
	public String id;
	private int vip_limited;
	public String userName;
	public String userIconUrl;
	public long serverTime;
	public String label;
	public String comment;
	public int commentType;
	public int refType;
	public String refTitle;
	public String refUrl;
	public String refIconUrl;
	public String refImgId;
	private int userlevel;

	/**
	 * Always returns a non-null item. If json is null or empty, the item keeps Java defaults: null
	 * strings and zero numbers. If json cannot be parsed, the only throwing call is the JSONObject
	 * constructor, so the same blank item is returned after the stack trace is printed. For valid
	 * JSON, a missing string key becomes "" rather than null. For example, {"id":"7"} yields id
	 * "7", userName "" and serverTime 0.
	 */
	public static DynamicItem parseJson(String json) {

		DynamicItem item = new DynamicItem();
		try {
			// TextUtils.isEmpty is true for both null and "", so neither reaches the JSON parser.
			if (!TextUtils.isEmpty(json)) {
				JSONObject object = new JSONObject(json);
				// userId is not among the keys read here, so it stays null after parsing.
				item.setId(object.optString("id"));
				item.setUserName(object.optString("userName"));
				item.setUserIconUrl(object.optString("userIconUrl"));
				// optLong returns 0 when the key is missing or its value cannot be read as a
				// number.
				item.setServerTime(object.optLong("serverTime"));
				item.setLabel(object.optString("label"));
				item.setComment(object.optString("comment"));
				item.setCommentType(object.optInt("commentType"));
				
				item.setRefType(object.optInt("refType"));
				item.setRefTitle(object.optString("refTitle"));
				
				item.setRefUrl(object.optString("refUrl"));
				item.setRefIconUrl(object.optString("refIconUrl"));
				item.setRefImgId(object.optString("refImgId"));
				
				item.setUserCert(object.optString("userCert"));
				item.setUserSun(object.optString("userSun"));
				item.setUserSex(object.optString("userSex"));
				// The key names, such as "userlevel" and "vip_limited", must match the JSON
				// exactly, including case and underscores. Otherwise the field falls back to 0.
				item.setUserlevel(object.optInt("userlevel"));
				item.setVip_limited(object.optInt("vip_limited"));
			}
		} catch (JSONException e) {
			// The exception is only printed, never rethrown, so callers cannot tell a parse
			// failure from an empty input.
			e.printStackTrace();
		}
		return item;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public String getUserCert() {
		return userCert;
	}

	public void setUserCert(String userCert) {
		this.userCert = userCert;
	}

	public String getUserSun() {
		return userSun;
	}

	public void setUserSun(String userSun) {
		this.userSun = userSun;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVip_limited() {
		return vip_limited;
	}

	public void setVip_limited(int vip_limited) {
		this.vip_limited = vip_limited;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public int getRefType() {
		return refType;
	}

	public void setRefType(int refType) {
		this.refType = refType;
	}

	public String getRefTitle() {
		return refTitle;
	}

	public void setRefTitle(String refTitle) {
		this.refTitle = refTitle;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public String getRefIconUrl() {
		return refIconUrl;
	}

	public void setRefIconUrl(String refIconUrl) {
		this.refIconUrl = refIconUrl;
	}

	public String getRefImgId() {
		return refImgId;
	}

	public void setRefImgId(String refImgId) {
		this.refImgId = refImgId;
	}

	@Override
	public String toString() {
		// Leaves out userCert, userSun, userSex, vip_limited and userlevel, so log output does not
		// show them.
		return "DynamicItem [id=" + id + ", userId=" + userId + ", userName="
				+ userName + ", userIconUrl=" + userIconUrl + ", serverTime="
				+ serverTime + ", label=" + label + ", comment=" + comment
				+ ", commentType=" + commentType + ", refType=" + refType
				+ ", refTitle=" + refTitle + ", refUrl=" + refUrl
				+ ", refIconUrl=" + refIconUrl + ", refImgId=" + refImgId + "]";
	}

}
