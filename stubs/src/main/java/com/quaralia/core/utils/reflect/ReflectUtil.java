package com.quaralia.core.utils.reflect;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's reflection helpers: building an object by class name and
 * constructor arguments, copying bean properties.
 */
public class ReflectUtil
{
    public static Object getObjByClassNameAndParameter(String className, Class<?>[] types, Object[] args) {
        try {
            return Class.forName(className).getConstructor(types).newInstance(args);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Copies every readable property of source that target can take (same name and type) onto target. */
    public static void setProperties(Object target, Object source) {
        try {
            Map<String, PropertyDescriptor> writable = new HashMap<>();
            for (PropertyDescriptor p : Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors()) {
                if (p.getWriteMethod() != null) {
                    writable.put(p.getName(), p);
                }
            }
            BeanInfo info = Introspector.getBeanInfo(source.getClass());
            for (PropertyDescriptor p : info.getPropertyDescriptors()) {
                PropertyDescriptor w = writable.get(p.getName());
                if (p.getReadMethod() != null && w != null
                        && w.getPropertyType().isAssignableFrom(p.getPropertyType())) {
                    w.getWriteMethod().invoke(target, p.getReadMethod().invoke(source));
                }
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
