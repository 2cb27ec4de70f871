/*
 * Carries one boolean, set in the constructor and read directly from the public field.
 */
package com.valrato.cc.model;

public class ShowTeenagerToastModel {
    public boolean isTeegager;

    public ShowTeenagerToastModel(boolean isTeegager) {
        this.isTeegager = isTeegager;
    }
}
