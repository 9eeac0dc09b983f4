/*
 * Runs each test under Robolectric and gives the tests shared helpers: starting activities, typing
 * and clicking by visible text, driving menus and dialogs, feeding location fixes, and signing
 * members up or in through the real screens. Almost every helper that triggers work ends with
 * idle(), which drains the main looper so that background saves, callbacks and posted UI updates
 * finish before the test asserts. Members made with member() all share one password, which logIn()
 * relies on. The list helpers unwrap header adapters so that row indexes count only data rows.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the tests: each runs in a new Lexicast application (from the manifest), whose
 * onCreate starts an empty Parse stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    static void idle() {
        // Runs every task queued on the main looper, including callbacks posted by background
        // saves. Without it, assertions would see state from before those callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the helpers search them.
        T a = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return a;
    }

    static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the button (or other text view) that shows the given text. */
    static void click(Activity a, String text) {
        find(a.getWindow().getDecorView(), text).performClick();
        idle();
    }

    static View find(View v, String text) {
        // Depth-first search in child order, matching a TextView on its exact text. The first
        // match wins, so with duplicate labels the earliest view in the tree is the one clicked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing matches, in which case click() fails with a NullPointerException
        // instead of skipping the step.
        return null;
    }

    /** Clicks the menu item with the given title, from the activity's own options menu. */
    static void clickMenu(Activity a, String title) {
        // A fresh menu is filled through the activity's own onCreateOptionsMenu on each call.
        // Every item with a matching title is clicked, and nothing is clicked when no title
        // matches.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((RoboMenuItem) menu.getItem(i)).click();
            }
        }
        idle();
    }

    static AlertDialog dialog() {
        // This is the latest AlertDialog of the run, which may be one left from an earlier step.
        // Tests compare instances where that matters.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Signs up through the sign-up screen; the new user is then the current one. */
    static MyParseUser signUp(String username, String email, String password) {
        SignupActivity s = start(SignupActivity.class);
        type(s, R.id.username, username);
        type(s, R.id.email, email);
        type(s, R.id.password, password);
        click(s, "Sign up");
        // The result is whatever user is current after the click, not anything read from the
        // screen.
        return (MyParseUser) ParseUser.getCurrentUser();
    }

    /** A fix from the GPS provider, made ageMillis ago: the last known one, and an update. */
    static Location locate(double latitude, double longitude, float accuracy, long ageMillis) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis() - ageMillis);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix becomes the GPS provider's last known location and is delivered to registered
        // listeners. idle() then lets their handling run.
        shadowOf(lm).simulateLocation(l);
        idle();
        return l;
    }

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    static final long HOUR = 60 * 60 * 1000;

    /** Signs up with an avatar and colour (set through the model); forgets the screens started. */
    static MyParseUser member(String name, int avatar, int color) {
        // The email is derived from the lower-cased name and the password is fixed, so logIn()
        // needs only the name.
        MyParseUser u = signUp(name, name.toLowerCase() + "@mail.example", "secret1");
        u.setAvatar(avatar);
        u.setAvatarColor(color);
        // The avatar fields are saved after sign-up in a separate save, and idle() completes that
        // save before the caller continues.
        u.saveInBackground(null);
        idle();
        // Sign-up starts the next screen. Clearing those recorded intents means next() in a test
        // sees only activities started afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return u;
    }

    /** Logs out, then logs a member in through the log-in screen. */
    static void logIn(String name) {
        // Logging out first makes the log-in screen act on a fresh session rather than on the
        // member signed up last.
        ParseUser.logOut();
        LoginActivity l = start(LoginActivity.class);
        type(l, R.id.username, name);
        type(l, R.id.password, "secret1");
        click(l, "Log in");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Saves a message of the current user, with the range of the given tab. */
    static MyParseMessage post(String text, double latitude, double longitude, int tab) {
        // The tab index selects the range from Toolbox.RANGE_RANGES, so tabs 0, 1 and 2 post with
        // the three ranges the feed's tabs list.
        MyParseMessage m = new MyParseMessage(text, new ParseGeoPoint(latitude, longitude), Toolbox.RANGE_RANGES[tab]);
        m.saveInBackground(null);
        idle();
        return m;
    }

    static ListView feedList(Activity feed, int tab) {
        // Each tab's list carries the tag 3000 plus its tab index; tab 1's list, for example, is
        // tagged 3001.
        return (ListView) feed.findViewById(R.id.pager).findViewWithTag(3000 + tab);
    }

    /** A list's own adapter, without the header and footer views. */
    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // ListView wraps its adapter once headers or footers are added. Unwrapping keeps row 0 as
        // the first data item.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView list, int i) {
        return adapter(list).getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message texts of a list's rows, or null before it has an adapter. */
    static List<String> texts(ListView list) {
        List<String> t = new ArrayList<>();
        // The adapter is checked on every pass, so a list without one yields no iterations instead
        // of throwing.
        for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++) {
            t.add(text(row(list, i), R.id.message_message));
        }
        // Returning null rather than an empty list lets tests tell a list that has not loaded yet
        // from one that loaded nothing.
        return list.getAdapter() == null ? null : t;
    }
}
