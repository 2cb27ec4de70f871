/*
 * Holds one page of purchased lessons with an error code, page numbers and an int has_old_course
 * value, each exposed through a getter only.
 */
package com.valrato.cc.model.lesson;

import java.util.List;

/**
 * 购买过的课程列表
 */

public class LessonPurchaseModel {

    private int error;
    private int current_page;
    private int total_page;
    /**
     * An int with a getter only; it stays 0 when never assigned, and toString does not print it.
     */
    private int has_old_course;
    private List<LessonBean> list;

    public int getError() {
        return error;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<LessonBean> getList() {
        return list;
    }

    public int getHas_old_course() {
        return has_old_course;
    }

    @Override
    public String toString() {
        return "LessonPurchaseModel{" +
                "error=" + error +
                ", current_page=" + current_page +
                ", total_page=" + total_page +
                ", list=" + list +
                '}';
    }
}
