/*
 * Applies to types and holds a string array plus an encoded flag, both readable at runtime.
 */
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ParamQuerys {
    String[] value();

    /**
     * Reads as false when omitted.
     */
    boolean encoded() default false;
}
