/*
 * Chooses a loader for a comment-file tag. The one known tag is matched case-insensitively, so
 * null gives null. Its loader reads a whole stream into memory as UTF-8 text, which getDataSource
 * then hands to a parser.
 */
package com.valrato.cc.view.danmakuflame.danmaku.loader.android;

import com.valrato.cc.view.danmakuflame.danmaku.loader.DataSourceException;
import com.valrato.cc.view.danmakuflame.danmaku.loader.ILoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loaders for comment files; "bili" reads a Bilibili-style XML file as text.
 */
public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    /** null for an unknown tag. */
    public static ILoader create(String tag) {
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private String data;

            @Override
            public void load(InputStream stream) throws DataSourceException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    // Copies 4096-byte chunks until read reports no more bytes.
                    while ((n = stream.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    data = out.toString("UTF-8");
                } catch (IOException e) {
                    throw new DataSourceException("can not read comments", e);
                } finally {
                    // The stream is closed even when reading fails, and an error while closing is
                    // ignored so it cannot replace the read result.
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public String getDataSource() {
                // null until a load has succeeded.
                return data;
            }
        };
    }
}
