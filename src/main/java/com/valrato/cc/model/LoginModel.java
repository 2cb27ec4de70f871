package com.valrato.cc.model;

/**
 * EventBus event posted once a login has finished, so the login screens still open close
 * themselves.
 */
public class LoginModel {
}
