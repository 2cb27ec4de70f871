package com.valrato.cc.share;

/**
 * What is shared: a picture, or a web page link with title, description and thumbnail.
 */
public enum ShareType {
    /**
     * Default of ShareBuilder. Only WEBURL is checked, so any other type shares the picture.
     */
    IMAGE,
    WEBURL
}
