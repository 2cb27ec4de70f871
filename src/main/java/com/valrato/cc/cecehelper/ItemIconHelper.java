package com.valrato.cc.cecehelper;

/** The record-picture helpers under the name some screens use; same as {@link ItemDbHelper}. */
public class ItemIconHelper extends ItemDbHelper {
}
