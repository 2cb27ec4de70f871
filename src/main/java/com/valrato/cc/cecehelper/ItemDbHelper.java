package com.valrato.cc.cecehelper;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local profile databases (the user's own profile in self_item.db, the other profiles in
 * all_item.db, chats in &lt;userId&gt;_chat.db) and the pictures of profiles.
 */
public class ItemDbHelper {

    public static final String SELF_DB = "self_item.db";
    public static final String ALL_DB = "all_item.db";
    /** How many other profiles the recent row shows after the user's own. */
    private static final int RECENT_COUNT = 3;

    /**
     * DbUtils.create is called on every access, so each caller gets the handle from here rather
     * than keeping one.
     */
    public static DbUtils getSelfItemDb() {
        return DbUtils.create(BaseApplication.appContext, SELF_DB);
    }

    private static DbUtils getAllItemDb() {
        return DbUtils.create(BaseApplication.appContext, ALL_DB);
    }

    /** The chat database of the logged-in user. */
    public static DbUtils getChatDb() {
        // The file name carries the current user id, so after another login this opens that user's
        // chat file, not the previous one.
        return DbUtils.create(BaseApplication.appContext, PrefsUtil.getUserId() + "_chat.db");
    }

    /** The user's own profile, null when none is stored. */
    public static Item3 getSelfDoc() {
        try {
            // findFirst with no condition takes whichever row comes first, so only one profile is
            // meant to be kept in this file.
            return getSelfItemDb().findFirst(Item3.class);
        } catch (DbException e) {
            LogUtil.e("ItemDbHelper", "getSelfDoc", e);
            return null;
        }
    }

    /** The profile with that itemId, looked for among the user's own first; null when unknown. */
    public static Item3 getItemFromDbUtils(String itemId) {
        try {
            // The user's own file is searched first, so an itemId stored in both files resolves to
            // the own copy.
            Item3 item = getSelfItemDb().findFirst(Selector.from(Item3.class).where("itemId", "=", itemId));
            if (item == null) {
                item = getAllItemDb().findFirst(Selector.from(Item3.class).where("itemId", "=", itemId));
            }
            return item;
        } catch (DbException e) {
            LogUtil.e("ItemDbHelper", "getItemFromDbUtils", e);
            return null;
        }
    }

    /** Stores a profile the user just looked at; its actionTime orders the recent row. */
    public static void saveRecentItem(Item3 item) {
        if (item == null) return;
        // An actionTime that is already set is kept, so saving the same object again does not move
        // it up the recent row.
        if (item.actionTime == null) item.actionTime = System.currentTimeMillis();
        try {
            getAllItemDb().saveOrUpdate(item);
        } catch (DbException e) {
            LogUtil.e("ItemDbHelper", "saveRecentItem", e);
        }
    }

    /** The user's own profile, then the connected profiles used most recently. */
    public static List<Item3> getRecentItemList() {
        List<Item3> list = new ArrayList<>();
        Item3 self = getSelfDoc();
        if (self != null) list.add(self);
        try {
            // orderBy with true sorts descending, newest actionTime first; only connected profiles
            // count, so the list holds at most 1 + RECENT_COUNT entries.
            List<Item3> recent = getAllItemDb().findAll(Selector.from(Item3.class)
                    .where("isConnect", "=", true).orderBy("actionTime", true).limit(RECENT_COUNT));
            // findAll can return null when nothing matches, and the own profile must still be
            // returned then.
            if (recent != null) list.addAll(recent);
        } catch (DbException e) {
            LogUtil.e("ItemDbHelper", "getRecentItemList", e);
        }
        return list;
    }

    /** All stored profiles, most recently used first; with withSelf the user's own comes first. */
    public static List<Item3> getArrItems(boolean withSelf) {
        List<Item3> list = new ArrayList<>();
        if (withSelf) {
            Item3 self = getSelfDoc();
            if (self != null) list.add(self);
        }
        try {
            List<Item3> all = getAllItemDb().<Item3>findAll(Selector.from(Item3.class).orderBy("actionTime", true));
            if (all != null) list.addAll(all);
        } catch (DbException e) {
            LogUtil.e("ItemDbHelper", "getArrItems", e);
        }
        return list;
    }

    // ---------------------------------------------------------------- pictures

    public static BitmapUtils getBitmapUtils(Context context) {
        return new BitmapUtils(context);
    }

