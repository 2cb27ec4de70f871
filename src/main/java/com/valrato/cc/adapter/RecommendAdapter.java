package com.valrato.cc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valrato.cc.fragment.RecommendationFragment;
import com.valrato.cc.model.RecommenedUser1;

/**
 * Rows of the users recommended for an invitation (see InviteStarAdapter).
 */
public class RecommendAdapter extends InviteStarAdapter<RecommenedUser1> {

    /**
     * totalStars goes to InviteStarAdapter unchanged; the methods below map its hooks onto
     * RecommenedUser1.
     */
    public RecommendAdapter(FragmentActivity activity, int totalStars) {
        super(activity, totalStars);
    }

    @Override
    protected String icon(RecommenedUser1 user) {
        return user.getIconUrl();
    }

    @Override
    protected String name(RecommenedUser1 user) {
        return user.getUsername();
    }

    @Override
    protected String starNumber(RecommenedUser1 user) {
        return user.getStartNumber();
    }

    @Override
    protected boolean isSelect(RecommenedUser1 user) {
        return user.isSelect();
    }

    /**
     * Selection is kept on the user object itself, so it survives rebinding the row.
     */
    @Override
    protected void setSelect(RecommenedUser1 user, boolean select) {
        user.setSelect(select);
    }

    @Override
    protected Class<? extends Fragment> page() {
        return RecommendationFragment.class;
    }
}
