package com.valrato.cc.view.danmakuflame.danmaku.loader;

import java.io.InputStream;

/**
 * Reads a file of comments; the parser then takes the loaded text.
 */
public interface ILoader {
    /**
     * Throws DataSourceException when the stream cannot be read.
     */
    void load(InputStream stream) throws DataSourceException;

    String getDataSource();
}
