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
import com.valrato.cc.listener.QuantityJudge;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of users one may invite to answer. The star of a row invites that user with the row's stars
 * (2 unless the server says otherwise), or takes the invitation back; the page's QuantityJudge keeps
 * the total within the stars the user holds. Subclasses say how to read their user model.
 */
public abstract class InviteStarAdapter<T> extends BaseAdapter {

    private final FragmentActivity activity;
    private final int totalStars;
    private List<T> users = new ArrayList<>();

    public InviteStarAdapter(FragmentActivity activity, int totalStars) {
        this.activity = activity;
        this.totalStars = totalStars;
    }

    public void setData(List<T> users) {
        // A copy is kept; selection changes are written into the user objects themselves through
        // setSelect.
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
        final T user = users.get(position);
        ImageLoader.showRoundImageNoStroke((ImageView) view.findViewById(R.id.iv_recommend_icon), icon(user));
        ((TextView) view.findViewById(R.id.tv_recommend_name)).setText(name(user));
        ((TextView) view.findViewById(R.id.tv_recommend_stars)).setText(stars(user) + "颗小星星");
        ImageView star = (ImageView) view.findViewById(R.id.iv_start);
        // Selected state and icon are both set on every bind, because rows are recycled.
        star.setSelected(isSelect(user));
        star.setImageResource(isSelect(user) ? R.drawable.information_liked : R.drawable.information_like);
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no judging page among the activity's fragments, the tap does nothing.
                QuantityJudge judge = judge();
                if (judge == null) {
                    return;
                }
                // The judge gets the selection state from before this tap. A result of 1 means the
                // total would exceed the user's stars: the user is told and nothing changes.
                int result = judge.judgeQuantity(position, stars(user), isSelect(user));
                if (result == 1) {
                    ToastUtil.show(activity, "您只有" + totalStars + "颗小星星");
                    return;
                }
                // A result of 0 selects the user; any other result except 1 deselects.
                setSelect(user, result == 0);
                // Redraws every row, so the star icons show the new state.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    protected abstract String icon(T user);

    protected abstract String name(T user);

    /** The stars the server asks for this user, as text. */
    protected abstract String starNumber(T user);

    protected abstract boolean isSelect(T user);

    protected abstract void setSelect(T user, boolean select);

    /** The class of the invitation page that judges the star total. */
    protected abstract Class<? extends Fragment> page();

    /**
     * Non-numeric or null text falls back to 2 stars. Integer.parseInt throws
     * NumberFormatException for null as well.
     */
    private int stars(T user) {
        try {
            return Integer.parseInt(starNumber(user));
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    /** The invitation page this list belongs to. */
    private QuantityJudge judge() {
        // The first fragment that is an instance of page() wins. It is cast to QuantityJudge, so
        // it must implement it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page().isInstance(fragment)) {
                return (QuantityJudge) fragment;
            }
        }
        return null;
    }
}
