/*
 * RecyclerView adapter: each bind fills a card with the model's title, value and text. It also
 * sets a click listener that hands the model's url and title to PageRouter.go. The list is
 * replaced as a whole through setData, which redraws every card.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.AstroDetailModel;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/** The explained tags of a chart as cards; a tap opens the tag's page. */
public class AstroExplainAdapter extends RecyclerView.Adapter<AstroExplainAdapter.Holder> {

    private final Context context;
    private List<AstroDetailModel> items = new ArrayList<>();

    public AstroExplainAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AstroDetailModel> items) {
        // The given list is kept as it is, not copied; null becomes an empty list, so getItemCount
        // never fails.
        this.items = items == null ? new ArrayList<AstroDetailModel>() : items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_astro_explain, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AstroDetailModel item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.value.setText(item.getValue());
        holder.text.setText(item.getText());
        // A new listener is set on each bind, holding that bind's item, so a recycled card opens
        // its current tag and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.go(context, item.getUrl(), item.getTitle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three text views once per card, so later binds do not search the view tree
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;
        final TextView text;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_explain_title);
            value = (TextView) view.findViewById(R.id.tv_explain_value);
            text = (TextView) view.findViewById(R.id.tv_explain_text);
        }
    }
}
