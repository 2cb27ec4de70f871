package com.valrato.cc.listener;

/** Gestures on the slots of the circle of records (CircleLayout3). */
public interface CircleEventListener {

    /**
     * Slots are given by index, in the numbering CircleLayout3 uses.
     */
    void onClicked(int index);

    void onLongClicked(int index);

    /** A line was dragged from slot index1 to slot index2. */
    void onConnected(int index1, int index2);
}
