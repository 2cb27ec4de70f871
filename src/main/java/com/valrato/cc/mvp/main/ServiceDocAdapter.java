package com.valrato.cc.mvp.main;

import android.content.Context;

import com.valrato.cc.model.ServiceDocModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

import java.util.List;

/**
 * Birth records to pick for a service: name, relation and a tick when picked.
 */
public class ServiceDocAdapter extends RowAdapter<ServiceDocModel> {

    public ServiceDocAdapter(Context context) {
        super(context);
    }

    public void setList(List<ServiceDocModel> list) {
        setDatas(list);
    }

    @Override
    protected void bind(Row row, ServiceDocModel item, int position) {
        // The tick shows only for picked records; unpicked ones leave the last slot null.
        row.set(item.getName(), item.getRelation(), null, item.isSelected() ? "✓" : null);
    }
}
