// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

public abstract class LogInCallback {
    public abstract void done(ParseUser user, ParseException e);
}
