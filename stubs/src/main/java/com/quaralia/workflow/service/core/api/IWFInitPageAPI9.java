package com.quaralia.workflow.service.core.api;

/**
 * Stand-in for the framework's workflow page set-up interface (a Spring bean).
 */
public interface IWFInitPageAPI9
{
    /**
     * The operations of the work item's activity and, for the chosen operation, whether the engine
     * can run it at once ("isdefoperation"), as JSON.
     */
    String init_getPageUrlOfOperate(String json);
}
