package com.valrato.cc.mvp.main;

import android.content.Context;

import com.valrato.cc.model.ServiceDetailItemModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

import java.util.List;

/**
 * The services of one category with their state; the category's tip heads the first row.
 */
public class ServiceDetailAdapter extends RowAdapter<ServiceDetailItemModel> {

    private String tip;

    public ServiceDetailAdapter(Context context) {
        super(context);
    }

    /**
     * The tip is stored before setDatas, so every row bound from the new list already sees it.
     */
    public void setList(List<ServiceDetailItemModel> list, String tip, String title, String category) {
        this.tip = tip;
        setDatas(list);
    }

    @Override
    protected void bind(Row row, ServiceDetailItemModel item, int position) {
        // Only row 0 carries the tip; every other row gets null in that slot.
        row.set(item.getTitle(), position == 0 ? tip : null, null, item.getStatus());
    }
}
