/*
 * Binds AcgCityModel items to AcgCityView cells, looking up each item's planet entry in
 * AcgConstants.starInfos by its city number to get the icon and the highlight color. setData
 * replaces the whole list and redraws it. Clicks are reported by adapter position, not by model,
 * so the caller keeps the selection through setClicked and must hand the list back through setData
 * for the change to show.
 */
package com.valrato.cc.acg;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valrato.cc.acg.model.AcgCityModel;
import com.valrato.cc.view.AcgCityView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向城市列表：每项是一个 AcgCityView，选中的城市描上它行星的颜色。
 */
public class AcgCityAdapter extends RecyclerView.Adapter<AcgCityAdapter.CityHolder> {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Context context;
    /**
     * Never null, because setData swaps in an empty list for null, so getItemCount needs no check.
     */
    private List<AcgCityModel> cities = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public AcgCityAdapter(Context context) {
        this.context = context;
    }

    /** 所有行星城市，按 AcgConstants.starInfos 的顺序。 */
    public List<AcgCityModel> getOriginCityList() {
        // Builds new models on every call, so none of the returned items starts out selected.
        List<AcgCityModel> list = new ArrayList<>();
        for (AcgConstants.StarInfo info : AcgConstants.starInfos.values()) {
            list.add(new AcgCityModel(info.getStarName(), info.getCityName()));
        }
        return list;
    }

    public void setData(List<AcgCityModel> cities) {
        this.cities = cities == null ? new ArrayList<AcgCityModel>() : cities;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AcgCityView view = new AcgCityView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CityHolder(view);
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        AcgCityModel model = cities.get(position);
        // An unknown city number leaves info null: the name still shows, the icon is not set, and
        // the background falls back to white.
        AcgConstants.StarInfo info = AcgConstants.starInfos.get(model.getCityNo());
        holder.cityView.setCityName(model.getCityName());
        if (info != null) {
            holder.cityView.setIcon(info.getImageResource());
        }
        holder.cityView.setBackColor(model.isClicked() && info != null ? info.getColor() : Color.WHITE);
        holder.cityView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind time, so it stays
            // right after items move; NO_POSITION, for a view being removed, is ignored.
            int index = holder.getAdapterPosition();
            if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    static class CityHolder extends RecyclerView.ViewHolder {
        final AcgCityView cityView;

        CityHolder(AcgCityView view) {
            super(view);
            cityView = view;
        }
    }
}
