package com.valrato.cc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.fragment.RecommendationFocusFragment;
import com.valrato.cc.listener.QuantityJudge;
import com.valrato.cc.model.Follow1;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the followed users one may invite. The star of a row invites that user with the
 * row's stars (2 unless the server says otherwise), or takes the invitation back; the page's
 * QuantityJudge keeps the total within the stars the user holds.
 */
public class FollowAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final int totalStars;
    private List<Follow1> users = new ArrayList<>();

    public FollowAdapter(FragmentActivity activity, int totalStars) {
        this.activity = activity;
        this.totalStars = totalStars;
    }

    public void setData(List<Follow1> users) {
        this.users = new ArrayList<>(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_invite_recommend, parent, false);
        }
        final Follow1 user = users.get(position);
        ImageLoader.showRoundImageNoStroke((ImageView) view.findViewById(R.id.iv_recommend_icon), user.getUserIcon());
        ((TextView) view.findViewById(R.id.tv_recommend_name)).setText(user.getUserName());
        ((TextView) view.findViewById(R.id.tv_recommend_stars)).setText(stars(user) + "颗小星星");
        ImageView star = (ImageView) view.findViewById(R.id.iv_start);
        star.setSelected(user.isSelect());
        star.setImageResource(user.isSelect() ? R.drawable.information_liked : R.drawable.information_like);
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuantityJudge judge = judge();
                if (judge == null) {
                    return;
                }
                int result = judge.judgeQuantity(position, stars(user), user.isSelect());
                if (result == 1) {
                    ToastUtil.show(activity, "您只有" + totalStars + "颗小星星");
                    return;
                }
                user.setSelect(result == 0);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    private static int stars(Follow1 user) {
        try {
            return Integer.parseInt(user.getStartNumble());
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    /** The invitation page this list belongs to. */
    private QuantityJudge judge() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecommendationFocusFragment) {
                return (QuantityJudge) fragment;
            }
        }
        return null;
    }
}
