package com.quaralia.core.utils;

/**
 * Stand-in for the framework's enum holder.
 */
public class EnumClazz
{
    /**
     * How an entity's key is made: AUTO by the database (auto increment), NULL by the caller.
     */
    public enum StrategyType
    {
        AUTO, NULL
    }
}
