/*
 * Sets up process-wide state at app start, before any screen runs. It loads the typeface that the
 * screens use to draw avatars and registers the four object subclasses, so queries return typed
 * objects. The subclasses are registered before Parse.initialize, as the Parse SDK expects.
 * Finally it makes MessagesActivity the default screen opened by pushes.
 */
package com.ralveto.lexicast;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.PushService;
import com.ralveto.lexicast.parse.MyParseChat;
import com.ralveto.lexicast.parse.MyParseComment;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

public class Lexicast extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Initial toolbox (to use fonts).
        Toolbox.initTypeface(getAssets());

        // Initialize subclasses.
        ParseObject.registerSubclass(MyParseUser.class);
        ParseObject.registerSubclass(MyParseMessage.class);
        ParseObject.registerSubclass(MyParseChat.class);
        ParseObject.registerSubclass(MyParseComment.class);

        // Initialize with your API Keys.
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        // Set a default activity for the Parse PushService.
        PushService.setDefaultPushCallback(this, MessagesActivity.class);
    }
}
