// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

public abstract class GetCallback<T extends ParseObject> {
    public abstract void done(T object, ParseException e);
}
