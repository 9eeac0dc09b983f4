/*
 * Parse object of class "Chat" that holds a text sent from the current user to another user. The
 * empty constructor lets the Parse SDK create instances of this subclass, and the second
 * constructor fills in the message, the recipient and the sender for a new chat.
 */
package com.ralveto.lexicast.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Chat")
public class MyParseChat extends ParseObject {

    public MyParseChat() {
    }

    public MyParseChat(String message, MyParseUser userTo) {
        super();
        this.put("message", message);
        this.put("userTo", userTo);
        this.put("userFrom", ParseUser.getCurrentUser());
    }

    public String getMessage() {
        return getString("message");
    }

    public MyParseUser getUserTo() {
        ParseUser pUser = getParseUser("userTo");
        return (pUser != null) ? (MyParseUser) pUser : null;
    }

    public MyParseUser getUserFrom() {
        ParseUser pUser = getParseUser("userFrom");
        return (pUser != null) ? (MyParseUser) pUser : null;
    }
}
