/*
 * Holds one operations block: a tips text, its colour string, an image string and the lessons
 * listed under it, each of them changeable through a setter.
 */
package com.valrato.cc.model.lesson;

import java.util.List;

public class OperationsLessonBean{
    private String tips;
    private String tips_color;
    private String img;
    private List<LessonBean> list;

    public OperationsLessonBean() {
    }

    /**
     * Stores the given list reference as it is, so later changes to the caller's list show through
     * getList; no argument is checked for null.
     */
    public OperationsLessonBean(String tips, String tips_color, String img, List<LessonBean> list) {
        this.tips = tips;
        this.tips_color = tips_color;
        this.img = img;
        this.list = list;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTips_color() {
        return tips_color;
    }

    public void setTips_color(String tips_color) {
        this.tips_color = tips_color;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<LessonBean> getList() {
        return list;
    }

    public void setList(List<LessonBean> list) {
        this.list = list;
    }
}
