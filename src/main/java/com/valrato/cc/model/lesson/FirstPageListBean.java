/*
 * Wraps one row of a multi-type lesson list. The int type chosen at construction is returned by
 * getItemType, so a multi-item adapter can pick the row's layout. Each constructor fills only the
 * payload that row needs: a lesson, a list of lessons, an operations block or a section header.
 * Payloads that are not passed stay null, and nothing checks that the type matches the payload
 * given.
 */
package com.valrato.cc.model.lesson;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class FirstPageListBean implements MultiItemEntity {
    /**
     * Row type codes handed to the constructors; getItemType returns whichever one was passed,
     * while LessonBean's own getItemType returns 0, which none of these use.
     */
    public static final int CARD = 3;
    public static final int HORIZONTAL_LIST = 2;
    public static final int SINGLE_LESSON = 1;
    public static final int SECTION = 4;
    private int type;
    private int total_page;
    private int current_page;
    private LessonBean lesson;
    private List<LessonBean> good;
    private OperationsLessonBean operation;

    public FirstPageListBean(int type) {
        this.type = type;
    }

    /**
     * Only filled by the two-argument section constructor or setSectionBean; it stays null for
     * every other row.
     */
    private SectionBean sectionBean;

    public FirstPageListBean(int type, SectionBean sectionBean) {
        this.type = type;
        this.sectionBean = sectionBean;
    }

    public FirstPageListBean(int type, LessonBean lesson) {
        this.type = type;
        this.lesson = lesson;
    }

    public FirstPageListBean(int type, List<LessonBean> good) {
        this.type = type;
        this.good = good;
    }

    public FirstPageListBean(int type, OperationsLessonBean operation) {
        this.type = type;
        this.operation = operation;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public LessonBean getLesson() {
        return lesson;
    }

    public void setLesson(LessonBean lesson) {
        this.lesson = lesson;
    }

    public List<LessonBean> getGood() {
        return good;
    }

    public void setGood(List<LessonBean> good) {
        this.good = good;
    }

    public OperationsLessonBean getOperation() {
        return operation;
    }

    public void setOperation(OperationsLessonBean operation) {
        this.operation = operation;
    }

    public SectionBean getSectionBean() {
        return sectionBean;
    }

    public void setSectionBean(SectionBean sectionBean) {
        this.sectionBean = sectionBean;
    }
}
