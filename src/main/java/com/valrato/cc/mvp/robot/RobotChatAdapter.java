package com.valrato.cc.mvp.robot;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot chat, newest line first (the list is laid out reversed): the user's lines on the right,
 * the robot's on the left, time labels in the middle. While a reply is awaited a "..." line shows.
 */
public class RobotChatAdapter extends RecyclerView.Adapter<RobotChatAdapter.Holder> {

    private final Context context;
    /**
     * Index 0 is the newest line and is drawn at the bottom; a waiting line is only ever added at
     * index 0.
     */
    private final List<RobotChatModel> items = new ArrayList<>();

    public RobotChatAdapter(Context context) {
        this.context = context;
    }

    /** The first robot line of the page. */
    public void initData(String text) {
        RobotChatModel line = new RobotChatModel(RobotChatType.TYPE_REPLY);
        line.content = text;
        // At index 0, so the greeting is the newest line.
        items.add(0, line);
        notifyDataSetChanged();
    }

    /** The user's line; a waiting line follows until the reply comes. */
    public void addNewItem(RobotChatModel model) {
        // Drops a waiting line left from an earlier send, so only one is ever shown.
        removeLoading();
        items.add(0, model);
        // Goes in after the user's line, so it sits below it as the newest.
        items.add(0, new RobotChatModel(RobotChatType.TYPE_LOADING));
        notifyDataSetChanged();
    }

    /** The robot's reply lines, in the order they were said. */
    public void addNewData(List<RobotChatModel> messages) {
        removeLoading();
        if (messages != null) {
            for (RobotChatModel message : messages) {
                // Each line goes in at index 0, so [a, b] ends as b, a, with b the newest and
                // lowest.
                items.add(0, message);
            }
        }
        notifyDataSetChanged();
    }

    public void addNewDataFail() {
        removeLoading();
        RobotChatModel line = new RobotChatModel(RobotChatType.TYPE_FAIL);
        line.content = context.getString(R.string.robot_reply_fail);
        items.add(0, line);
        notifyDataSetChanged();
    }

    /** Older lines (newest first) go below the shown ones, i.e. further up the screen. */
    public void addHistoryData(List<RobotChatModel> records) {
        // Appended at the far end, behind the oldest shown line; a page that is not newest first
        // would show in reverse order.
        items.addAll(records);
        notifyDataSetChanged();
    }

    public void release() {
        // Empties the list without redrawing it.
        items.clear();
    }

    private void removeLoading() {
        // Only index 0 is checked, because that is the only place a waiting line is added.
        if (!items.isEmpty() && items.get(0).type == RobotChatType.TYPE_LOADING) {
            items.remove(0);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_robot_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RobotChatModel item = items.get(position);
        switch (item.type) {
            case RobotChatType.TYPE_INPUT:
                holder.text.setGravity(Gravity.RIGHT);
                holder.text.setText(item.content);
                break;
            case RobotChatType.TYPE_TIME:
                holder.text.setGravity(Gravity.CENTER);
                holder.text.setText(item.time);
                break;
            case RobotChatType.TYPE_LOADING:
                holder.text.setGravity(Gravity.LEFT);
                holder.text.setText("...");
                break;
            default:
                // Replies and failure lines both sit on the left.
                holder.text.setGravity(Gravity.LEFT);
                holder.text.setText(item.content);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The line type serves as the view type, though every type uses the same layout.
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_robot_chat);
        }
    }
}
