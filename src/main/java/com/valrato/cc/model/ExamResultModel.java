/*
 * Holds one exam result: user name, icon, title, test and next-test times as Strings, category,
 * score, pass flag, tips and freeze time. It extends BaseModel and implements Parcelable. Only the
 * ten fields declared here are written and read, in the same order in writeToParcel and the Parcel
 * constructor. Nothing inherited from BaseModel is carried through the Parcel.
 */
package com.valrato.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamResultModel extends BaseModel implements Parcelable {

    private String username;
    private String icon;
    private String title;
    private String test_time;
    private String next_time;
    private String category;
    private int score;
    /**
     * pass is an int, not a boolean. The class does not limit it to any set of values.
     */
    private int pass;
    private String tips;
    /**
     * This is a long, so it must be the final writeLong and readLong pair. Switching it to int
     * methods would misread the parcel.
     */
    private long freeze_time;

    /**
     * This is written out because declaring the Parcel constructor removes Java's implicit
     * no-argument constructor.
     */
    public ExamResultModel() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTest_time() {
        return test_time;
    }

    public void setTest_time(String test_time) {
        this.test_time = test_time;
    }

    public String getNext_time() {
        return next_time;
    }

    public void setNext_time(String next_time) {
        this.next_time = next_time;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPass() {
        return pass;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public long getFreeze_time() {
        return freeze_time;
    }

    public void setFreeze_time(long freeze_time) {
        this.freeze_time = freeze_time;
    }

    @Override
    public String toString() {
        // Prints all ten declared fields. tips is printed without quotes, unlike the other String
        // fields.
        return "ExamResultModel{" +
                "username='" + username + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", test_time='" + test_time + '\'' +
                ", next_time='" + next_time + '\'' +
                ", category='" + category + '\'' +
                ", score=" + score +
                ", pass=" + pass +
                ", tips=" + tips +
                ", freeze_time=" + freeze_time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is username, icon, title, test_time, next_time, category, score, pass,
        // tips, freeze_time. The constructor below must read in this same sequence.
        dest.writeString(this.username);
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeString(this.test_time);
        dest.writeString(this.next_time);
        dest.writeString(this.category);
        dest.writeInt(this.score);
        dest.writeInt(this.pass);
        dest.writeString(this.tips);
        dest.writeLong(this.freeze_time);
    }

    /**
     * The implicit super() call runs BaseModel's no-argument constructor. The reads then fill the
     * fields in write order, and a missing or swapped read shifts every later value.
     */
    protected ExamResultModel(Parcel in) {
        this.username = in.readString();
        this.icon = in.readString();
        this.title = in.readString();
        this.test_time = in.readString();
        this.next_time = in.readString();
        this.category = in.readString();
        this.score = in.readInt();
        this.pass = in.readInt();
        this.tips = in.readString();
        this.freeze_time = in.readLong();
    }

    /**
     * Android finds this creator through the public static final field named CREATOR. Renaming it
     * breaks unparcelling.
     */
    public static final Parcelable.Creator<ExamResultModel> CREATOR = new Parcelable.Creator<ExamResultModel>() {
        @Override
        public ExamResultModel createFromParcel(Parcel source) {
            return new ExamResultModel(source);
        }

        @Override
        public ExamResultModel[] newArray(int size) {
            return new ExamResultModel[size];
        }
    };
}
