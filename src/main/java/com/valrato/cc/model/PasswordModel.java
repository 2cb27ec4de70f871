/*
 * Declares an empty class with only what it inherits from Object.
 */
package com.valrato.cc.model;

public class PasswordModel {
}
