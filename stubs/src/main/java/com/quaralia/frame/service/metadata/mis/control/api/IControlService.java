package com.quaralia.frame.service.metadata.mis.control.api;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's form control API: the controls a field of a type can be shown
 * with, and the values a field can fill itself with. Select items have a value and a text.
 */
public interface IControlService
{
    /** A blank item, then the controls for the field type. */
    List<Map<String, Object>> getDispSelectItemByType(String fieldType);

    List<Map<String, Object>> getAutoSelect();
}
