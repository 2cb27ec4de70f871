/*
 * Fills each cell of a body-by-body aspect grid from a map keyed by the cell's "row.column" title,
 * so the list of MorePhase items fixes the grid's size and order while the map supplies each
 * cell's content. Callers use setData(list, map) so the map is in place before the inherited
 * setData redraws. bind then chooses header text, an aspect glyph or a blank for the cell, and
 * wires a tap that builds a "from-degree-to" code and routes to its reading page.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import astro.engine.ChartEngine;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.data.ChartNames;
import com.valrato.cc.model.MorePhase;
import com.valrato.cc.model.PhaseDetail;
import com.valrato.cc5.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The aspect grid of a chart's parameters: cells titled "row.column"; row 0 and column 0 name the
 * bodies, the other cells show the aspect symbol between the two bodies (from the map, by the
 * cell's title). Unless noClick, a tap on an aspect opens its reading.
 */
public class PhaseGridAdapter extends ListItemAdapter<MorePhase> {

    private final String userName;
    private final String userSex;
    private final boolean noClick;
    /**
     * Starts empty so bind can look up before any data arrives, and stays non-null because setData
     * swaps a null map for a new empty one.
     */
    private Map<String, PhaseDetail> phaseMap = new HashMap<>();

    public PhaseGridAdapter(Context context, String userName, String userSex, boolean noClick) {
        super(context, R.layout.item_phase_grid);
        this.userName = userName;
        this.userSex = userSex;
        this.noClick = noClick;
    }

    public void setData(List<MorePhase> phases, Map<String, PhaseDetail> phaseMap) {
        // The map is assigned before setData(phases) because that call redraws, and the redraw
        // must read the new map.
        this.phaseMap = phaseMap == null ? new HashMap<String, PhaseDetail>() : phaseMap;
        setData(phases);
    }

    /**
     * Maps an aspect angle, given as a decimal string, to its glyph; any angle outside the ten
     * cases falls back to the number with a degree sign, e.g. "18" gives "18°", and null gives an
     * empty string.
     */
    static String symbol(String degree) {
        if (degree == null) return "";
        switch (degree) {
            case "0": return "☌";
            case "30": return "⚺";
            case "45": return "∠";
            case "60": return "⚹";
            case "72": return "Q";
            case "90": return "□";
            case "120": return "△";
            case "135": return "⚼";
            case "150": return "⚻";
            case "180": return "☍";
            default: return degree + "°";
        }
    }

    @Override
    protected void bind(View view, MorePhase item, int position) {
        final PhaseDetail detail = phaseMap.get(item.getTitle());
        TextView cell = (TextView) view.findViewById(R.id.tv_phase_cell);
        // A cell is a header when it lies in row 0 (e.g. "0.3") or column 0 (e.g. "2.0"); the
        // corner "0.0" matches both.
        boolean header = item.getTitle() != null && (item.getTitle().startsWith("0.") || item.getTitle().endsWith(".0"));
        if (detail == null) {
            cell.setText("");
        } else if (header) {
            // A header shows at most the first two characters of the body title, so a longer title
            // is cut to two and a one-character title is shown whole.
            cell.setText(detail.getTitle() == null ? "" : detail.getTitle().substring(0, Math.min(2, detail.getTitle().length())));
        } else {
            cell.setText(symbol(detail.getD()));
        }
        // Headers, cells with no map entry and noClick grids get a null listener, which also
        // clears one left on a recycled view.
        view.setOnClickListener(noClick || header || detail == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins from-body name, degree string and to-body name with hyphens, e.g. bodies
                // named A and B at "90" give "A-90-B".
                String code = ChartNames.planetIdToName(detail.getF()) + "-" + detail.getD() + "-"
                        + ChartNames.planetIdToName(detail.getT());
                PageRouter.go(context, UrlBuilder.getUrl(ChartEngine.getTagUrl(code, userSex, userName)), null, true);
            }
        });
    }
}
