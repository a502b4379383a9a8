/*
 * Stand-in for the NonNull annotation of the hybrid-app container's SDK, which no registry serves.
 */
package com.dcloud.android.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface NonNull {
}
