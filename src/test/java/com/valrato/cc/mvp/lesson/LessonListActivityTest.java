/*
 * Covers the old module's lesson lists and bought lessons, playing a bought collection's lesson
 * from its web page, and the new module's knowledge card. The server is seeded once with two
 * collections by t1, lesson r9 in collection h1, and two cards. Each test logs in its own user (u4
 * or u5), so the orders markBought records in one test do not show up in the other. Every screen
 * change builds the next activity from the Intent the previous one started.
 */
package com.valrato.cc.mvp.lesson;

import static com.valrato.cc.lesson.LessonTesting.row;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.lesson.LessonTesting;
import com.valrato.cc.lesson.view.activity.LessonPlayActivity;
import com.valrato.cc.lesson.view.activity.LessonPurchaseActivity;
import com.valrato.cc.model.BoughtLesson;
import com.valrato.cc.model.LessonCollection;
import com.valrato.cc.mvp.web.WebActivity;
import com.valrato.cc5.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;
import server.LessonsRoutes;

/**
 * The lesson lists of the old module (hot first), the bought lessons once the server has an order,
 * a bought collection's lesson played from its page (reached from the bought courses), and the new module's
 * knowledge card.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonListActivityTest {

    private static ApiServer server;
    private static final String AUDIO = "http://127.0.0.1:9/audio/r9.mp3";

    @BeforeClass
    public static void start() throws Exception {
        server = LessonTesting.startServer();
        // h1 is newer (created 2) but has fewer views (5 against 50). So h2 coming first shows the
        // list is sorted by views, not by creation time.
        server.table("lessonCollections").put("h1", row("id", "h1", "title", "新课", "userId", "t1", "watchNum", 5,
                "created", 2, "hejiUrl", "/heji/h1"));
        server.table("lessonCollections").put("h2", row("id", "h2", "title", "热课", "userId", "t1", "watchNum", 50,
                "created", 1, "hejiUrl", "/heji/h2"));
        server.table("recordedLessons").put("r9", row("id", "r9", "collectionId", "h1", "title", "月亮星座", "userId", "t1",
                "audioUrl", AUDIO, "lessonTime", "20:00", "money", "9.9", "minTime", 1));
        // The two cards have different content, so a refresh can change the text shown.
        server.table("newLessonCards").put("n1", row("id", "c1", "title", "卡片一", "content", "太阳代表自我", "down", "基础课"));
        server.table("newLessonCards").put("n2", row("id", "c2", "title", "卡片二", "content", "月亮代表情绪", "down", "基础课"));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void listsHotLessonsAndBoughtOnes() throws Exception {
        LessonTesting.login(server, "u4");
        LessonListActivity lists = Robolectric.buildActivity(LessonListActivity.class).setup().get();
        final ListView hot = lists.findViewById(R.id.lv_list_lesson);
        // Both collections are listed.
        waitFor(() -> hot.getAdapter().getCount() == 2);
        assertEquals("热课", ((LessonCollection) hot.getAdapter().getItem(0)).getTitle());

        lists.findViewById(R.id.iv_app_add).performClick();
        Intent boughtPage = shadowOf(lists).getNextStartedActivity();
        LessonBoughtActivity empty = Robolectric.buildActivity(LessonBoughtActivity.class, boughtPage).setup().get();
        // Before any order, the bought page shows its empty view.
        waitFor(() -> empty.findViewById(R.id.rl_lesson_bought_empty).getVisibility() == View.VISIBLE);

        LessonsRoutes.markBought(server, "u4", "h1");
        // A second bought page is built from the same Intent, because the first one had already
        // loaded the empty reply.
        LessonBoughtActivity bought = Robolectric.buildActivity(LessonBoughtActivity.class, boughtPage).setup().get();
        final ListView list = bought.findViewById(R.id.lv_lesson_bought);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The bought row carries h1's hejiUrl from the collection.
        assertEquals("/heji/h1", ((BoughtLesson) list.getAdapter().getItem(0)).getHejiUrl());
    }

    /**
     * 已购课程 → "查看以前购买的课程" → the bought collection's row opens its page; its lesson link (tapped as the
     * web view hands it on) plays the lesson.
     */
    @Test
    public void boughtCollectionsLessonPlaysFromItsPage() throws Exception {
        LessonTesting.login(server, "u5");
        LessonsRoutes.markBought(server, "u5", "h1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(20 * 60 * 1000, 0));
        // The play service is bound with buyStatus 1 before the player opens.
        LessonTesting.bindPlayService(new Intent().putExtra("id", "r9").putExtra("lessonMoney", "9.9").putExtra("minTime", 1)
                .putExtra("buyStatus", 1));

        LessonPurchaseActivity purchases = Robolectric.buildActivity(LessonPurchaseActivity.class).setup().get();
        final View old = purchases.findViewById(R.id.tv_purchase_old);
        // The link to older purchases becomes visible only after the server replies, so the test
        // waits before clicking it.
        waitFor(() -> old.getVisibility() == View.VISIBLE);
        old.performClick();
        LessonBoughtActivity bought = Robolectric.buildActivity(LessonBoughtActivity.class,
                shadowOf(purchases).getNextStartedActivity()).setup().get();
        final ListView list = bought.findViewById(R.id.lv_lesson_bought);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent pageIntent = shadowOf(bought).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, pageIntent).setup().get();
        // getView() on the SDK WebView gives the android.webkit.WebView that ShadowWebView wraps.
        android.webkit.WebView view = ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview)).getView();
        ShadowWebView web = shadowOf(view);
        // The page loads baseUrl followed by the collection's hejiUrl.
        assertEquals(ApiConfig.baseUrl + "/heji/h1", web.getLastLoadedUrl());

        String html;
        // ShadowWebView records the URL without fetching it, so the test reads the page's HTML
        // from the server itself.
        try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of the anchor whose text is exactly the lesson title.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">月亮星座<").matcher(html);
        // On failure, the fetched HTML is used as the assertion message.
        assertTrue(html, link.find());
        // Calls the page's WebViewClient directly with that link, as a tap on it would.
        web.getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
        Intent playIntent = shadowOf(page).getNextStartedActivity();
        LessonPlayActivity player = Robolectric.buildActivity(LessonPlayActivity.class, playIntent).setup().get();
        // The test waits for the player to be both on the lesson's audio and playing; a bought
        // lesson starts without the play button.
        waitFor(() -> AUDIO.equals(AudioPlayer.getInstance().getmSource()) && AudioPlayer.getInstance().isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.tv_lesson_buy).getVisibility());
        // The service was started with buyStatus 1, the bought state.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("buyStatus", 0));
    }

    @Test
    public void knowledgeCardChangesOnRefresh() throws Exception {
        LessonNewLookActivity look = Robolectric.buildActivity(LessonNewLookActivity.class).setup().get();
        final TextView content = look.findViewById(R.id.tv_lesson_look_content);
        // Waits for the first card's text to arrive.
        waitFor(() -> content.getText().length() > 0);
        String first = content.getText().toString();
        look.findViewById(R.id.iv_lesson_look_refresh).performClick();
        // With two cards of different content, a refresh is expected to show the other card's
        // text.
        waitFor(() -> !first.equals(content.getText().toString()));
        assertNotEquals(first, content.getText().toString());
    }
}
