// Stand-in for Firebase Realtime Database's DataSnapshot (a server that can't be had here): an immutable view of one node of the in-process tree.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        String[] segments = FirebaseDatabase.splitPath(path);
        Object current = node;
        for (String segment : segments) {
            current = current instanceof Map ? ((Map<?, ?>) current).get(segment) : null;
        }
        return new DataSnapshot(segments.length == 0 ? key : segments[segments.length - 1], current);
    }

    /** Plain data: String, Boolean, Long, Double, Map<String, Object> or List<Object>; null when absent. */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) FirebaseDatabase.convert(FirebaseDatabase.toPlain(node), valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Class<?> c = typeIndicator.getClass();
        while (c.getSuperclass() != GenericTypeIndicator.class) {
            c = c.getSuperclass();
        }
        Type captured = c.getGenericSuperclass();
        if (!(captured instanceof ParameterizedType)) {
            throw new IllegalArgumentException("GenericTypeIndicator must be subclassed with a concrete type argument");
        }
        return (T) FirebaseDatabase.convert(FirebaseDatabase.toPlain(node),
                ((ParameterizedType) captured).getActualTypeArguments()[0]);
    }
}
