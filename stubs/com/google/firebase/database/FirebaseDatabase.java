// Stand-in for Firebase Realtime Database (a server that can't be had here): an in-process tree store.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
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
    private static final int MAX_DEPTH = 500;
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Listening> listenings = new ArrayList<>();
    private Handler mainHandler;

    private FirebaseDatabase() {
    }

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
        mainHandler.post(() -> {
            if (once || stillListening(l)) l.listener.onDataChange(snapshot);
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
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            for (char c : s.toCharArray()) {
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32) {
                    throw new IllegalArgumentException("Invalid path segment '" + s + "': it may not contain . # $ [ ]");
                }
            }
            segments.add(s);
        }
        return segments.toArray(new String[0]);
    }

    /** Integer keys first in numeric order, then the others in string order. */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = indexOf(a), ib = indexOf(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    private static Integer indexOf(String key) {
        if (key.isEmpty() || key.length() > 10) return null;
        if (key.length() > 1 && key.charAt(0) == '0') return null;
        for (int i = 0; i < key.length(); i++) if (!Character.isDigit(key.charAt(i))) return null;
        long v = Long.parseLong(key);
        return v > Integer.MAX_VALUE ? null : (int) v;
    }

    // ---- Java objects -> stored nodes ----

    static Object toStored(Object value, int depth) {
        if (depth > MAX_DEPTH) throw new IllegalStateException("Object nesting too deep (a cycle?)");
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
        if (value instanceof Number) return toStored(((Number) value).doubleValue(), depth);
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        TreeMap<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new IllegalArgumentException("Map keys must be Strings");
                String key = (String) e.getKey();
                if (key.contains("/") || splitPath(key).length != 1) throw new IllegalArgumentException("Invalid key '" + key + "'");
                putIfPresent(node, key, toStored(e.getValue(), depth + 1));
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : arrayItems(value);
            int i = 0;
            for (Object item : items) putIfPresent(node, String.valueOf(i++), toStored(item, depth + 1));
        } else {
            beanToNode(value, node, depth);
        }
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

    private static void beanToNode(Object bean, Map<String, Object> node, int depth) {
        try {
            for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!isProperty(f)) continue;
                    String name = propertyName(f, f.getName());
                    if (node.containsKey(name)) continue;
                    f.trySetAccessible();
                    putIfPresent(node, name, toStored(f.get(bean), depth + 1));
                }
            }
            for (Method m : bean.getClass().getMethods()) {
                String name = getterName(m);
                if (name == null) continue;
                m.trySetAccessible();
                putIfPresent(node, name, toStored(m.invoke(bean), depth + 1));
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

    /** Fresh, mutable copy: maps whose keys are (mostly) 0..n become ArrayLists, as the real client reports arrays. */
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
        if (indexed && max < 2 * map.size()) {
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
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            Class<?> componentRaw = component instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) component).getRawType() : Object.class;
            return toArray(value, componentRaw, component);
        } else {
            raw = Object.class; // a type variable: keep the plain value
        }

        if (value == null) return raw.isPrimitive() ? primitiveDefault(raw) : null;
        if (raw == Object.class) return value;
        if (raw == String.class) {
            if (value instanceof Map || value instanceof List) throw mismatch(value, raw);
            return value.toString();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (!(value instanceof Boolean)) throw mismatch(value, raw);
            return value;
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Character.class) {
            return toNumber(value, raw);
        }
        if (raw.isEnum()) {
            if (!(value instanceof String)) throw mismatch(value, raw);
            return toEnum(raw, (String) value);
        }
        if (raw.isArray()) return toArray(value, raw.getComponentType(), raw.getComponentType());
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(value instanceof List)) throw mismatch(value, raw);
            @SuppressWarnings("unchecked")
            Collection<Object> out = raw.isAssignableFrom(ArrayList.class) ? new ArrayList<>() : (Collection<Object>) instantiate(raw);
            Type element = args.length > 0 ? args[0] : Object.class;
            for (Object item : (List<?>) value) out.add(convert(item, element));
            return out;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof Map)) throw mismatch(value, raw);
            @SuppressWarnings("unchecked")
            Map<Object, Object> out = raw.isAssignableFrom(HashMap.class) ? new HashMap<>() : (Map<Object, Object>) instantiate(raw);
            Type element = args.length > 1 ? args[1] : Object.class;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put(e.getKey(), convert(e.getValue(), element));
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

    private static Object toArray(Object value, Class<?> componentRaw, Type component) {
        if (!(value instanceof List)) throw mismatch(value, Array.newInstance(componentRaw, 0).getClass());
        List<?> list = (List<?>) value;
        Object array = Array.newInstance(componentRaw, list.size());
        for (int i = 0; i < list.size(); i++) Array.set(array, i, convert(list.get(i), component));
        return array;
    }

    private static Object toNumber(Object value, Class<?> raw) {
        if (raw == char.class || raw == Character.class) {
            if (value instanceof String && ((String) value).length() == 1) return ((String) value).charAt(0);
            throw mismatch(value, raw);
        }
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

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toEnum(Class<?> raw, String name) {
        return Enum.valueOf((Class) raw, name);
    }

    private static Object primitiveDefault(Class<?> raw) {
        if (raw == boolean.class) return false;
        if (raw == char.class) return '\0';
        return toNumber(0L, raw);
    }

    private static IllegalStateException mismatch(Object value, Class<?> target) {
        return new IllegalStateException("Failed to convert a value of type " + value.getClass().getName() + " to " + target.getName());
    }
}
