/*
 * Holds one page of the lesson home screen: an error code, page numbers, banners, latest and good
 * lesson lists, and operations blocks. Every field is read through a getter except bannerImg,
 * which has a setter and no getter here.
 */
package com.valrato.cc.model.lesson;

import java.util.List;

public class LessonHomeModel {

    private int error;
    private int total_page;
    private int current_page;
    private List<LessonBannerBean> banner;
    private List<String> bannerImg;
    private List<LessonBean> latest;
    private List<LessonBean> good;
    private List<OperationsLessonBean> operations;

    public int getError() {
        return error;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public List<LessonBannerBean> getBanner() {
        return banner;
    }

    public List<LessonBean> getLatest() {
        return latest;
    }

    public List<LessonBean> getGood() {
        return good;
    }

    public void setBannerImg(List<String> bannerImg) {
        this.bannerImg = bannerImg;
    }

    public List<OperationsLessonBean> getOperations() {
        return operations;
    }

    /**
     * The summary covers the error code, the page numbers and the banner, latest and good lists;
     * bannerImg and operations are not part of it.
     */
    @Override
    public String toString() {
        return "LessonHomeModel{" +
                "error=" + error +
                ", total_page=" + total_page +
                ", current_page=" + current_page +
                ", banner=" + banner +
                ", latest=" + latest +
                ", good=" + good +
                '}';
    }
}
