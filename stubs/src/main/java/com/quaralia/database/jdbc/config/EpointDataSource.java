package com.quaralia.database.jdbc.config;

import org.springframework.stereotype.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's marker of a data source type plug-in (an IDataSourceConfigHelper):
 * the marked class becomes a bean, and the data source services offer and use its type.
 */
@Component
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EpointDataSource
{
}
