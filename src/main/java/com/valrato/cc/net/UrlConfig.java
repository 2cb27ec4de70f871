package com.valrato.cc.net;

import com.valrato.cc.api.UrlBuilder;

/** The backend's page addresses under the name some screens use; same as {@link UrlBuilder}. */
public class UrlConfig extends UrlBuilder {
}
