/*
 * Adds the same top and bottom offset to every RecyclerView item, so two neighbours end up twice
 * that space apart.
 */
package com.valrato.cc.mvp.robot;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical space (in dp) between the chat lines.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ItemSpaceDecoration(int spaceDp, float density) {
        // Converted to pixels once and rounded: 6 dp at density 1.5 gives 9 px.
        this.space = Math.round(spaceDp * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
        outRect.bottom = space;
    }
}
