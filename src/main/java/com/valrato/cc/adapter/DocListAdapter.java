/*
 * All rows come from the tips list; add, delete and modify calls change it in place and refresh.
 * getView sizes each row for swiping, fills the icon, name, relation, label and check mark, and
 * sets the listeners. A tap on the content runs toggle, and the swipe buttons report to the
 * listener. setmSelfItem3 must be called for isSelf to match anything; until then no row counts as
 * the user's own, so no row shows 自己 and every row keeps its delete button.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The birth records of the record list. A tap picks or drops a record: for "select_conntect" the
 * records of the circle (isConnect, at most {@link #MAX_CONNECT}), for "select_doc" / "select_doc2"
 * the records of a chart (isSelectChar, at most two). The flag is stored with the record at once
 * (the user's own record in self_item.db, others in all_item.db) and the screen's selection bar
 * updated. Swiping a row open shows "modify" and "delete", reported to the OnRightClickListener.
 */
public class DocListAdapter extends BaseAdapter {

    public interface OnRightClickListener {
        /** name is "modify" or "delete". */
        void onRightClick(View v, String name, int position);
    }

    /** The circle has two pages of six places around the user's own record. */
    public static final int MAX_CONNECT = 12;
    public static final int MAX_CHART = 2;

    private final Context context;
    private final String type;
    /**
     * Pixel width given to the swipe-revealed area that holds the modify and delete buttons.
     */
    private final int rightViewWidth;
    private final OnRightClickListener listener;
    /**
     * May hold null entries. getView shows them as an empty row, and pickedCount skips them.
     */
    private List<Item3> tips = new ArrayList<>();
    /**
     * The user's own record, matched against other records by itemId.
     */
    private Item3 selfItem;

    /** count: how many records are picked already when the screen opens (shown by the caller). */
    public DocListAdapter(Context context, String type, int count, int rightViewWidth, OnRightClickListener listener) {
        this.context = context;
        this.type = type;
        this.rightViewWidth = rightViewWidth;
        this.listener = listener;
        // count is only logged here; the adapter counts picks itself from the flags in tips.
        LogUtil.d("DocListAdapter2", type + " picked " + count);
    }

    public void setTips(List<Item3> tips) {
        // The given list is kept by reference, not copied, so addTip, deleteItem and modifyItem
        // also change the caller's list.
        this.tips = tips == null ? new ArrayList<Item3>() : tips;
        notifyDataSetChanged();
    }

    public List<Item3> getTips() {
        return tips;
    }

    public void setmSelfItem3(Item3 selfItem) {
        this.selfItem = selfItem;
    }

    /** A record just added: shown first after the user's own. */
    public void addTip(Item3 item) {
        // When the user's own record is first, the new record goes to index 1; otherwise it goes
        // to index 0.
        int at = !tips.isEmpty() && isSelf(tips.get(0)) ? 1 : 0;
        tips.add(at, item);
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // Positions outside the list are ignored without a refresh.
        if (position >= 0 && position < tips.size()) {
            tips.remove(position);
            notifyDataSetChanged();
        }
    }

    public void modifyItem(int position, Item3 item) {
        if (position >= 0 && position < tips.size()) {
            tips.set(position, item);
            notifyDataSetChanged();
        }
    }

    private boolean isSelf(Item3 item) {
        // Compares with TextUtils.equals, so a record whose itemId is null matches a self record
        // whose itemId is also null.
        return item != null && selfItem != null && TextUtils.equals(item.itemId, selfItem.itemId);
    }

    /**
     * Any other type, including null, runs in chart mode and works on isSelectChar.
     */
    private boolean circleMode() {
        return "select_conntect".equals(type);
    }

    private boolean picked(Item3 item) {
        // Each mode has its own flag, so a record can be picked for the circle and not for a
        // chart, or the reverse.
        return circleMode() ? item.isConnect : item.isSelectChar;
    }

    private int pickedCount() {
        int n = 0;
        for (Item3 item : tips) {
            if (item != null && picked(item)) n++;
        }
        return n;
    }

