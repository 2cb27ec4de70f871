package com.valrato.cc.mvp.main;

import com.valrato.cc.model.HomeServiceItemModel;

import java.util.List;

/**
 * The service (subscription) categories of the home screen.
 */
public interface HomeServiceContract {

    interface ServiceListView {
        void setServiceList(List<HomeServiceItemModel> items);

        /**
         * msg is the request's failure message, also when not logged in.
         */
        void showMessage(String msg);
    }
}
