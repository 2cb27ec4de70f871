/*
 * Holds one page of a lesson category list: an error code, the current and total page numbers, and
 * the lessons. The fields have getters only, so they are filled through reflection rather than
 * through this class.
 */
package com.valrato.cc.model.lesson;

import java.util.List;

/**
 * 课程类目列表实体类
 */

public class LessonCategoryModel {

    private int error;
    private int current_page;
    private int total_page;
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
