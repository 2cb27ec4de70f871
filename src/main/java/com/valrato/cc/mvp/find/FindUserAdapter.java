/*
 * Holds the found users in one list that setData replaces or extends, and builds each
 * item_find_user row from it: a round picture, the name, the sun, moon and rising signs that
 * AstroUtil names, and a subtitle line. noMoreData is public for the screen to set, and setData
 * clears it only when it replaces the rows.
 */
package com.valrato.cc.mvp.find;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.model.FindUser;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of found users: picture, name, sun / moon / rising signs, and the list's subtitle (or the
 * user's distance or city).
 */
public class FindUserAdapter extends BaseAdapter {

    private final Context context;
    private final List<FindUser> users = new ArrayList<>();
    private String subTitle = "";
    /** Set once a page came back empty: there are no further pages. */
    public boolean noMoreData;

    public FindUserAdapter(Context context) {
        this.context = context;
    }

    /** The type ("fans", ...) of the screen; the rows look the same for every type. */
    public FindUserAdapter(Context context, String type) {
        this(context);
    }

    /** Replaces the rows, or appends them for a load-more page. */
    public void setData(List<FindUser> list, String subTitle, boolean isLoadmore) {
        // Replacing the rows also resets noMoreData, so a fresh list can page again.
        if (!isLoadmore) {
            users.clear();
            noMoreData = false;
        }
        // A null list adds nothing but still refreshes the view.
        if (list != null) {
            users.addAll(list);
        }
        // An empty subtitle keeps the previous one, so a list keeps its subtitle until a non-empty
        // one replaces it.
        if (!TextUtils.isEmpty(subTitle)) {
            this.subTitle = subTitle;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find_user, parent, false);
        }
        FindUser user = users.get(position);
        ImageLoader.showRoundImageNoStroke((ImageView) convertView.findViewById(R.id.iv_find_user_icon), user.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_find_user_name)).setText(user.getName());
        StringBuilder signs = new StringBuilder();
        appendSign(signs, "太阳", user.getSun());
        appendSign(signs, "月亮", user.getMoon());
        appendSign(signs, "上升", user.getAsc());
        ((TextView) convertView.findViewById(R.id.tv_find_user_astro)).setText(signs.toString().trim());
        // A user's distance wins over the list's subtitle, and the subtitle wins over the city:
        // the city shows only when the distance and the subtitle are both empty.
        String sub = !TextUtils.isEmpty(user.getDistance()) ? user.getDistance()
                : !TextUtils.isEmpty(subTitle) ? subTitle : user.getCity();
        ((TextView) convertView.findViewById(R.id.tv_find_user_sub)).setText(sub);
        return convertView;
    }

    private static void appendSign(StringBuilder text, String planet, String sign) {
        String name = AstroUtil.getAstroName(sign);
        // A sign is shown only when AstroUtil gives a name ending in 座; any other result leaves
        // out the planet label as well.
        if (!TextUtils.isEmpty(name) && name.endsWith("座")) {
            text.append(planet).append(name).append(' ');
        }
    }
}
