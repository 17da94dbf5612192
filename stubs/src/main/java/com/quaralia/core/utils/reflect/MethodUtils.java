package com.quaralia.core.utils.reflect;

import java.lang.reflect.Method;

/**
 * Stand-in for the framework's method lookup by name: the public method of that name, else the
 * first whose name starts with it; null when there is none.
 */
public class MethodUtils
{
    public static Method getMethod(Class<?> clazz, String name) {
        Method prefixed = null;
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
            if (prefixed == null && m.getName().startsWith(name)) {
                prefixed = m;
            }
        }
        return prefixed;
    }
}
