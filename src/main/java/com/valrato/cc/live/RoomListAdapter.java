/*
 * Keeps its own list of rooms and binds each one to the shared RoomHolder card. setData replaces
 * the contents and refreshes the view. A tap reports the adapter position, which indexes the list
 * last passed to setData. RoomHolder.bind turns the raw room fields into the card's texts and is
 * also used by FollowLiveAdapter.
 */
package com.valrato.cc.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.ChatRoom;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The square's rooms in two columns: cover, title, host, how many watch, and whether it is
 * live. A tap hands the room's position to the listener.
 */
public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.RoomHolder> {

    public interface OnRoomClickListener {
        void onRoomClick(int position);
    }

    private final Context context;
    private final List<ChatRoom> rooms = new ArrayList<>();
    private OnRoomClickListener listener;

    public RoomListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnRoomClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries, so later changes to the caller's list show only after the next setData.
     * A null list clears the adapter.
     */
    public void setData(List<ChatRoom> list) {
        rooms.clear();
        if (list != null) {
            rooms.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomHolder(LayoutInflater.from(context).inflate(R.layout.item_live_room, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomHolder holder, final int position) {
        ChatRoom room = rooms.get(position);
        holder.bind(room.getRoomIcon(), room.getRoomName(), room.getStaffName(), room.getRoomPerson(), room.getStatus(), room.getLiveTypeWord());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRoomClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /** One room card; also used by the follow tab. */
    static class RoomHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView staff;
        final TextView num;
        final TextView status;

        RoomHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_room_cover);
            name = (TextView) itemView.findViewById(R.id.tv_room_name);
            staff = (TextView) itemView.findViewById(R.id.tv_room_staff);
            num = (TextView) itemView.findViewById(R.id.tv_room_num);
            status = (TextView) itemView.findViewById(R.id.tv_room_status);
        }

        /** Status "1" is live, "2" announced; anything else has ended. */
        void bind(String icon, String roomName, String staffName, String person, String roomStatus, String type) {
            ImageLoader.showImage(cover, icon);
            name.setText(roomName);
            staff.setText(staffName);
            // A null count shows as "0" followed by the unit.
            num.setText((person == null ? "0" : person) + "人");
            // Any status other than "1" or "2", null included, maps to the ended label.
            String state = "1".equals(roomStatus) ? "直播中" : "2".equals(roomStatus) ? "预告" : "已结束";
            // A null or empty type shows only the state. Otherwise the result is type, a dot
            // separator, then the state.
            status.setText(type == null || type.isEmpty() ? state : type + " · " + state);
        }
    }
}
