/*
 * One answer option of an exam: its text and whether it is selected. It implements Parcelable and
 * writes the selection flag as a single byte, then the choice text.
 */
package com.valrato.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamChoiceModel implements Parcelable {

    /**
     * These fields are package-private, so other classes in this package can change them without
     * going through the setters.
     */
    boolean isChoosed;
    String choice;

    public ExamChoiceModel(boolean isChoosed, String choice) {
        this.isChoosed = isChoosed;
        this.choice = choice;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    @Override
    public String toString() {
        return "ExamChoiceModel{" +
                "isChoosed=" + isChoosed +
                ", choice='" + choice + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores true as byte 1 and false as byte 0.
        dest.writeByte(this.isChoosed ? (byte) 1 : (byte) 0);
        dest.writeString(this.choice);
    }

    protected ExamChoiceModel(Parcel in) {
        // Any nonzero byte reads back as true. This must stay the first read so that it matches
        // the write order.
        this.isChoosed = in.readByte() != 0;
        this.choice = in.readString();
    }

    public static final Parcelable.Creator<ExamChoiceModel> CREATOR = new Parcelable.Creator<ExamChoiceModel>() {
        @Override
        public ExamChoiceModel createFromParcel(Parcel source) {
            return new ExamChoiceModel(source);
        }

        @Override
        public ExamChoiceModel[] newArray(int size) {
            // Returns an array of the requested length filled with nulls.
            return new ExamChoiceModel[size];
        }
    };

}
