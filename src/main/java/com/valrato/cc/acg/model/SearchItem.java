/*
 * Pairs one input tip from the map search service with a flag telling whether it came from saved
 * history, so one list can hold both kinds.
 */
package com.valrato.cc.acg.model;

import android.text.TextUtils;

import com.amap.api.services.help.Tip;

/**
 * 搜索列表的一项：一条输入提示，以及它是否来自搜索历史。同名同 id 的提示算同一项。
 */
public class SearchItem {
    private Tip tip;
    private boolean history;

    public SearchItem(Tip tip, boolean history) {
        this.tip = tip;
        this.history = history;
    }

    public Tip getTip() {
        return tip;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Items with a null tip match only themselves.
        if (!(o instanceof SearchItem) || tip == null || ((SearchItem) o).tip == null) {
            return false;
        }
        Tip other = ((SearchItem) o).tip;
        return TextUtils.equals(tip.getName(), other.getName()) && TextUtils.equals(tip.getPoiID(), other.getPoiID());
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, so equal items, which share name and POI id, land in the same
        // bucket.
        return tip == null || tip.getName() == null ? 0 : tip.getName().hashCode();
    }
}
