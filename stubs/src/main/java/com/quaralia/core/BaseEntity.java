package com.quaralia.core;

import com.quaralia.core.annotation.Entity;
import com.quaralia.core.grammar.Record;

/**
 * Stand-in for the framework's entity base: a record whose table and key come from the
 * subclass's {@link Entity} annotation.
 */
public abstract class BaseEntity extends Record
{
    private static final long serialVersionUID = 1L;

    public BaseEntity() {
        Entity entity = getClass().getAnnotation(Entity.class);
        if (entity != null) {
            setSql_TableName(entity.table());
            setPrimaryKeys(entity.id());
        }
    }
}
