package com.valrato.cc.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.valrato.cc.imageselector.engine.impl.ImageEngine;
import com.valrato.cc.imageselector.filter.ImageSizeFilter;
import com.valrato.cc.imageselector.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One picker request: what may be picked, how many, and whether a photo may be taken instead.
 * forResult opens Android's own content picker (with the camera offered next to it when capture
 * is on); the caller reads the result with ImagePicker.obtainPathResult in onActivityResult.
 */
public class ImagePickerBuilder {
    private final Activity activity;
    private final Fragment fragment;
    /**
     * Images only, unless choose() says otherwise.
     */
    private Set<MimeType> mimeTypes = MimeType.ofImage();
    private boolean capture;
    private CaptureStrategy captureStrategy;
    final List<ImageSizeFilter> filters = new ArrayList<>();
    /**
     * 1 means the system picker is not asked for multiple choice.
     */
    int maxSelectable = 1;
    /**
     * Set only when the camera is offered; obtainPathResult reads it.
     */
    File captureFile;

    ImagePickerBuilder(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public ImagePickerBuilder choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    /** The system picker shows no selection numbers; kept for the callers' chain. */
    public ImagePickerBuilder countable(boolean countable) {
        return this;
    }

    public ImagePickerBuilder capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public ImagePickerBuilder captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public ImagePickerBuilder addFilter(ImageSizeFilter filter) {
        filters.add(filter);
        return this;
    }

    /** The system picker lays out its own grid; kept for the callers' chain. */
    public ImagePickerBuilder gridExpectedSize(int size) {
        return this;
    }

    /** The system picker keeps its own orientation; kept for the callers' chain. */
    public ImagePickerBuilder restrictOrientation(int orientation) {
        return this;
    }

    /** The system picker draws its own thumbnails; kept for the callers' chain. */
    public ImagePickerBuilder imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public ImagePickerBuilder maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * A new photo file in the public or the app's Pictures folder, handed out through the
     * strategy's FileProvider; null (no camera offered) when the provider cannot serve that folder.
     */
    private Uri captureUri() {
        // Called only with a captureStrategy set (see forResult).
        File dir = captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Named by the current time in milliseconds.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            Uri uri = FileProvider.getUriForFile(activity, captureStrategy.authority, file);
            // Assigned only after the provider accepts the file, so on failure it stays null and
            // no photo is looked for.
            captureFile = file;
            return uri;
        } catch (IllegalArgumentException e) {
            // no such provider, or none of its paths covers the folder
            return null;
        }
    }

    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = new String[mimeTypes.size()];
        boolean onlyImages = true;
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.getMimeTypeName();
            onlyImages &= type.isImage();
        }
        pick.setType(types.length == 1 ? types[0] : (onlyImages ? "image/*" : "*/*"));
        pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        // Multiple choice is asked for only when more than one item may be kept.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);

        Intent intent = pick;
        // Reset so a reused builder does not hand back an earlier photo.
        captureFile = null;
        Uri output = capture && captureStrategy != null ? captureUri() : null;
        if (output != null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // Lets the camera app write the photo through the provider uri.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser wraps the picker and offers the camera as an extra choice.
            intent = Intent.createChooser(pick, null);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }

        // Set before starting, so the answer can find its request.
        ImagePicker.lastRequest = this;
        // Started from the fragment so that its own onActivityResult gets the answer.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
