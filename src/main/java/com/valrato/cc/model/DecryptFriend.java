/*
 * Holds one friend row as six private string fields. Each field has a plain getter and setter that
 * neither checks nor converts the value set.
 */
package com.valrato.cc.model;

/** One friend of the friend-circle decoding list with the match score. */
public class DecryptFriend {

    private String id;
    private String name;
    private String icon;
    private String sex;
    /**
     * score is a String rather than a number, so it carries whatever text is set; any numeric
     * comparison or sort has to parse it first, and a null or non-numeric value would make that
     * parse fail.
     */
    private String score;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
