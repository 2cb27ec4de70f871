/*
 * Builds a user profile from a JSON string and keeps it as plain fields. parseJson is the entry
 * point: it parses the text once, copies fourteen keys into the fields through the setters and
 * returns the instance. It also returns an instance when parsing fails. Beyond that, the getters
 * and setters just store and return values. Some fields hold overlapping data from separate keys,
 * such as cert and c_cert, or icon, iconUrl and icon_l.
 */
package com.valrato.cc.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息model
 */
public class UserInfo {
	private String id;
	private String icon;
	private String sex;//性别
	private String username;

	private String level;//级别
	private String cert; // 是否认证
	/**
	 * cert and c_cert are filled from the separate JSON keys cert and c_cert; neither is derived
	 * from the other.
	 */
	private String c_cert; // 是否认证
	private int vip_limited; // 是否VIP
	private String followed; // 标识是否是偶像字段
	private String lv;//音符等级
	private String sun;

	private String name;

	private String icon_l;


	public String getIcon_l() {
		return icon_l;
	}

	public void setIcon_l(String icon_l) {
		this.icon_l = icon_l;
	}

	public static UserInfo parseJson(String infoJson) {
		UserInfo userInfo = new UserInfo();
		try {
			// TextUtils.isEmpty treats null and empty input alike, so either one skips parsing and
			// returns an instance with every String null and vip_limited 0.
			if (!TextUtils.isEmpty(infoJson)) {
				// Malformed text throws here before any setter runs, so the catch returns the same
				// all-default instance as empty input. A valid object with missing keys instead
				// gives empty Strings and a vip_limited of 0.
				JSONObject jsonObject = new JSONObject(infoJson);
				userInfo.setId(jsonObject.optString("id"));
				userInfo.setIcon(jsonObject.optString("icon"));
				userInfo.setSex(jsonObject.optString("sex"));
				userInfo.setUsername(jsonObject.optString("username"));
				userInfo.setLevel(jsonObject.optString("level"));
				userInfo.setCert(jsonObject.optString("cert"));
				userInfo.setC_cert(jsonObject.optString("c_cert"));
				// vip_limited is read with optInt, so a missing or non-numeric value becomes 0.
				userInfo.setVip_limited(jsonObject.optInt("vip_limited"));
				userInfo.setFollowed(jsonObject.optString("followed"));
				userInfo.setLv(jsonObject.optString("lv"));
				userInfo.setSun(jsonObject.optString("sun"));
				userInfo.setName(jsonObject.optString("name"));
				userInfo.setIconUrl(jsonObject.optString("iconUrl"));
				userInfo.setIcon_l(jsonObject.optString("icon_l"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String iconUrl;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public int getVip_limited() {
		return vip_limited;
	}

	public void setVip_limited(int vip_limited) {
		this.vip_limited = vip_limited;
	}

	public String getFollowed() {
		return followed;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getSun() {
		return sun;
	}

	public void setSun(String sun) {
		this.sun = sun;
	}

	public String getC_cert() {
		return c_cert;
	}

	public void setC_cert(String c_cert) {
		this.c_cert = c_cert;
	}

	@Override
	public String toString() {
		// Prints every field except icon_l, so that value never shows in this output.
		return "UserInfo{" +
				"id='" + id + '\'' +
				", icon='" + icon + '\'' +
				", sex='" + sex + '\'' +
				", username='" + username + '\'' +
				", level='" + level + '\'' +
				", cert='" + cert + '\'' +
				", vip_limited=" + vip_limited +
				", followed='" + followed + '\'' +
				", lv='" + lv + '\'' +
				", sun='" + sun + '\'' +
				", c_cert='" + c_cert + '\'' +
				", name='" + name + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				'}';
	}
}
