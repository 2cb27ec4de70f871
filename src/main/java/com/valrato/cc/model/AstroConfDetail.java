/*
 * One display row of a configuration list, made of a title, a content text, a detail text and a
 * flag that marks the row as a group heading; AstroConfig.getConfitList builds these rows.
 */
package com.valrato.cc.model;

public class AstroConfDetail {
	private String astroTitle;
	private String astroContext;
	private String astroDetail;
	/**
	 * The boolean property follows bean naming, so the field isTitle is reached through isTitle()
	 * and setTitle(boolean).
	 */
	private boolean isTitle;
	public String getAstroDetail() {
		return astroDetail;
	}
	public void setAstroDetail(String astroDetail) {
		this.astroDetail = astroDetail;
	}
	public String getAstroTitle() {
		return astroTitle;
	}
	public void setAstroTitle(String astroTitle) {
		this.astroTitle = astroTitle;
	}
	public String getAstroContext() {
		return astroContext;
	}
	public void setAstroContext(String astroContext) {
		this.astroContext = astroContext;
	}


	public boolean isTitle() {
		return isTitle;
	}
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}
	@Override
	public String toString() {
		// The fields print in a different order from their declarations.
		return "AstroConfDetail [astroTitle=" + astroTitle + ", astroContext=" + astroContext
				+ ", isTitle=" + isTitle + ", astroDetail=" + astroDetail + "]";
	}
}
