/*
 * setDatas first picks the VIP or normal layout from the stored ac_vip_limited flag. It then loads
 * the shop in one request and pushes the parts to the view in order: goods, star total, streak,
 * sign info, and finally share data and sign picture when present. The star total passes through
 * the ac_xscore preference, which is refreshed only when the answer carries star. A failure or
 * check result only shows the fail view.
 */
package com.valrato.cc.mvp.usersign;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.model.SignInfo;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the star shop: the goods ("list"), the user's star total ("star"), the sign-in streak
 * ("days", "add_star"), the share text ("share") and the sign picture ("sign_image").
 */
public class UserSignInfoPresenter extends BasePresenter<UserSignInfoContract.View>
        implements UserSignInfoContract.Presenter {

    /**
     * The view is attached at construction, so setDatas can be called right away.
     */
    public UserSignInfoPresenter(UserSignInfoContract.View view) {
        attachView(view);
    }

    @Override
    public void setDatas() {
        UserSignInfoContract.View view = getView();
        if (view == null) {
            return;
        }
        // Read before the request, so the layout choice does not wait on the network.
        if (PrefsUtil.lvar("ac_vip_limited") == 1) {
            view.showVipView();
        } else {
            view.showNormalView();
        }
        ApiClient.getInstance().getShopList(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                UserSignInfoContract.View view = getView();
                if (view == null) {
                    return;
                }
                List<SignInfo> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not objects are skipped instead of becoming empty goods.
                    if (item == null) {
                        continue;
                    }
                    SignInfo info = new SignInfo();
                    info.setId(item.optString("id"));
                    info.setTitle(item.optString("title"));
                    info.setContext(item.optString("sub_title"));
                    info.setImageUrl(item.optString("img"));
                    info.setStar(item.optString("btn"));
                    // can_click becomes the status that the shop adapter tests: 1 shows the blue
                    // button, and a missing key gives 0.
                    info.setStatus(item.optInt("can_click"));
                    list.add(info);
                }
                view.setAdapterDate(list);
                if (response.has("star")) {
                    PrefsUtil.setlvar("ac_xscore", response.optLong("star"));
                }
                // Shown from the preference rather than the response, so when the answer lacks
                // star the last stored total is displayed.
                view.setAllStar(String.valueOf(PrefsUtil.lvar("ac_xscore")));
                view.setSignDays(response.optInt("days"), response.optInt("add_star"));
                view.showSignInfo();
                JSONObject share = response.optJSONObject("share");
                if (share != null) {
                    ShareInfo info = new ShareInfo();
                    info.setTitle(share.optString("title"));
                    info.setContent(share.optString("content"));
                    info.setShareUrl(share.optString("url"));
                    view.setShareInfo(info);
                }
                // An empty or missing sign_image leaves the current picture as it is.
                if (response.optString("sign_image").length() > 0) {
                    view.setSignImage(response.optString("sign_image"));
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().showFailView();
                }
            }

            @Override
            public void check(String message) {
                if (getView() != null) {
                    getView().showFailView();
                }
            }
        });
    }
}
