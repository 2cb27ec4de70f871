package com.valrato.cc.data;

/** What a chart type number ("ct") stands for: one person or two, a birth chart or a moment. */
public class ChartTypeUtil {

    /** Short keys of the chart types, used in file names. */
    public static final String[] TYPE_KEYS = {"natal", "transit", "progressed", "tertiary", "solar_return",
            "lunar_return", "synastry", "composite", "davison", "marks", "firdaria", "solar_arc", "natal", "natal",
            "progressed_single", "tertiary_single", "solar_return_single", "lunar_return_single", "solar_arc_single",
            "sky", "composite_progressed", "composite_tertiary", "marks", "firdaria_single", "chart", "synastry",
            "composite", "marks_progressed", "marks_tertiary", "marks_progressed", "marks_tertiary",
            "davison_progressed", "davison_tertiary"};

    /** Charts of two people. */
    public static boolean isRelationChart(int type) {
        // Types 6–9, 20–22 and 25–32. Types 20 and 21 are also time charts, so one type can be
        // both.
        return (type >= 6 && type <= 9) || (type >= 20 && type <= 22) || (type >= 25 && type <= 32);
    }

    /** Charts drawn for a chosen moment besides the birth (transits, progressions, returns, ...). */
    public static boolean isTimeChart(int type) {
        // Types 12 and 13, like 0, are neither time charts nor relation charts.
        switch (type) {
            case 1: case 2: case 3: case 4: case 5: case 11:
            case 14: case 15: case 16: case 17: case 18: case 19:
            case 20: case 21: case 23:
            case 27: case 28: case 29: case 30: case 31: case 32:
                return true;
            default:
                return false;
        }
    }
}
