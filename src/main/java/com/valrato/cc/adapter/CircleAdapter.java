/*
 * Backs the circle view with seven slots read through item(position). Slot 0 is the user's own
 * record, and slots 1 to 6 show itemList entries for the current page. addP and minusP switch
 * between the two pages. Every getter goes through item, so an empty slot shows the add picture,
 * has a null name and an empty mood, and reports mode 1.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The seven slots of the records circle: slot 0 the user's own record, then six connected ones
 * per page (two pages); slots without a record show the "add" picture and no name.
 */
public class CircleAdapter implements com.valrato.cc.view.circlelayout.CircleAdapter {

    private final Activity activity;
    private List<Item3> itemList = new ArrayList<>();
    private Item3 selfItem;
    /**
     * 0 or 1; the page changes only through addP and minusP.
     */
    private int page = 0;

    public CircleAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemList(List<Item3> itemList) {
        // The list is kept as it is, not copied, and nothing is redrawn here; null becomes an
        // empty list.
        this.itemList = itemList == null ? new ArrayList<Item3>() : itemList;
    }

    public void setSelfItem(Item3 selfItem) {
        this.selfItem = selfItem;
    }

    /** itemList holds the user's own record first, then the connected ones. */
    private Item3 item(int position) {
        if (position == 0) {
            // With no selfItem, slot 0 falls back to the first entry of itemList, or to an empty
            // slot when the list is empty.
            return selfItem != null ? selfItem : itemList.isEmpty() ? null : itemList.get(0);
        }
        // Page 0 maps slots 1 to 6 onto indices 1 to 6, and page 1 onto indices 7 to 12; index 0
        // stays in slot 0.
        int index = page * 6 + position;
        return index < itemList.size() ? itemList.get(index) : null;
    }

    @Override
    public Object getData(int position) {
        return item(position);
    }

    @Override
    public boolean addP() {
        // The second page opens only when index 7 exists, which takes more than 7 records; at most
        // 13 records can be shown.
        if (page == 0 && itemList.size() > 7) {
            page = 1;
            return true;
        }
        return false;
    }

    @Override
    public boolean minusP() {
        if (page == 1) {
            page = 0;
            return true;
        }
        return false;
    }

    @Override
    public int getMode(int position) {
        // 1 marks an empty slot and 0 a filled one.
        return item(position) == null ? 1 : 0;
    }

    @Override
    public void showImage(ImageView imageView, int position) {
        Item3 item = item(position);
        if (item == null) {
            imageView.setImageResource(R.drawable.circle_add_item);
        } else {
            ItemDbHelper.showItemIcon(activity, imageView, item);
        }
    }

    @Override
    public String getName(int position) {
        Item3 item = item(position);
        return item == null ? null : item.name;
    }

    @Override
    public String getMood(int position) {
        Item3 item = item(position);
        // Mood is the sex, a bar and the first three characters of sun: sex "m" and sun "abcde"
        // give "m|abc". A null sun, or one shorter than 3, gives "".
        if (item == null || item.sun == null || item.sun.length() < 3) {
            return "";
        }
        return item.sex + "|" + item.sun.substring(0, 3);
    }
}
