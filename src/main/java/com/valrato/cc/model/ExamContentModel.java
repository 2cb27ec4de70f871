/*
 * Carries one question between screens through Android's Parcel. writeToParcel writes id, num,
 * title and the options in that order, and the Parcel constructor reads them back in the same
 * order; CREATOR calls that constructor when the question is rebuilt. The options travel through
 * ExamChoiceModel.CREATOR, so that class must be Parcelable too.
 */
package com.valrato.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One exam question: its id (the key of the answer sent back), its number, text and options.
 */
public class ExamContentModel implements Parcelable {

    private String id;
    private int num;
    private String title;
    private List<ExamChoiceModel> choice;

    public String getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    /** The options, never null. */
    public List<ExamChoiceModel> getChoice() {
        // Creating the list lazily lets writeToParcel and callers iterate without a null check.
        // Because writeToParcel writes getChoice(), a written list is never null either.
        if (choice == null) {
            choice = new ArrayList<>();
        }
        return choice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor's read order must match this write order exactly. Parcel stores no field
        // names, so swapping two lines on only one side would read the wrong values into the wrong
        // fields.
        dest.writeString(id);
        dest.writeInt(num);
        dest.writeString(title);
        dest.writeTypedList(getChoice());
    }

    protected ExamContentModel(Parcel in) {
        id = in.readString();
        num = in.readInt();
        title = in.readString();
        // createTypedArrayList reads the count that writeTypedList stored, then rebuilds one
        // option per entry through ExamChoiceModel.CREATOR.
        choice = in.createTypedArrayList(ExamChoiceModel.CREATOR);
    }

    public static final Creator<ExamContentModel> CREATOR = new Creator<ExamContentModel>() {
        @Override
        public ExamContentModel createFromParcel(Parcel source) {
            return new ExamContentModel(source);
        }

        @Override
        public ExamContentModel[] newArray(int size) {
            return new ExamContentModel[size];
        }
    };
}
