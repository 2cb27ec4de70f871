package com.valrato.cc.mvp.find;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrato.cc.model.FindUser;

import java.util.List;

/**
 * The list of found users (same birthday, same chart signs, nearby) and its presenter.
 */
public interface NearbyContract {

    interface NearbyView {
        void showLoading();

        void dismissLoad();

        void setTvTitle(String value);

        void setData(List<FindUser> userList, String subTitle, boolean isLoadmore);

        void showMessage(String message);

        /**
         * initLocation sets this client's options and starts it.
         */
        LocationClient getLocationClient();

        void gotoUser(String id);
    }

    interface Presenter {
        /** Reads the "type" (birthday, star, nearby_people) and "star" extras and loads the first page. */
        void initData(Intent intent);

        /**
         * Only the nearby_people type needs a location, because initData loads nothing for it.
         */
        void initLocation();

        void getLocation(BDLocation location);

        /** 1 when the birthday results share the whole birth date, 0 when only month and day, -1 before. */
        int getBirth();

        void clickUser(FindUser user);

        /**
         * Appends the next page. When no more can come, the view gets an empty append instead.
         */
        void loadMore(Intent intent);
    }
}
