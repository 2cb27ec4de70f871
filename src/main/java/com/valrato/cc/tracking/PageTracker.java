package com.valrato.cc.tracking;

/** Usage events of pages; made by {@link TrackerFactory}. */
public interface PageTracker {

    /** A function page (tab) was opened; the name is its title. */
    void openFunctionPage(String name);
}
