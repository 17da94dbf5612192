package com.quaralia.frame.service.ui.api;

/**
 * Stand-in for the framework's UI API (a Spring bean); the code injects it and calls none of it.
 */
public interface IFrameUiService
{
}
