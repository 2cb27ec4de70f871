package com.valrato.cc.mvp.chartscore;

import android.content.Context;

/** Search results of the synastry picker, shown like the other record rows. */
public class SearchAdapter extends RecordAdapter {

    /**
     * Adds nothing to RecordAdapter, so search rows look exactly like the record rows.
     */
    public SearchAdapter(Context context) {
        super(context);
    }
}
