/*
 * Exercises the question-and-answer screens against a local ApiServer seeded with asker a1, who
 * has a balance of 20, and answerer b1, whose responderLikes include knowledge. Helpers switch the
 * signed-in user by writing userId and token to PrefsUtil. They also seed question t1, take it
 * through the answer list, and record and send a voice answer. Robolectric records started
 * activities instead of launching them, so each next screen is built from the recorded intent.
 * Server tables and routes are changed per test to produce failures.
 */
package com.valrato.cc.mvp.responder;

import static com.valrato.cc.commuity.CommunityServer.tapDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.community.MyTopActivity;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.model.ResponseModel;
import com.valrato.cc.mvp.wenwen.WenwenListActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.wenwen.activity.ResponderDetailActivity;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import testing.Microphone;

/**
 * Ask and answer: a user posts a question with a 10 yuan reward, another user takes it from the
 * answer list and sends a voice answer (earning a third of the reward), and the asker finds the
 * answer under the question in "my questions".
 */
@RunWith(RobolectricTestRunner.class)
public class AskAndAnswerTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own server with
     * empty tables.
     */
    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        server.table("users").put("a1", new JSONObject().put("userId", "a1").put("userName", "小明").put("balance", 20.0));
        server.table("users").put("b1", new JSONObject().put("userId", "b1").put("userName", "星语")
                .put("phone", "13800000000").put("responderLikes", new JSONArray().put("knowledge")));
        // Registers block counts for the audio directory so that free-space checks on it do not
        // see an empty file system.
        ShadowStatFs.registerStats(AudioPlayer.AUDIO_DIR, 10000, 10000, 10000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void questionIsAnsweredAndTheAskerHearsIt() throws Exception {
        loginAs("a1");
        ask(Robolectric.buildActivity(ResponderPostingActivity2.class,
                new Intent().putExtra("groupId", "knowledge")).setup().get());
        // Exactly one question has been posted, so the first value is that question.
        JSONObject thread = server.table("responder_threads").values().iterator().next();
        // The 10 yuan reward is stored as 1000 and taken from a1's balance, which goes from 20 to
        // 10.
        assertEquals(1000, thread.getLong("maxScore"));
        assertEquals(10.0, server.table("users").get("a1").getDouble("balance"), 0.001);

        final ResponderDetailAnswerActivity answer = takeTheQuestion();
        assertEquals("我最近的工作运势怎么样？", ((TextView) answer.findViewById(R.id.tv_header_title)).getText().toString());
        recordAndSend(answer);
        waitFor(answer::isFinishing);
        // A third of 10 is 3.333…, and the 0.001 tolerance accepts only 3.33 rounded to two
        // places.
        assertEquals(3.33, server.table("users").get("b1").getDouble("balance"), 0.001);

        // takeTheQuestion left b1 signed in, so a1 is signed in again to view their own questions.
        loginAs("a1");
        MyTopActivity mine = Robolectric.buildActivity(MyTopActivity.class, new Intent().putExtra("type", "responderThread"))
                .setup().get();
        final ListView posts = mine.findViewById(R.id.history_listview);
        // The adapter count includes footer views, so these are subtracted to count real rows.
        waitFor(() -> posts.getAdapter().getCount() - posts.getFooterViewsCount() == 1);
        posts.performItemClick(posts.getChildAt(0), 0, 0);
        ResponderDetailActivity detail = Robolectric.buildActivity(ResponderDetailActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        final RecyclerView replies = detail.findViewById(R.id.lv_responder_detail);
        // The reply is then read from position 0 of the quick adapter's data.
        waitFor(() -> replies.getAdapter().getItemCount() == 2);
        ResponseModel reply = (ResponseModel) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) replies.getAdapter())
                .getData().get(0);
        assertEquals("星语", reply.getName());
        // The stored audio URL must equal the file name the AudioPlayer produced for this
        // recording.
        assertEquals(AudioPlayer.getInstance().getQinuiFileName(), reply.getAudioUrl());
    }

    @Test
    public void badRatingIsAppealedOnce() throws Exception {
        loginAs("b1");
        // badRate carries HTML markup, and the screen is expected to show it as the plain text
        // "差评率 5%".
        server.table("appeal_rules").put("rules", new JSONObject().put("badRate", "差评率 <b>5%</b>").put("list", new JSONArray()));
        // tid and pid name the thread and the post being appealed.
        Intent open = new Intent().putExtra("tid", "t1").putExtra("pid", "p1");
        final ResponderAppealActivity appeal = Robolectric.buildActivity(ResponderAppealActivity.class, open).setup().get();
        waitFor(() -> "差评率 5%".equals(((TextView) appeal.findViewById(R.id.tv_appeal_star)).getText().toString()));
        assertEquals("差评申诉", ((TextView) appeal.findViewById(R.id.tv_app_title)).getText().toString());
        ((EditText) appeal.findViewById(R.id.et_responder_appeal)).setText("回答与问题相符");
        appeal.findViewById(R.id.tv_responder_appeal).performClick();
        waitFor(appeal::isFinishing);
        // The only appeal row holds the typed text.
        assertEquals("回答与问题相符", server.table("appeals").values().iterator().next().getString("content"));
    }

    /** Pulling the question list to refresh and tapping a question before the new list is in opens that question. */
    @Test
    public void questionTappedWhileTheListRefreshesOpens() throws Exception {
        // The question is seeded before b1 opens the list, so the first load contains it.
        putQuestion();
        loginAs("b1");
        WenwenListActivity list = Robolectric.buildActivity(WenwenListActivity.class).setup().get();
        final ListView questions = list.findViewById(R.id.lv_responder);
        waitFor(() -> questions.getAdapter().getCount() == 1);
        SwipeRefreshLayout refresh = list.findViewById(R.id.ptrf_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The row view is built from the adapter because the click needs a view for position 0.
        questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
        assertEquals("t1", shadowOf(list).getNextStartedActivity().getStringExtra("tid"));
    }

    /** A question typed after the ask screen is made again (the phone turned) is posted. */
    @Test
    public void questionAskedAfterTheScreenTurnsIsPosted() throws Exception {
        loginAs("a1");
        ActivityController<ResponderPostingActivity2> screen = Robolectric.buildActivity(ResponderPostingActivity2.class,
                new Intent().putExtra("groupId", "knowledge")).setup();
        waitFor(() -> true);
        // recreate destroys the screen and builds a new instance, as a rotation does, and the
        // question is typed into that new instance.
        ask(screen.recreate().get());
        assertEquals("我最近的工作运势怎么样？", server.table("responder_threads").values().iterator().next().getString("text"));
    }

    /** When the voice answer cannot be uploaded, no answer is sent and the screen stays to send it again. */
    @Test
    public void answerWhoseUploadFailsIsNotSent() throws Exception {
        // Replaces the getToken handler with one that always fails, so the upload of the voice
        // answer cannot get its token.
        server.route("getToken", true, (p, s) -> {
            throw ApiServer.ApiError.fail("上传凭证已过期");
        });
        putQuestion();
        final ResponderDetailAnswerActivity answer = takeTheQuestion();
        recordAndSend(answer);
        // The wait ends on either outcome, so a screen that wrongly finishes does not make the
        // test hang; the assertions that follow tell which outcome happened.
        waitFor(() -> "上传失败请稍后再试".equals(ShadowToast.getTextOfLatestToast()) || answer.isFinishing());
        assertFalse(answer.isFinishing());
        assertTrue(server.table("responder_replies").isEmpty());
        // The send button must still be clickable so that the answer can be sent again.
        assertTrue(answer.findViewById(R.id.tv_record_send).isClickable());
    }

    /** Giving up a taken question: a reason is tapped on the give-up screen, which then closes. */
    @Test
    public void giveUpScreenTakesAReasonAndCloses() throws Exception {
        putQuestion();
        ResponderDetailAnswerActivity answer = takeTheQuestion();
        // Going back from a taken question asks for confirmation in a dialog, and confirming it
        // starts the give-up screen.
        answer.onBackPressed();
        tapDialogButton("确定");
        ResponderGiveupActivity giveUp = Robolectric.buildActivity(ResponderGiveupActivity.class,
                shadowOf(answer).getNextStartedActivity()).setup().get();
        giveUp.findViewById(R.id.tv_complaint_2).performClick();
        giveUp.findViewById(R.id.iv_complaint_close).performClick();
        assertTrue(giveUp.isFinishing());
    }

    /** Signed out, entering an invite code opens the login, and the invite records do not stay behind their loading dialog. */
    @Test
    public void signedOutInviteScreensAreNotLeftLoading() throws Exception {
        // No loginAs call here, so both invite screens run signed out.
        ResponderFreeAskActivity free = Robolectric.buildActivity(ResponderFreeAskActivity.class).setup().get();
        free.findViewById(R.id.ll_free_code).performClick();
        final ResponderFreeCodeActivity code = Robolectric.buildActivity(ResponderFreeCodeActivity.class,
                shadowOf(free).getNextStartedActivity()).setup().get();
        ((EditText) code.findViewById(R.id.et_code)).setText("ABC123");
        code.findViewById(R.id.tv_code_config).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        assertEquals(UserLoginForWxActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        free.findViewById(R.id.tv_free_record).performClick();
        Robolectric.buildActivity(ResponderFreeRecordActivity.class, shadowOf(free).getNextStartedActivity()).setup();
        // The invite record screen's loading dialog must also close while signed out.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the question on the ask screen and publishes it. */
    private void ask(ResponderPostingActivity2 posting) throws Exception {
        waitFor(() -> true);
        ((EditText) posting.findViewById(R.id.et_posting_content)).setText("我最近的工作运势怎么样？");
        posting.findViewById(R.id.rl_posting2_right).performClick();
        // The ask screen finishes after the question is published.
        waitFor(posting::isFinishing);
    }

    /** Question t1: a1 asks, with a 10 yuan reward. */
    private void putQuestion() throws Exception {
        // score equals maxScore, so the full reward of 1000 is still open, and closed and deleted
        // are the strings "0".
        server.table("responder_threads").put("t1", new JSONObject().put("id", "t1").put("gid", "knowledge")
                .put("authorId", "a1").put("text", "我最近的工作运势怎么样？").put("ask_type", "knowledge")
                .put("maxScore", 1000).put("score", 1000).put("closed", "0").put("deleted", "0"));
    }

    /** b1 takes the question from the answer list: its answer screen. */
    private ResponderDetailAnswerActivity takeTheQuestion() throws Exception {
        loginAs("b1");
        WenwenListActivity list = Robolectric.buildActivity(WenwenListActivity.class).setup().get();
        waitFor(() -> true);
        list.findViewById(R.id.tv_responder).performClick();
        // A one-element array lets the lambda store the intent it finds, because captured locals
        // must be effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent as it returns it, so the assignment inside the
        // condition keeps the one that ended the wait.
        waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ResponderDetailAnswerActivity.class, next[0]).setup().get();
    }

    /** Records a voice answer of 25 seconds and sends it. */
    private void recordAndSend(ResponderDetailAnswerActivity answer) throws Exception {
        // Simulates holding the record control for 25 seconds of voice input.
        Microphone.speak(answer.findViewById(R.id.rl_user_star_record), 25);
        answer.findViewById(R.id.tv_record_send).performClick();
    }

    /**
     * Switches the signed-in user by storing that user's id and a server-issued token where the
     * app reads them.
     */
    private void loginAs(String userId) {
        PrefsUtil.setvar("userId", userId);
        PrefsUtil.setvar("token", server.login(userId));
    }
}
