/*
 * Shows the picked masters as chips in a RecyclerView. setData replaces the adapter's own list,
 * and each bound chip shows the master's name followed by " ×". A tap passes the chip's current
 * adapter position to the listener set through setOnItemClickListener; the adapter removes nothing
 * itself, so the caller must call setData again to drop a chip.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.cc.model.MasterModel;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked masters as a row of chips; a tap on a chip reports its position (to remove it).
 */
public class SelectedMasterAdapter extends RecyclerView.Adapter<SelectedMasterAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<MasterModel> masters = new ArrayList<>();
    private OnItemClickListener listener;

    public SelectedMasterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list appear
     * only after another setData; null clears all chips.
     */
    public void setData(List<MasterModel> list) {
        masters.clear();
        if (list != null) {
            masters.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_robot_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.name.setText(masters.get(position).getUname() + " ×");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than captured at bind time, so a
                    // chip that moved after an earlier change reports where it is now.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return masters.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_robot_chat);
        }
    }
}
