package com.valrato.cc.model;

public class YoungLockModel {
    public boolean isYoungLock;     //是否启用青少年模式
}
