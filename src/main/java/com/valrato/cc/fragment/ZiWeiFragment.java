/*
 * Shows one chart item's Zi Wei reading and gates each reading page behind a share step. initData
 * first looks the item up locally and otherwise fetches it through ApiClient; both paths end in
 * bindItem, which fills the header from two ChartEngine documents and hands the reading list to
 * bindList for the grid. A grid tap asks the host activity's checkShare whether the page may open,
 * and otherwise shows the host's share prompt. The share button sends the user to the resolved
 * platform. The host must be a ZiWeiAllActivity, since onAttach casts to it and every later step
 * calls into it.
 */
package com.valrato.cc.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.DocArray;
import astro.engine.DocLabel;
import astro.engine.ChartEngine;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.astro.ZiWeiAllActivity;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.adapter.ChartGridAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ZiWeiModel;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.ShareUtils;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 紫微斗数Fragment组件
 */
public class ZiWeiFragment extends BaseFragment {

    /**
     * Host activity, assigned in onAttach, which runs before initView. Used as the context, for
     * the progress dialog, for sharing, and for the shared share layout and text.
     */
    private ZiWeiAllActivity ziWeiActivity;
    /**
     * Set only by getInstance and read once in initView to load the chart.
     */
    private String itemId;
    /**
     * Last item passed to bindItem. The grid click reads its sex and name to build the page URL.
     */
    private Item3 item;
    private GridViewInScroll gridView;
    private TextView topText1, itemText, topText2, jsText, shareButton;
    private ImageView iconImage;
    private ChartGridAdapter adapter;
    /**
     * Last resolved share platform key. It is written by share() and by the grid click's success
     * path, and it is passed back into ShareUtils.getSharePlateform as the preferred value.
     */
    public String shareChannel;
    private ScrollView rootScrollView;

