package com.quaralia.frame.service.metadata.code.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's code list entity: a row of code_main, one per named list.
 */
@Entity(table = "code_main", id = "codeid")
public class CodeMain extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public Integer getCodeID() {
        return super.getInt("codeid");
    }
}
