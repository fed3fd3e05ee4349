/*
 * Reads a bean only through one-argument setters, ignoring the public fields that Firebase also
 * fills.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for the Firebase realtime database: the value at one location, read as it is, as a
 * generic type, or as a bean whose setters take the value's children.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        // Casts without converting, unlike Firebase, which maps the value to the indicated type.
        return (T) value;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String name = entry.getKey().toString();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(bean, convert(entry.getValue(), method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + key + " as " + type.getName(), e);
        }
    }

    private static Object convert(Object v, Class<?> to) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (to == int.class || to == Integer.class) return n.intValue();
            if (to == long.class || to == Long.class) return n.longValue();
            if (to == double.class || to == Double.class) return n.doubleValue();
        }
        if (to == String.class && v != null && !(v instanceof String)) {
            return v.toString();
        }
        return v;
    }
}
