/*
 * Covers writing a message: when the feed's New button may open the writer, how the writer shows
 * and changes its range, what Send saves, and how the feed reacts to the result. The writer is
 * started with the exact intent the feed recorded, and its result is handed back through
 * receiveResult so the feed can switch to the sent message's tab.
 */
package com.ralveto.lexicast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import com.parse.PushService;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewMessageTest extends AppCase {
    static void assertRange(NewMessageActivity write, int id, int color, int textColor) {
        Button b = (Button) write.findViewById(id);
        // The selected range button takes its range colour with white text, and an unselected one
        // is white with grey text.
        assertEquals(color, ((ColorDrawable) b.getBackground()).getColor());
        assertEquals(textColor, b.getCurrentTextColor());
    }

    @Test
    public void newButtonNeedsAccurateFixUnderAnHourOld() {
        member("Ann", 1, 1);
        locate(40, -75, 0, 0);
        MessagesActivity feed = start(MessagesActivity.class);
        click(feed, "New");
        AlertDialog noAccuracy = dialog();
        assertEquals("Please update your location", dialogMessage());
        // Accuracy 99 is fine, but the fix is one second past an hour. A fresh dialog with the
        // same message appears and nothing starts. The fix five seconds under an hour then passes.
        locate(40, -75, 99, HOUR + 1000);
        click(feed, "New");
        assertNotSame(noAccuracy, dialog());
        assertEquals("Please update your location", dialogMessage());
        assertNull(next(feed));
        locate(40, -75, 99, HOUR - 5000);
        click(feed, "New");
        assertEquals(NewMessageActivity.class.getName(), next(feed).getComponent().getClassName());
    }

    @Test
    public void sendSavesSubscribesAndFeedShowsItsTab() {
        MyParseUser ann = member("Ann", 1, 1);
        locate(40, -75, 10, 0);
        MessagesActivity feed = start(MessagesActivity.class);
        // Selecting tab 1 first makes the writer open with the 1-mile range selected.
        click(feed, "\ue61a");
        click(feed, "New");
        ShadowActivity.IntentForResult started = shadowOf(feed).getNextStartedActivityForResult();
        // The feed starts the writer for a result with this request code. receiveResult below
        // hands the writer's result code back under the same intent.
        assertEquals(9090, started.requestCode);
        NewMessageActivity write = start(NewMessageActivity.class, started.intent);
        assertRange(write, R.id.mediumRangeButton, Toolbox.RANGE_1_MILE_COLOR, Color.WHITE);
        click(write, "500 ft");
        assertRange(write, R.id.shortRangeButton, Toolbox.RANGE_500_FT_COLOR, Color.WHITE);
        assertRange(write, R.id.mediumRangeButton, Color.WHITE, Color.GRAY);
        clickMenu(write, "Send");
        // Send with empty text keeps the writer open.
        assertFalse(write.isFinishing());
        type(write, R.id.newMessageText, "hello");
        clickMenu(write, "Send");
        assertTrue(write.isFinishing());
        assertEquals(9002, shadowOf(write).getResultCode());

        // Replaying the writer's result makes the feed move its pager to tab 2, the 500-ft range
        // picked in the writer.
        shadowOf(feed).receiveResult(started.intent, 9002, null);
        assertEquals(2, feed.mPager.getCurrentItem());
        clickMenu(feed, "Refresh");
        // In tab 2's list: within its box, with its range.
        MyParseMessage sent = (MyParseMessage) adapter(feedList(feed, 2)).getItem(0);
        assertEquals("hello", sent.getMessage());
        assertEquals(ann, sent.getUser());
        String channel = "comment_" + sent.getObjectId() + "_" + ann.getObjectId();
        // The sender is subscribed to the new message's comment channel both on the stored user,
        // as its first entry, and in the push registry.
        assertEquals(channel, ann.getSubscriptions().optString(0));
        assertTrue(PushService.getSubscriptions(RuntimeEnvironment.getApplication()).contains(channel));
    }

    @Test
    public void zeroCoordinateShowsErrorAndCloses() {
        member("Ann", 1, 1);
        // Only a latitude extra is supplied. The writer reports a location problem in a dialog and
        // stays open until the dialog's neutral button is pressed.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewMessageActivity.class).putExtra("currentLatitude", 40d);
        NewMessageActivity write = start(NewMessageActivity.class, i);
        assertEquals("There's been an issue with obtaining your location, sorry!", dialogMessage());
        assertFalse(write.isFinishing());
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(write.isFinishing());
    }
}
