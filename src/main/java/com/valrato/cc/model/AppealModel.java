/*
 * Carries three text values and a list of Rules rows, where each row is a pair of strings plus an
 * int selection flag. Nothing is parsed or validated, and toString prints every field, with each
 * row printed through Rules.toString.
 */
package com.valrato.cc.model;

import java.util.List;

public class AppealModel {
    /**
     * These values are kept as String with no parsing, so any number conversion and any null
     * handling is left to the caller.
     */
    private String badRate;
    private String needStar;
    private String totalStar;
    private List<Rules> list;

    public String getBadRate() {
        return badRate;
    }

    public void setBadRate(String badRate) {
        this.badRate = badRate;
    }

    public String getNeedStar() {
        return needStar;
    }

    public void setNeedStar(String needStar) {
        this.needStar = needStar;
    }

    public String getTotalStar() {
        return totalStar;
    }

    public void setTotalStar(String totalStar) {
        this.totalStar = totalStar;
    }

    public List<Rules> getList() {
        return list;
    }

    /**
     * Only the list reference is stored, so later changes the caller makes to that list also show
     * through getList.
     */
    public void setList(List<Rules> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // A null list prints as "null"; otherwise each element is rendered by Rules.toString.
        return "AppealModel{" +
                "badRate='" + badRate + '\'' +
                ", needStar='" + needStar + '\'' +
                ", totalStar='" + totalStar + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * Declared static, so rows can be created without an AppealModel; its public fields are
     * assigned directly.
     */
    public static class Rules {
        /**左边数据 */
        public String left;
        /**右边数据 */
        public String right;
        /**是否被选中 */
        public int selected;

        @Override
        public String toString() {
            // Quotes both strings but not the int flag, so a null left prints as 'null'.
            return "Rules{" +
                    "left='" + left + '\'' +
                    ", right='" + right + '\'' +
                    ", selected=" + selected +
                    '}';
        }
    }
}
