/*
 * Plugs RecommenedUser into InviteStarAdapter by supplying how to read its icon address, name and
 * star number, how to read and write its selected flag, and which fragment class page() returns;
 * this class holds no row logic of its own.
 */
package com.valrato.cc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valrato.cc.fragment.RecommendationFragment;
import com.valrato.cc.model.RecommenedUser;

/**
 * Rows of the users recommended for an invitation (see InviteStarAdapter).
 */
public class RecommendAdapter extends InviteStarAdapter<RecommenedUser> {

    public RecommendAdapter(FragmentActivity activity, int totalStars) {
        super(activity, totalStars);
    }

    @Override
    protected String icon(RecommenedUser user) {
        return user.getIconUrl();
    }

    @Override
    protected String name(RecommenedUser user) {
        return user.getUsername();
    }

    @Override
    protected String starNumber(RecommenedUser user) {
        return user.getStartNumber();
    }

    @Override
    protected boolean isSelect(RecommenedUser user) {
        return user.isSelect();
    }

    @Override
    protected void setSelect(RecommenedUser user, boolean select) {
        // The selection is written onto the user model itself, so it lasts as long as that object
        // does.
        user.setSelect(select);
    }

    @Override
    protected Class<? extends Fragment> page() {
        return RecommendationFragment.class;
    }
}
