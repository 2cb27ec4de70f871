package com.valrato.cc.cecehelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;

import java.util.List;

/**
 * Opens the screen a link names:
 * <ul>
 * <li>"http(s)://..." and "file://..." - the web page screen (WebActivity);</li>
 * <li>"chart://&lt;cmd&gt;[==&gt;&gt;...]" - the chart of that command (ChartActivity);</li>
 * <li>"dice:NxNxN" - the dice reading (DiceDetailActivity);</li>
 * <li>"tarot://{...}" - the tarot reading (TarotDetailActivity);</li>
 * <li>"/threads/&lt;id&gt;" - the community post (CommunityDetailActivity);</li>
 * <li>"/responder/&lt;id&gt;", "/directly/&lt;id&gt;" - the question and its answers (ResponderDetailActivity);</li>
 * <li>the other app links of {@link RongIMHelper#isContainUrl} that name a screen (SCREENS), e.g.
 * "/otherpage/&lt;userId&gt;" or "ceceapp://showCoursePlay?id=&lt;lessonId&gt;" - that screen, with the id after the
 * link kind (under the name the screen reads it by) and the link's query values as extras;</li>
 * <li>any other path - the backend's web page of that path;</li>
 * <li>other schemes (market://, ...) - whatever app handles them.</li>
 * </ul>
 * Screens are named by class name so that this class does not depend on them.
 */
public class PageRouter {

    /**
     * Screens are referenced by class name only; a renamed class surfaces as
     * ActivityNotFoundException in start and shows the toast.
     */
    private static final String PKG = "com.valrato.cc.";
    private static final String WEB = PKG + "mvp.web.WebActivity";
    private static final String CHART = PKG + "activity.chart.ChartActivity";
    private static final String DICE = PKG + "activity.astro.DiceDetailActivity";
    private static final String TAROT = PKG + "activity.astro.TarotDetailActivity";
    private static final String THREAD = PKG + "activity.community.CommunityDetailActivity";
    private static final String RESPONDER = PKG + "wenwen.activity.ResponderDetailActivity";
    private static final String IMAGE = PKG + "activity.account.ImageShowActivity";
    private static final String LOGIN = PKG + "activity.account.UserLoginForWxActivity";
    private static final String BIND_PHONE = PKG + "activity.account.BindMobilePhoneActivity";
    /** Link kind, its screen, the extra the id after the kind goes to, then fixed extras (name, value). */
    private static final String[][] SCREENS = {
            {"/otherpage", PKG + "activity.account.UserInfoActivity", "id"},
            {"ceceapp://buyCourse", PKG + "mvp.lesson.BuyLessonActivity", "lessonId"},
            {"ceceapp://showListMainCourse", PKG + "lesson.view.activity.KnowledgeClassFirstPageListActivity", "id"},
            {"//showListCourse", PKG + "mvp.lesson.LessonListActivity", "id"},
            {"//showCoursePlay", PKG + "lesson.view.activity.LessonPlayActivity", "id", "type", "new"},
            {"/myFendaTie", PKG + "activity.community.MyTopActivity", "id", "type", "responderThread"},
    };

    public static void go(Context context, String url, String title) {
        go(context, url, title, false);
    }

    /** With interp true the page is a reading of the chart (passed on as the "interp" extra). */
    public static void go(Context context, String url, String title, boolean interp) {
        Intent intent = route(context, url, title);
        if (intent == null) return;
        if (interp) intent.putExtra("interp", true);
        start(context, intent);
    }

    public static void goUrl(Context context, String url) {
        go(context, url, null);
    }

    /** As goUrl, for a link of a community group (passed on as the "groupAppId" extra). */
    public static void goUrl(Context context, String url, String groupAppId) {
        Intent intent = route(context, url, null);
        if (intent == null) return;
        intent.putExtra("groupAppId", groupAppId);
        start(context, intent);
    }

    public static void goForResult(Activity activity, String url, String title, int requestCode) {
        Intent intent = route(activity, url, title);
        if (intent == null) return;
        try {
            ActivityUtil.startActivityForResultSlideInRight(activity, intent, requestCode);
        } catch (ActivityNotFoundException e) {
            notFound(activity, url, e);
        }
    }

    /** A lesson page: the web screen without its title bar. */
    public static void goLessonUrl(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent = web(context, UrlBuilder.getUrl(url), title);
        intent.putExtra("ifNewLesson", true);
        start(context, intent);
    }

    /** The server asked for a step first: "bindphone" opens phone binding, anything else the login. */
    public static void startActivityToLoginOrBindPhone(Activity activity, String check) {
        Intent intent = new Intent();
        // The match ignores case; any other value, null included, opens the login.
        if ("bindphone".equalsIgnoreCase(check)) {
            intent.setClassName(activity, BIND_PHONE);
            intent.putExtra("toast", "请先绑定手机号");
        } else {
            intent.setClassName(activity, LOGIN);
        }
        start(activity, intent);
    }

    /** The picture full screen; index is its place among the pictures shown. */
    public static void showImage(Activity activity, String imageUrl, int index) {
        Intent intent = new Intent().setClassName(activity, IMAGE);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("index", index);
        try {
            ActivityUtil.startActivitySlideScale(activity, intent);
        } catch (ActivityNotFoundException e) {
            notFound(activity, imageUrl, e);
        }
    }

