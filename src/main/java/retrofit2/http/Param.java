/*
 * Marks a field with a required string and an encoded flag, both readable through reflection at
 * runtime.
 */
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Param {
    String value();

    /**
     * Reads as false unless a use sets it.
     */
    boolean encoded() default false;
}
