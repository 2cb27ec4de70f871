/*
 * Callbacks of the ask home page view: the parsed page data, or a failure message.
 */
package com.valrato.cc.mvp.wenwen;

import com.valrato.cc.mvp.wenwen.bean.WenwenData;

/**
 * The ask home page.
 */
public interface WenwenContract {

    interface View {
        void setView(WenwenData wenwenData);

        void onFailure(String msg);
    }
}
