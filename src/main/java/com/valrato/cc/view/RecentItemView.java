/*
 * Renders a horizontal bar of recently used documents, read from a local store, with a switch
 * button and an add button beside them. buildView is the one rendering path: the constructors,
 * both refersh overloads and the server callback all end in it, and it clears its children first
 * so repeated builds replace the bar rather than stack. When the stored recent list exists but
 * holds at most one entry, the view instead fetches documents from the server, saves them, and
 * rebuilds. Every click reports a tag, item and index to the single listener set through
 * setRecentItemClick; clicks before that call are ignored.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.socks.library.KLog;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentItemView extends LinearLayout {

    /**
     * Tags set on the icon buttons and passed back as the listener's first argument, so the
     * listener can tell which button fired; ADD_DOC is also reported by the archive button.
     */
    public static final String SWITCH_DOC = "moerDoc";
    public static final String ADD_DOC = "addDoc";

    private List<Item3> recentItems;
    private OnItemClickListener itemClickListener;
    private Context mContext;
    /**
     * Static, so shared by every instance; buildView only checks whether it is empty, and any
     * non-empty value forces index 1 to be highlighted.
     */
    public static String lastSelectedId;

    public RecentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildView(context, 0);
    }

    public RecentItemView(Context context) {
        super(context);
        buildView(context, 0);
    }

    public void setRecentItemClick(OnItemClickListener itemClickListener) {

        this.itemClickListener = itemClickListener;
    }

    /**
     * The index passed here is normalized inside buildView: it stays 0 only when it is 0 and
     * lastSelectedId is empty, otherwise it becomes 1, so refersh(ctx, 3) highlights index 1.
     */
    public void refersh(Context context, int selectedIndex) {

        buildView(context, selectedIndex);
    }

    /**
     * Uses recentItems from the previous build; saving the selected item before buildView matters
     * because buildView rereads the list from the store. A null self document takes the else
     * branch and highlights index 0.
     */
    public void refersh(Context context, String selectedId) {

        Item3 selfItem = ItemDbHelper.getSelfDoc();

        if (selfItem != null && !TextUtils.equals(selectedId, selfItem.itemId)) {
            if (recentItems != null && recentItems.size() > 1 && !TextUtils.equals(selectedId, recentItems.get(1).itemId)) {
                Item3 item3 = ItemDbHelper.getItemFromDbUtils(selectedId);
                ItemDbHelper.saveRecentItem(item3);
            }
            buildView(context, 1);
        } else {
            buildView(context, 0);
        }
    }

    /**
     * The result comes back to baseActivity's onActivityResult under request code 1001, not to
     * this view.
     */
    public void addDoc(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, AddDocActivity.class);
        intent.putExtra("selfMode", false);
        ActivityUtil.startActivityForResultSlideInRight(baseActivity, intent, 1001);

    }

    private void buildView(Context context, int selectedIndex) {

        // Removing old children first keeps a rebuild from appending a second copy of the bar.
        removeAllViews();
        mContext = context;
        // Reread on every build, so click handlers created below index into the newest list.
        recentItems = ItemDbHelper.getRecentItemList();
        setOrientation(HORIZONTAL);
        if (recentItems != null) {
            if (recentItems.size() > 1) {
                LinearLayout recentLayout = new LinearLayout(context);
                // Weights 4.5 and 1.5 split the width 3:1 between the names and the two icons.
                recentLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 4.5f));
                recentLayout.setOrientation(HORIZONTAL);

                LinearLayout iconLayout = new LinearLayout(context);
                iconLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.5f));
                iconLayout.setGravity(Gravity.CENTER);
                iconLayout.setOrientation(HORIZONTAL);

                addView(recentLayout);
                addView(iconLayout);

                for (int i = 0; i < recentItems.size(); i++) {
                    // Recomputed on each pass but gives the same value every time, since neither
                    // input changes inside the loop.
                    if (selectedIndex == 0 && TextUtils.isEmpty(lastSelectedId)) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = 1;
                    }
                    // Shorten long names: Latin-only names keep 7 chars, others 5
                    String name = recentItems.get(i).name;
                    // Examples: "Alexandra" (9 Latin letters) becomes "Alexand..", "Alexand" (7
                    // letters) stays whole because it is under 8, and "Anna Li" (contains a space)
                    // becomes "Anna ..". Names under 6 characters and null names are left as they
                    // are.
                    if (name != null && name.length() >= 6) {
                        if (name.matches("[a-zA-Z]+")) {
                            if (name.length() >= 8) {
                                name = name.substring(0, 7) + "..";
                            }
                        } else {
                            name = name.substring(0, 5) + "..";
                        }
                    }
                    // The empty tag means createItemView sets no tag, so item clicks report a null
                    // tag.
                    recentLayout.addView(createItemView("", name, selectedIndex, i));
                }

                iconLayout.addView(createIconButton(SWITCH_DOC, R.drawable.page_28su_icon_switch));
                iconLayout.addView(createIconButton(ADD_DOC, R.drawable.page_28su_icon_add));
            } else {
                // The first build with at most one entry starts a fetch and shows nothing until it
                // succeeds. After success serverLoaded is true, so if the rebuilt list still has
                // at most one entry the archive button appears instead of another fetch. A failed
                // fetch leaves the flag false, so the next build retries.
                if (!serverLoaded) {
                    getItemFromServer();
                } else {
                    addArchiveButton(mContext);
                }
                LogUtil.d("recentView", "recent: ----- " + serverLoaded);
            }

        }
    }

    private void addArchiveButton(Context context) {
        // Fills the whole bar, so the archive button replaces the names and icons entirely.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout archiveLayout = new LinearLayout(context);
        archiveLayout.setLayoutParams(lp);
        archiveLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams imageParams = new LayoutParams((int) mContext.getResources().getDimension(R.dimen.x460), (int) mContext.getResources().getDimension(R.dimen.x54));
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);
        imageView.setImageResource(R.drawable.btn_xintiandangan);
        archiveLayout.addView(imageView);
        archiveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the same tag, null item and index -1 as the add icon, so the
                    // listener handles both alike.
                    itemClickListener.onItemClick(ADD_DOC, null, -1);
                }
            }
        });
        addView(archiveLayout);
    }

    /**
     * The flag is stored as the button's tag and read back in the click handler.
     */
    private View createIconButton(String flag, int resId) {
        RelativeLayout button = new RelativeLayout(mContext);
        LayoutParams buttonLp = new LayoutParams((int) mContext.getResources().getDimension(R.dimen.x54), (int) mContext.getResources().getDimension(R.dimen.x54));
        button.setLayoutParams(buttonLp);
        button.setTag(flag);

        if(TextUtils.equals(flag,ADD_DOC)) {
            // Only the add button gets a left margin, which separates it from the switch button
            // placed before it.
            buttonLp.setMargins((int)mContext.getResources().getDimension(R.dimen.x22),0,0,0);
        }

        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.x54), (int) mContext.getResources().getDimension(R.dimen.x54));
        ImageView icon = new ImageView(mContext);
        icon.setLayoutParams(iconLp);
        icon.setImageResource(resId);
        button.addView(icon);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick((String) button.getTag(), null, -1);
                }
            }
        });

        return button;
    }

    /**
     * The entry whose index equals selectedIndex is drawn in white on the first background; the
     * others are grey on the second.
     */
    private View createItemView(String tag, String text, int selectedIndex, final int index) {
        RelativeLayout itemLayout = new RelativeLayout(mContext);
        LayoutParams itemLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        itemLp.setMargins((int) mContext.getResources().getDimension(R.dimen.x30), 0, 0, 0);
        itemLayout.setLayoutParams(itemLp);
        itemLayout.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(textLp);
        textView.setSingleLine(true);
        textView.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.x120));
        textView.setPadding((int) mContext.getResources().getDimension(R.dimen.x12), (int) mContext.getResources().getDimension(R.dimen.x7), (int) mContext.getResources().getDimension(R.dimen.x12), (int) mContext.getResources().getDimension(R.dimen.x7));

        if (!TextUtils.isEmpty(tag)) {
            itemLayout.setTag(tag);
        }
        if (index == selectedIndex) {
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            textView.setBackgroundResource(R.drawable.add_recent_item_1);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // Both branches shrink the height to wrap content so the background fits the text
            // instead of filling the bar.
            params.height = LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(params);

        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.cece_vip_text_8f8f8f));
            textView.setBackgroundResource(R.drawable.add_recent_item_2);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(params);
        }

        textView.setTextSize(12);
        textView.setText(text);
        itemLayout.addView(textView);
        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    final Item3 item3;
                    // The field is read at click time; the bounds check covers a later rebuild
                    // that left fewer entries than this listener's captured index.
                    if (index < recentItems.size()) {
                        item3 = recentItems.get(index);
                    } else {
                        item3 = null;
                    }
                    // Entries other than the first get actionTime set to now and are saved again;
                    // the entry at index 0 is never re-saved here.
                    if (index != 0 && item3 != null) {
                        item3.actionTime = System.currentTimeMillis();
                        ItemDbHelper.saveRecentItem(item3);
                    }

                    itemClickListener.onItemClick((String) itemLayout.getTag(), item3, index);
                }
            }
        });
        return itemLayout;
    }

    /**
     * Set only after both server calls succeed; it is never reset in this view.
     */
    boolean serverLoaded = false;

    private void getItemFromServer() {
        // The all-documents request starts only after the first call succeeds, and the first
        // response is only logged. Failures are logged and the check callbacks do nothing, so
        // nothing is rebuilt on error.
        ApiClient.getInstance().getSelfItem(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LogUtil.d("getItemFromServer", "success ----- " + response.toString());
                ApiClient.getInstance().getAllDoc(new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        KLog.d("getItemFromServer", "success ===== " + response.toString());
                        List<Item3> items = parseItems(response);

                        // Saving before the rebuild lets buildView's reread of the store see the
                        // new items.
                        saveDefaultItems(items);

                        serverLoaded = true;
                        buildView(mContext, 0);
                    }

                    @Override
                    public void fail(String msg) {
                        KLog.d("getItemFromServer", "fail ===== " + msg);
                    }

                    @Override
                    public void check(String msg) {

                    }
                });
            }

            @Override
            public void fail(String msg) {
                LogUtil.d("getAllDoc", msg);
            }

            @Override
            public void check(String msg) {
            }
        });
    }

    /**
     * Works on a separate database file, all_item.db. If no connected items are stored yet, the
     * first min(6, size) items are flagged: 4 items flag all 4, 10 flag the first 6. Otherwise
     * flags are copied onto incoming items whose itemId matches a stored connected item. A null
     * list saves nothing, and a DbException is printed and then swallowed.
     */
    private void saveDefaultItems(List<Item3> items) {
        try {
            DbUtils dbManager = DbUtils.create(mContext, "all_item.db");
            List<Item3> isConnectItems = dbManager.findAll(Selector.from(Item3.class).where("isConnect", "=", true));
            // Mark up to 6 items as connected when none are stored yet
            if ((isConnectItems == null || isConnectItems.size() == 0) && items != null) {
                int size = 6;
                if (items.size() < 6) {
                    size = items.size();
                }
                for (int i = 0; i < size; i++) {
                    items.get(i).isConnect = true;
                }
                dbManager.saveOrUpdateAll(items);
            } else if (items != null) {
                for (Item3 item : items) {
                    for (Item3 connected : isConnectItems) {
                        if (TextUtils.equals(item.itemId, connected.itemId)) {
                            item.isConnect = true;
                        }
                    }
                }
                dbManager.saveOrUpdateAll(items);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when "isItem" is not the string "true" or when parsing throws, for example if
     * "isItem" or "item" is missing. Optional fields fall back to the opt* defaults: empty strings
     * and 0.
     */
    private List<Item3> parseItems(JSONObject object) {
        try {
            String isItem = object.getString("isItem");
            if (isItem != null && isItem.equals("true")) {
                JSONArray itemArr = object.getJSONArray("item");
                List<Item3> item3s = new ArrayList<>();
                for (int i = 0; i < itemArr.length(); i++) {
                    JSONObject obj = itemArr.getJSONObject(i);
                    Item3 item = new Item3();

                    item.sex = obj.optString("sex");
                    item.moon = obj.optString("moon");
                    item.createdTime = obj.optLong("createdTime");
                    item.iconUrl = obj.optString("iconUrl");
                    item.relation = obj.optString("relation");
                    if (TextUtils.isEmpty(item.relation)) {
                        item.relation = "00self";
                    }
                    item.cy = obj.optString("cy");
                    item.permission = obj.optString("permission");
                    item.cx = obj.optString("cx");
                    // Both id and itemId get the server's itemId, so the two stay equal for parsed
                    // items.
                    item.id = item.itemId = obj.optString("itemId");
                    item.sun = obj.optString("sun");
                    // The server's lastModified becomes actionTime, the same field that item
                    // clicks overwrite with the click time.
                    item.actionTime = obj.optLong("lastModified");
                    item.cplace = obj.optString("cplace");
                    item.astrocmd = obj.optString("astrocmd");
                    item.name = obj.optString("name");
                    item.year = obj.optInt("year");
                    item.place = obj.optString("place");
                    item.h1 = obj.optString("h1");
                    item.y = obj.optString("y");
                    item.x = obj.optString("x");

                    item3s.add(item);
                }
                return item3s;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface OnItemClickListener {
        /**
         * tag is SWITCH_DOC or ADD_DOC for buttons and null for entries; item is null and index is
         * -1 for buttons.
         */
        void onItemClick(String tag, Item3 item, int index);
    }
}
