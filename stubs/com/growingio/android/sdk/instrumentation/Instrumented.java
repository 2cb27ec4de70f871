// Stand-in for GrowingIO's Instrumented marker annotation (not served by any registry): marks
// classes and methods the analytics plug-in rewrote; it carries no behaviour.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
