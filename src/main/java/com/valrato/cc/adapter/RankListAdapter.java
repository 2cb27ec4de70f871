/*
 * Shows a ranking as rows whose place number comes from the list position, not from the model.
 * Each row wires two taps: the icon opens the user's profile page, and the follow label calls
 * toggleFollow. toggleFollow picks the unfollow or follow request from the current flag and flips
 * the model's flag only after the server reports success, then redraws. A failure shows a toast,
 * and the check callback hands its message to PageRouter for login or phone binding.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.RankModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a group's ranking board: place, icon, name, likes received, and a follow button that
 * follows or unfollows the user (follow 1 = followed).
 */
public class RankListAdapter extends BaseAdapter {

    private final Activity activity;
    private List<RankModel> ranks = new ArrayList<>();

    public RankListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<RankModel> ranks) {
        // Copies the list, so later changes to the caller's list do not change the rows.
        this.ranks = new ArrayList<>(ranks);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_rank_list, parent, false);
        }
        final RankModel rank = ranks.get(position);
        ((TextView) view.findViewById(R.id.tv_rank_number)).setText(String.valueOf(position + 1));
        ImageView icon = (ImageView) view.findViewById(R.id.iv_rank_icon);
        ImageLoader.showRoundImageNoStroke(icon, rank.getIcon());
        ((TextView) view.findViewById(R.id.tv_rank_name)).setText(rank.getUsername());
        ((TextView) view.findViewById(R.id.tv_rank_praise)).setText(rank.getPraise() + "赞");
        final TextView followView = (TextView) view.findViewById(R.id.tv_rank_follow);
        // Hides the follow button on the signed-in user's own row; TextUtils.equals compares the
        // ids without throwing on null.
        followView.setVisibility(TextUtils.equals(rank.getId(), PrefsUtil.getUserId()) ? View.GONE : View.VISIBLE);
        // Any follow value other than 1 counts as not followed.
        followView.setText(rank.getFollow() == 1 ? "已关注" : "+关注");
        // Listeners are set again on each bind, so a recycled row acts on the model it now shows,
        // not the one it showed before.
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(rank);
            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                intent.putExtra("id", rank.getId());
                ActivityUtil.startActivitySlideInRight(activity, intent);
            }
        });
        return view;
    }

    /**
     * The request is chosen from the flag before it changes; the flag flips only in success, so a
     * failed request leaves the label as it was.
     */
    private void toggleFollow(final RankModel rank) {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // Flipping the shared model and redrawing updates this row's label without
                // reloading the list.
                rank.setFollow(rank.getFollow() == 1 ? 0 : 1);
                notifyDataSetChanged();
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(activity, message);
            }

            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(activity, message);
            }
        };
        if (rank.getFollow() == 1) {
            ApiClient.getInstance().getUnfollows(rank.getId(), callback);
        } else {
            ApiClient.getInstance().getFollows(rank.getId(), callback);
        }
    }
}
