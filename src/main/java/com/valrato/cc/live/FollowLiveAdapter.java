/*
 * Flattens the followed rooms and the recommendation groups sent by the server into one list of
 * Row values, then shows that list in a grid. Titles and the empty picture span the full width,
 * and each room takes one cell. setData rebuilds the rows from scratch on every call. The span
 * lookup, getItemViewType and onBindViewHolder all read that same list, so it changes only through
 * setData. Taps go to an optional OnAdapterActionListener as a type plus index, which the caller
 * maps back onto the lists it passed in.
 */
package com.valrato.cc.live;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.entity.FollowLiveEntity;
import com.valrato.cc.model.ChatRoom;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The follow tab: the rooms of followed hosts (or, following nobody, a picture leading to the
 * square), then each recommended group under its title. Room taps report ("1", index in the
 * followed rooms) or ("2", index across all recommended rooms in order).
 */
public class FollowLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * For type "1" the index points into followRooms. For "2" it counts recommended rooms across
     * groups 1 onward, in order.
     */
    public interface OnAdapterActionListener {
        void onRoomClick(String type, int index);

        void clickSquareCenter();
    }

    /**
     * These values double as Row.viewType and as the RecyclerView view types.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ROOM = 1;
    private static final int TYPE_EMPTY = 2;

    /** One row: a title, a room (type "1"/"2" and its index), or the empty picture. */
    private static class Row {
        int viewType;
        String title;
        String roomType;
        int index;
        String icon, name, staff, person, status, liveType;
    }

    private final Context context;
    private final List<Row> rows = new ArrayList<>();
    private OnAdapterActionListener listener;

    public FollowLiveAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnAdapterActionListener listener) {
        this.listener = listener;
    }

    /**
     * The first group only supplies the top title, and its data is never shown. The default title
     * is used when groups is null or empty, or when the first title is null. Example: two followed
     * rooms, and groups of which group 1 has 2 items and group 2 has 1, give: title, room "1"#0,
     * room "1"#1, title, room "2"#0, room "2"#1, title, room "2"#2.
     */
    public void setData(List<ChatRoom> followRooms, List<FollowLiveEntity.ListBean> groups, int hasFollow) {
        rows.clear();
        rows.add(title(groups != null && !groups.isEmpty() && groups.get(0).getTitle() != null ? groups.get(0).getTitle() : "我的关注"));
        // A hasFollow of 0 shows the empty picture even when followRooms has entries.
        if (hasFollow == 0 || followRooms == null || followRooms.isEmpty()) {
            Row empty = new Row();
            empty.viewType = TYPE_EMPTY;
            rows.add(empty);
        } else {
            for (int i = 0; i < followRooms.size(); i++) {
                ChatRoom room = followRooms.get(i);
                rows.add(room("1", i, room.getRoomIcon(), room.getRoomName(), room.getStaffName(), room.getRoomPerson(),
                        room.getStatus(), room.getLiveTypeWord()));
            }
        }
        // Not reset per group, so a "2" index is a room's position in the joined data of groups
        // 1..n. Groups with null data add a title but use no index.
        int index = 0;
        for (int g = 1; groups != null && g < groups.size(); g++) {
            FollowLiveEntity.ListBean group = groups.get(g);
            rows.add(title(group.getTitle()));
            if (group.getData() == null) {
                continue;
            }
            // Items are loose maps. A missing key becomes "", and num is rounded only if it is a
            // Number, so 12.6 gives "13" while a string "12" gives "0".
            for (Map<String, Object> item : group.getData()) {
                rows.add(room("2", index++, text(item, "roomIcon"), text(item, "roomName"), text(item, "staffName"),
                        String.valueOf(Math.round(number(item, "num"))), text(item, "status"), text(item, "live_type_word")));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns "" for a missing or null value, otherwise its String.valueOf form.
     */
    private static String text(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Only Number instances count, and anything else, numeric strings included, yields 0.
     */
    private static double number(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private static Row title(String text) {
        Row row = new Row();
        row.viewType = TYPE_TITLE;
        row.title = text;
        return row;
    }

    private static Row room(String type, int index, String icon, String name, String staff, String person, String status, String liveType) {
        Row row = new Row();
        row.viewType = TYPE_ROOM;
        row.roomType = type;
        row.index = index;
        row.icon = icon;
        row.name = name;
        row.staff = staff;
        row.person = person;
        row.status = status;
        row.liveType = liveType;
        return row;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Spans apply only under a GridLayoutManager. With a span count of 2, each title or empty
        // row fills a line and rooms pair up two to a line.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup reads rows at layout time, so it follows the latest setData
                    // without being set again.
                    return rows.get(position).viewType == TYPE_ROOM ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ROOM) {
            // Reuses RoomListAdapter's card, so rooms look the same in both lists.
            return new RoomListAdapter.RoomHolder(inflater.inflate(R.layout.item_live_room, parent, false));
        }
        if (viewType == TYPE_EMPTY) {
            // ViewHolder is abstract, hence the empty anonymous subclass for views that need no
            // fields.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_live_follow_empty, parent, false)) {
            };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_live_group_title, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Row row = rows.get(position);
        if (row.viewType == TYPE_ROOM) {
            ((RoomListAdapter.RoomHolder) holder).bind(row.icon, row.name, row.staff, row.person, row.status, row.liveType);
            // The click listener is set again on each bind because holders are recycled. The
            // captured row carries this bind's type and index, and listener is read at click time,
            // so a later setListener still applies.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRoomClick(row.roomType, row.index);
                    }
                }
            });
        } else if (row.viewType == TYPE_EMPTY) {
            ((ImageView) holder.itemView.findViewById(R.id.iv_follow_empty)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clickSquareCenter();
                    }
                }
            });
        } else {
            ((TextView) holder.itemView.findViewById(R.id.tv_group_title)).setText(row.title);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
