package com.valrato.cc.mvp.chartscore;

/** Names of the six axes of the synastry radar, in the order of ScoreModel's scores. */
public class ScoreConstants {
    /**
     * AXIS_NAMES[i] names ScoreModel's i-th score; keep all six entries in the same order.
     */
    public static final String[] AXIS_NAMES = {"默契", "羁绊", "亲密", "承诺", "激情", "玩乐"};
}
