package com.valrato.cc.start.contract;

import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.valrato.cc.model.Notice;

/**
 * 闪屏页: the splash screen shows the logo, or a banner ad with a countdown, then opens the next screen.
 */
public interface StartContract {

    interface StartView {
        ImageView getScreeImageView();

        void setScreeImageVisible();

        /**
         * Seconds left on the banner countdown.
         */
        void setShowTime(int time);

        /**
         * True while a banner is shown. The presenter sets it when a banner image arrives.
         */
        boolean getShowScreen();

        void setShowScreen(boolean showScreen);

        BitmapUtils getBitmapUtils();

        int getScreenWidth();

        /** Opens login or the main screen and closes the splash. */
        void startActivityByType();

        /**
         * Opens the banner's target URL.
         */
        void goUrl(String url);

        void setNotice(Notice notice);
    }
}
