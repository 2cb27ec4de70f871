/*
 * Hosts a community group's feed and its post button. The "groupId" extra picks the content:
 * "discuss" puts a CommunityDiscussFragment in the container and any other value a
 * CommunityListFragment. Each fragment is tagged with the group id so an existing one is reused
 * instead of added again. The title comes from the "name" extra, and the button icon depends on
 * whether the id contains "video". A tap on the button sends logged-out users to login and
 * otherwise calls startPost, which picks the page to open from the group id and the "description"
 * extra.
 */
package com.valrato.cc.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.DiceActivity;
import com.valrato.cc.activity.astro.TarotActivity;
import com.valrato.cc.activity.live.VideoPreviewActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.fragment.CommunityDiscussFragment;
import com.valrato.cc.fragment.CommunityListFragment;
import com.valrato.cc.mvp.video.MediaRecorderActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.utils.CommunityVideoHelper;
import com.valrato.cc5.R;

public class CommunityActivity extends BaseActivity {
    /**
     * Only one of these two is set, matching the branch taken in onCreate. startPost uses
     * discussFragment only for the "discuss" group and listFragment for the others, so each start
     * goes through the fragment that is actually shown.
     */
    private CommunityListFragment listFragment;
    private CommunityDiscussFragment discussFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);


        Log.d("CommunityActivity", "onCreate: -----" + getIntent().getStringExtra("groupId"));

        if (TextUtils.equals("discuss", getIntent().getStringExtra("groupId"))) {
            // Looking the fragment up by its tag first keeps a recreated activity, whose fragment
            // the manager has already restored, from adding a second copy to the container.
            discussFragment = (CommunityDiscussFragment) getSupportFragmentManager().findFragmentByTag(getIntent().getStringExtra("groupId"));
            if (discussFragment == null) {
                discussFragment = CommunityDiscussFragment.getInstance(getIntent().getStringExtra("groupId"));
                addFragment(discussFragment, getIntent().getStringExtra("groupId"));
            }
        } else {
            listFragment = (CommunityListFragment) getSupportFragmentManager().findFragmentByTag(getIntent().getStringExtra("groupId"));
            if (listFragment == null) {
                listFragment = CommunityListFragment.getInstance(getIntent().getStringExtra("groupId"));
                addFragment(listFragment, getIntent().getStringExtra("groupId"));
            }
        }

        // The add button is shown for every group; the login check happens only when it is tapped.
        LinearLayout rightView = (LinearLayout) findViewById(R.id.iv_app_add);
        rightView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) rightView, View.VISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (LoginChecker.checkIsLogin()) {
                    startPost();
                } else {
                    ActivityUtil.startActivitySlideInRight(CommunityActivity.this, UserLoginForWxActivity.class);
                }
            }
        });
        ImageView rightImgView = (ImageView) findViewById(R.id.iv_app_right_icon);
        // An id containing "video" gets the recording icon: "video_x" matches, while "dice" gets
        // the posting icon.
        if (getIntent().getStringExtra("groupId").contains("video")) {
            rightImgView.setImageResource(R.drawable.group_luzhi);
        } else {
            rightImgView.setImageResource(R.drawable.icon_fatie);
        }
        titleView = (TextView) findViewById(R.id.tv_app_title);

        titleView.setText(getIntent().getStringExtra("name"));

    }

    /**
     * Adds the fragment under the given tag so findFragmentByTag in onCreate can find it later.
     * The real add call is evaluated as VdsAgent's last argument, so it runs once and VdsAgent
     * receives its result.
     */
    private void addFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.fragment_container, fragment, tag,
                transaction.add(R.id.fragment_container, fragment, tag));
        transaction.commit();
    }


    // 视频群组进入录制页面，其他群组按群组类型进入对应的发帖页面
    private void startPost() {
        // Routing order: an id containing "video" opens the recorder. Otherwise the ids "dice",
        // "tarot" and "discuss" are checked first, and only after them does the description path
        // choose between the posting page and PageRouter.
        String groupId = getIntent().getStringExtra("groupId");
        if (groupId.contains("video")) {
            MediaRecorderActivity.goSmallVideoRecorder(this, groupId, VideoPreviewActivity.class.getName(), CommunityVideoHelper.initCommunityVideo(this));
        } else {

            // This posting intent is filled in before the branch, but the dice and tarot branches
            // start their own intents instead; it is used by the discuss branch and the two
            // description branches.
            Intent intent = new Intent(this, CommunityPostingActivity.class);

            String actionUrl = getIntent().getStringExtra("description");
            Log.d("CommunityActivity", "startPost: ------ " + actionUrl);
            intent.putExtra("groupId", groupId);
            intent.putExtra("from", "community");
            intent.putExtra("shortName", getIntent().getStringExtra("name"));
            // minScore is 0 when the caller supplied none.
            intent.putExtra("minScore", getIntent().getIntExtra("minScore", 0));
            if ("dice".equals(groupId)) {
                Intent diceIntent = new Intent(this, DiceActivity.class);
                diceIntent.putExtra("from", "comm");
                // Each start here that expects a result uses request code 2015 and passes the
                // fragment on screen, so whatever handles that result must match on 2015.
                ActivityUtil.startActivityForResultSlideInRightInFragment(listFragment, this, diceIntent, 2015);
            } else if ("tarot".equals(groupId)) {

                Intent tarotIntent = new Intent(this, TarotActivity.class);
                tarotIntent.putExtra("from", "comm");
                ActivityUtil.startActivityForResultSlideInRightInFragment(listFragment, this, tarotIntent, 2015);

            } else if ("discuss".equals(groupId)) {


                ActivityUtil.startActivityForResultSlideInRightInFragment(discussFragment, this, intent, 2015);

            } else {
                // With an empty or missing description nothing opens for these groups. A path
                // starting with "/threads/create" or "/wxask/create", or the "chart" group with
                // any non-empty description, opens the posting page; any other path, e.g.
                // "/some/page", goes to PageRouter.
                if (!TextUtils.isEmpty(actionUrl)) {
                    if (actionUrl.startsWith("/threads/create")) {
                        ActivityUtil.startActivityForResultSlideInRightInFragment(listFragment, this, intent, 2015);
                    } else if (actionUrl.startsWith("/wxask/create") || "chart".equals(groupId)) {
                        ActivityUtil.startActivityForResultSlideInRightInFragment(listFragment, this, intent, 2015);
                    } else {
                        PageRouter.go(this, actionUrl, null);
                    }
                }
            }
        }

    }

}
