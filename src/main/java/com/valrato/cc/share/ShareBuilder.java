/*
 * Collects the settings of one share through chained setters; share() then turns them into an
 * ACTION_SEND Intent and starts it. The Intent goes to the platform's app by package name when
 * that app is installed, and through the system chooser otherwise. commonShare() builds a bottom
 * sheet of platform labels; a click sets the platform and calls share(), so both paths end in the
 * same code. The fields stay as set after a share, so the same builder can share again.
 */
package com.valrato.cc.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.api.Analytics;
import com.valrato.cc.share.listener.ShareListener;

/**
 * Builds and runs one share: setShareType, the content (withImage, or withWeb with its title,
 * description and thumbnail), then share() to the platform of setPlatform, or commonShare() to
 * let the user pick one from a sheet first.
 * The platforms' own share SDKs are not part of this build: the content is handed to Android's
 * share Intent, aimed at the platform's app when it is installed. Success is reported once the
 * share screen has been opened.
 */
public class ShareBuilder {

    /**
     * The default offer of commonShare(), laid out left to right in this order.
     */
    private static final SharePlatform[] ALL_PLATFORMS = {SharePlatform.WEIXIN, SharePlatform.WEIXIN_CIRCLE,
            SharePlatform.QQ, SharePlatform.QQ_ZONE, SharePlatform.SINA};

    private final Activity activity;
    private ShareType shareType = ShareType.IMAGE;
    private SharePlatform platform;
    /**
     * Starts as the shared default array; setCommonSharePlatforms replaces the reference and never
     * changes the default's contents.
     */
    private SharePlatform[] commonPlatforms = ALL_PLATFORMS;
    private ShareListener listener;
    private String internetCallbackContent;
    private boolean dialogTransparent;
    /**
     * Read only in IMAGE mode. An http string here is checked before base64Image, so it wins;
     * otherwise base64Image takes precedence over this field.
     */
    private Object image;
    private String base64Image;
    private String webUrl;
    private String webTitle;
    private String webDescription;
    private Object webThumbImage;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareBuilder setShareType(ShareType shareType) {
        this.shareType = shareType;
        return this;
    }

    public ShareBuilder setPlatform(SharePlatform platform) {
        this.platform = platform;
        return this;
    }

    /** The platforms offered by commonShare(); all five when not set. */
    public ShareBuilder setCommonSharePlatforms(SharePlatform... platforms) {
        // A null or empty argument keeps the current list, so the sheet always has at least one
        // platform button.
        if (platforms != null && platforms.length > 0) {
            this.commonPlatforms = platforms;
        }
        return this;
    }

