package com.valrato.cc.mvp.find;

import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;

/**
 * The screen before the same-birthday / same-signs results for users without VIP: how many
 * users were found and a few of their pictures.
 */
public interface SameDayContract {

    interface SameDayView {
        void setTitle(String title);

        void setAllViewVisible();

        void showLoading();

        void dismissLoad();

        /** Shows the picture at url in the ImageView with the given view id. */
        void loadImage(int viewId, String url);

        void showMessage(String message);

        void setTvSearchText(SpannableString ss);

        /**
         * Only Resources is exposed, so the presenter can build the search text without a Context.
         */
        Resources getRes();
    }

    interface Presenter {
        /** Reads the "type" (birthday, star) and "star" extras and counts the matching users. */
        void getExcessiveData(Intent intent);

        /** 1 when the found users share the whole birth date, 0 when only month and day, -1 before. */
        int getBirthday();
    }
}
