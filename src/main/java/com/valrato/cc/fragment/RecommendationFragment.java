/*
 * Builds the invite screen's list of recommended users, lets the user put stars on rows within
 * their star balance, and sends the invitations. After the layout is inflated, initView reads the
 * local profile and the stored star balance. initEvents then loads the recommended users into the
 * adapter. The adapter reports each star choice through judgeQuantity, which keeps a running total
 * in static fields. The confirm dialog then turns the current selections into the invite request.
 * On success it writes the reduced balance back to preferences and sends one command message to
 * each invitee.
 */
package com.valrato.cc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.valueadd.MyStarActivity;
import com.valrato.cc.adapter.RecommendAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.listener.QuantityJudge;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.MessageData;
import com.valrato.cc.model.RecommenedUser;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请页面推荐界面的Fragment
 */

public class RecommendationFragment extends BaseFragment implements QuantityJudge {
    private static final String TAG = "RecommendationFragment";
    private RecommendAdapter adapter;
    private ListView listView;
    private String groupId;
    private String threadId;
    /**
     * userIds, usernames and starCounts are parallel arrays: the same index describes one invitee,
     * and showInviteDialog rebuilds all three together.
     */
    private String[] userIds;
    private String[] usernames;
    private String[] starCounts;
    private MessageDialog dialog;
    private TextView inviteButton;
    /**
     * Maps a list position, stored as a string, to the star count chosen for that row, also as a
     * string. Because it is static, it is shared by every instance until onDestroy clears it.
     */
    private static final Map<String, String> selectedStars = new HashMap<>();
    private RongIMHelper rongHelper;
    private String threadTitle;
    private String threadOwnerId;
    private String threadOwnerName;
    private String threadOwnerIcon;
    /**
     * Static so that refreshStarCountText can update the header's "stars used" label from the
     * shared counters.
     */
    private static TextView usedStarsView;
    /**
     * Star balance read from the "ac_xscore" preference in initView; judgeQuantity never lets
     * usedStarCount go above it.
     */
    private static long totalStars = 0;
    /**
     * Sum of all values in selectedStars, kept up to date by judgeQuantity on every add, change
     * and removal.
     */
    private static int usedStarCount;
    /**
     * Local profile row loaded in initView; it may stay null, so the invite message adds sun sign
     * and sex only when it is present.
     */
    private Item3 profile;

    /**
     * Puts the thread and owner details into the arguments Bundle, and onCreate reads them back.
     * The 20-slot arrays set here are replaced when the invite is confirmed.
     */
    public static RecommendationFragment newInstance(String groupId, String threadId, String
            threadTitle, String threadOwnerId, String threadOwnerName, String threadOwnerIcon) {
        RecommendationFragment fragment = new RecommendationFragment();
        fragment.userIds = new String[20];
        fragment.usernames = new String[20];
        fragment.starCounts = new String[20];
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("threadId", threadId);
        args.putString("threadTitle", threadTitle);
        args.putString("threadOwnerId", threadOwnerId);
        args.putString("threadOwnerName", threadOwnerName);
        args.putString("threadOwnerIcon", threadOwnerIcon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, in which case every thread field stays null and is passed
        // through as null to the API and message calls.
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("groupId");
            threadId = args.getString("threadId");
            threadTitle = args.getString("threadTitle");
            threadOwnerId = args.getString("threadOwnerId");
            threadOwnerName = args.getString("threadOwnerName");
            threadOwnerIcon = args.getString("threadOwnerIcon");
        }
    }

