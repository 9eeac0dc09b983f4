/*
 * Exercises the main feed. It checks which messages each of the three range tabs lists and how
 * location fixes gate loading and the New button. It also covers range switching through tab
 * clicks, refresh by pull and by menu, push channel subscription and the options menu. Most tests
 * sign up a member, feed a GPS fix at LAT, LNG with locate(), start the feed, and read each tab's
 * list through feedList() and texts(). Posts are placed just inside or just outside a range by
 * scaling the range by 0.99 or 1.01. Latitude offsets divide miles by 69, and longitude offsets go
 * through lng().
 */
package com.ralveto.lexicast;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.PushService;
import com.ralveto.lexicast.parse.MyParseComment;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppCase {
    static final double LAT = 40, LNG = -75;

    /** Degrees of longitude for miles at LAT, as the feed measures them. */
    static double lng(double miles) {
        // Worked example: cos 40° is about 0.766, so one degree of longitude spans about 52.99
        // miles and lng(1) is about 0.0189 degrees.
        return miles / (69.172 * Math.cos(Math.toRadians(LAT)));
    }

    @Test
    public void tabsListTheirRangeInTheirBoxNewestFirst() {
        member("Bob", 3, 5);
        MyParseMessage old = post("ten old", LAT, LNG, 0);
        // "ten edge" sits 0.99 × 10 / 69 ≈ 0.1435 degrees north, inside the 10-mile box. "ten out"
        // sits at 1.01 times that distance and must not be listed.
        post("ten edge", LAT + 0.99 * 10 / 69, LNG, 0);
        post("ten out", LAT + 1.01 * 10 / 69, LNG, 0);
        post("mile", LAT, LNG + lng(0.99), 1);
        post("mile out", LAT, LNG - lng(1.01), 1);
        // 500 feet in miles: 500 / 5280 ≈ 0.0947.
        double feet = 500d / 5280;
        // This post is offset south and west by 0.99 of the range on each axis. Its straight-line
        // distance is about 1.40 times the range, yet it is still listed, so the feed checks a box
        // rather than a circle.
        post("feet", LAT - 0.99 * feet / 69, LNG - lng(0.99 * feet), 2);
        post("feet out", LAT - 1.01 * feet / 69, LNG, 2);
        // Posted last, so newest-first order puts it at row 0 of tab 0, even though it shares a
        // spot with "ten old".
        MyParseMessage last = post("ten new", LAT, LNG, 0);
        new MyParseComment(old, "a").saveInBackground(null);
        new MyParseComment(last, "b").saveInBackground(null);
        new MyParseComment(last, "c").saveInBackground(null);
        // The viewer is a different member from the poster, so rows show the poster's avatar,
        // colour and name.
        member("Ann", 1, 1);
        locate(LAT, LNG, 10, 0);
        MessagesActivity feed = start(MessagesActivity.class);

        // Each message shows only in the tab of its own range. The 1-mile and 500-ft posts are
        // within 10 miles, yet none of them appears in tab 0.
        assertEquals(Arrays.asList("ten new", "ten edge", "ten old"), texts(feedList(feed, 0)));
        assertEquals(Arrays.asList("mile"), texts(feedList(feed, 1)));
        assertEquals(Arrays.asList("feet"), texts(feedList(feed, 2)));
        View row = row(feedList(feed, 0), 0);
        TextView avatar = (TextView) row.findViewById(R.id.message_avatar);
        assertEquals(MyParseUser.convertAvatar(3), avatar.getText().toString());
        assertEquals((int) MyParseUser.convertAvatarColor(5), avatar.getCurrentTextColor());
        assertEquals("Bob", text(row, R.id.message_author));
        // Two comments read " - 2 comments", none gives an empty string, and one uses the
        // singular.
        assertEquals(" - 2 comments", text(row, R.id.message_num_comments));
        assertEquals("Now", text(row, R.id.message_age));
        assertEquals("", text(row(feedList(feed, 0), 1), R.id.message_num_comments));
        assertEquals(" - 1 comment", text(row(feedList(feed, 0), 2), R.id.message_num_comments));
    }

    @Test
    public void onlyAccurateFixesUnderAnHourOldLoad() {
        member("Ann", 1, 1);
        // A fix with accuracy 0 is treated as unusable: nothing loads and the New button stays
        // hidden.
        locate(LAT, LNG, 0, 0);
        MessagesActivity feed = start(MessagesActivity.class);
        View button = feed.mNewMessageButton;
        assertNull(texts(feedList(feed, 0)));
        assertEquals(View.GONE, button.getVisibility());
        // Accuracy 100 is rejected as well, and no warning dialog appears within the first eight
        // seconds.
        locate(LAT, LNG, 100, 0);
        assertNull(texts(feedList(feed, 0)));
        assertFalse(dialog() != null && dialog().isShowing());
        feed.startUpdateTime -= 8001; // as if eight seconds of bad fixes had passed
        locate(LAT, LNG, 100, 0);
        assertTrue(dialogMessage().startsWith("We're having trouble acquiring an accurate location"));
        // A fix at accuracy 99 is accepted where 100 was not, so the button shows.
        locate(LAT, LNG, 99, 0);
        assertEquals(View.VISIBLE, button.getVisibility());
        // A fix exactly HOUR old hides the button again, while one five seconds younger shows it.
        locate(LAT, LNG, 10, HOUR);
        assertEquals(View.GONE, button.getVisibility());
        locate(LAT, LNG, 10, HOUR - 5000);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void noLocationWithProvidersOffOffersSettings() {
        member("Ann", 1, 1);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both the GPS and network providers disabled, the feed asks for location to be
        // turned on, and its positive button opens the location settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MessagesActivity feed = start(MessagesActivity.class);
        assertEquals(feed.getString(R.string.gps_network_not_enabled), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(feed).getAction());
    }

    @Test
    public void tabsSetRangeAndButtonRefreshReloadsBackMovesTaskBack() {
        member("Ann", 1, 1);
        locate(LAT, LNG, 10, 0);
        MessagesActivity feed = start(MessagesActivity.class);
        // This clicks the tab whose label is this glyph. That selects range index 2 and the
        // matching red button background.
        click(feed, "\ue61d");
        assertEquals(Toolbox.RANGE_RANGES[2], feed.mCurrentRange);
        assertEquals(R.drawable.new_message_red, shadowOf(feed.mNewMessageButton.getBackground()).getCreatedFromResId());
        click(feed, "\ue61a");
        assertEquals(Toolbox.RANGE_RANGES[1], feed.mCurrentRange);
        assertEquals(R.drawable.new_message_yellow, shadowOf(feed.mNewMessageButton.getBackground()).getCreatedFromResId());

        post("pulled", LAT, LNG, 1);
        // The pull gesture is not simulated. Instead, the listener stored in the tab's
        // SwipeRefreshLayout field mListener is called directly, as a finished swipe would call
        // it.
        ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(feed.swipers[1], "mListener").onRefresh();
        idle();
        assertEquals(Arrays.asList("pulled"), texts(feedList(feed, 1)));
        post("refreshed", LAT, LNG, 1);
        clickMenu(feed, "Refresh");
        // Menu Refresh reloads the tab as well, newest first.
        assertEquals(Arrays.asList("refreshed", "pulled"), texts(feedList(feed, 1)));

        feed.onBackPressed();
        // Back moves the task to the background instead of finishing the feed.
        assertTrue(shadowOf(feed).isTaskMovedToBack());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabStripMarksTheSelectedTabAndShowsWholeGlyphs() {
        member("Ann", 1, 1);
        locate(LAT, LNG, 10, 0);
        MessagesActivity feed = start(MessagesActivity.class);
        ViewGroup tabs = (ViewGroup) feed.mTabs.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // Each tab's text layout must be no taller than the tab, so its glyph is not clipped.
            assertTrue(tab.getLayout().getHeight() <= tab.getHeight());
        }
        assertEquals(Arrays.asList(0), indicatedTabs(tabs));
        click(feed, "\ue61d");
        // The frame drawn a second later ends the pager's scroll, which moves the indicator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        feed.mPager.computeScroll();
        assertEquals(Arrays.asList(2), indicatedTabs(tabs));
    }

    /** The tabs whose strip, drawn once, shows the indicator's colour under them. */
    static List<Integer> indicatedTabs(ViewGroup tabs) {
        View strip = (View) tabs.getParent();
        // The width comes from the tab row and the height from its parent strip, so the indicator
        // drawn beneath the tabs lands inside the bitmap.
        Bitmap drawn = Bitmap.createBitmap(tabs.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(drawn));
        // Samples the row 4 dp above the bitmap's bottom, 2 px right of each tab's left edge. Only
        // an exact match with the indicator colour counts.
        int y = drawn.getHeight() - Math.round(Toolbox.pxFromDp(4));
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (drawn.getPixel(tabs.getChildAt(i).getLeft() + 2, y) == Color.rgb(50, 67, 78))
                found.add(i);
        return found;
    }

    @Test
    public void feedSubscribesChatAndStoredChannels() {
        MyParseUser ann = member("Ann", 1, 1);
        // Subscriptions stored on the user are registered when the feed starts. Here the comment_
        // channel maps to the comment screen and news maps to the feed, alongside the user's own
        // chat channel.
        ann.putSubscription("comment_m1_" + ann.getObjectId());
        ann.putSubscription("news");
        ann.saveInBackground(null);
        idle();
        start(MessagesActivity.class);
        // The registry is read by reflection from PushService's static channels map. Comparing its
        // toString also fixes the order, with the chat channel first.
        Map<String, Class<?>> channels = ReflectionHelpers.getStaticField(PushService.class, "channels");
        assertEquals("{userChat_" + ann.getObjectId() + "=" + ChatActivity.class + ", comment_m1_" + ann.getObjectId()
                + "=" + CommentActivity.class + ", news=" + MessagesActivity.class + "}", channels.toString());
    }

    @Test
    public void menuOpensProfileMailBrowserAboutAndLogsOut() {
        member("Ann", 1, 1);
        MessagesActivity feed = start(MessagesActivity.class);
        clickMenu(feed, "Profile");
        assertEquals(EditProfileActivity.class.getName(), next(feed).getComponent().getClassName());
        // Help and Feedback each open a chooser around a SENDTO mail intent whose subject ends
        // with the item title in lower case.
        for (String item : new String[] {"Help", "Feedback"}) {
            clickMenu(feed, item);
            Intent chooser = next(feed);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
            assertEquals("Lexi " + item.toLowerCase(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        clickMenu(feed, "New features");
        assertEquals("https://board.example/lexi-features", next(feed).getDataString());
        clickMenu(feed, "About");
        assertTrue(dialogMessage().startsWith("Lexi!"));
        // Log out finishes the feed and leaves no current user.
        clickMenu(feed, "Log out");
        assertTrue(feed.isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }
}
