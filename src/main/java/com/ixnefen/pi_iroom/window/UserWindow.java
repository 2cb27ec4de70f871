/*
 * Holds one window's rectangle, stacking order and visibility, plus the rid, uid and veName it is
 * bound to. Most accessors and mutators synchronize on the instance, so geometry and binding
 * updates from different threads don't interleave within a call. Package-private methods let
 * layout code move, swap, rebind and snapshot windows. copy and isSame together let a caller
 * compare a before-and-after state.
 */
package com.ixnefen.pi_iroom.window;

import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.utils.RoomIdParser;
import com.ixnefen.pi_iroom.utils.TextUtils;

import java.util.Locale;

public class UserWindow {
    /**
     * Nothing in this class interprets this value; a width or height of -1 is stored as given.
     */
    public static final int MATCH_PARENT = -1;
    int top;
    int left;
    int width;
    int height;
    int zIndex;
    String rid;
    String uid;
    String veName;
    /**
     * Stays false unless the constructor that takes show, setShow or swap sets it.
     */
    boolean show;

    @ObjectiveCName(value = "initWithTop:withLeft:withWidth:withHeight:withZIndex:")
    public UserWindow(int top, int left, int width, int height, int zIndex) {
        // rid becomes "" while uid and veName stay null, so userPresent reports no user until bind
        // is called.
        this(top, left, width, height, zIndex, "", null, null);
    }

    @ObjectiveCName(value = "initWithTop:withLeft:withWidth:withHeight:withZIndex:withUid:")
    public UserWindow(int top, int left, int width, int height, int zIndex, String uid) {
        // If uid is non-empty, the window counts as occupied at once even though rid is "" and
        // veName is null.
        this(top, left, width, height, zIndex, "", uid, null);
    }

    @Deprecated
    @ObjectiveCName(value = "initWithTop:withLeft:withWidth:withHeight:withZIndex:withRid:withUid:withVeName:")
    public UserWindow(
            int top,
            int left,
            int width,
            int height,
            int zIndex,
            long rid,
            String uid,
            String veName) {
        // The numeric rid is stored as its decimal string, so 42 becomes "42"; getLongRid parses
        // it back through RoomIdParser.
        this(top, left, width, height, zIndex, String.valueOf(rid), uid, veName);
    }

    @ObjectiveCName(value = "init2WithTop:withLeft:withWidth:withHeight:withZIndex:withRid:withUid:withVeName:")
    public UserWindow(
            int top,
            int left,
            int width,
            int height,
            int zIndex,
            String rid,
            String uid,
            String veName) {

        // This constructor leaves show false.
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.rid = rid;
        this.uid = uid;
        this.veName = veName;
    }

    @ObjectiveCName(value = "init2WithTop:withLeft:withWidth:withHeight:withZIndex:isShow:withRid:withUid:withVeName:")
    public UserWindow(
            int top,
            int left,
            int width,
            int height,
            int zIndex,
            boolean show,
            String rid,
            String uid,
            String veName) {

        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.show = show;
        this.rid = rid;
        this.uid = uid;
        this.veName = veName;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Changes only stacking order; geometry and binding are untouched.
     */
    @ObjectiveCName(value = "assignZIndex:")
    public synchronized void assignZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    @ObjectiveCName(value = "updateWithTop:withLeft:withWidth:withHeight:")
    public synchronized void update(int top, int left, int width, int height) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }

    public synchronized int getTop() {
        return top;
    }

    public synchronized int getLeft() {
        return left;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    public synchronized int getZIndex() {
        return zIndex;
    }

    public synchronized String getRid() {
        return rid;
    }

    public synchronized String getUid() {
        return uid;
    }

    public synchronized String getVeName() {
        return veName;
    }

    public void setVeName(String veName) {
        this.veName = veName;
    }

    @ObjectiveCName(value = "moveWithTop:withLeft:")
    synchronized void move(int top, int left) {
        this.top = top;
        this.left = left;
    }

    /**
     * Decided by uid alone through TextUtils.isEmpty; rid and veName don't count, and uid is null
     * after unbind.
     */
    synchronized boolean userPresent() {
        return !TextUtils.isEmpty(uid);
    }

    @ObjectiveCName(value = "isBoundTo:andVeName:")
    synchronized boolean isBoundTo(String uid, String veName) {
        return TextUtils.equals(this.uid, uid) && TextUtils.equals(this.veName, veName);
    }

    @ObjectiveCName(value = "bindWithRid:andUid:andVeName:")
    synchronized void bind(String rid, String uid, String veName) {
        this.rid = rid;
        this.uid = uid;
        this.veName = veName;
    }

    synchronized void unbind() {
        this.rid = null;
        this.uid = null;
        this.veName = null;
    }

    @ObjectiveCName(value = "swap:")
    synchronized void swap(UserWindow w) {
        int top = this.top;
        this.top = w.top;
        w.top = top;

        int left = this.left;
        this.left = w.left;
        w.left = left;

        int width = this.width;
        this.width = w.width;
        w.width = width;

        int height = this.height;
        this.height = w.height;
        w.height = height;

        int zIndex = this.zIndex;
        this.zIndex = w.zIndex;
        w.zIndex = zIndex;

        boolean show = this.show;
        this.show = w.show;
        w.show = show;
    }

    /**
     * Built with the full constructor so show is kept; the string fields are shared with the
     * original.
     */
    synchronized UserWindow copy() {
        return new UserWindow(top, left, width, height, zIndex, show, rid, uid, veName);
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the digits ASCII. For example, 320x240 at top 10, left 20, z 1,
        // shown, gives "UserWindow: 320x240@10,20,1,true - r, u, v".
        return String.format(
                Locale.ENGLISH,
                "UserWindow: %dx%d@%d,%d,%d,%b - %s, %s, %s",
                width,
                height,
                top,
                left,
                zIndex,
                show,
                rid,
                uid,
                veName);
    }

    @ObjectiveCName(value = "isSame:")
    boolean isSame(UserWindow w) {
        return this.top == w.top
                && this.left == w.left
                && this.width == w.width
                && this.height == w.height
                && this.zIndex == w.zIndex
                && this.show == w.show
                && TextUtils.equals(this.rid, w.rid)
                && TextUtils.equals(this.uid, w.uid)
                && TextUtils.equals(this.veName, w.veName);
    }

    @Deprecated
    public synchronized long getLongRid() {
        return RoomIdParser.parse(rid);
    }
}
