package com.valrato.cc.listener;

/**
 * Checks the stars a user hands out to invitees against the stars they hold. judgeQuantity
 * answers 0 when the amount for the row was accepted, 1 when it would exceed the stars held,
 * 2 when the row's amount was taken back (isRemove).
 */
public interface QuantityJudge {
    /**
     * Answers 0, 1 or 2 as the class note says, for the row at usedPosition.
     */
    int judgeQuantity(int usedPosition, int starCount, boolean isRemove);
}
