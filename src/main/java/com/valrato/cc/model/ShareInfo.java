/*
 * Holds the pieces of one share action: title, text content, a link, two icons and a Base64 image
 * string. Each field is set and read only through its plain accessor pair, with no checks, so
 * unset values stay null.
 */
package com.valrato.cc.model;

public class ShareInfo {

    private String title;

    private String content;

    private String shareUrl;

    /**
     * smallIcon and shareIcon are typed Object, so any value can be stored. Callers must know the
     * actual type and cast it themselves, and the compiler cannot catch a mismatch.
     */
    private Object smallIcon;

    private Object shareIcon;

    private String base64Img;

    public String getBase64Img() {
        return base64Img;
    }

    public void setBase64Img(String base64Img) {
        this.base64Img = base64Img;
    }

    public Object getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(Object smallIcon) {
        this.smallIcon = smallIcon;
    }

    public Object getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(Object shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public String toString() {
        // base64Img is printed in full, so this output grows with the size of the encoded image.
        return "ShareInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", smallIcon=" + smallIcon +
                ", shareIcon=" + shareIcon +
                ", base64Img='" + base64Img + '\'' +
                '}';
    }
}
