/*
 * Adapts Follow models to the invite-star rows of InviteStarAdapter, where each hook reads the
 * icon, name, star count and selection from the Follow. page() names RecommendationFocusFragment,
 * whose instance in the activity's fragments decides whether a star tap is allowed.
 */
package com.valrato.cc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valrato.cc.fragment.RecommendationFocusFragment;
import com.valrato.cc.model.Follow;

/**
 * Rows of the followed users one may invite (see InviteStarAdapter).
 */
public class FollowAdapter extends InviteStarAdapter<Follow> {

    public FollowAdapter(FragmentActivity activity, int totalStars) {
        super(activity, totalStars);
    }

    @Override
    protected String icon(Follow user) {
        return user.getUserIcon();
    }

    @Override
    protected String name(Follow user) {
        return user.getUserName();
    }

    @Override
    protected String starNumber(Follow user) {
        // The server's star count as text; InviteStarAdapter parses it and uses 2 when it is not a
        // whole number.
        return user.getStartNumble();
    }

    @Override
    protected boolean isSelect(Follow user) {
        return user.isSelect();
    }

    @Override
    protected void setSelect(Follow user, boolean select) {
        // Stores the selection in the Follow object itself, so a recycled row shows the right star
        // when it is bound again.
        user.setSelect(select);
    }

    @Override
    protected Class<? extends Fragment> page() {
        return RecommendationFocusFragment.class;
    }
}
