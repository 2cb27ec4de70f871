/*
 * Keeps the paging state of the found-users list and sends each page to one request chosen by
 * type. initData sets the title and loads page 1 at once, except for nearby_people, which waits
 * for initLocation to start the LocationClient and for the first usable fix to arrive at
 * getLocation. load resets page and noMore for a fresh list, and loadMore advances page. Replies
 * and failures both end in view.setData.
 */
package com.valrato.cc.mvp.find;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.FindUser;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the found users page by page: "birthday" by the own record's birth date
 * (findSameBirthday), "star" by the chosen signs (findByAstro), "nearby_people" by the location
 * the LocationClient reports (findNearby).
 */
public class NearbyPresenter extends BasePresenter<NearbyContract.NearbyView> implements NearbyContract.Presenter {

    private String type;
    private String star;
    /**
     * Pages count from 1, and load resets to 1 for a fresh list.
     */
    private int page = 1;
    /**
     * Keeps its value until a reply carries a "birth" field.
     */
    private int birth = -1;
    private boolean noMore;
    /**
     * Set by the first usable fix; later fixes are ignored, so one location serves all pages.
     */
    private boolean located;
    private double latitude;
    private double longitude;

    public NearbyPresenter(NearbyContract.NearbyView view) {
        attachView(view);
    }

    @Override
    public void initData(Intent intent) {
        type = intent.getStringExtra("type");
        star = intent.getStringExtra("star");
        NearbyContract.NearbyView view = getView();
        // Nearby results need a location first, so nothing loads here; getLocation loads the first
        // page.
        if ("nearby_people".equals(type)) {
            view.setTvTitle("附近的人");
            return;
        }
        view.setTvTitle("birthday".equals(type) ? "同年同月同日生" : "星座找人");
        load(false);
    }

    @Override
    public void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        // The view's LocationClient is configured before it is started, so the first fix already
        // uses high accuracy with an address.
        getView().getLocationClient().setLocOption(option);
        getView().showLoading();
        getView().getLocationClient().start();
    }

    @Override
    public void getLocation(BDLocation location) {
        NearbyContract.NearbyView view = getView();
        if (view == null || located) {
            return;
        }
        // Only GPS and network fixes count; any other type empties the list and leaves located
        // false, so a later good fix can still load.
        if (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation) {
            view.showMessage("定位失败，请打开定位权限后重试");
            view.setData(new ArrayList<FindUser>(), "", false);
            return;
        }
        located = true;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        load(false);
    }

    @Override
    public int getBirth() {
        return birth;
    }

    @Override
    public void clickUser(FindUser user) {
        if (user != null && getView() != null) {
            getView().gotoUser(user.getId());
        }
    }

    @Override
    public void loadMore(Intent intent) {
        // With no more pages, or with no location yet on the nearby screen, an empty load-more
        // page goes to the view and no request is made.
        if (noMore || ("nearby_people".equals(type) && !located)) {
            getView().setData(new ArrayList<FindUser>(), "", true);
            return;
        }
        page++;
        load(true);
    }

    private void load(final boolean isLoadmore) {
        if (!isLoadmore) {
            page = 1;
            noMore = false;
            getView().showLoading();
        }
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                NearbyContract.NearbyView view = getView();
                if (view == null) {
                    return;
                }
                // The current value is the fallback, so birth stays as it was when the reply has
                // no "birth".
                birth = response.optInt("birth", birth);
                List<FindUser> users = FindPeoplePresenterImpl.parseUsers(response.optJSONArray("list"));
                // Any empty page, first or later, marks the end, so the next loadMore makes no
                // request.
                noMore = users.isEmpty();
                view.setData(users, response.optString("subTitle"), isLoadmore);
            }

            @Override
            public void fail(String message) {
                NearbyContract.NearbyView view = getView();
                if (view == null) {
                    return;
                }
                if (isLoadmore) {
                    // Undoing loadMore's increment lets the next loadMore retry the same page: if
                    // page 3 fails, page goes back to 2 and the retry asks for 3 again.
                    page--;
                }
                view.showMessage(message);
                view.setData(new ArrayList<FindUser>(), "", isLoadmore);
            }

            @Override
            public void check(String message) {
                fail("请先登录");
            }
        };
        if ("birthday".equals(type)) {
            Item3 self = ItemDbHelper.getSelfDoc();
            // Without the user's own record nothing is requested and setData is not called; only
            // the loading indicator is dismissed.
            if (self == null) {
                getView().dismissLoad();
                getView().showMessage("请先添加自己的档案");
                return;
            }
            ApiClient.getInstance().findSameBirthday(self.year, self.month, self.day, page, callback);
        } else if ("nearby_people".equals(type)) {
            ApiClient.getInstance().findNearby(latitude, longitude, page, callback);
        } else {
            ApiClient.getInstance().findByAstro(star, page, callback);
        }
    }
}
