package com.valrato.cc.listener;

/**
 * Told the text of a search box when the user submits it.
 */
public interface SearchTextListener {
    /**
     * Called once for each submit, with the box's text as typed.
     */
    void searchListener(String key);
}
