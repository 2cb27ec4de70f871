/*
 * Models one response row for a multi-type list and is Serializable. getItemType takes the view
 * type from post_type on a detail page and from the stored type field otherwise. getPlayUrl does
 * not return the stored playUrl. Instead it builds an HTML page whose audio element points at
 * AudioPlayer.audioBaseUrl joined with audioUrl, starts playback on load, and calls
 * ceceapp.isOver() when the audio ends. getStopUrl always returns an empty string.
 */
package com.valrato.cc.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valrato.cc.cecehelper.AudioPlayer;

import java.io.Serializable;

public class ResponseModel implements MultiItemEntity,Serializable{
    private String tid;
    private String rid;
    private String gid;
    private String authord;
    private String name;
    private String icon;
    private String tag;
    private long time;
    private String text;    //语音对话形内容
    private String post_txt;    //文字对话内容
    private int seq;
    private int audioTime;  //片段时长
    private String audioUrl;
    /**
     * A plain int with no conversion applied here.
     */
    private int money2;
    private int type;   //用来布局
    private int isgood;
    private String lable;   //标签
    private String playUrl; //播放语音用
    private String stopUrl; //停止播放用
    private boolean isPlaying;  //判断是否正在播放
    private int isAuthor;       //是否是作者本人
    private boolean isLoading;  //是否为播放加载状态
    private String post_type;
    /**
     * Switches getItemType between the post_type mapping (true) and the stored type value (false).
     */
    private boolean isDetailPage;   //是否为详情页
    /**
     * Flag only stored and returned here; nothing in this class reads it.
     */
    private boolean isTextExpand;

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    private String dataUrl;

    public boolean isTextExpand() {
        return isTextExpand;
    }

    public void setTextExpand(boolean expand) {
        isTextExpand = expand;
    }

    public boolean isDetailPage() {
        return isDetailPage;
    }

    public void setIsDetailPage(boolean detailPage) {
        isDetailPage = detailPage;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getMoney2() {
        return money2;
    }

    public void setMoney2(int money2) {
        this.money2 = money2;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(int author) {
        isAuthor = author;
    }

    /**
     * Ignores the playUrl field that setPlayUrl writes; each call builds a fresh page, so a change
     * to audioUrl shows up at once. The same address is listed twice, as audio/mp3 and as
     * audio/ogg, and the page plays the first source it can decode. When audioUrl is null, the
     * concatenation puts the text "null" after the base URL. The isOver call only works if an
     * object named ceceapp is in scope for the page's script.
     */
    public String getPlayUrl() {
        return "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "\t<meta charset=\"UTF-8\">\n" +
                "\t<title>音乐播放</title>\n" +
                "\n" +
                "</head>\n" +
                "<body onload=\"startPlay()\">\n" +
                "\t<div class=\"J_audio\">\n" +
                "\t\t<audio id=\"music\"  controls=\"controls\" style=\"width:100%;\" controlsList=\"nodownload\" onended=\"audioEnded()\">\n" +
                "\t\t    <source src=\""+ AudioPlayer.audioBaseUrl+getAudioUrl()+"\" type=\"audio/mp3\"/>\n" +
                "\t\t    <source src=\""+AudioPlayer.audioBaseUrl+getAudioUrl()+"\" type=\"audio/ogg\"/>\n" +
                "\t\t</audio>\n" +
                "\t\t<span class=\"J_span\"></span>\t\t\t\n" +
                "\t</div>\n" +
                "\t\t<script type=\"text/javascript\">\n" +
                "\t\t\tfunction audioEnded(){\n" +
                "\t\t\t\tceceapp.isOver();\n" +
                "\t\t\t}\n" +
                "\n" +
                "\t\t\tfunction startPlay(){\n" +
                "\t\t\t\tvar audio = document.getElementById('music');\n" +
                "\t\t\t\taudio.play();\n" +
                "\t\t\t}\n" +
                "\t\t</script>\n" +
                "</body>\n" +
                "</html>";
    }

    /**
     * Returns an empty string whatever setStopUrl stored; the stored stopUrl only appears in
     * toString.
     */
    public String getStopUrl() {
            return "";
    }

    public void setStopUrl(String stopUrl) {
        this.stopUrl = stopUrl;
    }

    /**
     * The stored value is seen only by toString, because getPlayUrl builds its page without
     * reading it.
     */
    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getAuthord() {
        return authord;
    }

    public void setAuthord(String authord) {
        this.authord = authord;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPost_txt() {
        return post_txt;
    }

    public void setPost_txt(String post_txt) {
        this.post_txt = post_txt;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsgood() {
        return isgood;
    }

    public void setIsgood(int isgood) {
        this.isgood = isgood;
    }

    @Override
    public String toString() {
        // Leaves out seq, lable, post_type, isDetailPage, isTextExpand and dataUrl. It prints the
        // stored playUrl and stopUrl, not the values the getters return.
        return "ResponseModel{" +
                "tid='" + tid + '\'' +
                ", rid='" + rid + '\'' +
                ", gid='" + gid + '\'' +
                ", authord='" + authord + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", tag='" + tag + '\'' +
                ", time=" + time +
                ", text='" + text + '\'' +
                ", post_txt='" + post_txt + '\'' +
                ", audioTime='" + audioTime + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", money2=" + money2 +
                ", type=" + type +
                ", isgood=" + isgood +
                ", playUrl='" + playUrl + '\'' +
                ", stopUrl='" + stopUrl + '\'' +
                ", isPlaying=" + isPlaying +
                ", isAuthor=" + isAuthor +
                ", isLoading=" + isLoading +
                '}';
    }

    @Override
    public int getItemType() {
        // On a detail page, "txt" gives 1, while "audio", null and any other post_type give 0. Off
        // a detail page, the value set through setType is returned as is, so that setter alone
        // decides the layout there.
        if (isDetailPage()) {
            String post_type = getPost_type();
            if ("txt".equals(post_type)) {
                return 1;
            } else if ("audio".equals(post_type)) {
                return 0;
            } else {
                return 0;
            }
        }else {
            return getType();
        }
    }
}
