/*
 * RUNTIME retention keeps name and index readable through reflection while running.
 */
package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnInfo {
    String name();

    int index();
}
