/*
 * Builds eight messages, comments and chats whose creation times are pinned a fixed number of
 * seconds in the past, then renders a row for each through the three list adapters and checks the
 * age label. SECONDS and SHOWN are parallel arrays, so index i pairs an age with the text every
 * adapter must show for it. Each age sits just below or exactly at the edge of a bucket: for
 * example, 59 seconds reads Now while 60 reads 1 min.
 */
package com.ralveto.lexicast;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.parse.ParseGeoPoint;
import com.ralveto.lexicast.parse.MyParseChat;
import com.ralveto.lexicast.parse.MyParseComment;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.views.ChatArrayAdapter;
import com.ralveto.lexicast.views.CommentArrayAdapter;
import com.ralveto.lexicast.views.MessageArrayAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class AdapterTest extends AppCase {
    /**
     * 86399 is one second short of a day and must still read 23 hours, while 86400 reads 1 day.
     */
    static final long[] SECONDS = {59, 60, 120, 3600, 7200, 86399, 86400, 172800};
    static final String[] SHOWN = {"Now", "1 min", "2 mins", "1 hour", "2 hours", "23 hours", "1 day", "2 days"};

    /** Half a second more, as the adapters read the clock just before getCreatedAt. */
    static Date ago(long seconds) {
        // The adapter takes its own now slightly before this one. The extra 500 ms keeps its
        // measured age at or above the bucket edge, as long as less than half a second passes
        // between the two reads.
        return new Date(System.currentTimeMillis() - seconds * 1000 - 500);
    }

    @Test
    public void adaptersShowAgeBuckets() {
        MyParseUser ann = member("Ann", 1, 1);
        List<MyParseMessage> messages = new ArrayList<>();
        List<MyParseComment> comments = new ArrayList<>();
        List<MyParseChat> chats = new ArrayList<>();
        for (final long s : SECONDS) {
            // The anonymous subclasses override getCreatedAt so that each object reports a chosen
            // age. The loop variable is final, so each object captures its own s.
            MyParseMessage m = new MyParseMessage("m", new ParseGeoPoint(40, -75), 152) {
                @Override
                public Date getCreatedAt() {
                    return ago(s);
                }
            };
            messages.add(m);
            comments.add(new MyParseComment(m, "c") {
                @Override
                public Date getCreatedAt() {
                    return ago(s);
                }
            });
            chats.add(new MyParseChat("c", ann) {
                @Override
                public Date getCreatedAt() {
                    return ago(s);
                }
            });
        }
        // One ListView serves as the parent for every row. Passing null as the convert view makes
        // each row inflate fresh.
        Context app = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(app);
        for (ArrayAdapter<?> a : new ArrayAdapter<?>[] {new MessageArrayAdapter(app, messages),
                new CommentArrayAdapter(app, comments), new ChatArrayAdapter(app, chats)}) {
            for (int i = 0; i < SECONDS.length; i++) {
                // The same index of SHOWN is expected whether the row is a message, a comment or a
                // chat, so all three adapters must bucket ages identically.
                assertEquals(SHOWN[i], text(a.getView(i, null, parent), R.id.message_age));
            }
        }
    }
}
