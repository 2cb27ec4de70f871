package com.valrato.cc.mvp.find;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.data.AstroUtil;
import com.valrato.cc5.R;

/**
 * The sign choices of one planet: "不限" (position 0), then the twelve signs from Aries. Each cell's
 * tag is a Boolean: whether the sign can go with the sign chosen on the paired grid (setSunSelect).
 * Venus is never more than two signs away from the Sun, so the sun and venus grids mark the
 * signs farther than that from each other's choice as not selectable.
 */
public class AstroGridAdapter extends BaseAdapter {

    private final Context context;
    private int selectPosition;
    private int sunSelect;

    public AstroGridAdapter(Context context) {
        this.context = context;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Redraws every cell, because the selection colours two of them.
        notifyDataSetChanged();
    }

    /** The position chosen on the paired grid (0 = 不限). */
    public int getSunSelect() {
        return sunSelect;
    }

    public void setSunSelect(int sunSelect) {
        this.sunSelect = sunSelect;
        // Redraws every cell, because a new paired choice can grey out or free any sign.
        notifyDataSetChanged();
    }

    /** Whether the sign at position can go with the paired grid's choice. */
    boolean isEnable(int position) {
        // Position 0 (不限) always fits. Nothing is greyed out while the paired grid is on 不限.
        if (position == 0 || sunSelect == 0) {
            return true;
        }
        // Positions run 1..12, so the raw gap is 0..11, and the shorter way round the zodiac
        // counts. For example, positions 1 and 12 give 11, then 12 - 11 = 1, which is within two.
        int distance = Math.abs(position - sunSelect) % 12;
        return Math.min(distance, 12 - distance) <= 2;
    }

    @Override
    public int getCount() {
        // 不限 plus twelve signs. getItem therefore needs AstroUtil.signNames to hold at least
        // twelve entries.
        return 13;
    }

    @Override
    public Object getItem(int position) {
        // Shifted by one because position 0 is 不限.
        return position == 0 ? "不限" : AstroUtil.signNames[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) LayoutInflater.from(context).inflate(R.layout.item_astro_grid, parent, false);
            // Set only when a cell is inflated. Recycled cells keep it.
            cell.setGravity(Gravity.CENTER);
        }
        boolean enable = isEnable(position);
        cell.setText((String) getItem(position));
        // The Boolean tag marks a selectable cell. The grey colour alone does not disable the
        // view.
        cell.setTag(enable);
        // Grey wins over white, so a chosen sign that the paired choice rules out shows grey text
        // on blue.
        cell.setTextColor(!enable ? Color.LTGRAY : position == selectPosition ? Color.WHITE : Color.DKGRAY);
        cell.setBackgroundColor(position == selectPosition ? context.getResources().getColor(R.color.cece_theme_blue_color)
                : Color.TRANSPARENT);
        return cell;
    }
}
