/*
 * A plain data holder for one message-list entry. Every field is private with a matching getter
 * and setter, and no method does more than read or assign its own field, so any checks on the
 * values sit with the code that fills or reads the bean. Fields keep the server's underscored
 * spelling because Gson matches JSON keys to field names by default when nothing renames them.
 * Renaming a field here would leave it unset after parsing, even though its accessors would still
 * compile.
 */
package com.valrato.cc.model;

/**
 * One entry of the home page message list, read by Gson under the server's field names.
 */
public class ChatMessageBean {

    private String _id;
    /**
     * type and isshow are ints, so a JSON number maps straight in, and a key missing from the
     * reply leaves them at 0.
     */
    private int type;
    private String img_url;
    private String text;
    private String cc_icon;
    private String addTime;
    private String goto_url;
    private String desc;
    private String uname;
    /**
     * time is a long while addTime is kept as text, so the two carry the moment in different forms
     * and are read separately; an unset time reads 0.
     */
    private long time;
    private String click_txt;
    private String uid;
    /**
     * del_key, nrout and applet are stored as given; this class gives them no meaning and never
     * reads them itself.
     */
    private String del_key;
    private String nrout;
    private int isshow;
    private String applet;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCc_icon() {
        return cc_icon;
    }

    public void setCc_icon(String cc_icon) {
        this.cc_icon = cc_icon;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getGoto_url() {
        return goto_url;
    }

    public void setGoto_url(String goto_url) {
        this.goto_url = goto_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getClick_txt() {
        return click_txt;
    }

    public void setClick_txt(String click_txt) {
        this.click_txt = click_txt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDel_key() {
        return del_key;
    }

    public void setDel_key(String del_key) {
        this.del_key = del_key;
    }

    public String getNrout() {
        return nrout;
    }

    public void setNrout(String nrout) {
        this.nrout = nrout;
    }

    public int getIsshow() {
        return isshow;
    }

    public void setIsshow(int isshow) {
        this.isshow = isshow;
    }

    public String getApplet() {
        return applet;
    }

    public void setApplet(String applet) {
        this.applet = applet;
    }
}
