/*
 * Lets the user spend "small stars", a balance read from the "ac_xscore" preference, to invite
 * followed users to answer a thread. initEvents fetches the follow list with getRecommend and
 * fills FollowAdapter. judgeQuantity, the QuantityJudge callback, records a star amount per list
 * position in selectedUsers and keeps usedScore within availableScore. On confirmation,
 * showInviteDialog turns the selections into parallel id, name and score arrays, sends them with
 * inviteTalent, writes the remaining balance back to preferences and pushes a RongIM command
 * message to each invitee. The selection map and both counters are static, so every instance
 * shares them until onDestroy clears them.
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

import com.lidroid.xutils.DbUtils;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.valueadd.MyStarActivity;
import com.valrato.cc.adapter.FollowAdapter;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.listener.QuantityJudge;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.Follow;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.MessageData;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationFocusFragment extends BaseFragment implements QuantityJudge {
    private final static String TAG = "RecommendationFragment";
    //传递过来的参数
    private String groupId;
    private String ownerId;
    private String ownerName;
    private String ownerIcon;
    private String threadId;
    private String[] inviteUserIds;
    private String[] inviteUserNames;
    private String[] inviteScores;
    private String threadTitle;

    //组件
    private RongIMHelper rongHelper;
    /**
     * Static, so updateScoreText writes to the text view from whichever view initView built most
     * recently.
     */
    private static TextView usedScoreText;
    private ListView listView;
    private FollowAdapter followAdapter;
    private TextView emptyView;
    private TextView inviteButton;
    private MessageDialog dialog;
    private Item3 myItem;
    //记录已选择的小星星
    private static final Map<String, String> selectedUsers = new HashMap<>();


    /**
     * Filled from preferences in initView; judgeQuantity refuses any change that would push
     * usedScore above it.
     */
    private static long availableScore = 0;
    private static int usedScore = 0;

    public static RecommendationFocusFragment newInstance(String groupId, String threadId, String threadTitle, String ownerId, String ownerName, String ownerIcon) {
        RecommendationFocusFragment fragment = new RecommendationFocusFragment();
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("threadId", threadId);
        args.putString("threadTitle", threadTitle);
        args.putString("ownerId", ownerId);
        args.putString("ownerName", ownerName);
        args.putString("ownerIcon", ownerIcon);
        fragment.setArguments(args);
        // Initial size of 20 only; showInviteDialog replaces all three arrays with ones sized to
        // the selection before filling them, and entries at the same index describe one invitee.
        fragment.inviteUserIds = new String[20];
        fragment.inviteUserNames = new String[20];
        fragment.inviteScores = new String[20];
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_get_start:
                ActivityUtil.startActivitySlideInRight(activity, MyStarActivity.class);
                break;
            case R.id.tv_post_invite:
                showInviteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("groupId");
            threadId = args.getString("threadId");
            threadTitle = args.getString("threadTitle");
            ownerId = args.getString("ownerId");
            ownerName = args.getString("ownerName");
            ownerIcon = args.getString("ownerIcon");
        }
        // The loading dialog opened here is dismissed by each getRecommend callback in initEvents.
        activity.showDialog();
        return inflater.inflate(R.layout.fragment_recommendation, container, false);
    }

    @Override
    protected void initView(View v) {
        //rongIM工具类
        rongHelper = RongIMHelper.getInstance();
        // myItem stays null if the lookup fails or the database is empty; invites then go out
        // without the sender's sun sign and sex.
        DbUtils db = DbUtils.create(activity, "self_item.db");
        try {
            myItem = db.findFirst(Item3.class);
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        listView = (ListView) v.findViewById(R.id.lv_recomment);
        inviteButton = (TextView) v.findViewById(R.id.tv_post_invite);
        emptyView = (TextView) v.findViewById(R.id.tv_nopeople_reminder);
        // Added with addHeaderView, this header takes row 0 of the list, which is why the item
        // click listener ignores position 0.
        View header = LayoutInflater.from(activity).inflate(R.layout.recomment_list_header,null);
        header.findViewById(R.id.ll_get_start).setOnClickListener(this);
        TextView holdStart = (TextView) header.findViewById(R.id.hold_start);
        usedScoreText = (TextView) header.findViewById(R.id.using_start);
        TextView topTip = (TextView) header.findViewById(R.id.tv_recomment_list_top);
        topTip.setText("以下是您关注的用户");
        listView.addHeaderView(header);
        listView.setDividerHeight(0);
        // The stored balance is both the number shown in the header and the budget handed to
        // FollowAdapter.
        availableScore = (int) PrefsUtil.lvar("ac_xscore");
        holdStart.setText("您有" + availableScore + "颗小星星");
        followAdapter = new FollowAdapter(activity, (int) availableScore);
        listView.setAdapter(followAdapter);
        dialog = new MessageDialog(activity);
        dialog.setMessage(null);
    }

    @Override
    protected void initData() {
        inviteButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row other than the header forwards the click to that row's star icon, so
                // tapping a row acts like tapping its star.
                if (position == 0) return;
                ((ImageView) view.findViewById(R.id.iv_start)).performClick();
            }
        });
    }

    @Override
    protected void initEvents() {
        // The "snsFollows" array becomes Follow objects, and an empty array hides the list and
        // shows emptyView. If the key is missing, the JSONException is only printed and the list
        // keeps its previous data; a check result routes to login or phone binding.
        ApiClient.getInstance().getRecommend(groupId, threadId, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                activity.dismissDialog();
                LogUtil.d("getRecommend", "success ----- " + result.toString());
                try {
                    JSONArray array = result.getJSONArray("snsFollows");
                    List<Follow> datas = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        datas.add(Follow.parseJson(item.toString()));
                    }
                    followAdapter.setData(datas);
                    if (datas.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void check(String msg) {
                activity.dismissDialog();
                PageRouter.startActivityToLoginOrBindPhone(activity, msg);
            }

            @Override
            public void fail(String msg) {
                activity.dismissDialog();
                ToastUtil.show(activity, msg);
            }
        });
    }

    /**
     * @param position 此参数为需要给小星星的用户的位置
     * @param quantity 此参数为将要给的小星星的数量
     * @param isRemove false 不移除 true 移除指定位置的人
     * @return 0 修改成功 1修改失败 2移除成功
     */
    @Override
    public int judgeQuantity(int position, int quantity, boolean isRemove) {
        //不移除直接添加
        if (!isRemove) {
            // An existing entry is replaced when quantity − old + usedScore stays within
            // availableScore. For example, with availableScore 10, usedScore 6 and position 3
            // holding 4, asking 7 gives 7 − 4 + 6 = 9, so the entry becomes 7 and usedScore 9.
            // Asking 9 instead gives 11, which returns 1 and changes nothing.
            if (selectedUsers.containsKey(String.valueOf(position))) {//已存在
                String originNumber = selectedUsers.get(String.valueOf(position));
                //新拟分配数 - 原始记录数 + 已使用数 是否不超过可使用数
                if ((quantity - Integer.parseInt(originNumber) + usedScore) <= availableScore) {
                    selectedUsers.put(String.valueOf(position), String.valueOf(quantity));
                    LogUtil.d(TAG, "已存在，更新 ----- " + originNumber + " ----- 位置" + position);
                    usedScore = usedScore + quantity - Integer.parseInt(originNumber);
                    updateScoreText();
                    return 0;
                } else {//超出可使用数
                    return 1;
                }
            } else {//不存在，需要添加
                // A new entry is accepted only if the total stays within the balance: with
                // usedScore 9 and availableScore 10, quantity 1 brings usedScore to 10 and
                // quantity 2 returns 1.
                if (usedScore + quantity <= availableScore) {
                    selectedUsers.put(String.valueOf(position), String.valueOf(quantity));
                    usedScore = usedScore + quantity;
                    updateScoreText();
                    return 0;
                } else {
                    return 1;
                }
            }
        } else {//需要移除，先查找，再移除
            // Returns 2 even when the position had no entry, in which case the map and counter
            // stay unchanged.
            if (selectedUsers.containsKey(String.valueOf(position))) {
                String originNumber = selectedUsers.get(String.valueOf(position));
                selectedUsers.remove(String.valueOf(position));
                usedScore = usedScore - Integer.parseInt(originNumber);
                LogUtil.d(TAG, "移除 ----- " + originNumber);
                updateScoreText();
            }
            return 2;
        }

    }

    /**
     * Relies on initView having set the static usedScoreText before any selection change.
     */
    private void updateScoreText() {
        usedScoreText.setText("您当前用了" + usedScore + "颗小星星");
    }

    /**
     * 展示邀请确认框
     */
    private void showInviteDialog() {
        dialog = new MessageDialog(activity).setTitle("确定要邀请吗？")
                .setMessage(null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // All three arrays take the size of selectedUsers, so with no selection
                        // they are empty and the toast below replaces the request. The order comes
                        // from HashMap iteration, but ids, names and scores share index i.
                        inviteUserIds = new String[selectedUsers.size()];
                        inviteUserNames = new String[selectedUsers.size()];
                        inviteScores = new String[selectedUsers.size()];
                        int i = 0;
                        for (String key : selectedUsers.keySet()) {
                            int position = Integer.parseInt(key);
                            String value = selectedUsers.get(key);
                            // The stored keys are the positions judgeQuantity received, used
                            // directly as adapter indices to find each Follow.
                            Follow followItem = (Follow) followAdapter.getItem(position);
                            inviteUserIds[i] = followItem.getToId();
                            inviteUserNames[i] = followItem.getUserName();
                            inviteScores[i] = value;
                            i++;
                        }
                        if (inviteUserIds.length == 0) {
                            ToastUtil.show(activity, "还没选择要邀请的人");
                        } else {
                            ApiClient.getInstance().inviteTalent(groupId, threadId, inviteUserIds, inviteUserNames, inviteScores, new ApiCallback() {
                                @Override
                                public void success(JSONObject result) {
                                    LogUtil.i(TAG, "邀请成功" + result.toString());
                                    // Stores the remaining balance; for example, availableScore 10
                                    // with usedScore 7 writes 3.
                                    PrefsUtil.setlvar("ac_xscore", availableScore - usedScore);
                                    dialog.setTitle("您的邀请已发出");
                                    // Confirming this second dialog sets result 1002 on the host
                                    // activity and finishes it.
                                    dialog.setPositiveButton("确定", true, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            activity.setResult(1002);
                                            getActivity().finish();
                                        }
                                    });
                                    dialog.show();
                                    // A blank icon id is replaced by "anonymous" before the icon
                                    // URL is built for each message.
                                    String userIcon = PrefsUtil.var("iconId");
                                    if (StringUtil.isBlank(userIcon)) {
                                        userIcon = "anonymous";
                                    }
                                    for (int i = 0; i < inviteUserIds.length; i++) {
                                        String iconUrl = UrlBuilder.getQiniuUserIcon(userIcon);
                                        MessageData data = new MessageData();
                                        data.setGroupId(groupId);
                                        if (myItem != null) {
                                            data.setFromSun(AstroUtil.getAstroName(myItem.sun));
                                        }
                                        data.setThreadId(threadId);
                                        data.setThreadTitle(threadTitle);
                                        data.setAskTime(System.currentTimeMillis() + "");
                                        // When the current user owns the thread, the message
                                        // carries the owner's name and icon with an empty fromId.
                                        // Otherwise it carries the current user's name, id and
                                        // icon URL.
                                        if (TextUtils.equals(ownerId, PrefsUtil.getUserId())) {
                                            data.setFromName(ownerName);
                                            data.setFromId("");
                                            data.setFromIcon(ownerIcon);
                                        } else {
                                            data.setFromName(PrefsUtil.getUserName());
                                            data.setFromId(PrefsUtil.getUserId());
                                            data.setFromIcon(iconUrl);
                                        }
                                        data.setFromCert(PrefsUtil.var("user_cert"));
                                        data.setLink_type("invite");
                                        if (myItem != null) {
                                            data.setFromSex(myItem.sex);
                                        }
                                        data.setFromLv(PrefsUtil.var("user_lv"));
                                        // The title states half the stars given, by integer
                                        // division: 7 stars yield 3 and 8 yield 4.
                                        data.setTitle(Integer.parseInt(inviteScores[i]) / 2 + "张星票邀请你回答该问题。");
                                        JSONObject jsonObject = rongHelper.getInviteMessageData(data);
                                        // One command message goes to each invitee; its callbacks
                                        // only log, so a failed send does not change the dialog
                                        // already shown.
                                        rongHelper.sendCommandMessage(inviteUserIds[i], PrefsUtil.getUserName() + "回复了你", jsonObject, new RongIMClient.ResultCallback<Message>() {
                                            @Override
                                            public void onSuccess(Message message) {
                                                LogUtil.d("chatRoom", "邀请成功-----------");
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode e) {
                                                LogUtil.d("chatRoom", "邀请失败-----------");
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void check(String msg) {
                                    PageRouter.startActivityToLoginOrBindPhone(activity, msg);
                                }

                                @Override
                                public void fail(String msg) {
                                    ToastUtil.show(activity, msg);
                                }
                            });
                        }

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG,"调用了onDestroy");
        // Resets the shared static state so a later instance starts with no selection and zero
        // counters; initView reads availableScore again anyway.
        selectedUsers.clear();
        availableScore = 0;
        usedScore = 0;
    }
}