    /**
     * Confirming reads selectedStars into the parallel arrays and calls inviteTalent only if at
     * least one row was chosen. Cancelling just closes the dialog.
     */
    private void showInviteDialog() {
        dialog = new MessageDialog(activity).setTitle("确定要邀请吗？").setMessage(null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                        LogUtil.d(TAG, "用户id：" + PrefsUtil.getUserId());
                        // Arrays are sized from the map so that their length equals the number of
                        // selected rows. Index j follows the map's iteration order, which keeps
                        // the three arrays aligned.
                        userIds = new String[selectedStars.size()];
                        usernames = new String[selectedStars.size()];
                        starCounts = new String[selectedStars.size()];
                        Iterator it = selectedStars.keySet().iterator();
                        int j = 0;
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            // The map key is the row position, used here to fetch that row's user
                            // from the adapter.
                            int i = Integer.parseInt(key);
                            String starCount = selectedStars.get(key);
                            RecommenedUser recommenedUser = (RecommenedUser) adapter.getItem(i);
                            LogUtil.i(TAG, "邀请人的姓名" + recommenedUser.getUsername());
                            userIds[j] = recommenedUser.getId();
                            usernames[j] = recommenedUser.getUsername();
                            starCounts[j] = starCount;
                            j++;
                        }
                        // With no stars placed the map is empty, so the arrays have length 0 and
                        // the user sees a toast instead of a request.
                        if (userIds.length == 0) {
                            ToastUtil.show(activity, "还没选择要邀请的人");
                        } else {
                            ApiClient.getInstance().inviteTalent(groupId, threadId, userIds,
                                    usernames, starCounts, new ApiCallback() {
                                        @Override
                                        public void success(JSONObject obj) {
                                            // The balance saved is what remains after the invite;
                                            // for example, 10 held minus 6 used stores 4. initView
                                            // reads this back as totalStars the next time the
                                            // screen opens.
                                            LogUtil.i(TAG, "邀请成功" + obj.toString());
                                            //设置Pref中星星的数量
                                            PrefsUtil.setlvar("ac_xscore", totalStars -
                                                    usedStarCount);
                                            // The same dialog object is reused. Its positive
                                            // button now closes the host activity with result code
                                            // 1002 instead of sending again.
                                            dialog.setTitle("您的邀请已发出");
                                            dialog.setPositiveButton("确定", true, new View
                                                    .OnClickListener() {
                                                @Override
                                                @Instrumented
                                                public void onClick(View v) {
                                                    VdsAgent.onClick(this, v);
                                                    dialog.dismiss();
                                                    activity.setResult(1002);
                                                    getActivity().finish();
                                                }
                                            });
                                            dialog.show();
                                            // A blank stored icon id falls back to "anonymous"
                                            // before the icon URL is built.
                                            String iconId = PrefsUtil.var("iconId");
                                            if (StringUtil.isBlank(iconId)) {
                                                iconId = "anonymous";
                                            }

                                            // Sends one command message per invitee, using the
                                            // same index into userIds and starCounts.
                                            for (int i = 0; i < userIds.length; i++) {

                                                String icon = UrlBuilder.getQiniuUserIcon(iconId);
                                                MessageData md = new MessageData();
                                                md.setGroupId(groupId);
                                                if (profile != null) {
                                                    md.setFromSun(AstroUtil.getAstroName(profile.sun));
                                                }
                                                md.setThreadId(threadId);
                                                md.setThreadTitle(threadTitle);
                                                md.setAskTime(System.currentTimeMillis() + "");
                                                // When the current user owns the thread, the message
                                                // carries the owner's name and icon with an empty
                                                // sender id. Otherwise it carries the current user's
                                                // id, name and icon.
                                                if (TextUtils.equals(threadOwnerId, PrefsUtil
                                                        .getUserId())) {
                                                    //如果是自己的贴，邀请时提供原贴内容
                                                    md.setFromName(threadOwnerName);
                                                    md.setFromId("");
                                                    md.setFromIcon(threadOwnerIcon);
                                                }else{
                                                    md.setFromName(PrefsUtil.getUserName());
                                                    md.setFromId(PrefsUtil.getUserId());
                                                    md.setFromIcon(icon);
                                                }
                                                md.setFromCert(PrefsUtil.var("user_cert"));
                                                md.setLink_type("invite");
                                                if (profile != null) {
                                                    md.setFromSex(profile.sex);
                                                }
                                                md.setFromLv(PrefsUtil.var("user_lv"));
                                                // The title shows half the stars spent, using
                                                // integer division; for example, "6" gives 3 and "5"
                                                // gives 2.
                                                md.setTitle(Integer.parseInt(starCounts[i]) / 2 +
                                                        "张星票邀请你回答该问题");
                                                LogUtil.d("message","fromId: " + md.getFromId());
                                                // The payload is built from the filled MessageData.
                                                // The send result for each recipient is only logged;
                                                // it does not change the dialog already shown.
                                                JSONObject inviteMsgData = rongHelper
                                                        .getInviteMessageData(md);
                                                rongHelper.sendCommandMessage(userIds[i],
                                                        PrefsUtil.getUserName() + "回复了你",
                                                        inviteMsgData, new RongIMClient
                                                                .ResultCallback<Message>() {
                                                            @Override
                                                            public void onSuccess(Message
                                                                                          message) {
                                                                LogUtil.i("chatRoom", "邀请成功-----------");
                                                            }

                                                            @Override
                                                            public void onError(RongIMClient
                                                                                        .ErrorCode
                                                                                        errorCode) {
                                                                LogUtil.i("chatRoom", "邀请失败-----------");
                                                            }
                                                        });
                                            }
                                        }

                                        @Override
                                        public void fail(String msg) {
                                            ToastUtil.show(activity, msg);
                                        }

                                        @Override
                                        public void check(String cmd) {
                                            PageRouter.startActivityToLoginOrBindPhone(activity, cmd);
                                        }

                                    });
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_post_invite:
                showInviteDialog();
                break;
            case R.id.ll_get_start:
                //跳转到我的小星星页面
                ActivityUtil.startActivitySlideInRight(activity, MyStarActivity.class);
                break;
        }
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // A progress dialog is shown here, and every getRecommend callback dismisses it.
        activity.showDialog();
        return inflater.inflate(R.layout.fragment_recommendation, container, false);
    }

