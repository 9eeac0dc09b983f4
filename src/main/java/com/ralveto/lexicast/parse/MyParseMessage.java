/*
 * Parse object of class "Message" that stores the text, a geo point, a range in meters and the
 * current user as author. It also exposes a comment count, which this class only reads.
 */
package com.ralveto.lexicast.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Message")
public class MyParseMessage extends ParseObject {

    public MyParseMessage() {
    }

    public MyParseMessage(String message, ParseGeoPoint geo, int meters) {
        super();
        this.put("message", message);
        this.put("location", geo);
        // NewMessageActivity passes a value taken from Toolbox.RANGE_RANGES.
        this.put("range", meters);
        this.put("user", ParseUser.getCurrentUser());
    }

    public String getMessage() {
        return getString("message");
    }

    public MyParseUser getUser() {
        ParseUser pUser = getParseUser("user");
        return (pUser != null) ? (MyParseUser) pUser : null;
    }

    public int getNumComments() {
        return getInt("numComments");
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint("location");
    }
}
