/*
 * Event object carrying one public tab string given at construction.
 */
package com.valrato.cc.model;

public class LiveTabEvent {

    public LiveTabEvent(String tab) {
        this.tab = tab;
    }

    public String tab;

}
