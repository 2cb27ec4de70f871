package com.valrato.cc.listener;

/** Told when the records shown by a screen changed and have to be loaded again. */
public interface ItemChangeListener {
    /**
     * Nothing is passed; the screen reloads everything it shows.
     */
    void itemChange();
}
