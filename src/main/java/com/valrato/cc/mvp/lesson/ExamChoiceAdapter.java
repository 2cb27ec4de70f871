/*
 * Shows each ExamChoiceModel as a full-width CheckBox labelled with a letter taken from its
 * position. Each user toggle is reported to an OnResultCheckedListener together with the current
 * adapter position. On every bind the checked state is read from the model, and the adapter never
 * writes the model itself. A toggle therefore survives recycling only if the model's isChoosed is
 * updated from the listener.
 */
package com.valrato.cc.mvp.lesson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valrato.cc.model.ExamChoiceModel;

import java.util.List;

/**
 * The options of the shown exam question as check boxes ("A. ...", "B. ..."); more than one may be
 * picked. Each change is reported with the option's position.
 */
public class ExamChoiceAdapter extends RecyclerView.Adapter<ExamChoiceAdapter.Holder> {

    /**
     * Receives the toggled option's adapter position and its new checked state.
     */
    public interface OnResultCheckedListener {
        void setCheckedResult(int position, boolean isChecked);
    }

    private final Context context;
    private final List<ExamChoiceModel> choices;
    private OnResultCheckedListener listener;

    public ExamChoiceAdapter(Context context, List<ExamChoiceModel> choices) {
        this.context = context;
        this.choices = choices;
    }

    /**
     * May be set at any time; with no listener set, toggles are not reported.
     */
    public void setOnResultCheckedListner(OnResultCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The check box is built in code without a layout. The 10 dp padding is converted to
        // pixels with the display metrics, so a density of 2.0 gives 20 px.
        CheckBox box = new CheckBox(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        box.setPadding(pad, pad, pad, pad);
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(box);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ExamChoiceModel choice = choices.get(position);
        // The old listener is removed before setChecked, so restoring the state of a recycled box
        // does not report a change the user never made.
        holder.box.setOnCheckedChangeListener(null);
        // The letter is offset from 'A': position 0 gives "A. " and position 2 gives "C. ".
        holder.box.setText((char) ('A' + position) + ". " + choice.getChoice());
        holder.box.setChecked(choice.isChoosed());
        holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after items move. It can be RecyclerView.NO_POSITION while a
                    // layout is pending.
                    listener.setCheckedResult(holder.getAdapterPosition(), isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return choices == null ? 0 : choices.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
