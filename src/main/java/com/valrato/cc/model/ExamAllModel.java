package com.valrato.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole exam as the server hands it out (error 3 means it may be taken now): its title, the
 * instructions and the questions. Parcelable so the guide screen can pass it to the exam screen.
 */
public class ExamAllModel extends BaseModel implements Parcelable {

    private String title;
    private String instructions;
    private List<ExamContentModel> list;

    public String getTitle() {
        return title;
    }

    public String getInstructions() {
        return instructions;
    }

    /** The questions, never null. */
    public List<ExamContentModel> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public int describeContents() {
        // This returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this exact order, and the Parcel constructor reads them back in
        // the same order. A new field has to go at the same place in both.
        dest.writeInt(error);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(instructions);
        // This uses getList() rather than the field, so an empty list is written instead of null
        // and the reading side always gets a list.
        dest.writeTypedList(getList());
    }

    protected ExamAllModel(Parcel in) {
        error = in.readInt();
        message = in.readString();
        title = in.readString();
        instructions = in.readString();
        list = in.createTypedArrayList(ExamContentModel.CREATOR);
    }

    public static final Creator<ExamAllModel> CREATOR = new Creator<ExamAllModel>() {
        @Override
        public ExamAllModel createFromParcel(Parcel source) {
            return new ExamAllModel(source);
        }

        @Override
        public ExamAllModel[] newArray(int size) {
            return new ExamAllModel[size];
        }
    };
}
