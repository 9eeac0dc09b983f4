// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParseQuery<T extends ParseObject> {
    private final String className;
    private final Map<String, Object> equal = new LinkedHashMap<String, Object>();
    private final Set<String> include = new HashSet<String>();
    private List<ParseQuery<T>> ors;
    private String boxKey;
    private ParseGeoPoint southwest;
    private ParseGeoPoint northeast;
    private String order;
    private boolean descending;

    public ParseQuery(Class<T> subclass) {
        className = subclass.getAnnotation(ParseClassName.class).value();
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(Class<T> subclass) {
        return new ParseQuery<T>(subclass);
    }

    /** Matches objects that match any of the queries (all of the same class). */
    @SuppressWarnings("unchecked")
    public static <T extends ParseObject> ParseQuery<T> or(List<ParseQuery<T>> queries) {
        ParseQuery<T> q = new ParseQuery<T>((Class<T>) ParseObject.subclasses.get(queries.get(0).className));
        q.ors = queries;
        return q;
    }

    /** A ParseObject value matches the stored pointer with the same class and objectId. */
    public void whereEqualTo(String key, Object value) {
        equal.put(key, value);
    }

    public void whereWithinGeoBox(String key, ParseGeoPoint southwest, ParseGeoPoint northeast) {
        boxKey = key;
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public void orderByAscending(String key) {
        order = key;
        descending = false;
    }

    public void orderByDescending(String key) {
        order = key;
        descending = true;
    }

    public void include(String key) {
        include.add(key);
    }

    private boolean matches(ParseObject o) {
        if (!o.className.equals(className)) {
            return false;
        }
        for (Map.Entry<String, Object> e : equal.entrySet()) {
            if (!e.getValue().equals(o.data.get(e.getKey()))) {
                return false;
            }
        }
        if (boxKey != null) {
            ParseGeoPoint p = (ParseGeoPoint) o.data.get(boxKey);
            if (p == null || p.getLatitude() < southwest.getLatitude() || p.getLatitude() > northeast.getLatitude()
                    || p.getLongitude() < southwest.getLongitude() || p.getLongitude() > northeast.getLongitude()) {
                return false;
            }
        }
        if (ors == null) {
            return true;
        }
        for (ParseQuery<T> q : ors) {
            if (q.matches(o)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Comparable<Object> sortValue(ParseObject o) {
        return (Comparable<Object>) (order.equals("createdAt") ? o.createdAt : o.data.get(order));
    }

    /**
     * Returns every match, unlike the Parse SDK, where a query returns at most 100 results unless
     * setLimit raises that.
     */
    @SuppressWarnings("unchecked")
    private List<T> run() {
        List<ParseObject> hits = new ArrayList<ParseObject>();
        for (ParseObject o : ParseObject.store) {
            if (matches(o)) {
                hits.add(o);
            }
        }
        if (order != null) {
            // The store is in save order and the sort is stable, so ties keep save order
            // (reversed first for descending, so the latest save comes first).
            final int sign = descending ? -1 : 1;
            if (descending) {
                Collections.reverse(hits);
            }
            hits.sort((a, b) -> sign * sortValue(a).compareTo(sortValue(b)));
        }
        List<T> result = new ArrayList<T>();
        for (ParseObject o : hits) {
            result.add((T) ParseObject.copy(o, include));
        }
        return result;
    }

    public void findInBackground(final FindCallback<T> callback) {
        ParseObject.post(() -> callback.done(run(), null));
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        ParseObject.post(() -> {
            List<T> result = run();
            if (result.isEmpty()) {
                callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query"));
            } else {
                callback.done(result.get(0), null);
            }
        });
    }
}
