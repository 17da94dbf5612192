package com.quaralia.frame.service.metadata.code.api;

import com.quaralia.frame.service.metadata.code.entity.CodeMain;

import java.util.List;

/**
 * Stand-in for the framework's internal code list API (a Spring bean).
 */
public interface ICodeMainServiceInternal
{
    List<CodeMain> listCodeMain();
}
