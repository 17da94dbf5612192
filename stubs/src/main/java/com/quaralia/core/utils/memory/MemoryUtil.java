package com.quaralia.core.utils.memory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's in-memory paging: one page of a list already read.
 */
public class MemoryUtil
{
    /** The items from first on, at most pageSize of them (all from first if pageSize is 0 or less). */
    public static <T> List<T> memoryPage(List<T> list, int first, int pageSize) {
        int from = Math.min(Math.max(first, 0), list.size());
        int to = pageSize <= 0 ? list.size() : Math.min(from + pageSize, list.size());
        return new ArrayList<>(list.subList(from, to));
    }
}
