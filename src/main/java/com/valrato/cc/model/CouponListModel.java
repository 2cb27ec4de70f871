/*
 * Model for a paged coupon list: an error code, the total page count as an int, the current page
 * as a String, and a list of ListBean coupons. ListBean implements Parcelable so a single coupon
 * can travel through a Parcel; the outer class does not. In ListBean, writeToParcel and the Parcel
 * constructor must handle the same nine fields in the same order and types, or the values read
 * back shift into the wrong fields.
 */
package com.valrato.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CouponListModel {

    private int error;
    private int total_page;
    private String current_page;
    /**
     * Stays null until setList is called, and getList returns the same list object rather than a
     * copy.
     */
    private List<ListBean> list;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public String getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One coupon entry. Its fields are written and read by position in a Parcel, not by name.
     */
    public static class ListBean implements Parcelable {

        private String name;
        private String coupon_id;
        private int status;
        /**
         * left_time2 (int) and left_time (String) are independent fields. No conversion between
         * them happens here.
         */
        private int left_time2;
        private String left_time;
        private String dead_time;
        private String usable_range;
        private String usable_time;
        /**
         * This is a long, so it goes through writeLong and readLong. Using the int methods would
         * break the order of every field after it.
         */
        private long expireTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(String coupon_id) {
            this.coupon_id = coupon_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getLeft_time2() {
            return left_time2;
        }

        public void setLeft_time2(int left_time2) {
            this.left_time2 = left_time2;
        }

        public String getLeft_time() {
            return left_time;
        }

        public void setLeft_time(String left_time) {
            this.left_time = left_time;
        }

        public String getDead_time() {
            return dead_time;
        }

        public void setDead_time(String dead_time) {
            this.dead_time = dead_time;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public String getUsable_range() {
            return usable_range;
        }

        public void setUsable_range(String usable_range) {
            this.usable_range = usable_range;
        }

        public String getUsable_time() {
            return usable_time;
        }

        public void setUsable_time(String usable_time) {
            this.usable_time = usable_time;
        }

        @Override
        public int describeContents() {
            // Returning 0 declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is name, coupon_id, status, left_time2, left_time, dead_time,
            // expireTime, usable_range, usable_time. expireTime is seventh here even though it is
            // declared last, and the constructor below matches that order.
            dest.writeString(this.name);
            dest.writeString(this.coupon_id);
            dest.writeInt(this.status);
            dest.writeInt(this.left_time2);
            dest.writeString(this.left_time);
            dest.writeString(this.dead_time);
            dest.writeLong(this.expireTime);
            dest.writeString(this.usable_range);
            dest.writeString(this.usable_time);
        }

        /**
         * This is written out because declaring the Parcel constructor removes Java's implicit
         * no-argument constructor.
         */
        public ListBean() {
        }

        /**
         * Reads back in exactly the order writeToParcel used. If one read is dropped or swapped,
         * every later field gets the wrong value.
         */
        protected ListBean(Parcel in) {
            this.name = in.readString();
            this.coupon_id = in.readString();
            this.status = in.readInt();
            this.left_time2 = in.readInt();
            this.left_time = in.readString();
            this.dead_time = in.readString();
            expireTime = in.readLong();
            this.usable_range = in.readString();
            this.usable_time = in.readString();
        }

        /**
         * Android locates this creator by its exact name, CREATOR, as a public static final field.
         * Renaming it stops unparcelling.
         */
        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                // Returns an array of the requested length filled with nulls.
                return new ListBean[size];
            }
        };
    }
}
