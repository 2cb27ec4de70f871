package com.meizu.flyme.indpay.process.base.request.data;

import java.util.List;

/**
 * Promotion shown on a pay way: its labels and a description line.
 */
public class OrderOperationInfo {
    /**
     * Either field stays null when the server leaves it out.
     */
    public List<String> labels;
    public String desc;
}
