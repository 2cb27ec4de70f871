package com.valrato.cc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valrato.cc.fragment.RecommendationFocusFragment;
import com.valrato.cc.model.Follow1;

/**
 * Rows of the followed users one may invite (see InviteStarAdapter).
 */
public class FollowAdapter extends InviteStarAdapter<Follow1> {

    public FollowAdapter(FragmentActivity activity, int totalStars) {
        super(activity, totalStars);
    }

    @Override
    protected String icon(Follow1 user) {
        return user.getUserIcon();
    }

    @Override
    protected String name(Follow1 user) {
        return user.getUserName();
    }

    @Override
    protected String starNumber(Follow1 user) {
        // Star count as server text; InviteStarAdapter parses it and falls back to 2 when it is
        // not a number.
        return user.getStartNumble();
    }

    @Override
    protected boolean isSelect(Follow1 user) {
        return user.isSelect();
    }

    @Override
    protected void setSelect(Follow1 user, boolean select) {
        user.setSelect(select);
    }

    @Override
    protected Class<? extends Fragment> page() {
        // The fragment of this class found in the activity is cast to QuantityJudge, so it must
        // implement it.
        return RecommendationFocusFragment.class;
    }
}
