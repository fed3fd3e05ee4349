/*
 * Holds data only in memory for the life of the process, unlike Firebase.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase realtime database, which cannot be had here: one in-process tree of
 * values shared by every reference in the app. Writes turn beans into maps and fill
 * ServerValue.TIMESTAMP with the time of the write; child listeners hear the children that are
 * there when they attach and every later add, change and removal, on the main thread.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushTime = 0;
    private int pushCounter = 0;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Each key is the time in milliseconds padded to 13 digits plus a 4-digit counter for the same
     * millisecond, unlike Firebase push IDs, which also carry random characters.
     */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        return String.format("-K%013d%04d", now, pushCounter);
    }

    /** The value at a path, or null. */
    @SuppressWarnings("unchecked")
    synchronized Object read(String path) {
        Object node = root;
        if (path.isEmpty()) {
            return node;
        }
        for (String part : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        String parentPath = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
        String key = path.substring(path.lastIndexOf('/') + 1);
        Object stored = toTree(value);
        Object before;
        synchronized (this) {
            Map<String, Object> parent = root;
            if (!parentPath.isEmpty()) {
                for (String part : parentPath.split("/")) {
                    Object next = parent.get(part);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        parent.put(part, next);
                    }
                    parent = (Map<String, Object>) next;
                }
            }
            before = stored == null ? parent.remove(key) : parent.put(key, stored);
        }
        for (Object[] entry : new ArrayList<>(listeners)) {
            Query query = (Query) entry[0];
            ChildEventListener listener = (ChildEventListener) entry[1];
            // Only listeners on the direct parent hear a write, whereas Firebase also reports the
            // changed child to listeners on each ancestor; previousChildName is always null here.
            if (!query.path.equals(parentPath)) {
                continue;
            }
            boolean wasIn = before != null && matches(query, before);
            boolean isIn = stored != null && matches(query, stored);
            DataSnapshot snapshot = new DataSnapshot(key, isIn ? stored : before);
            if (!wasIn && isIn) {
                post(() -> listener.onChildAdded(snapshot, null));
            } else if (wasIn && isIn) {
                post(() -> listener.onChildChanged(snapshot, null));
            } else if (wasIn) {
                post(() -> listener.onChildRemoved(snapshot));
            }
        }
    }

    @SuppressWarnings("unchecked")
    void listen(Query query, ChildEventListener listener) {
        listeners.add(new Object[]{query, listener});
        Object node = read(query.path);
        if (!(node instanceof Map)) {
            return;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        // Without orderBy, children keep insertion order here, whereas Firebase orders them by
        // key.
        if (query.orderBy != null) {
            children.sort((a, b) -> compare(field(a.getValue(), query.orderBy), field(b.getValue(), query.orderBy)));
        }
        for (Map.Entry<String, Object> child : children) {
            if (matches(query, child.getValue())) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                post(() -> listener.onChildAdded(snapshot, null));
            }
        }
    }

    void unlisten(ChildEventListener listener) {
        listeners.removeIf(entry -> entry[1] == listener);
    }

    @SuppressWarnings("unchecked")
    private static Object field(Object value, String name) {
        return value instanceof Map ? ((Map<String, Object>) value).get(name) : null;
    }

    private static boolean matches(Query query, Object value) {
        if (query.orderBy == null) {
            return true;
        }
        Object field = field(value, query.orderBy);
        // equalTo compares text, so the number 5 matches the string "5" here, unlike Firebase,
        // which also compares by type.
        if (query.equalTo != null && (field == null || !query.equalTo.toString().equals(field.toString()))) {
            return false;
        }
        return query.startAt == null || (field != null && compare(field, query.startAt) >= 0);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** Beans become maps of their getter properties; the server timestamp becomes the time now. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value == ServerValue.TIMESTAMP) {
            return System.currentTimeMillis();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey().toString(), toTree(entry.getValue()));
            }
            return map;
        }
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers())
                    && name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                try {
                    Object property = method.invoke(value);
                    if (property != null) {
                        map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toTree(property));
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
