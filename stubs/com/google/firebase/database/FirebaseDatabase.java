// Stand-in for Firebase Realtime Database (a server that can't be had here): an in-process tree store.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree holds only String, Boolean, Long, Double and TreeMap nodes (lists are kept as maps
 * keyed "0", "1", ...). Nodes are never changed once stored: a write copies the maps along its
 * path, so snapshots can share them safely. Listeners are called on the main looper.
 */
public class FirebaseDatabase {
    /**
     * Keeps the whole database as one in-memory tree inside this process, so nothing is synced to
     * a server or kept after the process ends, unlike Firebase; writes, listener registration and
     * removal go through synchronized methods, and every delivery is posted to the main looper.
     */
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Listening> listenings = new ArrayList<>();
    private Handler mainHandler;

    private FirebaseDatabase() {
    }

    /**
     * Needs no FirebaseApp here, unlike Firebase, which throws when the default app has not been
     * initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    // ---- tree and listeners ----

    private static final class Listening {
        final String[] path;
        final ValueEventListener listener;

        Listening(String[] path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    synchronized void write(String[] path, Object stored) {
        Object before = root;
        root = replace(root, path, 0, stored);
        for (Listening l : listenings) {
            Object was = nodeAt(before, l.path);
            Object now = nodeAt(root, l.path);
            if (!Objects.equals(was, now)) deliver(l, now, false);
        }
    }

    synchronized void listen(String[] path, ValueEventListener listener, boolean once) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        Listening l = new Listening(path, listener);
        if (!once) listenings.add(l);
        deliver(l, nodeAt(root, path), once);
    }

    synchronized void unlisten(String[] path, ValueEventListener listener) {
        for (Iterator<Listening> it = listenings.iterator(); it.hasNext(); ) {
            Listening l = it.next();
            if (l.listener == listener && Arrays.equals(l.path, path)) it.remove();
        }
    }

    private synchronized boolean stillListening(Listening l) {
        for (Listening each : listenings) if (each == l) return true;
        return false;
    }

    private void deliver(Listening l, Object node, boolean once) {
        String key = l.path.length == 0 ? null : l.path[l.path.length - 1];
        DataSnapshot snapshot = new DataSnapshot(key, node);
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (once || stillListening(l)) l.listener.onDataChange(snapshot);
            }
        });
    }

    private static Object nodeAt(Object node, String[] path) {
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    private static Object replace(Object node, String[] path, int index, Object value) {
        if (index == path.length) return value;
        TreeMap<String, Object> copy = newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        }
        Object child = replace(copy.get(path[index]), path, index + 1, value);
        if (child == null) copy.remove(path[index]);
        else copy.put(path[index], child);
        return copy.isEmpty() ? null : copy;
    }

    static String[] splitPath(String pathString) {
        if (pathString == null) throw new NullPointerException("path must not be null");
        List<String> segments = new ArrayList<>();
        // Segments may hold any characters here, unlike Firebase, which rejects paths containing
        // '.', '#', '$', '[' or ']'.
        for (String s : pathString.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments.toArray(new String[0]);
    }

    private static TreeMap<String, Object> newNode() {
        return new TreeMap<>();
    }

    private static Integer indexOf(String key) {
        if (key.isEmpty() || key.length() > 10) return null;
        if (key.length() > 1 && key.charAt(0) == '0') return null;
        for (int i = 0; i < key.length(); i++) if (!Character.isDigit(key.charAt(i))) return null;
        long v = Long.parseLong(key);
        return v > Integer.MAX_VALUE ? null : (int) v;
    }

    // ---- Java objects -> stored nodes ----

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new IllegalArgumentException("NaN and infinite numbers cannot be stored");
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) return (long) d;
            return d;
        }
        if (value instanceof Number) return toStored(((Number) value).doubleValue());
        TreeMap<String, Object> node = newNode();
        // Arrays are stored like lists here, unlike Firebase, which refuses to serialize arrays
        // and asks for Lists instead.
        if (value instanceof List || value.getClass().isArray()) {
            List<?> items = value instanceof List ? (List<?>) value : arrayItems(value);
            int i = 0;
            for (Object item : items) putIfPresent(node, String.valueOf(i++), toStored(item));
        } else {
            beanToNode(value, node);
        }
        // A model object with no readable properties is stored as nothing, which removes the node,
        // unlike Firebase, which throws because it finds no properties to serialize.
        return node.isEmpty() ? null : node;
    }

    private static void putIfPresent(Map<String, Object> node, String key, Object stored) {
        if (stored != null) node.put(key, stored);
    }

    private static List<Object> arrayItems(Object array) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) items.add(Array.get(array, i));
        return items;
    }

    private static void beanToNode(Object bean, Map<String, Object> node) {
        try {
            for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!isProperty(f)) continue;
                    String name = propertyName(f, f.getName());
                    if (node.containsKey(name)) continue;
                    f.trySetAccessible();
                    putIfPresent(node, name, toStored(f.get(bean)));
                }
            }
            for (Method m : bean.getClass().getMethods()) {
                String name = getterName(m);
                if (name == null) continue;
                m.trySetAccessible();
                putIfPresent(node, name, toStored(m.invoke(bean)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read " + bean.getClass().getName(), e);
        }
    }

    private static boolean isProperty(Field f) {
        int mod = f.getModifiers();
        return Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                && !f.isSynthetic() && !f.isAnnotationPresent(Exclude.class);
    }

    private static String getterName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.isBridge() || m.isSynthetic()) return null;
        // Interface defaults (such as Parcelable.getStability) are not model properties.
        if (m.getDeclaringClass() == Object.class || m.getDeclaringClass().isInterface() || m.getReturnType() == void.class) return null;
        String n = m.getName();
        String bare;
        if (n.startsWith("get") && n.length() > 3) bare = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) bare = n.substring(2);
        else return null;
        if (isExcluded(m)) return null;
        return propertyName(m, decapitalize(bare));
    }

    private static String setterName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || m.isBridge() || m.isSynthetic()) return null;
        String n = m.getName();
        if (!n.startsWith("set") || n.length() <= 3 || m.getDeclaringClass().isInterface() || isExcluded(m)) return null;
        return propertyName(m, decapitalize(n.substring(3)));
    }

    /** An accessor is excluded when it, or a declaration it overrides, carries @Exclude. */
    private static boolean isExcluded(Method m) {
        for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass()) {
            try {
                if (c.getDeclaredMethod(m.getName(), m.getParameterTypes()).isAnnotationPresent(Exclude.class)) return true;
            } catch (NoSuchMethodException ignored) {
                // not declared at this level
            }
        }
        return false;
    }

    private static String propertyName(java.lang.reflect.AnnotatedElement element, String fallback) {
        PropertyName named = element.getAnnotation(PropertyName.class);
        return named != null ? named.value() : fallback;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- stored nodes -> plain Java values and model objects ----

    /** Fresh, mutable copy: maps whose keys are all indexes (stored lists) become ArrayLists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean indexed = true;
        for (Object k : map.keySet()) {
            Integer i = indexOf((String) k);
            if (i == null) {
                indexed = false;
                break;
            }
            max = Math.max(max, i);
        }
        // Any map whose keys are all indexes becomes a list here, with gaps filled by null, so
        // keys "0" and "50" give 51 items; Firebase makes a list only when more than half the
        // indexes up to the largest are present.
        if (indexed) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    static Object convert(Object value, Type type) {
        Class<?> raw;
        Type[] args = new Type[0];
        if (type instanceof ParameterizedType) {
            raw = (Class<?>) ((ParameterizedType) type).getRawType();
            args = ((ParameterizedType) type).getActualTypeArguments();
        } else {
            raw = (Class<?>) type;
        }

        if (value == null) return raw.isPrimitive() ? primitiveDefault(raw) : null;
        if (raw == Object.class) return value;
        if (raw == String.class) {
            if (value instanceof Map || value instanceof List) throw mismatch(value, raw);
            // Longs, doubles and booleans are read as their text here, unlike Firebase, which
            // throws when a non-string value is read as String.
            return value.toString();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (!(value instanceof Boolean)) throw mismatch(value, raw);
            return value;
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            return toNumber(value, raw);
        }
        // Reading into an array works here, unlike Firebase, which throws and supports only Lists.
        if (raw.isArray()) return toArray(value, raw.getComponentType());
        if (raw.isAssignableFrom(ArrayList.class)) {
            if (!(value instanceof List)) throw mismatch(value, raw);
            List<Object> out = new ArrayList<>();
            Type element = args.length > 0 ? args[0] : Object.class;
            for (Object item : (List<?>) value) out.add(convert(item, element));
            return out;
        }
        if (!(value instanceof Map)) throw mismatch(value, raw);
        return toBean((Map<?, ?>) value, raw);
    }

    private static Object toBean(Map<?, ?> values, Class<?> raw) {
        Object bean = instantiate(raw);
        try {
            for (Map.Entry<?, ?> e : values.entrySet()) {
                String key = (String) e.getKey();
                Method setter = findSetter(raw, key);
                if (setter != null) {
                    setter.trySetAccessible();
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(raw, key);
                if (field != null) {
                    field.trySetAccessible();
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
                // keys with no matching property are ignored
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Could not fill " + raw.getName(), ex);
        }
        return bean;
    }

    private static Method findSetter(Class<?> raw, String key) {
        for (Method m : raw.getMethods()) {
            if (key.equals(setterName(m))) return m;
        }
        return null;
    }

    private static Field findField(Class<?> raw, String key) {
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (isProperty(f) && !Modifier.isFinal(f.getModifiers()) && key.equals(propertyName(f, f.getName()))) return f;
            }
        }
        return null;
    }

    private static Object instantiate(Class<?> raw) {
        try {
            Constructor<?> ctor = raw.getDeclaredConstructor();
            ctor.trySetAccessible();
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(raw.getName() + " needs a no-argument constructor to be read from the database", e);
        }
    }

    private static Object toArray(Object value, Class<?> component) {
        if (!(value instanceof List)) throw mismatch(value, Array.newInstance(component, 0).getClass());
        List<?> list = (List<?>) value;
        Object array = Array.newInstance(component, list.size());
        for (int i = 0; i < list.size(); i++) Array.set(array, i, convert(list.get(i), component));
        return array;
    }

    private static Object toNumber(Object value, Class<?> raw) {
        if (!(value instanceof Number)) throw mismatch(value, raw);
        Number n = (Number) value;
        if (raw == int.class || raw == Integer.class) return n.intValue();
        if (raw == long.class || raw == Long.class) return n.longValue();
        if (raw == double.class || raw == Double.class) return n.doubleValue();
        if (raw == float.class || raw == Float.class) return n.floatValue();
        if (raw == short.class || raw == Short.class) return n.shortValue();
        if (raw == byte.class || raw == Byte.class) return n.byteValue();
        throw mismatch(value, raw);
    }

    private static Object primitiveDefault(Class<?> raw) {
        if (raw == boolean.class) return false;
        return toNumber(0L, raw);
    }

    /**
     * Mismatches throw IllegalStateException here, where Firebase throws its own
     * DatabaseException.
     */
    private static IllegalStateException mismatch(Object value, Class<?> target) {
        return new IllegalStateException("Cannot read a " + value.getClass().getName() + " as " + target.getName());
    }
}
