package com.quaralia.workflow.service.common.custom;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's process instance: one row of workflow_pvi.
 */
@Entity(table = "workflow_pvi", id = "processversioninstanceguid")
public class ProcessVersionInstance extends BaseEntity
{
    private static final long serialVersionUID = 1L;
}
