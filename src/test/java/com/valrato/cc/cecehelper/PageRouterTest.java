/*
 * Feeds each kind of link to PageRouter.goUrl from a bare activity and checks which screen it
 * starts and which string extras it sets. Each table row holds the link, the expected screen's
 * class name, then any number of extra name/value pairs. Site-relative paths such as /LuckTogether
 * open the web screen with ApiConfig.baseUrl put in front. A full https link is passed on
 * unchanged.
 */
package com.valrato.cc.cecehelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valrato.cc.api.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each link kind of RongIMHelper.isContainUrl opens its screen with the link's values (as a message's link does). */
@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {

    @Test
    public void eachLinkKindOpensItsScreen() {
        String web = "com.valrato.cc.mvp.web.WebActivity";
        // link, screen, then the extras (name, value) it must carry
        String[][] kinds = {
                {"/threads/t5", "com.valrato.cc.activity.community.CommunityDetailActivity", "id", "t5"},
                {"/responder/q3", "com.valrato.cc.wenwen.activity.ResponderDetailActivity", "tid", "q3"},
                {"/otherpage/u7", "com.valrato.cc.activity.account.UserInfoActivity", "id", "u7"},
                {"ceceapp://buyCourse/r1?money=9.9", "com.valrato.cc.mvp.lesson.BuyLessonActivity",
                        "lessonId", "r1", "money", "9.9"},
                {"ceceapp://showListMainCourse", "com.valrato.cc.lesson.view.activity.KnowledgeClassFirstPageListActivity"},
                {"ceceapp://showListCourse", "com.valrato.cc.mvp.lesson.LessonListActivity"},
                {"ceceapp://showCoursePlay?id=r2", "com.valrato.cc.lesson.view.activity.LessonPlayActivity",
                        "id", "r2", "type", "new"},
                {"/myFendaTie", "com.valrato.cc.activity.community.MyTopActivity", "type", "responderThread"},
                {"/LuckTogether?id=3", web, "url", ApiConfig.baseUrl + "/LuckTogether?id=3"},
                {"/ItemTolook", web, "url", ApiConfig.baseUrl + "/ItemTolook"},
                {"https://example.org/a", web, "url", "https://example.org/a"},
        };
        // A plain Activity is enough as the context the router starts screens from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String[] kind : kinds) {
            PageRouter.goUrl(activity, kind[0]);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass of the
            // loop sees only the intent its own link started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // The link is used as the assert message, so a failure names the row that broke.
            assertEquals(kind[0], kind[1], opened.getComponent().getClassName());
            // Walks the pairs after the class name: index i is an extra's name and i+1 its value,
            // so a row of length 6 checks indexes 2/3 and 4/5; rows with only two entries skip the
            // loop.
            for (int i = 2; i < kind.length; i += 2) {
                assertEquals(kind[0], kind[i + 1], opened.getStringExtra(kind[i]));
            }
        }
    }
}
