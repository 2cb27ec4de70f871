package com.valrato.cc.util;

/** The log helper under the name some screens use; same behaviour as {@link LogUtil2}. */
public class LogUtil extends LogUtil2 {
}
