/*
 * Runs the lesson exam flow against one ApiServer shared by every test, started and seeded once
 * with a two-question "moral" exam and its category, and stopped after the class. setUp clears the
 * exam results and logs in "u3" before each test, so a pass or fail in one test cannot change the
 * next. takeExam walks from the guide to the exam to the result, building each activity from the
 * Intent the previous one started. The reload test swaps two routes for failing handlers and
 * restores the lesson routes in a finally block, since the other tests share the server.
 */
package com.valrato.cc.mvp.lesson;

import static com.valrato.cc.lesson.LessonTesting.row;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.lesson.LessonTesting;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.LessonsRoutes;

/**
 * The exam: from its guide to the questions, handed in and graded by the server, the result with
 * its reminder, and the category counted as passed; a failed exam cannot be retaken at once.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonExamActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LessonTesting.startServer();
        // Answers name the right options by 1-based number: q1 "13" is 白羊 and 狮子, and q2 "2" is
        // 保守秘密. takeExam's picks are 0-based positions, so {0, 2} and {1} answer both questions
        // right.
        JSONArray questions = new JSONArray()
                .put(row("id", "q1", "num", 1, "title", "哪些是火象星座", "answer", "13", "choice", new JSONArray()
                        .put(row("choice", "白羊")).put(row("choice", "金牛")).put(row("choice", "狮子"))))
                .put(row("id", "q2", "num", 2, "title", "咨询时应当", "answer", "2", "choice", new JSONArray()
                        .put(row("choice", "泄露隐私")).put(row("choice", "保守秘密"))));
        server.table("exams").put("moral", row("title", "职业道德考试", "instructions", "三分钟内答完",
                "category", "moral", "list", questions));
        server.table("newLessonCategories").put("moral", row("category", "moral", "title", "职业道德", "orders", 1));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Only the exam results are reset; the seeded exam and category stay. A failed result left
        // here would block the next takeExam at the guide.
        server.table("examResults").clear();
        LessonTesting.login(server, "u3");
        // Granted on the shadow application, so the screens find camera, audio and storage
        // permissions granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the exam from its guide and answers: picks[i] are the options ticked for question i. */
    private LessonExamResultActivity takeExam(int[][] picks) throws Exception {
        // tv_start may start the exam screen after the click returns, so the started Intent is
        // polled for rather than read at once.
        final LessonExamGuideActivity guide = Robolectric.buildActivity(LessonExamGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_start).performClick();
        waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        // The exam is built from the guide's Intent, so it gets whatever extras the guide put
        // there.
        LessonExamActivity exam = Robolectric.buildActivity(LessonExamActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        RecyclerView choices = exam.findViewById(R.id.rey_choice);
        for (int[] question : picks) {
            // measure(0, 0) passes UNSPECIFIED specs and layout gives 1080×1000, so the option
            // rows get view holders; without a layout, findViewHolderForAdapterPosition finds
            // none. It runs before every question because tv_next brings in the next question's
            // options.
            choices.measure(0, 0);
            choices.layout(0, 0, 1080, 1000);
            // Each listed position is clicked once to tick it, and several positions make a
            // multiple-choice answer.
            for (int option : question) {
                choices.findViewHolderForAdapterPosition(option).itemView.performClick();
            }
            exam.findViewById(R.id.tv_next).performClick();
        }
        // After the last tv_next a dialog shows, and its 交卷 view hands the exam in.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "交卷");
        // The result screen starts only after the paper is handed in, hence the wait.
        waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LessonExamResultActivity.class, shadowOf(exam).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void passedExamShowsResultAndCountsForItsCategory() throws Exception {
        // {0, 2} ticks 白羊 and 狮子 for q1 and {1} ticks 保守秘密 for q2, so the score is 100.
        LessonExamResultActivity result = takeExam(new int[][]{{0, 2}, {1}});
        assertEquals("100", text(result, R.id.tv_result_exam_score));
        assertEquals("已通过", text(result, R.id.tv_result_is_pass));
        // The reminder toggle is saved on the server: the label turns to 取消提醒 and the row under
        // key "u3:moral" gets tips "1".
        result.findViewById(R.id.tv_lesson_result_if_remind).performClick();
        waitFor(() -> "取消提醒".equals(text(result, R.id.tv_lesson_result_if_remind)));
        assertEquals("1", server.table("examResults").get("u3:moral").getString("tips"));

        // With the only seeded category passed, the list's progress reads 100%.
        LessonNewListActivity lessons = Robolectric.buildActivity(LessonNewListActivity.class).setup().get();
        waitFor(() -> "100%".equals(text(lessons, R.id.tv_new_lesson_progress)));
        // The category screen takes its category from the lessonCategory extra.
        Intent detail = new Intent(lessons, LessonNewDetailActivity.class).putExtra("lessonCategory", "moral");
        LessonNewDetailActivity category = Robolectric.buildActivity(LessonNewDetailActivity.class, detail).setup().get();
        waitFor(() -> "已通过".equals(text(category, R.id.tv_new_lesson_detail_status)));
    }

    @Test
    public void failedExamCannotBeRetakenAtOnce() throws Exception {
        // {0} and {0} give options 1 and 1 against answers 13 and 2, so neither question is right
        // and the score is 0.
        LessonExamResultActivity result = takeExam(new int[][]{{0}, {0}});
        assertEquals("0", text(result, R.id.tv_result_exam_score));
        assertEquals("未通过", text(result, R.id.tv_result_is_pass));
        // A failed result makes the time view visible.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_lesson_result_time).getVisibility());

        final LessonExamGuideActivity guide = Robolectric.buildActivity(LessonExamGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_start).performClick();
        // Starting again right after the fail is refused with a toast that begins 考试未通过 instead of
        // opening the exam.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("考试未通过"));
        // The refused click started no activity.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    /** When the reload on coming back fails, the lessons and courses shown stay there and open on a tap. */
    @Test
    public void listsStayTappableWhenTheReloadFails() throws Exception {
        // One course in category "moral", so the detail screen has one row to tap.
        server.table("newLessonCourses").put("m1", row("id", "m1", "category", "moral", "title", "保密原则", "orders", 1));
        // The controllers are kept, not only the activities, so that pause and resume can be
        // driven below.
        ActivityController<LessonNewListActivity> lessons = Robolectric.buildActivity(LessonNewListActivity.class).setup();
        ActivityController<LessonNewDetailActivity> category = Robolectric.buildActivity(LessonNewDetailActivity.class,
                new Intent().putExtra("lessonCategory", "moral")).setup();
        final ListView lessonList = lessons.get().findViewById(R.id.lv_new_lesson_list);
        final ListView courseList = category.get().findViewById(R.id.lv_new_lesson_list_detail);
        // Both lists load from the server, and the routes are swapped only after each list shows
        // its row.
        waitFor(() -> lessonList.getAdapter().getCount() == 1 && courseList.getAdapter().getCount() == 1);
        // Any call routed to this handler fails with the message 网络不稳定.
        ApiServer.Handler down = (p, s) -> {
            throw ApiServer.ApiError.fail("网络不稳定");
        };
        server.route("getNewLessonList", false, down);
        server.route("getNewLessonDetailList", false, down);
        // A baseline, since toasts from earlier steps stay counted; each failed reload adds one
        // toast, hence shown + 2.
        final int shown = ShadowToast.shownToastCount();
        try {
            // Pausing and resuming makes each screen reload, and the reloads now hit the failing
            // routes.
            lessons.pause().resume();
            category.pause().resume();
            waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
        } finally {
            // Re-registering puts the lesson handlers back over the failing ones even when the
            // wait throws, so the other tests on the static server do not inherit them.
            LessonsRoutes.register(server);
        }
        // The adapter's row view is passed so the list's item listener runs for position 0; the
        // started Intent must carry the category of the row that is still shown.
        lessonList.performItemClick(lessonList.getAdapter().getView(0, null, lessonList), 0, 0);
        assertEquals("moral", shadowOf(lessons.get()).getNextStartedActivity().getStringExtra("lessonCategory"));
        courseList.performItemClick(courseList.getAdapter().getView(0, null, courseList), 0, 0);
        // The course opens as a URL whose query holds id=m1 followed by more parameters.
        assertTrue(shadowOf(category.get()).getNextStartedActivity().getStringExtra("url").contains("id=m1&"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given text
     * exactly. contentEquals compares the CharSequence itself, so styled text matches too.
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
