// Stand-in for the channel-reader library's ChannelHelper (not served by any registry): reads the
// distribution channel the packager wrote into the APK as an empty entry named
// META-INF/channel_<name>. Returns "" when the APK carries none.
package com.channel.apk.reader;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelHelper {

    private static final String PREFIX = "META-INF/channel_";

    private ChannelHelper() {
    }

    public static String getChannel(Context context) {
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    return name.substring(PREFIX.length());
                }
            }
        } catch (IOException e) {
            // An unreadable APK has no channel.
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";
    }
}
