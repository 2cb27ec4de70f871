package com.valrato.cc.mvp.usersign;

import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.model.SignInfo;

import java.util.List;

/**
 * 星星商城: the star shop with the user's star total and the sign-in state.
 */
public interface UserSignInfoContract {

    interface View {
        /**
         * The stored star total, as text.
         */
        void setAllStar(String allStars);

        void setAdapterDate(List<SignInfo> adapterData);

        void showSignInfo();

        /**
         * signDays comes from "days" and addStars from "add_star"; each is 0 when missing.
         */
        void setSignDays(int signDays, int addStars);

        void showFailView();

        void showVipView();

        void showNormalView();

        void setShareInfo(ShareInfo info);

        void setSignImage(String url);
    }

    interface Presenter {
        void setDatas();
    }
}
