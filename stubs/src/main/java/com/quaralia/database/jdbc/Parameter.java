package com.quaralia.database.jdbc;

import java.util.List;

/**
 * Stand-in for the framework's SQL fragment with its parameters, e.g. "(?,?)" and the two values.
 */
public class Parameter
{
    private final String sql;

    private final List<Object> paramValue;

    public Parameter(String sql, List<Object> paramValue) {
        this.sql = sql;
        this.paramValue = paramValue;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParamValue() {
        return paramValue;
    }
}
