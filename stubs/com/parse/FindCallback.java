// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

import java.util.List;

public abstract class FindCallback<T extends ParseObject> {
    public abstract void done(List<T> objects, ParseException e);
}
