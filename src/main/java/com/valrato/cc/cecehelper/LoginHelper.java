package com.valrato.cc.cecehelper;

/** The login / bind-phone routing under the name some screens use; same as {@link PageRouter}. */
public class LoginHelper extends PageRouter {
}
