/*
 * Event object carrying one thread id, set through its constructor.
 */
package com.valrato.cc.model;

public class DeleteThemeEvent {

    public DeleteThemeEvent(String threadId) {
        this.threadId = threadId;
    }

    public String threadId;
}
