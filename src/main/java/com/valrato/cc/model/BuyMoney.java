/*
 * Carries one int minimum money amount through a getter and a setter.
 */
package com.valrato.cc.model;

public class BuyMoney {

    private int minMoney;

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int minMoney) {
        this.minMoney = minMoney;
    }
}
