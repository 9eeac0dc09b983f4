/*
 * Parse object of class "Comment" that links a text to a MyParseMessage and to the current user as
 * author. The getters return the stored fields, giving null when a linked object is not set.
 */
package com.ralveto.lexicast.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Comment")
public class MyParseComment extends ParseObject {

    public MyParseComment() {
    }

    public MyParseComment(MyParseMessage message, String comment) {
        super();
        this.put("message", message);
        this.put("comment", comment);
        this.put("user", ParseUser.getCurrentUser());
    }

    public MyParseMessage getMessage() {
        ParseObject pMessage = getParseObject("message");
        return (pMessage != null) ? (MyParseMessage) pMessage : null;
    }

    public String getComment() {
        return getString("comment");
    }

    public MyParseUser getUser() {
        ParseUser pUser = getParseUser("user");
        return (pUser != null) ? (MyParseUser) pUser : null;
    }
}
