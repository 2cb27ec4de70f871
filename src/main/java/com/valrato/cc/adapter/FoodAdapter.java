/*
 * Feeds the pet home's food list, one row per PetFoodModel, from the list given to setData.
 * getView reuses or inflates the food row, loads the icon through ImageLoader, and shows the name,
 * the amount and a status label.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.PetFoodModel;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pet home's backpack: each food with its picture, how many it gives and whether it can be
 * collected now (status 1) or not.
 */
public class FoodAdapter extends BaseAdapter {

    private final Context context;
    private List<PetFoodModel> foods = new ArrayList<>();

    public FoodAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PetFoodModel> list) {
        // Keeps the caller's list itself rather than a copy, so later changes to it appear at the
        // next notify; null becomes an empty list.
        foods = list == null ? new ArrayList<PetFoodModel>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pet_food, parent, false);
        }
        // The amount gets a plus prefix, so 5 shows as +5. Only status 1 shows the collect label;
        // any other value, such as 0 or an unknown code, shows the collected label.
        PetFoodModel food = foods.get(position);
        ImageLoader.showImage((ImageView) convertView.findViewById(R.id.iv_food_icon), food.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_food_name)).setText(food.getName());
        ((TextView) convertView.findViewById(R.id.tv_food_num)).setText("+" + food.getNumVal());
        ((TextView) convertView.findViewById(R.id.tv_food_status)).setText(food.getStatus() == 1 ? "采集" : "已采集");
        return convertView;
    }
}