    public static ZiWeiFragment getInstance(String itemId) {
        ZiWeiFragment f = new ZiWeiFragment();
        f.itemId = itemId;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException when the fragment is attached to any other activity
        // type.
        ziWeiActivity = (ZiWeiAllActivity) activity;
        super.onAttach(activity);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ziwei, container, false);
        return view;
    }

    @Override
    protected void initView(View convertView) {
        // Focus goes to the header and the grid is made unfocusable, so the grid inside the scroll
        // view does not take the initial focus.
        convertView.findViewById(R.id.ll_header).requestFocus();
        View addView = convertView.findViewById(R.id.iv_app_add);
        addView.setVisibility(View.VISIBLE);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_app_right_icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.astro_add_file));
        itemText = (TextView) convertView.findViewById(R.id.tv_item);
        iconImage = (ImageView) convertView.findViewById(R.id.iv_icon);
        topText1 = (TextView) convertView.findViewById(R.id.tv_top1);
        topText2 = (TextView) convertView.findViewById(R.id.tv_top2);
        topText1.setIncludeFontPadding(false);
        topText2.setIncludeFontPadding(false);
        shareButton = (TextView) convertView.findViewById(R.id.tv_bottom);
        jsText = (TextView) convertView.findViewById(R.id.tv_js);
        rootScrollView = (ScrollView) convertView.findViewById(R.id.root);
        gridView = (GridViewInScroll) convertView.findViewById(R.id.gridview);
        gridView.setFocusable(false);
        // The adapter must exist before initData runs, because bindList writes the reading list
        // into it.
        adapter = new ChartGridAdapter(ziWeiActivity);
        gridView.setAdapter(adapter);
        // Runs last because bindItem writes into the views looked up above.
        initData(itemId);
    }

    /**
     * Only the network path shows the progress dialog. Each of its three callbacks dismisses it,
     * while the local path binds synchronously.
     */
    public void initData(String id) {
        Item3 item = ItemDbHelper.getItemFromDbUtils(id);
        if (item == null) {
            ziWeiActivity.showDialog();
            ApiClient.getInstance().getChartItem(id, null, new ApiCallback() {
                @Override
                public void success(JSONObject jsonBody) {
                    // The response's "item" object goes through itemToJson and then
                    // Item3.parseJson. If either step yields null, nothing is bound, but the
                    // dialog is still dismissed.
                    JSONObject jo = jsonBody.optJSONObject("item");
                    String myitem = AbstractChartActivity.itemToJson(jo);
                    if (null != myitem) {
                        Item3 item = Item3.parseJson(myitem);
                        if (null != item) {
                            // A fetched item is labelled "**" rather than with its own name, so
                            // the header reads "**，男" or "**，女".
                            bindItem(item, "**");
                        }
                    }
                    ziWeiActivity.dismissDialog();
                }

                @Override
                public void fail(String msg) {
                    ziWeiActivity.dismissDialog();
                    // Only the fail path tells the user anything, by showing the server message as
                    // a toast. check just closes the dialog.
                    ToastUtil.show(ziWeiActivity, msg);
                }

                @Override
                public void check(String msg) {
                    ziWeiActivity.dismissDialog();
                }
            });
        } else {
            // A locally stored item shows its stored name.
            bindItem(item, item.name);
        }
    }

    /**
     * Stores the item and reveals the scroll view even when item is null. The header, the reading
     * texts and the grid are filled only as far as each ChartEngine result is non-null.
     */
    private void bindItem(Item3 item, String name) {
        this.item = item;
        if (rootScrollView != null) {
            rootScrollView.setVisibility(View.VISIBLE);
        }
        if (null != item) {
            // The first engine call is used only to read the "sun" value, which selects the
            // fallback avatar drawable.
            DocLabel doc = ChartEngine.getDocLabel(item.toJson(), "sun");
            if (doc != null) {
                String sun = doc.getString("sun");

                if (isAdded()) {
                    Resources resources = this.ziWeiActivity.getResources();
                    // For example, a sun value "Abc" becomes "abc_old" and is looked up as
                    // "drawable/abc_old". Resources.getIdentifier returns 0 when no such drawable
                    // exists.
                    String sunDrawableName = sun.toLowerCase() + "_old";
                    int oldSunImageRes = resources.getIdentifier(
                            "drawable/" + sunDrawableName, null,
                            ziWeiActivity.getPackageName());

                    ItemDbHelper.showRoundResImage(ziWeiActivity, iconImage, item.iconUrl, oldSunImageRes);
                }
                if (null != itemText) {
                    // Only "m" counts as male. Any other value, including null, is labelled 女.
                    if ("m".equals(item.sex)) {
                        itemText.setText(name + "，男");
                    } else {
                        itemText.setText(name + "，女");
                    }
                }
                // A second engine call on the same item JSON yields the document that holds the
                // time label, the "gj" summary and the reading list.
                DocLabel ziweiDoc = ChartEngine.getZiWei(item.toJson());
                if (ziweiDoc != null) {
                    String timeLabel = ChartEngine
                            .getTimeLabel(ziweiDoc);
                    // An empty label leaves the text the layout or an earlier bind put there.
                    if (jsText != null && !TextUtils.isEmpty(timeLabel)) {
                        jsText.setText(timeLabel);
                    }
                    // The "gj" object supplies the two header lines: its "name" goes to the top
                    // line and its "summary" to the second.
                    DocLabel ziwei = ziweiDoc.getObject("gj");
                    String rs = ziwei.getString("name");
                    String rsd = ziwei.getString("summary");
                    if (null != topText1) {
                        topText1.setText(rs);
                    }
                    if (null != topText2) {
                        topText2.setText(rsd);
                    }
                    DocArray list = ziweiDoc.getArray("list");
                    bindList(list);
                }
            }
        }
    }

    /**
     * Copies the cat, zt and code strings of each entry into a ZiWeiModel. A non-DocLabel entry or
     * a non-String field throws ClassCastException.
     */
    private void bindList(DocArray array) {
        List<ZiWeiModel> list = new ArrayList<ZiWeiModel>();
        for (int i = 0; i < array.length(); i++) {
            ZiWeiModel model = new ZiWeiModel();
            DocLabel dl = (DocLabel) array.get(i);
            model.cat = (String) dl.get("cat");
            model.zt = (String) dl.get("zt");
            model.code = (String) dl.get("code");
            list.add(model);
        }
        // An empty array leaves the adapter's earlier data in place rather than clearing the grid.
        if (list.size() > 0) {
            if (null != adapter) {
                adapter.setData(list);
            }
        }

    }

    /**
     * Resolves the platform from the current shareChannel. "weixin" goes through toShare with
     * WEIXIN_CIRCLE, and "qq" and "sina" go through shareImageWithUrl. Any other key shares
     * nothing and records no event.
     */
    public void share() {
        shareChannel = ShareUtils.getSharePlateform(ziWeiActivity, shareChannel);
        if ("weixin".equals(shareChannel)) {
            ziWeiActivity.toShare(SharePlatform.WEIXIN_CIRCLE, true, true);
            //添加用户事件
            EventTracker.getInstance(ziWeiActivity).addUserEvent("click_ziwei_shareWechat");
        } else if ("qq".equals(shareChannel)) {
            ziWeiActivity.shareImageWithUrl(SharePlatform.QQ);
            //添加用户事件
            EventTracker.getInstance(ziWeiActivity).addUserEvent("click_ziwei_shareQQ");
        } else if ("sina".equals(shareChannel)) {
            ziWeiActivity.shareImageWithUrl(SharePlatform.SINA);
            //添加用户事件
            EventTracker.getInstance(ziWeiActivity).addUserEvent("click_ziwei_shareWeibo");
        }
    }


    @Override
    protected void initEvents() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        // Each tap shows the dialog, builds the page URL, then lets checkShare decide between
        // opening the page now, opening it after the server allows it, or showing the share
        // prompt.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ziWeiActivity.showDialog();
                // The dialog is shown before checkShare; every callback path, including check,
                // dismisses it.
                ZiWeiModel model = (ZiWeiModel) adapter.getItem(position);
                // The URL combines the tapped entry's code with the bound item's sex and name.
                // bindList is only called from bindItem after this.item is set.
                final String url = ChartEngine.getTagUrl(model.code, item.sex, item.name);
                // checkShare both returns a flag and takes a callback. A true return opens the
                // page at once.
                boolean canShare = ziWeiActivity.checkShare(new ApiCallback() {
                    @Override
					public void success(JSONObject json) {
						ziWeiActivity.dismissDialog();
						// A "share" value of 1 stores true under the "ziwei" preference and opens
						// the page.
						if (json.optInt("share") == 1) {
							PrefsUtil.setBoolean("ziwei", true);
							PageRouter.go(ziWeiActivity, UrlBuilder.getUrl(url), null, true);
						} else {
							// Otherwise the share prompt is shown, and its platform comes from the
							// response's "platform" field, resolved through ShareUtils.
							ziWeiActivity.shareLayout.setVisibility(View.VISIBLE);
							shareChannel = json.optString("platform");
							shareChannel = ShareUtils.getSharePlateform( ziWeiActivity, shareChannel);

							// The default wording names WeChat. It is replaced for sina, and then
							// for every other channel that is not weixin.
							String weixin = "分享到" + "微信" + " 仅需一次";
							if ("sina".equals(shareChannel)) {
								weixin = "分享到" + "微博" + " 仅需一次";
								//添加用户事件
								EventTracker.getInstance(ziWeiActivity).addUserEvent("click_ziwei_tipsWeibo");
							} else {
								// Any resolved channel other than sina or weixin, including qq,
								// gets the QQ wording.
								if (!"weixin".equals(shareChannel)) {
									weixin = "分享到" + "QQ" + " 仅需一次";
									//添加用户事件
									EventTracker.getInstance(ziWeiActivity).addUserEvent("click_ziwei_tipsQQ");
								} else {//添加用户事件
									EventTracker.getInstance(ziWeiActivity).addUserEvent("click_ziwei_tipsWechat");
								}
							}

							SpannableString shareHint = new SpannableString(weixin);
							// The whole hint is grey, then characters 3 to 4 are blue. In "分享到微信
							// 仅需一次" the prefix "分享到" fills indices 0 to 2, so the span [3,5)
							// colours exactly "微信", and likewise "微博" or "QQ".
							shareHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, weixin.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							shareHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)), 3, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							ziWeiActivity.shareToText.setText(shareHint);
							ziWeiActivity.shareLayout.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void fail(String msg) {
						ziWeiActivity.dismissDialog();
						ziWeiActivity.shareLayout.setVisibility(View.VISIBLE);
						//添加用户事件
						EventTracker.getInstance(ziWeiActivity).addUserEvent("click_ziwei_tipsWechat");
					}
					@Override
					public void check(String msg) {
						ziWeiActivity.dismissDialog();
					}
				});
                if (canShare) {
                    PageRouter.go(ziWeiActivity,
                            UrlBuilder.getUrl(url), null, true);
                }
            }
        });
    }

    /**
     * Empty, because every listener in this class is an anonymous class set in initEvents.
     */
    @Override
    public void onClick(View view) {
    }
}
