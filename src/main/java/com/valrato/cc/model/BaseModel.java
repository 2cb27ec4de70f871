/*
 * Holds an int error code and a message string as two public fields.
 */
package com.valrato.cc.model;

public class BaseModel {

    public int error;
    public String message;

}
