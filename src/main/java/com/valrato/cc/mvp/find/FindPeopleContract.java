package com.valrato.cc.mvp.find;

import android.content.Intent;

/**
 * Find people by nickname or id: the screen and its presenter.
 */
public interface FindPeopleContract {

    interface FindPeopleView {
        /**
         * The presenter fills the list through this adapter directly.
         */
        FindUserAdapter getAdapter();

        void showLoading();

        void dismissLoad();

        void showMessage(String msg);
    }

    interface FindPeoplePresenter {
        /** Fills the list before any search: users who posted lately (not for the "fans" type). */
        void getMorePost(Intent intent);

        /**
         * Results replace the list. An empty result also shows a message.
         */
        void searchPeople(String key);
    }
}
