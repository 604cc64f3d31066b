/*
 * Applies to types and keeps its strings at runtime, where reflection can read them.
 */
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数header
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ParamHeaders {
    /**
     * With no default, each use must supply this array.
     */
    String[] value();
}
