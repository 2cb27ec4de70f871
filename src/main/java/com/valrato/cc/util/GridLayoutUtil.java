/*
 * Builds the RecyclerView layout managers the screens use: a vertical list that is not reversed,
 * or a grid with the given number of columns.
 */
package com.valrato.cc.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;

public class GridLayoutUtil {

    public static LinearLayoutManager getLinearLayoutManager(Context context) {
        // Passing false keeps the first item at the top of the list.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    public static GridLayoutManager getGridLayoutManager(Context context, int spanCount) {
        return new GridLayoutManager(context, spanCount);
    }
}
