/*
 * Checks where StartActivity leads and then walks the app by touch, all against one ApiServer
 * shared by the class and reached through ApiConfig.baseUrl. Without a stored user the start opens
 * login. With a saved userId and self record it opens MainActivity, passing the router extra
 * along. A start-screen banner counts down, and its skip link moves on. The touch walks lay the
 * window out at 360 x 740 dp and send real down and up events. nextStarted, opens and touch chain
 * so that each tap must open the expected screen or show the expected tab page. show prints a
 * screen's texts and saves a 360 x 640 px image.
 */
package com.valrato.cc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.cc.activity.account.UserGuideActivity;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.ConstellationActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.activity.astro.HepanConnectActivity;
import com.valrato.cc.activity.astro.MoreFunctionActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.commuity.fragment.NewCommunityFragment;
import com.valrato.cc.live.LiveAndFollowFragment;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.fortune.UserFortuneActivity;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.mvp.main.PersonalHomepageFragment;
import com.valrato.cc.mvp.usersign.UserSignActivity2;
import com.valrato.cc.start.view.StartActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.view.TabBottomView;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

/**
 * The start job: splash, then login without a stored user, else the main screen; and the walk from the start by
 * touch on a phone of 360 x 740 dp, where a control that is 0 px, off the screen or covered fails its step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    /**
     * Shared by all tests, so any table a test fills must be cleared by that test or it stays for
     * the next.
     */
    private static ApiServer server;

    @Before
    public void grantPhoneState() {
        // Granted before every test, since Robolectric gives each test a new application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The local database outlives a test, so the stored own record is removed. */
    @After
    public void removeRecords() throws Exception {
        // Deleting every saved self record means the next test without a user really finds none.
        ItemDbHelper.getSelfItemDb().deleteAll(Item3.class);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        // start(0) lets the server take a free port and returns it; baseUrl is static, so every
        // screen in every test talks to this server.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the activity starts another one. */
    static Intent nextStarted(android.app.Activity activity) throws Exception {
        // peek leaves the intent queued for the caller. If waitFor returns without one, the null
        // check gives a clear failure instead of a null intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen opened");
        }
        return next;
    }

    @Test
    public void withoutUserOpensLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = nextStarted(start);
        assertEquals(UserLoginForWxActivity.class.getName(), next.getComponent().getClassName());
        // The start screen finishes itself once it has handed over to login.
        assertTrue(start.isFinishing());
        show(Robolectric.buildActivity(UserLoginForWxActivity.class, next).setup().get(), "login");
    }

    @Test
    public void withUserOpensMainScreenWithRouter() throws Exception {
        // Both a userId and a saved self record are set here; with them, StartActivity chooses the
        // main screen.
        PrefsUtil.setvar("userId", "u1");
        Item3 self = Item3.parseJson(new JSONObject().put("itemId", "i1").put("name", "me").put("sex", "f")
                .put("year", 1990).put("month", 3).put("day", 7).put("hour", 8).put("minute", 5)
                .put("timezone", "-8").put("x", "116E23").put("y", "39N54").toString());
        ItemDbHelper.getSelfItemDb().save(self);
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("router", "/community");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent next = nextStarted(start);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/community", next.getStringExtra("router"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bottom).getVisibility());
        TextView userName = main.findViewById(R.id.userName);
        waitFor(() -> userName.getText().length() > 0);
        // The home card shows "自己" rather than the saved record's name "me".
        assertEquals("自己", userName.getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.luckDescription)).getText().length() > 0);
        show(main, "main");
        main.findViewById(R.id.toolsXingZuo).performClick();
        assertEquals(ConstellationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((TabBottomView) main.findViewById(R.id.tab_bottom)).setPosition(1);
        assertEquals(View.GONE, main.findViewById(R.id.sv_home).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_tab_content) instanceof NewCommunityFragment);
    }

    @Test
    public void bannerCountsDownAndSkipOpensNextScreen() throws Exception {
        // The banner entry's time of 3 is what the countdown shows first, as "3s".
        server.table("startScreens").put("ad1", new JSONObject().put("image", ApiConfig.baseUrl + "/img/ad.png")
                .put("url", "/snsuser/u9").put("time", 3));
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        TextView time = start.findViewById(R.id.tv_last_time);
        waitFor(() -> time.getText().length() > 0);
        assertEquals("3s", time.getText().toString());
        assertEquals(View.VISIBLE, start.findViewById(R.id.rl_banner).getVisibility());
        start.findViewById(R.id.jump_baner).performClick();
        // No user is stored, so skipping leads to login.
        assertEquals(UserLoginForWxActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Cleared so later tests on the shared server see no banner.
        server.table("startScreens").clear();
    }

    /** Prints the screen's texts and saves it as target/screens/NAME.png (the README's start command). */
    static void show(android.app.Activity activity, String name) throws Exception {
        // Idling 500 ms lets posted work and pending loads run before the texts are read and the
        // screen drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + activity.getClass().getSimpleName() + "]" + texts);
        // Here the size is 360 x 640 px, not dp, unlike the touch walk.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view skips its whole subtree, so hidden texts never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are joined in tree order, giving output such as "[MainActivity] | a | b".
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The walk by touch on a phone of 360 x 740 dp: sign-in leads to the other logins. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void withoutUserSignInLeadsToOtherLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = nextStarted(start);
        assertEquals(UserLoginForWxActivity.class.getName(), next.getComponent().getClassName());
        UserLoginForWxActivity login = Robolectric.buildActivity(UserLoginForWxActivity.class, next).setup().get();
        // The checkbox is touched before the other-login link, and touch fails if it is 0 px,
        // hidden, off the screen or covered.
        touch(login, login.findViewById(R.id.cb_user_login));
        opens(login, R.id.tv_user_login_other, UserGuideActivity.class);
    }

    /** The walk by touch on a phone of 360 x 740 dp: the home card, the tools and the bottom tabs. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void loggedInWalksHomeCardToolsAndTabs() throws Exception {
        // The user row and a server-issued token give the main screen a real session for its
        // requests.
        server.table("users").put("u1", new JSONObject().put("userId", "u1").put("userName", "me"));
        PrefsUtil.setvar("userId", "u1");
        PrefsUtil.setvar("token", server.login("u1"));
        ItemDbHelper.getSelfItemDb().save(Item3.parseJson(new JSONObject().put("itemId", "i1").put("name", "me")
                .put("sex", "f").put("year", 1990).put("month", 3).put("day", 7).put("hour", 8).put("minute", 5)
                .put("timezone", "-8").put("x", "116E23").put("y", "39N54").toString()));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = nextStarted(start);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView homeSign = main.findViewById(R.id.homeSignTv);
        // The home sign text appears once the home data has loaded, so the touches below hit the
        // laid-out card.
        waitFor(() -> homeSign.getText().length() > 0);

        opens(main, R.id.refresh, DocSwiftListActivity.class);
        opens(main, R.id.addUserInfo, AddDocActivity.class);
        opens(main, R.id.luckDescription, UserFortuneActivity.class);
        opens(main, R.id.circleProgressBar, UserFortuneActivity.class);
        opens(main, R.id.weekFortune, UserFortuneActivity.class);
        opens(main, R.id.lin_details, UserFortuneActivity.class);
        opens(main, R.id.luckSign, UserSignActivity2.class);
        opens(main, R.id.toolsXingZuo, ConstellationActivity.class);
        opens(main, R.id.toolsXingPan, ChartActivity.class);
        opens(main, R.id.toolsHePan, HepanConnectActivity.class);
        opens(main, R.id.more, MoreFunctionActivity.class);

        TabBottomView tabs = main.findViewById(R.id.tab_bottom);
        Class<?>[] pages = {NewCommunityFragment.class, LiveAndFollowFragment.class, PersonalHomepageFragment.class};
        // Tab child 0 is home, and children 1 to 3 map to pages[position - 1]; for example,
        // position 2 must show LiveAndFollowFragment.
        for (int position = 1; position <= 3; position++) {
            touch(main, tabs.getChildAt(position));
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
            assertTrue("tab " + position + " shows " + page, pages[position - 1].isInstance(page) && page.isVisible());
            // A fragment can be attached and visible yet laid out at zero height, so its view's
            // shown state and height are checked separately.
            assertTrue("tab " + position + " page is 0 px", page.getView().isShown() && page.getView().getHeight() > 0);
        }
        // Tab 0 is touched last to check the way back to the home scroll view.
        touch(main, tabs.getChildAt(0));
        assertTrue("home tab shows the home page", main.findViewById(R.id.sv_home).isShown());
    }

    /** Touches the control and checks that this opens a screen of the class. */
    private static void opens(Activity activity, int id, Class<?> screen) throws Exception {
        // The empty loop takes every queued intent, so nextStarted below sees only the screen
        // opened by this touch.
        while (shadowOf(activity).getNextStartedActivity() != null) { } // drops the screens opened before
        touch(activity, activity.findViewById(id));
        String name = activity.getResources().getResourceEntryName(id);
        Intent next;
        try {
            next = nextStarted(activity);
        } catch (AssertionError e) {
            // The message names the control by its resource name, so a failing step points at it.
            throw new AssertionError(name + " opened no screen: the touch did not reach it", e);
        }
        assertEquals(name + " opens", screen.getName(), next.getComponent().getClassName());
    }

    /**
     * Lays the window out at 360 x 740 dp, checks the control is shown, not 0 px and inside the window, and
     * touches its centre as a finger does: the touch reaches whatever view lies on top there.
     */
    private static void touch(Activity activity, View control) {
        // Pending main-thread work runs first, so the layout below measures the current views.
        shadowOf(Looper.getMainLooper()).idle();
        float density = activity.getResources().getDisplayMetrics().density;
        // The dp size is converted to px by density; for example, density 2.0 gives 720 x 1480.
        int width = Math.round(360 * density);
        int height = Math.round(740 * density);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // A view without an id has no resource name, so its toString names it instead.
        String name = control.getId() == View.NO_ID ? control.toString() : activity.getResources().getResourceEntryName(control.getId());
        assertEquals(name + " visible", View.VISIBLE, control.getVisibility());
        assertTrue(name + " shown", control.isShown());
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        Rect place = new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
        // The whole rectangle must lie inside the window, so a control cut by the bottom edge
        // fails even when part of it shows.
        assertTrue(name + " at " + place + " is off the screen", new Rect(0, 0, width, height).contains(place));
        float x = place.exactCenterX();
        float y = place.exactCenterY();
        long downTime = SystemClock.uptimeMillis();
        // Both events share one down time, with the up 50 ms later. Sent through the activity,
        // they hit whichever view lies on top at that point, so a covered control never gets the
        // tap and the following check fails.
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
        // the bottom tabs tell a tap from a double tap: let that time pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }
}
