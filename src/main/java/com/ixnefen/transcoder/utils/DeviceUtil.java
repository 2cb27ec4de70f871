/*
 * Resolves a writable directory for log-style files and answers codec capability questions by
 * delegating to CodecSupport. getLogDir picks a root from the mask, appends the optional scene,
 * creates the directories and returns the path; the boolean overload only translates its flag into
 * that mask. isIntelEncoder keeps its probe result in a static field, while supportHEVC and
 * supportVP9 query CodecSupport on every call.
 */
package com.ixnefen.transcoder.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixnefen.transcoder.encoder.CodecSupport;

import java.io.File;

/**
 * 设备相关的工具方法
 */
public final class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * Cached result of isIntelEncoder: Integer.MIN_VALUE means not probed yet, after that 1 stands
     * for true and 0 for false.
     */
    private static int sIntelEncoder = Integer.MIN_VALUE;

    private DeviceUtil() {
    }

    /**
     * 获取用于日志等文件的目录
     *
     * @param context  上下文
     * @param internal 是否需要内部存储
     * @param scene    场景，如果不为空，则会在选中的根目录下创建该子目录
     * @return 该目录在当前设备上的绝对路径
     * @see #getLogDir(Context, int, String)
     */
    @Deprecated
    public static String getLogDir(Context context, boolean internal, String scene) {
        // true maps to mask 1 and false to mask 3, so the non-internal case uses the external
        // storage root.
        return getLogDir(context, internal ? 1 : 3, scene);
    }

    /**
     * 获取用于日志等文件的目录
     *
     * @param context         上下文
     * @param rootDirTypeMask 根目录类型
     * @param scene           场景，如果不为空，则会在根目录下创建该子目录
     * @return 该目录在当前设备上的绝对路径
     */
    public static String getLogDir(Context context, int rootDirTypeMask, String scene) {
        String directory;
        switch (rootDirTypeMask) {
            case 1:
                // Internal
                if (context != null) {
                    directory = context.getFilesDir().getAbsolutePath();
                } else {
                    // fallback
                    directory = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                break;
            case 2:
                // getExternalFilesDir can return null when shared storage is unavailable, so that
                // case falls back to the external storage root like mask 3.
                if (context != null && context.getExternalFilesDir(null) != null) {
                    directory = context.getExternalFilesDir(null).getAbsolutePath();
                } else {
                    // fallback
                    directory = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                break;
            case 3:
            // Any mask other than 1 or 2 lands here.
            default:
                directory = Environment.getExternalStorageDirectory().getAbsolutePath();
                break;
        }
        // A null or empty scene leaves the root unchanged; mask 1 with scene "crash" gives the app
        // files directory plus "/crash".
        if (!TextUtils.isEmpty(scene)) {
            directory += "/" + scene;
        }
        File dirFile = new File(directory);
        // The mkdirs result is not checked, so callers get the path whether or not the directories
        // exist afterwards.
        dirFile.mkdirs();
        return directory;
    }

    /**
     * 是否使用 Intel 编码器，结果会被缓存
     */
    public static boolean isIntelEncoder() {
        if (sIntelEncoder != Integer.MIN_VALUE) {
            return sIntelEncoder == 1;
        }
        // Only the first call reaches CodecSupport; later calls return the cached value.
        final boolean isIntel = CodecSupport.hasIntelCodec(1);
        sIntelEncoder = isIntel ? 1 : 0;
        return isIntel;
    }

    /**
     * 设备是否支持 HEVC
     */
    public static boolean supportHEVC() {
        return CodecSupport.hasCodec(2);
    }

    /**
     * 设备是否支持 VP9
     */
    public static boolean supportVP9() {
        return CodecSupport.hasCodec(3);
    }
}