    /** Counts a tap on a tool or card and records it as a user event. */
    public static void recordUserClicks(Object what, String extra) {
        String key = "clicks_" + what;
        // A separate running count is kept per tool or card in the preferences.
        PrefsUtil.setInt(key, PrefsUtil.getInt(key) + 1);
        EventTracker.getInstance().addUserEvent("click_" + what + (extra == null ? "" : "_" + extra));
    }

    /** Whether the activity on top of this app's task is the given one ("ComponentInfo{pkg/class}"). */
    public static boolean isTopActivy(Context context, String componentInfo) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        // getAppTasks lists only this app's tasks. Both the full "ComponentInfo{pkg/class}" form
        // and the bare class name are accepted.
        for (ActivityManager.AppTask task : tasks) {
            ComponentName top = task.getTaskInfo().topActivity;
            if (top != null && (top.toString().equals(componentInfo) || top.getClassName().equals(componentInfo))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the other app if it is installed, else its download page (path under the backend). */
    public static void startTargetApp(Activity activity, String packageName, String downloadPath, String title) {
        // A null launch intent means the package is missing or has no launcher screen.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else if (!TextUtils.isEmpty(downloadPath)) {
            go(activity, UrlBuilder.getUrl(downloadPath), title);
        } else {
            // With no launch intent and no download path, the store page is the last resort.
            updateApp(activity, packageName);
        }
    }

    /** The app's page in the app store. */
    public static void updateApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, "未找到应用市场");
        }
    }

    /** The screen a link opens (as goUrl would open it), or null for an empty link. */
    public static Intent intentFor(Context context, String url) {
        return route(context, url, null);
    }

    private static Intent route(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) return null;
        String link = url.trim();
        String lower = link.toLowerCase();
        // Full web links must return here: the SCREENS check further down matches anywhere in the
        // link and would catch, e.g., a web page whose path contains "/otherpage".
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")) {
            return web(context, link, title);
        }
        if (lower.startsWith("chart://")) {
            String cmd = link.substring("chart://".length());
            int end = cmd.indexOf("==>>");
            if (end >= 0) cmd = cmd.substring(0, end);
            Intent intent = new Intent().setClassName(context, CHART);
            intent.putExtra("cmd", cmd);
            intent.putExtra("from", "community");
            return intent;
        }
        if (lower.startsWith("dice:")) {
            Intent intent = new Intent().setClassName(context, DICE);
            intent.putExtra("dataUrl", link.substring(link.lastIndexOf(':') + 1).replace("/", ""));
            intent.putExtra("title", title);
            return intent;
        }
        if (lower.startsWith("tarot://")) {
            Intent intent = new Intent().setClassName(context, TAROT);
            // The whole link, scheme included, is passed on; TarotHelper accepts it with or
            // without the scheme.
            intent.putExtra("dataUrl", link);
            intent.putExtra("title", title);
            return intent;
        }
        // idAfter needs the link to start with the prefix, so only relative paths match here, e.g.
        // "/threads/123?a=1" gives "123".
        String threadId = idAfter(link, "/threads/");
        if (threadId != null) {
            Intent intent = new Intent().setClassName(context, THREAD);
            intent.putExtra("id", threadId);
            return intent;
        }
        String tid = idAfter(link, "/responder/");
        if (tid == null) tid = idAfter(link, "/directly/");
        if (tid != null) {
            Intent intent = new Intent().setClassName(context, RESPONDER);
            intent.putExtra("tid", tid);
            return intent;
        }
        // The first entry whose kind occurs anywhere in the link wins, case-sensitively, so entry
        // order matters when kinds overlap.
        for (String[] screen : SCREENS) {
            if (!link.contains(screen[0])) continue;
            Intent intent = new Intent().setClassName(context, screen[1]);
            // Extras go in this order: fixed ones, then query values, then the id. A later extra
            // of the same name replaces an earlier one, so "?type=x" overrides a fixed "type".
            for (int i = 3; i < screen.length; i += 2) intent.putExtra(screen[i], screen[i + 1]);
            Uri uri = Uri.parse(link);
            for (String name : uri.getQueryParameterNames()) intent.putExtra(name, uri.getQueryParameter(name));
            String id = idAfter(link.substring(link.indexOf(screen[0])), screen[0] + "/");
            if (id != null) intent.putExtra(screen[2], id);
            return intent;
        }
        if (link.contains("://") && !lower.startsWith("ceceapp://")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        return web(context, UrlBuilder.getUrl(link), title);
    }

    private static String idAfter(String link, String prefix) {
        if (!link.startsWith(prefix)) return null;
        String id = link.substring(prefix.length());
        int end = id.indexOf('?');
        if (end >= 0) id = id.substring(0, end);
        // An empty id or one with further path segments is rejected, so "/threads/1/2" is not a
        // post.
        return id.length() == 0 || id.contains("/") ? null : id;
    }

    private static Intent web(Context context, String url, String title) {
        Intent intent = new Intent().setClassName(context, WEB);
        intent.putExtra("url", url);
        // Without a title the web screen keeps its own default instead of receiving an empty one.
        if (!TextUtils.isEmpty(title)) intent.putExtra("title", title);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        try {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtil.startActivitySlideInRight(context, intent);
        } catch (ActivityNotFoundException e) {
            notFound(context, intent.toString(), e);
        }
    }

    private static void notFound(Context context, String what, Exception e) {
        LogUtil.e("PageRouter", "no screen for " + what, e);
        ToastUtil.show(context, "暂不支持打开该页面");
    }
}
