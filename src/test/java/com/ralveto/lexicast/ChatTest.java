/*
 * Drives the chat screen between two members: which messages it lists and in what order, how a
 * sent message appears, and how it resolves the other user from either a plain userId extra or a
 * push payload. own() tells which side a row sits on from whether its avatar is aligned to the
 * parent's right edge.
 */
package com.ralveto.lexicast;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralveto.lexicast.parse.MyParseChat;
import com.ralveto.lexicast.parse.MyParseUser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class ChatTest extends AppCase {
    static ChatActivity chat(String extra, String value) {
        return start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(extra, value));
    }

    static boolean own(View row) {
        View avatar = row.findViewById(R.id.message_avatar);
        // getRule returns 0 when the rule is unset, so any nonzero value marks a right-aligned
        // avatar, which is the sender's own side.
        return ((RelativeLayout.LayoutParams) avatar.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
    }

    @Test
    public void bothDirectionsOldestFirstAndSend() {
        MyParseUser ann = member("Ann", 1, 1);
        MyParseUser bob = member("Bob", 3, 5);
        // This chat is saved while the other member is current and is addressed to that same
        // member. The expected list below shows it never appears in this conversation.
        new MyParseChat("note to self", bob).saveInBackground(null);
        new MyParseChat("hi Ann", ann).saveInBackground(null);
        logIn("ann");
        ChatActivity c = chat("userId", bob.getObjectId());
        assertEquals("Chat (Bob)", c.getActionBar().getTitle());
        ListView list = (ListView) c.findViewById(R.id.listView);
        // Sending while the box is still empty adds nothing, as the two-item list below confirms.
        click(c, "Send");
        type(c, R.id.editText, "hi Bob");
        click(c, "Send");
        // Oldest first: the received message comes before the one just sent.
        assertEquals(Arrays.asList("hi Ann", "hi Bob"), texts(list));
        assertEquals(MyParseUser.convertAvatar(3), text(row(list, 0), R.id.message_avatar));
        assertTrue(!own(row(list, 0)));
        assertTrue(own(row(list, 1)));
    }

    @Test
    public void userFromPushPayloadUnknownFailsBadPayloadOrHomeCloses() {
        MyParseUser bob = member("Bob", 3, 5);
        member("Ann", 1, 1);
        // The push payload is JSON under the com.parse.Data extra, and its userFromId names the
        // other member.
        ChatActivity c = chat("com.parse.Data", "{\"userFromId\":\"" + bob.getObjectId() + "\"}");
        assertEquals("Chat (Bob)", c.getActionBar().getTitle());
        chat("userId", "nobody");
        assertEquals("Failed to download chat info", dialogMessage());
        // A payload without userFromId finishes the screen at once and shows a toast.
        assertTrue(chat("com.parse.Data", "{}").isFinishing());
        assertEquals("Unable to download chat information", ShadowToast.getTextOfLatestToast());
        assertTrue((c.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The action bar's home item finishes the activity.
        c.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(c.isFinishing());
    }
}
