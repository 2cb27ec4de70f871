/*
 * Collects the arguments for one independent payment through a fluent builder: build wraps the
 * activity, each setter stores one value and returns the same object so calls chain, and the
 * getters read values back. Only otherPayWays accumulates; every other setter overwrites its
 * previous value.
 */
package com.meizu.flyme.indpay.process.pay.sdk;

import android.app.Activity;

import com.meizu.flyme.indpay.process.pay.IPayListener;
import com.meizu.flyme.indpay.process.pay.OtherPayWay;

import java.util.ArrayList;
import java.util.List;

public class PayParam {
    private Activity activity;
    private String prepaidOrder;
    private String packageName;
    private String preSelectedPayWay;
    /**
     * Stays -1 unless orientation() is called.
     */
    private int orientation = -1;
    private IPayListener payResponse;
    /**
     * Starts empty, so getOtherPayWays never returns null; addOtherPayWay appends in call order
     * and accepts duplicates and null entries.
     */
    private List<OtherPayWay> otherPayWays = new ArrayList<>();

    /**
     * Private so instances come only from build.
     */
    private PayParam(Activity activity){
        this.activity = activity;
    }

    public PayParam order(String prepaidOrder) {
        this.prepaidOrder = prepaidOrder;
        return this;
    }

    public PayParam packageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public PayParam preSelectedPayWay(String preSelectedPayWay) {
        this.preSelectedPayWay = preSelectedPayWay;
        return this;
    }

    public PayParam orientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public PayParam response(IPayListener payResponse) {
        this.payResponse = payResponse;
        return this;
    }

    public PayParam addOtherPayWay(OtherPayWay param) {
        otherPayWays.add(param);
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPrepaidOrder() {
        return prepaidOrder;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPreSelectedPayWay() {
        return preSelectedPayWay;
    }

    public int getOrientation() {
        return orientation;
    }

    public IPayListener getPayResponse() {
        return payResponse;
    }

    /**
     * Returns the live list, so changes made through it alter this PayParam.
     */
    public List<OtherPayWay> getOtherPayWays() {
        return otherPayWays;
    }

    public static PayParam build(Activity activity){
        return new PayParam(activity);
    }
}
