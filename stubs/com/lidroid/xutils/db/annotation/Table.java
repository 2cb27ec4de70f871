// Stand-in for xUtils 2's @Table (xUtils 2 is not served by any registry): names a model's table
// and gives SQL to run once right after the table is created.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";

    String execAfterTableCreated() default "";
}