    /** Picks or drops the record, stores the flag and updates the screen's selection bar. */
    void toggle(Item3 item) {
        // pick is true when the record is currently unpicked.
        boolean pick = !picked(item);
        if (pick) {
            // The user's own record can never be added to the circle. Because this check applies
            // only to picking, an own record that is already connected can still be dropped.
            if (circleMode() && isSelf(item)) {
                return;
            }
            // The limit applies only to picking; dropping always goes through. For example, in
            // chart mode with two records picked, a third tap shows the toast and changes nothing.
            int max = circleMode() ? MAX_CONNECT : MAX_CHART;
            if (pickedCount() >= max) {
                ToastUtil.show(context, "最多只能选择" + max + "个档案");
                return;
            }
        }
        // The flag is changed in memory before saving. If the save throws, the change stays on
        // screen and the error is only logged.
        if (circleMode()) {
            item.isConnect = pick;
        } else {
            item.isSelectChar = pick;
        }
        try {
            // The own record is saved to the self database; any other record goes to a DbUtils
            // created for ALL_DB on each toggle.
            DbUtils db = isSelf(item) ? ItemDbHelper.getSelfItemDb() : DbUtils.create(context, ItemDbHelper.ALL_DB);
            db.saveOrUpdate(item);
        } catch (DbException e) {
            LogUtil.e("DocListAdapter2", "toggle", e);
        }
        notifyDataSetChanged();
        // The selection bar is updated only when the context is a DocListActivity. It receives the
        // whole list, not just the picked records.
        if (context instanceof DocListActivity) {
            if (circleMode()) {
                ((DocListActivity) context).setSelectItem(tips);
            } else {
                ((DocListActivity) context).setSelectChat(tips);
            }
        }
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < tips.size() ? tips.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_doc_list2, parent, false);
        }
        final Item3 item = tips.get(position);
        View content = view.findViewById(R.id.rl_doc_item_content);
        View right = view.findViewById(R.id.ll_doc_item_right);
        // The content is made as wide as the list (or the screen, before the list has a width), so
        // the button area of rightViewWidth starts just off screen and is revealed by scrolling
        // the row.
        content.getLayoutParams().width = parent.getWidth() > 0 ? parent.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels;
        right.getLayoutParams().width = rightViewWidth;
        // A recycled row may have been left swiped open, so it is scrolled back to closed.
        view.scrollTo(0, 0);
        // A null record hides the content and returns before any text or listener is set.
        if (item == null) {
            content.setVisibility(View.GONE);
            return view;
        }
        content.setVisibility(View.VISIBLE);
        if (context instanceof android.app.Activity) {
            ItemDbHelper.showItemIcon((android.app.Activity) context, (ImageView) view.findViewById(R.id.iv_doc_item_icon), item);
        }
        ((TextView) view.findViewById(R.id.tv_doc_item_name)).setText(item.name);
        // The own record shows 自己. Any other record takes the name at the first relationIds index
        // equal to its relation, or empty text if none matches; the loop stops once a name is
        // found.
        String relation = isSelf(item) ? "自己" : "";
        for (int i = 0; i < AstroUtil.relationIds.length && relation.isEmpty(); i++) {
            if (AstroUtil.relationIds[i].equals(item.relation)) relation = AstroUtil.relationNames[i];
        }
        ((TextView) view.findViewById(R.id.tv_doc_item_relation)).setText(relation);
        ((TextView) view.findViewById(R.id.tv_doc_item_label)).setText(item.getLabel());
        ((ImageView) view.findViewById(R.id.iv_doc_item_check)).setImageResource(
                picked(item) ? R.drawable.doc_item_checked : R.drawable.doc_item_unchecked);
        // Listeners are set again on each bind so that the captured item and position belong to
        // the row being shown.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        });
        view.findViewById(R.id.tv_doc_item_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRightClick(v, "modify", position);
            }
        });
        View delete = view.findViewById(R.id.tv_doc_item_delete);
        // The own record's delete button is hidden, so it cannot be deleted from its row.
        delete.setVisibility(isSelf(item) ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRightClick(v, "delete", position);
            }
        });
        return view;
    }
}
