// Stand-in for SmartRefreshLayout's RefreshFooter (not served by any registry): the view shown at
// the bottom while the user pulls up and while more data loads; it also tells when there is none.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    /** Returns whether the footer shows the given state. */
    boolean setNoMoreData(boolean noMoreData);
}
