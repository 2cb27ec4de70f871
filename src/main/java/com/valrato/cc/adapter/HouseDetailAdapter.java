/*
 * Lists the houses of a chart through ListItemAdapter, one row per HouseDetail. The row's house
 * number, cusp text and ruler text come from PlanetDetailAdapter's sign and planet titles. Unless
 * noClick is set, a tap builds a tag URL from the house and the ruler's house, using the stored
 * user name and sex, and opens it through PageRouter.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import astro.engine.ChartEngine;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.HouseDetail;
import com.valrato.cc5.R;

/**
 * The twelve houses of a chart's parameters: cusp sign and degree, and where the house ruler stands
 * (sign and house). Unless noClick, a tap opens the reading of the ruler's position.
 */
public class HouseDetailAdapter extends ListItemAdapter<HouseDetail> {

    private final String userName;
    private final String userSex;
    private final boolean noClick;

    public HouseDetailAdapter(Context context, String userName, String userSex, boolean noClick) {
        super(context, R.layout.item_house_detail);
        this.userName = userName;
        this.userSex = userSex;
        this.noClick = noClick;
    }

    /**
     * The house number is the row position plus one, so the items must come in house order,
     * starting with the first house.
     */
    @Override
    protected void bind(View view, final HouseDetail item, final int position) {
        ((TextView) view.findViewById(R.id.tv_house_number)).setText((position + 1) + "宫");
        ((TextView) view.findViewById(R.id.tv_house_cusp)).setText(PlanetDetailAdapter.signTitle(item.getS()) + " "
                + item.getD() + "°" + item.getM() + "′");
        ((TextView) view.findViewById(R.id.tv_house_ruler)).setText("宫主" + PlanetDetailAdapter.planetTitle(item.getN())
                + " 落" + PlanetDetailAdapter.signTitle(item.getS1()) + item.getH() + "宫");
        // Setting null when noClick is true also clears any listener that a recycled row still
        // holds.
        view.setOnClickListener(noClick ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is H, the house number, a dash and the ruler's house. For example,
                // position 0 with the ruler in house 7 gives "H1-7", which ChartEngine and
                // UrlBuilder turn into the URL to open.
                PageRouter.go(context, UrlBuilder.getUrl(ChartEngine.getTagUrl(
                        "H" + (position + 1) + "-" + item.getH(), userSex, userName)), null, true);
            }
        });
    }
}