    @Override
    protected void initView(View rootView) {
        rongHelper = RongIMHelper.getInstance();
        // The profile comes from the first Item3 row in the local "self_item.db". A database error
        // is printed and leaves profile null.
        com.lidroid.xutils.DbUtils db = com.lidroid.xutils.DbUtils.create(activity, "self_item.db");
        try {
            profile = db.findFirst(Item3.class);
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        listView = (ListView) rootView.findViewById(R.id.lv_recomment);
        inviteButton = (TextView) rootView.findViewById(R.id.tv_post_invite);
        // The header holds the balance and usage labels and the "get stars" link. Because it is
        // added as a list header, it takes list position 0.
        View v = LayoutInflater.from(activity).inflate(R.layout.recomment_list_header, null);
        View ll_get_start = v.findViewById(R.id.ll_get_start);
        ll_get_start.setOnClickListener(this);
        TextView holdStart = (TextView) v.findViewById(R.id.hold_start);
        usedStarsView = (TextView) v.findViewById(R.id.using_start);
        listView.addHeaderView(v);
        listView.setDividerHeight(0);
        // The stored balance is read once, and the adapter receives the same number as an int.
        totalStars = (int) PrefsUtil.lvar("ac_xscore");
        holdStart.setText("您有" + totalStars + "颗小星星");
        adapter = new RecommendAdapter(activity, (int) totalStars);
        listView.setAdapter(adapter);
        // A dialog is created here so that the field is non-null before showInviteDialog replaces
        // it.
        dialog = new MessageDialog(activity);
        dialog.setMessage(null);
    }

    @Override
    protected void initData() {
        inviteButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position 0 is the header. Any other row forwards the tap to its star image's own
                // click handler, so a tap on the row acts like a tap on the star.
                if (position != 0) {
                    ImageView iv_star = (ImageView) view.findViewById(R.id.iv_start);
                    iv_star.performClick();
                    LogUtil.d("Ink", "执行了Onitem" + iv_star);
                }
            }
        });
    }

    @Override
    protected void initEvents() {

        // The recommended users are requested for this group and thread, and the adapter is filled
        // on success.
        ApiClient.getInstance().getRecommend(groupId, threadId, new ApiCallback() {
            @Override
            public void success(JSONObject obj) {
                LogUtil.d("getRecommend", "success ----- " + obj.toString());
                activity.dismissDialog();
                try {
                    JSONObject topUsers = obj.getJSONObject("topUsers");
                    // The list is parsed only when itemCount is positive; otherwise the adapter
                    // keeps whatever data it already had.
                    if (topUsers.getInt("itemCount") > 0) {
                        JSONArray list = topUsers.getJSONArray("list");
                        List<RecommenedUser> dList = new ArrayList<RecommenedUser>();
                        for (int i = 0; i < list.length(); i++) {
                            dList.add(RecommenedUser.paresJson(list.getJSONObject(i).toString()));
                        }
                        adapter.setData(dList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                activity.dismissDialog();
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String cmd) {
                activity.dismissDialog();
                PageRouter.startActivityToLoginOrBindPhone(activity, cmd);
            }

        });
    }

    /**
     * 判断星星的数量是否合适
     *
     * @param usedPosition 使用星星的位置
     * @param starCount    要使用的星星的数量
     * @param isRemove     是否是去除
     */
    @Override
    public int judgeQuantity(int usedPosition, int starCount, boolean isRemove) {
        if (!isRemove) {
            //如果不是去除的情况，就判断用的星星数量是否超出限制
            if (selectedStars.containsKey(String.valueOf(usedPosition))) {
                //如果原来的列中已经有了该位置的用星，则判断去除原有的用星后加上新用的星是否超
                //过限制
                String result = selectedStars.get(String.valueOf(usedPosition));
                // A changed row counts only its difference. For example, with a balance of 10, 6
                // used and this row at 4, choosing 7 gives 7 - 4 + 6 = 9, which is accepted, and
                // used becomes 9.
                if ((starCount - Integer.parseInt(result) + usedStarCount) <= totalStars) {
                    selectedStars.put(String.valueOf(usedPosition), String.valueOf(starCount));
                    //更新使用的小星星的数量
                    usedStarCount = usedStarCount + starCount - Integer.parseInt(result);
                    refreshStarCountText();
                    return 0;
                } else {
                    return 1;
                }
            } else {
                // For a row with no earlier choice, the whole count is added. With 8 used of 10,
                // adding 3 gives 11, so the method returns 1.
                if ((usedStarCount + starCount) <= totalStars) {
                    selectedStars.put(String.valueOf(usedPosition), String.valueOf(starCount));
                    usedStarCount += starCount;
                    LogUtil.i(TAG, "新选择的位置" + usedPosition + "实用小星星的数量" + usedStarCount);
                    refreshStarCountText();
                    return 0;
                } else {
                    return 1;
                }
            }
        } else {
            //如果是去除星星的情况，就要把用过的星星和UI都要减掉
            //判断有没有这个位置的记录
            if (selectedStars.containsKey(String.valueOf(usedPosition))) {
                //找到该位置对应的星数量
                String result = selectedStars.get(String.valueOf(usedPosition));
                //去除掉这个位置关联的记录
                selectedStars.remove(String.valueOf(usedPosition));
                //实用星星的数量也要去除
                usedStarCount = usedStarCount - Integer.parseInt(result);
                //刷新实用小星的数量
                refreshStarCountText();
            }
            return 2;
        }

    }

    /**
     * 刷新显示实用小星星的数量的TextView
     */
    private void refreshStarCountText() {
        // The label always shows the current usedStarCount. It depends on initView having set
        // usedStarsView.
        usedStarsView.setText("您当前用了" + usedStarCount + "颗小星星");
    }

    @Override
    public void onDestroy() {
        // The static selections and counters outlive the instance, so they are reset here to keep
        // the next screen from starting with old choices.
        super.onDestroy();
        LogUtil.i(TAG, "调用了onDestroy");
        selectedStars.clear();
        totalStars = 0;
        usedStarCount = 0;
    }
}
