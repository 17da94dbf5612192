package com.quaralia.core.annotation;

import com.quaralia.core.utils.EnumClazz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's entity annotation: the table an entity maps to and its key column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity
{
    String table();

    String id();

    EnumClazz.StrategyType strategy() default EnumClazz.StrategyType.NULL;

    String auto_increase_field() default "";
}
