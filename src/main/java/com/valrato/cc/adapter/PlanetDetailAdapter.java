/*
 * Binds one row per chart body, turning the body and sign codes into display titles that fall back
 * to the raw codes, and joining position, house and motion figures into labelled text. A tap
 * builds a "body-sign" code from the raw codes, not the titles, and routes to the reading page
 * that ChartEngine.getTagUrl builds with the user's sex and name.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.ChartTables;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.data.ChartNames;
import com.valrato.cc.model.PlanetDetail;
import com.valrato.cc5.R;

/**
 * The bodies of a chart's parameters: name (R when retrograde), sign and degree, house, speed,
 * latitude and declination. Unless noClick, a tap opens the reading of the body in its sign.
 */
public class PlanetDetailAdapter extends ListItemAdapter<PlanetDetail> {

    private final String userName;
    private final String userSex;
    private final boolean noClick;

    public PlanetDetailAdapter(Context context, String userName, String userSex, boolean noClick) {
        super(context, R.layout.item_planet_detail);
        this.userName = userName;
        this.userSex = userSex;
        this.noClick = noClick;
    }

    /**
     * Looks the code up in ChartTables.planetTitles; a code with no entry is shown as the code
     * itself.
     */
    static String planetTitle(String code) {
        String title = ChartTables.planetTitles.get(code);
        return title == null ? code : title;
    }

    /**
     * Turns the sign code into a name through ChartNames then AstroUtil; an empty result falls
     * back to the raw sign code.
     */
    static String signTitle(String sign) {
        String name = AstroUtil.getAstroName(ChartNames.signName(sign));
        return name.isEmpty() ? sign : name;
    }

    @Override
    protected void bind(View view, final PlanetDetail item, int position) {
        ((TextView) view.findViewById(R.id.tv_planet_name)).setText(planetTitle(item.getN())
                + ("R".equals(item.getR()) ? " R" : ""));
        ((TextView) view.findViewById(R.id.tv_planet_sign)).setText(signTitle(item.getS()) + " "
                + item.getD() + "°" + item.getM() + "′");
        ((TextView) view.findViewById(R.id.tv_planet_house)).setText(item.getH() + "宫");
        ((TextView) view.findViewById(R.id.tv_planet_more)).setText("速度" + item.getMm() + " 纬度" + item.getL()
                + " 赤纬" + item.getAd());
        // When noClick the listener is set to null, which also clears one left on a recycled row.
        view.setOnClickListener(noClick ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the raw codes, so body code "x" in sign code "y" gives "x-y".
                PageRouter.go(context, UrlBuilder.getUrl(ChartEngine.getTagUrl(
                        item.getN() + "-" + item.getS(), userSex, userName)), null, true);
            }
        });
    }
}
