package com.valrato.cc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.ConstellationActivity;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.commuity.fragment.NewCommunityFragment;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.main.MainActivity;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

/** The start job: splash, then login without a stored user, else the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    /**
     * The server is static: it is started once per class and shared by every test.
     */
    private static ApiServer server;

    @Before
    public void grantPhoneState() {
        // The phone-state permission is granted before each test, so the start screen runs with it
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The local database outlives a test, so the stored own record is removed. */
    @After
    public void removeRecords() throws Exception {
        ItemDbHelper.getSelfItemDb().deleteAll(Item3.class);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        // Port 0 lets the system pick a free port. The base URL is set once for all tests.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the activity starts another one. */
    static Intent nextStarted(android.app.Activity activity) throws Exception {
        // The intent is peeked so it stays queued for the caller's assertions.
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
        // The start screen finishes itself after handing off.
        assertTrue(start.isFinishing());
        show(Robolectric.buildActivity(UserLoginForWxActivity.class, next).setup().get(), "login");
    }

    @Test
    public void withUserOpensMainScreenWithRouter() throws Exception {
        // A stored user id together with a saved own record is what counts as a signed-in user.
        PrefsUtil.setvar("userId", "u1");
        Item3 self = Item3.parseJson(new JSONObject().put("itemId", "i1").put("name", "me").put("sex", "f")
                .put("year", 1990).put("month", 3).put("day", 7).put("hour", 8).put("minute", 5)
                .put("timezone", "-8").put("x", "116E23").put("y", "39N54").toString());
        ItemDbHelper.getSelfItemDb().save(self);
        // The router extra on the launch intent must reach MainActivity unchanged.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("router", "/community");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent next = nextStarted(start);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/community", next.getStringExtra("router"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bottom).getVisibility());
        TextView userName = main.findViewById(R.id.userName);
        waitFor(() -> userName.getText().length() > 0);
        // The own record is shown as "自己", not under its name "me".
        assertEquals("自己", userName.getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.luckDescription)).getText().length() > 0);
        show(main, "main");
        main.findViewById(R.id.toolsXingZuo).performClick();
        assertEquals(ConstellationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((TabBottomView) main.findViewById(R.id.tab_bottom)).setPosition(1);
        // After switching to tab 1, the home scroll view is hidden and the community fragment
        // fills the content area.
        assertEquals(View.GONE, main.findViewById(R.id.sv_home).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_tab_content) instanceof NewCommunityFragment);
    }

    @Test
    public void bannerCountsDownAndSkipOpensNextScreen() throws Exception {
        // The banner image is served by the same test server. A time of 3 shows as "3s".
        server.table("startScreens").put("ad1", new JSONObject().put("image", ApiConfig.baseUrl + "/img/ad.png")
                .put("url", "/snsuser/u9").put("time", 3));
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        TextView time = start.findViewById(R.id.tv_last_time);
        // The countdown text appears only once the banner has loaded.
        waitFor(() -> time.getText().length() > 0);
        assertEquals("3s", time.getText().toString());
        assertEquals(View.VISIBLE, start.findViewById(R.id.rl_banner).getVisibility());
        start.findViewById(R.id.jump_baner).performClick();
        // No user is stored, so skipping leads to login.
        assertEquals(UserLoginForWxActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The shared server keeps its tables across tests, so the banner is removed to keep later
        // tests off the banner path.
        server.table("startScreens").clear();
    }

    /** Prints the screen's texts and saves it as target/screens/NAME.png (the README's start command). */
    static void show(android.app.Activity activity, String name) throws Exception {
        // Pending posts are allowed 500 ms of looper time to settle before the texts are read and
        // the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + activity.getClass().getSimpleName() + "]" + texts);
        // A fixed 360×640 size gives every picture the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
