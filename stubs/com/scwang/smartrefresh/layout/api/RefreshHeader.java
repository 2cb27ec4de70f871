// Stand-in for SmartRefreshLayout's RefreshHeader (not served by any registry): the view shown at
// the top while the user pulls down and while a refresh runs.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
