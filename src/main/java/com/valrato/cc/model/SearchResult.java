/*
 * Parses one search result from a JSON string and keeps five values: y, tz, x, name and an int
 * timezone. paresJson fills a new instance through the setters; the getters return those values
 * unchanged.
 */
package com.valrato.cc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult {

	private int timezone;
	private String y;
	private String tz;
	private String x;
	private String name;
	public static SearchResult paresJson(String json){
		SearchResult searchResult=new SearchResult();
		try {
			JSONObject jsonObject=new JSONObject(json);
			searchResult.setY(jsonObject.optString("y"));
			searchResult.setTz(jsonObject.optString("tz"));
			searchResult.setName(jsonObject.optString("name"));
			searchResult.setX(jsonObject.optString("x"));
			searchResult.setTimezone(jsonObject.optInt("timezone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return searchResult;
	}
	public int getTimezone() {
		return timezone;
	}
	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	public String getTz() {
		return tz;
	}
	public void setTz(String tz) {
		this.tz = tz;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return "SearchResult [y=" + y + ", tz=" + tz + ", x=" + x + ", name="
				+ name + ", timezone=" + timezone + "]";
	}
	
	
}
