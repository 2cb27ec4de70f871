// Stand-in for the support-annotations marker that the SDK sources import under the shrunk name "i" (not in any served artifact): a documentation-only annotation.
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface i {
}
