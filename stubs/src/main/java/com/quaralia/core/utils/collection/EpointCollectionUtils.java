package com.quaralia.core.utils.collection;

import java.util.Collection;

/**
 * Stand-in for the framework's collection helpers.
 */
public class EpointCollectionUtils
{
    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }
}
