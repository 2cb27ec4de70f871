/*
 * Holds a single int canLink, set by constructor or setter; defaults to 0.
 */
package com.valrato.cc.model;

public class LinkMikeStateBean {

	private int canLink;

	public int getCanLink() {
		return canLink;
	}

	public void setCanLink(int canLink) {
		this.canLink = canLink;
	}

	public LinkMikeStateBean() {
	}

	public LinkMikeStateBean(int canLink) {
		this.canLink = canLink;
	}

}
