package com.quaralia.dxp.platform.sdk.domain;

/**
 * Stand-in for the data-exchange platform SDK's kinds of data flow model.
 */
public enum ModelFlowType
{
    EIANALYSE
}