    public ShareBuilder setShareCallback(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** After a successful share the server is told that this content ("3", "7", ...) was shared. */
    public ShareBuilder setInternetCallbackContent(String content) {
        this.internetCallbackContent = content;
        return this;
    }

    /** The platform sheet of commonShare() does not dim the screen behind it. */
    public ShareBuilder setDialogTransparent() {
        this.dialogTransparent = true;
        return this;
    }

    /** The picture: a Bitmap, a drawable resource id, a file path or an image URL. */
    public ShareBuilder withImage(Object image) {
        this.image = image;
        return this;
    }

    /** The picture as Base64 text (optionally a "data:image/...;base64," URL). */
    public ShareBuilder wittBase64Image(String base64) {
        this.base64Image = base64;
        return this;
    }

    public ShareBuilder withWeb(String url) {
        this.webUrl = url;
        return this;
    }

    public ShareBuilder setWebTitle(String title) {
        this.webTitle = title;
        return this;
    }

    public ShareBuilder setWebDescription(String description) {
        this.webDescription = description;
        return this;
    }

    public ShareBuilder setWebThumbImage(Object thumbImage) {
        this.webThumbImage = thumbImage;
        return this;
    }

    /** Shows the sheet of platforms; the chosen one is shared to as by share(). */
    public void commonShare() {
        // Showing a dialog over a finishing activity fails, so nothing is shown and no listener
        // step runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog sheet = new Dialog(activity);
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        // 16dp in pixels, e.g. 48 px on a density-3 screen; used as the vertical padding of the
        // row and of every label.
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(activity);
        row.setPadding(0, pad, 0, pad);
        // Each platform gets an equal-width cell (width 0, weight 1), so five platforms split the
        // row into fifths.
        for (final SharePlatform item : commonPlatforms) {
            TextView button = sheetText(item.label, pad);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.dismiss();
                    // Overwrites any platform set earlier, so later share() calls on this builder
                    // go to the last one picked.
                    platform = item;
                    share();
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        TextView cancel = sheetText("取消", pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
            }
        });
        // The cancel label spans the full width below the row; it only closes the sheet, which
        // still triggers onShareUIDismiss.
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        sheet.setContentView(root);
        Window window = sheet.getWindow();
        if (window != null) {
            // Bottom gravity and full width make the dialog sit along the screen's lower edge; the
            // dim behind it stays unless dialogTransparent was set.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (dialogTransparent) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // Fires for every way the sheet closes: a platform click, cancel, or back.
        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onShareUIDismiss();
                }
            }
        });
        sheet.show();
        if (listener != null) {
            listener.onShareUIShow();
        }
    }

    private TextView sheetText(String text, int pad) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.parseColor("#222222"));
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    /** Shares to the platform of setPlatform (the system's choice of app when none is set). */
    public void share() {
        // Without an activity there is nothing to start from, and no listener step runs.
        if (activity == null) {
            return;
        }
        // onStart comes before the content is built, with platform possibly null, so a failure
        // below is reported after it.
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent intent;
        // buildIntent throws when the picture cannot be stored, and Base64.decode throws
        // IllegalArgumentException on malformed text; both become onError instead of a crash.
        try {
            intent = buildIntent();
        } catch (RuntimeException e) {
            fail(e);
            return;
        }
        // null means IMAGE mode found no decodable picture: none set, an unknown type, or data
        // that does not decode.
        if (intent == null) {
            fail(new IllegalArgumentException("nothing to share"));
            return;
        }
        // setPackage alone sends WEIXIN and WEIXIN_CIRCLE to the same app, as it does QQ and
        // QQ_ZONE. With no platform, or its app missing, the chooser lets the user pick any app.
        if (platform != null && isInstalled(platform.packageName)) {
            intent.setPackage(platform.packageName);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        // startActivity throws ActivityNotFoundException when the targeted app has no activity for
        // this action and type.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(e);
            return;
        }
        // Success here means only that the share screen was started. The event carries the content
        // and the platform's constant name, or "" when the chooser was used.
        if (!TextUtils.isEmpty(internetCallbackContent)) {
            Analytics.sendEvent(activity, "share", internetCallbackContent,
                    platform == null ? "" : platform.getMediaName());
        }
        if (listener != null) {
            listener.onSuccess(platform);
        }
    }

    /**
     * Every failure path goes through here, reporting platform as currently set (possibly null).
     */
    private void fail(Throwable error) {
        if (listener != null) {
            listener.onError(platform, error);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find; that is the only
     * case mapped to false.
     */
    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // WEBURL ignores every picture field. Title, description and URL are joined one per line,
        // skipping empty ones: title "A", no description and url "u" give "A\nu".
        if (shareType == ShareType.WEBURL) {
            StringBuilder text = new StringBuilder();
            appendLine(text, webTitle);
            appendLine(text, webDescription);
            appendLine(text, webUrl);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, webTitle);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            return intent;
        }
        // A string image starting with "http" is sent as its URL text, not downloaded.
        if (image instanceof String && ((String) image).startsWith("http")) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, (String) image);
            return intent;
        }
        Bitmap bitmap = loadImage();
        if (bitmap == null) {
            return null;
        }
        // The receiving app needs a content URI, so the bitmap is written into the system image
        // store under the title "share". insertImage returns null when storing fails.
        String stored = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", null);
        if (stored == null) {
            throw new IllegalStateException("the picture could not be stored for sharing");
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
        // Lets the receiving app read the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * A newline goes only between two non-empty parts, never before the first.
     */
    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }

    private Bitmap loadImage() {
        // Everything up to and including the first comma is dropped, so
        // "data:image/png;base64,XYZ" decodes "XYZ"; text without a comma is decoded whole.
        // decodeByteArray returns null for bytes that are not an image.
        if (base64Image != null) {
            String data = base64Image.contains(",") ? base64Image.substring(base64Image.indexOf(',') + 1) : base64Image;
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (image instanceof Bitmap) {
            return (Bitmap) image;
        }
        // An Integer is taken as a drawable resource id.
        if (image instanceof Integer) {
            return BitmapFactory.decodeResource(activity.getResources(), (Integer) image);
        }
        if (image instanceof String) {
            String path = (String) image;
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }
            return BitmapFactory.decodeFile(path);
        }
        // Any other type gives no picture, which share() reports as "nothing to share".
        return null;
    }
}
