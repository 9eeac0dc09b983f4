// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@ParseClassName("_User")
public class ParseUser extends ParseObject {
    /**
     * Held only in static memory and lost when the process ends, unlike the Parse SDK, which keeps
     * the logged-in user on disk across restarts.
     */
    static ParseUser current;
    /** Passwords by user objectId, kept out of the stored data so they are never handed back. */
    static final Map<String, String> passwords = new HashMap<String, String>();

    private String password;

    public static ParseUser getCurrentUser() {
        return current;
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void signUpInBackground(final SignUpCallback callback) {
        post(() -> callback.done(signUp()));
    }

    private ParseException signUp() {
        String username = getString("username");
        String email = getString("email");
        if (username == null || username.isEmpty()) {
            return new ParseException(200, "username is required");
        }
        if (password == null || password.isEmpty()) {
            return new ParseException(201, "password is required");
        }
        for (ParseObject o : store) {
            if (o.className.equals("_User") && username.equals(o.get("username"))) {
                return new ParseException(202, "username " + username + " already taken");
            }
            if (o.className.equals("_User") && email != null && email.equals(o.get("email"))) {
                return new ParseException(203, "the email address " + email + " has already been taken");
            }
        }
        saveNow();
        passwords.put(objectId, password);
        current = this;
        return null;
    }

    public static void logInInBackground(final String username, final String password, final LogInCallback callback) {
        post(() -> {
            for (ParseObject o : store) {
                if (o.className.equals("_User") && username.equals(o.get("username"))
                        && password.equals(passwords.get(o.objectId))) {
                    current = (ParseUser) copy(o, Collections.<String>emptySet());
                    callback.done(current, null);
                    return;
                }
            }
            callback.done(null, new ParseException(101, "invalid login parameters"));
        });
    }

    public static void logOut() {
        current = null;
    }

    /**
     * Only checks that some user has this email; unlike the Parse SDK, no reset email is sent.
     */
    public static void requestPasswordResetInBackground(final String email, final RequestPasswordResetCallback callback) {
        post(() -> {
            for (ParseObject o : store) {
                if (o.className.equals("_User") && email.equals(o.get("email"))) {
                    callback.done(null);
                    return;
                }
            }
            callback.done(new ParseException(205, "no user found with email " + email));
        });
    }
}
