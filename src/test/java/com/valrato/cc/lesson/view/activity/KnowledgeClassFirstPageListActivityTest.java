/*
 * Walks the lesson home against a server seeded once for the class: two courses, a banner and an
 * operations block. It checks the home's block list and banner, then opens a course's classroom,
 * then the emotion category and the courses on its visible page. Last, after a login and a
 * recorded purchase, it checks the bought courses. Each step takes the Intent the previous
 * activity started, from shadowOf(...).getNextStartedActivity(), and builds the next activity from
 * it, since Robolectric starts none by itself. The login comes only before the bought-courses
 * step, so the earlier steps run without a user.
 */
package com.valrato.cc.lesson.view.activity;

import static com.valrato.cc.lesson.LessonTesting.row;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrato.cc.lesson.LessonTesting;
import com.valrato.cc.lesson.view.fragment.LessonCategoryFragment;
import com.valrato.cc.model.lesson.FirstPageListBean;
import com.valrato.cc.model.lesson.LessonBean;
import com.valrato.cc5.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.ApiServer;
import server.LessonsRoutes;

/**
 * Lesson home (knowledge classes) with its blocks, a course opening its classroom, a category page,
 * and the bought courses.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeClassFirstPageListActivityTest {

    /**
     * Shared by the single test; it is started in start() and stopped in stop().
     */
    private static ApiServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LessonTesting.startServer();
        // c1 is flagged good with created 1, and c2 has created 2 with no good flag. So c2 comes
        // first among the latest, and only c1 reaches the good list.
        server.table("lessonCourses").put("c1", row("id", "c1", "title", "情感入门", "category", "emotion", "price", "9.9",
                "good", 1, "created", 1));
        server.table("lessonCourses").put("c2", row("id", "c2", "title", "星座基础", "category", "constellation",
                "price", "0", "created", 2));
        server.table("lessonBanners").put("b1", row("img_url", "/img/b1.png", "jump_url", "/course/c1", "asccid", "c1"));
        // The operations block points at c2 through its ids array.
        server.table("lessonOperations").put("o1", row("tips", "本周推荐", "ids", new org.json.JSONArray().put("c2")));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void homeShowsBlocksAndOpensCategoryAndClassroom() throws Exception {
        final KnowledgeClassFirstPageListActivity home =
                Robolectric.buildActivity(KnowledgeClassFirstPageListActivity.class).setup().get();
        waitFor(() -> !home.getAdapter().getData().isEmpty());
        List<FirstPageListBean> rows = home.getAdapter().getData();
        // section, the 2 latest (newest first), the good section, the good list, one operations block
        assertEquals(6, rows.size());
        // Row 1 is c2, because its created value of 2 is newer than c1's 1.
        assertEquals("星座基础", rows.get(1).getLesson().getTitle());
        // Only c1 has "good" set, so the good list has one entry.
        assertEquals(1, rows.get(4).getGood().size());
        assertEquals("本周推荐", rows.get(5).getOperation().getTips());
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner).getVisibility());

        // a latest course opens its classroom
        RecyclerView list = home.getRecyclerView();
        // Gives the list an explicit size of 1080 by 4000, so positions up to 2 get view holders;
        // without a layout, findViewHolderForAdapterPosition can return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Adapter position 2 opens c2, the course at data row 1, so adapter positions here run one
        // ahead of getData() indexes.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent classroom = shadowOf(home).getNextStartedActivity();
        assertEquals(KnowledgeClassRoomDetailActivity.class.getName(), classroom.getComponent().getClassName());
        assertEquals("c2", classroom.getStringExtra("course_id"));

        // the emotion category lists only its courses
        home.findViewById(R.id.emotion).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals("emotion", category.getStringExtra("category"));
        // The category page is built from the captured Intent, so it gets the "emotion" extra.
        final LessonCategoryActivity page = Robolectric.buildActivity(LessonCategoryActivity.class, category).setup().get();
        // A one-element array lets the lambda below store the fragment it finds.
        final LessonCategoryFragment[] shown = new LessonCategoryFragment[1];
        waitFor(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                // The page can hold several category fragments; the one wanted is user-visible and
                // already has data.
                if (f instanceof LessonCategoryFragment && f.getUserVisibleHint()
                        && !((LessonCategoryFragment) f).getAdapter().getData().isEmpty()) {
                    shown[0] = (LessonCategoryFragment) f;
                }
            }
            return shown[0] != null;
        });
        List<LessonBean> courses = shown[0].getAdapter().getData();
        // c1 is the only course in "emotion"; c2 is in "constellation".
        assertEquals(1, courses.size());
        assertEquals("c1", courses.get(0).getId());

        // the bought courses: the one the server has an order for
        LessonTesting.login(server, "u5");
        // The order is recorded after u5 logs in, so the purchases page asks for this user's
        // courses.
        LessonsRoutes.markBought(server, "u5", "c1");
        home.findViewById(R.id.purchase).performClick();
        final LessonPurchaseActivity bought = Robolectric.buildActivity(LessonPurchaseActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> !bought.getAdapter().getData().isEmpty());
        assertEquals(1, bought.getAdapter().getData().size());
        assertEquals("c1", bought.getAdapter().getData().get(0).getId());
    }
}
