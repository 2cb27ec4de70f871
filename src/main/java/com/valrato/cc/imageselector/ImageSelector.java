package com.valrato.cc.imageselector;

/**
 * The picker under the name some screens use for reading its result (ImageSelector.obtainPathResult).
 */
public class ImageSelector extends ImagePicker {
}
