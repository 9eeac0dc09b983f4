/*
 * Covers the path from a feed row to the comment screen and what that screen does. annsFeed()
 * builds the shared state. The other member posts first and the current member second, then a
 * fresh GPS fix at the same spot loads tab 0, so her own message is row 0 and the other's is row
 * 1. The tests follow the intents the feed records, start the comment screen with them, and check
 * its header view, its comment order, its counts and the push channels it subscribes. push() opens
 * the same screen from a push payload instead.
 */
package com.ralveto.lexicast;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.PushService;
import com.ralveto.lexicast.parse.MyParseComment;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class CommentTest extends AppCase {
    /**
     * These fields are set by annsFeed() or by the test itself, and later assertions compare
     * intent extras against their object ids.
     */
    MyParseUser bob;
    MyParseMessage bobs;
    MyParseUser ann;
    MessagesActivity feed;

    /** Ann's feed with Bob's message (row 1) and her own (row 0). */
    void annsFeed() {
        bob = member("Bob", 3, 5);
        bobs = post("from bob", 40, -75, 0);
        ann = member("Ann", 1, 1);
        post("from ann", 40, -75, 0);
        // Accuracy 10 and age 0 pass the feed's accuracy and freshness checks, so starting the
        // feed loads its lists.
        locate(40, -75, 10, 0);
        feed = start(MessagesActivity.class);
    }

    @Test
    public void tapOpensCommentsLongPressOffersChatOnOthersOnly() {
        annsFeed();
        View bobsRow = row(feedList(feed, 0), 1);
        // A tap opens the comment screen, carrying both the message id and its author's id as
        // extras.
        bobsRow.performClick();
        Intent comments = next(feed);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(bobs.getObjectId(), comments.getStringExtra("messageId"));
        assertEquals(bob.getObjectId(), comments.getStringExtra("userId"));
        // A long press shows a dialog: positive opens a chat with the author, neutral opens the
        // comments, and negative reads Cancel.
        bobsRow.performLongClick();
        assertEquals("Cancel", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent chat = next(feed);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getObjectId(), chat.getStringExtra("userId"));
        bobsRow.performLongClick();
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(bobs.getObjectId(), next(feed).getStringExtra("messageId"));
        // On the current member's own row the dialog's chat button is hidden.
        row(feedList(feed, 0), 0).performLongClick();
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void commentsNewestFirstSendRefreshAndChat() {
        annsFeed();
        row(feedList(feed, 0), 1).performClick();
        // The intent the feed recorded is replayed to actually start the comment screen.
        CommentActivity c = start(CommentActivity.class, next(feed));
        ListView list = (ListView) c.findViewById(R.id.listView);
        // Position 0 of the list is the message header, not a comment.
        View header = header(c);
        assertEquals("Bob", text(header, R.id.message_author));
        assertEquals("from bob", text(header, R.id.message_message));
        assertEquals("Now", text(header, R.id.message_age));
        // The count text has a leading " - " and uses the plural form even for zero.
        assertEquals(" - 0 comments", text(header, R.id.message_num_comments));
        assertEquals(View.VISIBLE, header.findViewById(R.id.chat_btn).getVisibility());

        for (String comment : new String[] {"one", "two"}) {
            type(c, R.id.editText, comment);
            click(c, "Send");
        }
        // Comments are listed newest first, the reverse of chat order.
        assertEquals(Arrays.asList("two", "one"), texts(list));
        assertEquals("Ann", text(row(list, 0), R.id.message_author));
        assertEquals(" - 2 comments", text(header, R.id.message_num_comments));
        // Commenting subscribes the commenter to a channel keyed by the message id and then the
        // commenter's id.
        String channel = "comment_" + bobs.getObjectId() + "_" + ann.getObjectId();
        assertTrue(PushService.getSubscriptions(RuntimeEnvironment.getApplication()).contains(channel));

        // A comment saved outside the screen appears only after the Refresh menu item reloads the
        // list.
        new MyParseComment(bobs, "three").saveInBackground(null);
        clickMenu(c, "Refresh");
        assertEquals(Arrays.asList("three", "two", "one"), texts(list));
        assertEquals(" - 3 comments", text(header, R.id.message_num_comments));

        header.findViewById(R.id.chat_btn).performClick();
        Intent chat = next(c);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getObjectId(), chat.getStringExtra("userId"));
    }

    static CommentActivity push(String data) {
        return start(CommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("com.parse.Data", data));
    }

    static View header(CommentActivity c) {
        ListView list = (ListView) c.findViewById(R.id.listView);
        // This reads the ListView's own adapter without unwrapping, so position 0 is the header
        // added to the list.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void pushPayloadFillsHeaderOwnMessageHasNoChat() {
        bob = member("Bob", 3, 5);
        bobs = post("from bob", 40, -75, 0);
        new MyParseComment(bobs, "hi").saveInBackground(null);
        member("Ann", 1, 1);
        MyParseMessage mine = post("mine", 40, -75, 0);
        new MyParseComment(mine, "reply").saveInBackground(null);
        // The payload carries the header fields directly, and messageId is appended per case. The
        // colour value is the signed int form of 0xFF000000, which the header uses as its avatar
        // text colour.
        String data = "{\"messageAvatar\":\"A\",\"messageAvatarColor\":-16777216,\"messageAuthor\":\"Ann\","
                + "\"messageMessage\":\"mine\",\"messageAge\":\"5 mins\",\"messageId\":\"";
        // For the member's own message the header comes from the payload and chat is hidden. The
        // comment list still loads from the stored comments, here a single reply.
        CommentActivity c = push(data + mine.getObjectId() + "\"}");
        ListView list = (ListView) c.findViewById(R.id.listView);
        View header = header(c);
        assertEquals("A", text(header, R.id.message_avatar));
        assertEquals(0xFF000000, ((TextView) header.findViewById(R.id.message_avatar)).getCurrentTextColor());
        assertEquals("Ann", text(header, R.id.message_author));
        assertEquals("mine", text(header, R.id.message_message));
        assertEquals(View.GONE, header.findViewById(R.id.chat_btn).getVisibility());
        assertEquals(Arrays.asList("reply"), texts(list));
        assertEquals(" - 1 comments", text(header, R.id.message_num_comments));

        // Replacing the author name and appending the other message's id makes the header belong
        // to the other member, so the chat button appears and leads to that author.
        c = push(data.replace("Ann", "Bob") + bobs.getObjectId() + "\"}");
        header(c).findViewById(R.id.chat_btn).performClick();
        assertEquals(bob.getObjectId(), next(c).getStringExtra("userId"));
        // An empty payload has no messageId, so the screen finishes and shows a toast.
        assertTrue(push("{}").isFinishing());
        assertEquals("Failed to download comment info", ShadowToast.getTextOfLatestToast());
    }
}
