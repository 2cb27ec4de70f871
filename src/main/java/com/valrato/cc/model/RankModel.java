/*
 * Holds one ranking row with no logic: follow and praise are ints, and the rest are strings.
 */
package com.valrato.cc.model;

/** A user on a group's ranking board: likes received in the last days, and whether the viewer follows them (1). */
public class RankModel {
    /**
     * An int flag rather than a boolean, so test it against 1 rather than for non-zero, since
     * other values are not defined here.
     */
    private int follow;
    private String icon;
    private String id;
    private String username;
    /**
     * A like count that stays 0 when never set, which a list cannot tell apart from a real zero.
     */
    private int praise;
    /**
     * sex and sun are free strings, and no set of allowed values is enforced.
     */
    private String sex;
    private String sun;


    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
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