    /** A loader that shows defaultResId while loading and when loading fails. */
    public static BitmapUtils getBitmapUtils(Context context, int defaultResId) {
        return new BitmapUtils(context).configDefaultLoadingImage(defaultResId).configDefaultLoadFailedImage(defaultResId);
    }

    /**
     * Round picture of a profile: a picture URL or file is loaded (resId shown meanwhile); no key or
     * a "sys://" key shows the bundled picture resId.
     */
    public static void showRoundResImage(Activity activity, ImageView view, String key, int resId) {
        if (view == null) return;
        if (key != null && (key.startsWith("http") || key.startsWith("file") || key.startsWith("/"))) {
            RequestOptions options = RequestOptions.circleCropTransform();
            // A resId of 0 means there is no bundled picture, so no placeholder or error picture
            // is set.
            if (resId != 0) options = options.placeholder(resId).error(resId);
            Glide.with(view).load(key).apply(options).into(view);
        } else if (resId != 0) {
            Glide.with(view).load(resId).apply(RequestOptions.circleCropTransform()).into(view);
        }
    }

    /** Round picture of the profile: its photo, or the picture of its sun sign ("sys://leo"). */
    public static void showItemIcon(Activity activity, ImageView view, Item3 item) {
        if (item == null) return;
        String sun = item.sun;
        if (item.iconUrl != null && item.iconUrl.startsWith("sys://")) sun = item.iconUrl.substring("sys://".length());
        // getIdentifier returns 0 when no such drawable exists, which then shows nothing. activity
        // is needed here only when a sign is known.
        int resId = sun == null ? 0 : activity.getResources().getIdentifier(sun.toLowerCase() + "_old", "drawable", activity.getPackageName());
        showRoundResImage(activity, view, item.iconUrl, resId);
    }

    /** Shows the picture, fading it in. */
    public static void setDefaultImageAnimation(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        fadeIn(view);
    }

    /** Shows the picture as a circle, fading it in. */
    public static void setDefaultRoundImageAnimation(ImageView view, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        drawable.setCircular(true);
        view.setImageDrawable(drawable);
        fadeIn(view);
    }

    /** Shows the picture as a circle with a ring of the given color. */
    public static void setStrokeRoundImage(ImageView view, Bitmap bitmap, int strokeColor) {
        // A worked case: a 300x400 picture gives size 300 and a ring 10 px wide (size / 30, never
        // less than 1).
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int stroke = Math.max(1, size / 30);
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);
        // The whole square is first filled with a disc of the ring color; the picture is later
        // drawn over it, inset by the stroke.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        Bitmap inner = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas innerCanvas = new Canvas(inner);
        // This crops the centre square, e.g. top = (400 - 300) / 2 = 50 for a 300x400 picture.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        innerCanvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), null);
        RoundedBitmapDrawable innerRound = RoundedBitmapDrawableFactory.create(view.getResources(), inner);
        innerRound.setCircular(true);
        // Insetting by stroke on every side leaves a band of the ring color stroke pixels wide
        // around the picture.
        innerRound.setBounds(stroke, stroke, size - stroke, size - stroke);
        innerRound.draw(canvas);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), square);
        drawable.setCircular(true);
        view.setImageDrawable(drawable);
    }

    /** Copy of the picture with the doodle drawn across its bottom, scaled to the picture's width. */
    public static Bitmap doodleInBottom(Bitmap bitmap, Bitmap doodle) {
        // The copy is mutable, which a Canvas requires, and the caller's bitmap is never drawn on.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (doodle == null) return result;
        Canvas canvas = new Canvas(result);
        // The height keeps the doodle's aspect at the picture's width, e.g. a 200x50 doodle on a
        // 600-wide picture is 150 high. A taller result is clipped at the top.
        int height = Math.round(doodle.getHeight() * (float) result.getWidth() / doodle.getWidth());
        canvas.drawBitmap(doodle, null, new Rect(0, result.getHeight() - height, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /** A rectangle of one color. */
    public static Bitmap getARectBitmap(int width, int height, int color) {
        // createBitmap rejects zero or negative sizes, so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Deletes dir/name if it is there. */
    public static void deletePhotoAtPathAndName(String dir, String name) {
        if (name == null || name.length() == 0) return;
        File file = new File(dir, name);
        // Missing paths and directories are skipped; a failed delete is only logged.
        if (file.isFile() && !file.delete()) {
            LogUtil.d("ItemDbHelper", "could not delete " + file);
        }
    }

    private static void fadeIn(ImageView view) {
        // The view always restarts from fully transparent, even if it was already visible.
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(300).start();
    }
}
