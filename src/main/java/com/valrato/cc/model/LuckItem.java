package com.valrato.cc.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckItem implements Serializable{
	private int age;
	private int emot;
	private int health;
	private int inte;
	private int love;
	private int rp;
	private String luck;
	private String name;
	
	/**
	 * Never returns null. Empty or invalid JSON yields an item with zero scores and null strings.
	 */
	public static LuckItem paresJson(String json) {
		LuckItem item = new LuckItem();

		try {
			// TextUtils.isEmpty also covers null, so no JSONObject is built for it.
			if (!TextUtils.isEmpty(json)) {
				JSONObject object = new JSONObject(json);
				// Absent keys become "" for strings and 0 for ints, which cannot be told apart
				// from a real zero score.
				item.setName(object.optString("name"));
				item.setAge(object.optInt("age"));
				item.setEmot(object.optInt("emot"));
				item.setLove(object.optInt("love"));
				item.setHealth(object.optInt("health"));
				item.setInte(object.optInt("inte"));
				item.setRp(object.optInt("rp"));
				item.setLuck(object.optString("luck"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * @return the rp
	 */
	public int getRp() {
		return rp;
	}

	/**
	 * @param rp
	 *            the rp to set
	 */
	public void setRp(int rp) {
		this.rp = rp;
	}

	/**
	 * @return the health
	 */
	public int getHealth() {
		return health;
	}
	/**
	 * @param health
	 *            the health to set
	 */
	public void setHealth(int health) {
		this.health = health;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the luck
	 */
	public String getLuck() {
		return luck;
	}
	/**
	 * @param luck
	 *            the luck to set
	 */
	public void setLuck(String luck) {
		this.luck = luck;
	}
	/**
	 * @return the inte
	 */
	public int getInte() {
		return inte;
	}
	/**
	 * @param inte
	 *            the inte to set
	 */
	public void setInte(int inte) {
		this.inte = inte;
	}
	/**
	 * @return the emot
	 */
	public int getEmot() {
		return emot;
	}
	/**
	 * @param emot
	 *            the emot to set
	 */
	public void setEmot(int emot) {
		this.emot = emot;
	}
	/**
	 * @return the love
	 */
	public int getLove() {
		return love;
	}
	/**
	 * @param love
	 *            the love to set
	 */
	public void setLove(int love) {
		this.love = love;
	}
	/**
	 * @return the age
	 */
	public int getAge() {
		return age;
	}
	/**
	 * @param age
	 *            the age to set
	 */
	public void setAge(int age) {
		this.age = age;
	}
	@Override
	public String toString() {
		// Includes every field, so it is usable for logging a whole item.
		return "LuckItem [name=" + name + ", luck=" + luck + ", inte=" + inte + ", emot=" + emot + ", love=" + love + ", age=" + age + ", rp=" + rp + ", health=" + health+ "]";
	}
	
}
