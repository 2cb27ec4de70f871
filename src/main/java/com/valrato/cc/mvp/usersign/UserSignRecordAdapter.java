/*
 * Backs the sign-in record list with a BaseAdapter. setData replaces the adapter's copy of the
 * records. getView inflates item_user_sign_record only when no recycled cell is passed in, then
 * fills the icon through ImageLoader, the content as HTML and the time text.
 */
package com.valrato.cc.mvp.usersign;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.UserSignRecord;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the sign-in record list: the prize icon, what was won and when.
 */
public class UserSignRecordAdapter extends BaseAdapter {

    private final Context context;
    private final List<UserSignRecord> records = new ArrayList<>();

    public UserSignRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null clears the list instead of failing.
     */
    public void setData(List<UserSignRecord> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up by id on every bind instead of through a holder, so each recycled
        // row is refilled in full.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_sign_record, parent, false);
        }
        UserSignRecord record = records.get(position);
        // The icon is set first; the content is then rendered through Html.fromHtml so its markup
        // shows as styled text, and a null content becomes an empty string.
        ImageLoader.showImage((ImageView) convertView.findViewById(R.id.iv_sign_record_icon), record.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_sign_record_content))
                .setText(record.getContent() == null ? "" : Html.fromHtml(record.getContent()));
        ((TextView) convertView.findViewById(R.id.tv_sign_record_time)).setText(record.getTime());
        return convertView;
    }
}
