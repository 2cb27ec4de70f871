/*
 * Tests the course classroom against a server that holds course k1 (price 19.9, two lessons,
 * max_free_time 1 each). openClassroom logs a user in, gives both audio URLs fake durations,
 * resets the AudioPlayer singleton, and registers a hand-built KnowledgeLessonPlayService with the
 * lesson's terms before the activity is created. Robolectric binds only a service that has been
 * registered that way. The play helper idles the main looper over simulated seconds, so playback
 * and the free-minute limit run without real waiting. The AudioPlayer singleton keeps its state
 * across tests, which is why every openClassroom call resets it.
 */
package com.valrato.cc.lesson.view.activity;

import static com.valrato.cc.lesson.LessonTesting.row;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.lesson.LessonTesting;
import com.valrato.cc.lesson.service.KnowledgeLessonPlayService;
import com.valrato.cc.lesson.view.KnowledgeFloatMenu;
import com.valrato.cc.mvp.lesson.BuyLessonActivity;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

import server.ApiServer;

/**
 * A course's classroom with KnowledgeLessonPlayService: the lesson's audio address is opened from
 * its encrypted form, the notification and the floating player control it, and after the free
 * minute a course that is not bought is offered for sale (paying it: PaymentsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeClassRoomDetailActivityTest {

    private static ApiServer server;
    /**
     * The audio is not fetched over the network; ShadowMediaPlayer answers for these sources from
     * the MediaInfo registered in openClassroom.
     */
    private static final String AUDIO_1 = "http://127.0.0.1:9/audio/k1-1.mp3";
    private static final String AUDIO_2 = "http://127.0.0.1:9/audio/k1-2.mp3";

    @BeforeClass
    public static void start() throws Exception {
        server = LessonTesting.startServer();
        // This price reappears as "total" in the purchase JSON checked at the end of the first
        // test.
        server.table("lessonCourses").put("k1", row("id", "k1", "title", "塔罗入门", "price", "19.9", "category", "training"));
        // The "orders" values 1 and 2 give the lessons their sequence: i1 is shown as "1/2", and
        // the next action moves to i2.
        server.table("lessonItems").put("i1", row("id", "i1", "course_id", "k1", "orders", 1, "title", "第一课",
                "duration", "20:00", "audio", AUDIO_1, "max_free_time", 1, "show_text", "文稿", "imgs_file", new JSONArray()));
        server.table("lessonItems").put("i2", row("id", "i2", "course_id", "k1", "orders", 2, "title", "第二课",
                "duration", "18:00", "audio", AUDIO_2, "max_free_time", 1));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Advances the main looper's fake clock by the given seconds, running the delayed tasks that
     * fall due in that span.
     */
    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void classroomPlaysOpensTheAudioAndOffersTheCourseAfterTheFreeMinute() throws Exception {
        KnowledgeClassRoomDetailActivity room = openClassroom("u2");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("第一课", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1/2", ((TextView) room.findViewById(R.id.tv_currentTotal_knowledge_index)).getText().toString());
        // Registers one app task whose top activity is the classroom, so the shadow
        // ActivityManager's getAppTasks reports the classroom while the test runs.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo top = new ActivityManager.RecentTaskInfo();
        top.topActivity = new ComponentName(app, KnowledgeClassRoomDetailActivity.class);
        shadowOf(task).setTaskInfo(top);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));

        // not bought: it waits for the play button, then shows the player notification
        assertFalse(AudioPlayer.getInstance().isPlaying());
        room.findViewById(R.id.iv_play).performClick();
        play(5);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        // The player notification is looked up by id 1111.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111));

        // with the overlay allowed, the floating player pauses and resumes the lesson
        ShadowSettings.setCanDrawOverlays(true);
        // After overlays are allowed, delivers RESULT_OK for request code 17 to the classroom; the
        // floating menu is expected among the window manager's views afterwards.
        room.onActivityResult(17, Activity.RESULT_OK, null);
        KnowledgeFloatMenu menu = null;
        // Scans every view added to the window manager and keeps the last KnowledgeFloatMenu; if
        // none is there, menu stays null and the click below throws.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof KnowledgeFloatMenu) {
                menu = (KnowledgeFloatMenu) view;
            }
        }
        // rl_play toggles: the first click pauses and the second resumes, with a second of looper
        // time after each.
        menu.findViewById(R.id.rl_play).performClick();
        play(1);
        assertFalse(AudioPlayer.getInstance().isPlaying());
        menu.findViewById(R.id.rl_play).performClick();
        play(1);
        assertTrue(AudioPlayer.getInstance().isPlaying());

        // the free minute is over: paused, and the course is offered
        play(60);
        assertFalse(AudioPlayer.getInstance().isPlaying());
        PopupWindow offer = shadowOf(app).getLatestPopupWindow();
        assertTrue(offer.isShowing());
        // The offer's button is found by its label anywhere in the popup's view tree.
        clickText(offer.getContentView(), "购买");
        Intent buy = shadowOf(room).getNextStartedActivity();
        assertEquals(BuyLessonActivity.class.getName(), buy.getComponent().getClassName());
        // The purchase JSON lists k1 in "ids" and carries the price string "19.9" as "total".
        assertTrue(buy.getStringExtra("json").contains("\"ids\":[\"k1\"]"));
        assertTrue(buy.getStringExtra("json").contains("\"total\":\"19.9\""));
    }

    @Test
    public void nextActionPlaysTheNextLesson() throws Exception {
        KnowledgeClassRoomDetailActivity room = openClassroom("u3");
        Application app = RuntimeEnvironment.getApplication();
        room.findViewById(R.id.iv_play).performClick();
        play(5);

        // the floating player's next button sends this broadcast: the second lesson plays
        app.sendBroadcast(new Intent(KnowledgeLessonPlayService.ACTION_NEXT));
        play(1);
        // The second lesson is i2, whose address is AUDIO_2.
        assertEquals(AUDIO_2, AudioPlayer.getInstance().getmSource());
    }

    @Test
    public void courseWithoutLessonsYetOpens() throws Exception {
        // k2 has no rows in lessonItems, so the classroom gets a course with no lessons.
        server.table("lessonCourses").put("k2", row("id", "k2", "title", "星盘进阶", "price", "29.9", "category", "training"));
        LessonTesting.login(server, "u4");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), KnowledgeClassRoomDetailActivity.class)
                .putExtra("course_id", "k2");
        Robolectric.buildActivity(KnowledgeClassRoomDetailActivity.class, open).setup();
        // the reply is taken in and the loading spinner goes away
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens course k1 for user, its play service bound, once the first lesson's address is set. */
    private static KnowledgeClassRoomDetailActivity openClassroom(String user) throws Exception {
        LessonTesting.login(server, user);
        // 20 and 18 minutes in milliseconds, matching the lessons' "20:00" and "18:00" durations.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO_1), new ShadowMediaPlayer.MediaInfo(20 * 60 * 1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO_2), new ShadowMediaPlayer.MediaInfo(18 * 60 * 1000, 0));
        // The singleton keeps the previous test's source and playing state until reset.
        AudioPlayer.getInstance().resetPlayer();
        AudioPlayer.getInstance().setPlayInfo(null);
        Application app = RuntimeEnvironment.getApplication();
        KnowledgeLessonPlayService service = Robolectric.buildService(KnowledgeLessonPlayService.class).create().get();
        // The terms carry the first lesson's id, the course price and a one-minute free time.
        Intent terms = new Intent().putExtra("id", "i1").putExtra("lessonMoney", "19.9").putExtra("minTime", 1);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KnowledgeLessonPlayService.class), service.onBind(terms));
        Intent open = new Intent(app, KnowledgeClassRoomDetailActivity.class).putExtra("course_id", "k1");
        KnowledgeClassRoomDetailActivity room = Robolectric.buildActivity(KnowledgeClassRoomDetailActivity.class, open)
                .setup().get();
        // the encrypted apikey was opened with this user's key into the lesson's real address
        waitFor(() -> AUDIO_1.equals(AudioPlayer.getInstance().getmSource()));
        // Once the first lesson's address is set, the service is given the same terms again
        // through onRebind.
        service.onRebind(terms);
        return room;
    }

    /**
     * Searches depth-first and clicks every TextView whose text equals the given text; it keeps
     * going after a match.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
