package com.quaralia.basic.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's marker that a page takes its access rights from another page
 * (its list page). Access rights per page are not kept here, so nothing reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RightRelation
{
    Class<?> value();
}
