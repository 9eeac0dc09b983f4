// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;

public class ParseObject {
    /** The backend: one stored copy per saved object, in order of first save. */
    static final List<ParseObject> store = new ArrayList<ParseObject>();
    static final Map<String, Class<? extends ParseObject>> subclasses = new HashMap<String, Class<? extends ParseObject>>();
    private static final Random random = new Random();

    String className;
    String objectId;
    Date createdAt;
    final Map<String, Object> data = new HashMap<String, Object>();

    public ParseObject() {
        ParseClassName name = getClass().getAnnotation(ParseClassName.class);
        className = (name != null) ? name.value() : null;
    }

    public static void registerSubclass(Class<? extends ParseObject> subclass) {
        subclasses.put(subclass.getAnnotation(ParseClassName.class).value(), subclass);
    }

    public static <T extends ParseObject> T createWithoutData(Class<T> subclass, String objectId) {
        return subclass.cast(create(subclass.getAnnotation(ParseClassName.class).value(), objectId));
    }

    static ParseObject create(String className, String objectId) {
        ParseObject o;
        try {
            o = subclasses.get(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        o.className = className;
        o.objectId = objectId;
        return o;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static ParseObject find(String className, String objectId) {
        for (ParseObject o : store) {
            if (o.className.equals(className) && o.objectId.equals(objectId)) {
                return o;
            }
        }
        return null;
    }

    /** A separate copy of src; pointer fields named in include carry the pointed object's data. */
    static ParseObject copy(ParseObject src, Collection<String> include) {
        ParseObject o = create(src.className, src.objectId);
        o.fill(src, include);
        return o;
    }

    void fill(ParseObject src, Collection<String> include) {
        createdAt = src.createdAt;
        for (Map.Entry<String, Object> e : src.data.entrySet()) {
            Object v = e.getValue();
            if (v instanceof ParseObject) {
                ParseObject p = (ParseObject) v;
                ParseObject stored = include.contains(e.getKey()) ? find(p.className, p.objectId) : null;
                v = (stored != null) ? copy(stored, Collections.<String>emptySet()) : create(p.className, p.objectId);
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                JSONArray c = new JSONArray();
                for (int i = 0; i < a.length(); i++) {
                    c.put(a.opt(i));
                }
                v = c;
            }
            data.put(e.getKey(), v);
        }
    }

    /** Writes this object into the store, giving it an id and createdAt on first save. */
    void saveNow() {
        ParseObject stored = (objectId != null) ? find(className, objectId) : null;
        if (stored == null) {
            StringBuilder id = new StringBuilder();
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            for (int i = 0; i < 10; i++) {
                id.append(chars.charAt(random.nextInt(chars.length())));
            }
            objectId = id.toString();
            createdAt = new Date();
            stored = create(className, objectId);
            store.add(stored);
        }
        stored.fill(this, Collections.<String>emptySet());
        // A comment's message keeps numComments equal to the number of comments pointing at it.
        Object message = data.get("message");
        // numComments is kept in step only by this stub; the real SDK's save stores the fields as
        // given and counts nothing.
        if (className.equals("Comment") && message instanceof ParseObject) {
            int n = 0;
            for (ParseObject c : store) {
                if (c.className.equals("Comment") && message.equals(c.data.get("message"))) {
                    n++;
                }
            }
            ParseObject m = (ParseObject) message;
            find(m.className, m.objectId).data.put("numComments", n);
        }
    }

    public void saveInBackground(final SaveCallback callback) {
        // The save runs as a task on the main looper, so nothing reaches the store until that
        // looper runs; the real SDK saves over the network off the main thread.
        post(() -> {
            saveNow();
            if (callback != null) {
                callback.done(null);
            }
        });
    }

    /** Fills this object from the store and hands this same object to the callback. */
    @SuppressWarnings("unchecked")
    public <T extends ParseObject> void fetchInBackground(final GetCallback<T> callback) {
        post(() -> {
            ParseObject stored = (objectId != null) ? find(className, objectId) : null;
            if (stored == null) {
                callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "object not found"));
            } else {
                data.clear();
                fill(stored, Collections.<String>emptySet());
                callback.done((T) this, null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends ParseObject> void fetchIfNeededInBackground(final GetCallback<T> callback) {
        if (data.isEmpty()) {
            fetchInBackground(callback);
        } else {
            post(() -> callback.done((T) this, null));
        }
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        // A value of another type throws ClassCastException here, where the real SDK's typed
        // getters return null.
        return (String) data.get(key);
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return (v != null) ? ((Number) v).intValue() : 0;
    }

    public JSONArray getJSONArray(String key) {
        return (JSONArray) data.get(key);
    }

    public ParseObject getParseObject(String key) {
        return (ParseObject) data.get(key);
    }

    public ParseUser getParseUser(String key) {
        return (ParseUser) data.get(key);
    }

    public ParseGeoPoint getParseGeoPoint(String key) {
        return (ParseGeoPoint) data.get(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean equals(Object o) {
        if (objectId == null || !(o instanceof ParseObject)) {
            return this == o;
        }
        ParseObject p = (ParseObject) o;
        return objectId.equals(p.objectId) && Objects.equals(className, p.className);
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, objectId);
    }
}
