/*
 * Plays recorded lesson r1 (price 9.9, minTime 1) in LessonPlayActivity. setUp clears the orders,
 * logs u1 in, registers a 20-minute duration for the audio and resets the AudioPlayer singleton,
 * so each test starts with the lesson unbought and the player idle. open binds the play service
 * with terms that include buyStatus, starts the activity with type "new", and waits for the
 * player's source. It then checks that the service-start Intent carries minTime 1 and the same
 * buyStatus. The free-minute limit is reached by advancing the looper's fake clock with play.
 */
package com.valrato.cc.lesson.view.activity;

import static com.valrato.cc.lesson.LessonTesting.row;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.lesson.LessonTesting;
import com.valrato.cc5.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import server.ApiServer;
import server.LessonsRoutes;

/**
 * Playing a recorded lesson through LessonPlayService: a lesson the server does not count as bought
 * stops when its free minute is over and asks to buy; a bought one plays on.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonPlayActivityTest {

    /**
     * Shared by both tests; the lessonOrders table is cleared before each test because markBought
     * in one test would otherwise mark the lesson bought for the other.
     */
    private static ApiServer server;
    private static final String AUDIO = "http://127.0.0.1:9/audio/r1.mp3";

    @BeforeClass
    public static void start() throws Exception {
        server = LessonTesting.startServer();
        server.table("recordedLessons").put("r1", row("id", "r1", "title", "上升星座", "username", "老师", "userId", "t1",
                "audioUrl", AUDIO, "lessonTime", "20:00", "money", "9.9", "content", "讲上升", "minTime", 1));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        server.table("lessonOrders").clear();
        LessonTesting.login(server, "u1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(20 * 60 * 1000, 0));
        AudioPlayer.getInstance().resetPlayer();
        AudioPlayer.getInstance().setPlayInfo(null);
    }

    /**
     * Opens the player for a new lesson as the lesson pages do; the service is bound with the
     * lesson's terms (what the activity hands it, checked below).
     */
    private LessonPlayActivity open(int buyStatus) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LessonTesting.bindPlayService(new Intent().putExtra("id", "r1").putExtra("lessonMoney", "9.9").putExtra("minTime", 1)
                .putExtra("buyStatus", buyStatus));
        Intent intent = new Intent(app, LessonPlayActivity.class).putExtra("id", "r1").putExtra("type", "new");
        LessonPlayActivity activity = Robolectric.buildActivity(LessonPlayActivity.class, intent).setup().get();
        waitFor(() -> AUDIO.equals(AudioPlayer.getInstance().getmSource()));
        // Takes the first service Intent the application started after the activity was set up.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(1, started.getIntExtra("minTime", 0));
        assertEquals(buyStatus, started.getIntExtra("buyStatus", -1));
        return activity;
    }

    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void unboughtLessonStopsAfterItsFreeMinute() throws Exception {
        LessonPlayActivity activity = open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_lesson_buy).getVisibility());
        play(1);
        assertFalse(AudioPlayer.getInstance().isPlaying()); // not bought: waits for the play button
        activity.findViewById(R.id.iv_lesson_play).performClick();
        // Thirty seconds of playing is still inside the free minute.
        play(30);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        // 30 + 35 = 65 seconds of playing, past the one-minute limit.
        play(35);
        assertFalse(AudioPlayer.getInstance().isPlaying());
        Intent notice = null;
        // Drains every started activity and keeps the last LessonNoticeActivity Intent; if none
        // was started, notice stays null and the next line throws.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(LessonNoticeActivity.class.getName())) {
                notice = next;
            }
        }
        assertEquals("r1", notice.getStringExtra("lessonId"));
        assertEquals("9.9", notice.getStringExtra("money"));
    }

    @Test
    public void boughtLessonPlaysPastTheFreeMinute() throws Exception {
        // The order is recorded before the activity opens, so the server reports r1 as bought when
        // the activity asks.
        LessonsRoutes.markBought(server, "u1", "r1");
        LessonPlayActivity activity = open(1);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_lesson_buy).getVisibility());
        // No play button is pressed here: a bought lesson starts by itself and is still playing at
        // 90 seconds, well past 60.
        play(90);
        assertTrue(AudioPlayer.getInstance().isPlaying());
    }
}
