package com.valrato.cc.home.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.JsonCallback;
import com.valrato.cc.home.SignCallback;
import com.valrato.cc.model.LuckSignModel;
import com.valrato.cc.util.PrefsUtil;

import org.json.JSONObject;

/**
 * Work of the home fortune card: the sign-in, the share reward, the share poster, and the steps
 * of the first-use tips the user has gone through (kept under "userTipStep").
 */
public class LuckManager {

    private static final String KEY_USER_STEP = "userTipStep";

    private static LuckManager instance;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized LuckManager getInstance() {
        if (instance == null) {
            instance = new LuckManager();
        }
        return instance;
    }

    /** Records that tip step (2 to 5) is done; a lower step never overwrites a higher one. */
    public void recordUserStep(int step) {
        // Keeps the step from going back: after 4, recording 3 leaves 4.
        if (step > getUserStep()) {
            PrefsUtil.setInt(KEY_USER_STEP, step);
        }
    }

    /** The highest tip step done so far, 0 before any. */
    public int getUserStep() {
        return PrefsUtil.getInt(KEY_USER_STEP);
    }

    /** Asks for the share reward of the named share ("luck"). */
    public void addShareStar(String shareType) {
        // The second argument is passed empty, and the reply goes to a fresh JsonCallback, so the
        // caller gets no result.
        ApiClient.getInstance().addShareStar(shareType, "", new JsonCallback());
    }

    /** Signs the user in and hands the parsed reply to the callback. */
    public void userSign(final SignCallback callback) {
        ApiClient.getInstance().userSingin(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LuckSignModel model;
                try {
                    model = new Gson().fromJson(response.toString(), LuckSignModel.class);
                } catch (JsonSyntaxException e) {
                    // A reply that does not parse as LuckSignModel is reported with a fixed
                    // failure text.
                    callback.onFailed("签到失败");
                    return;
                }
                // An empty DataBean stands in so onSuccess callers can use getData() without a
                // null check.
                if (model.getData() == null) {
                    model.setData(new LuckSignModel.DataBean());
                }
                callback.onSuccess(model);
            }

            @Override
            public void fail(String message) {
                callback.onFailed(message);
            }

            @Override
            public void check(String message) {
                // A check message is handed on as a failure too.
                callback.onFailed(message);
            }
        });
    }

    /**
     * The share poster: the card with the QR strip under it, scaled to the card's width. Null when
     * there is no card picture.
     */
    public Bitmap mergeBitmap(Context context, Bitmap card, Bitmap qr) {
        if (card == null) {
            return null;
        }
        int width = card.getWidth();
        // The QR keeps its aspect at the card's width; the product comes first so the integer
        // division loses little. A 300x300 QR under a 750-wide card gets 750 px.
        int qrHeight = qr == null ? 0 : qr.getHeight() * width / qr.getWidth();
        // Four bytes per pixel: a 750x1600 poster takes about 4.8 MB.
        Bitmap poster = Bitmap.createBitmap(width, card.getHeight() + qrHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        // A white background, so transparent parts of the card come out white.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(card, 0, 0, null);
        if (qr != null) {
            // A null source rect draws the whole QR, stretched into the strip under the card.
            canvas.drawBitmap(qr, null, new Rect(0, card.getHeight(), width, card.getHeight() + qrHeight), null);
        }
        return poster;
    }
}
