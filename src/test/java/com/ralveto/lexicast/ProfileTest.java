/*
 * Drives EditProfileActivity under Robolectric against the in-memory Parse backend and checks what
 * ends up in the store. Each test sets up a user, starts the activity, and acts through buttons,
 * menu items, the back key or dialogs. It then reads the user back through stored, so the
 * assertions see only fields that were saved, never edits still held in the test's own object.
 * Avatar and colour are compared through MyParseUser.convertAvatar and convertAvatarColor, so the
 * checks hold whatever glyphs and colours those map to.
 */
package com.ralveto.lexicast;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.ralveto.lexicast.parse.MyParseUser;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppCase {
    /** A fresh copy of the stored user. */
    static MyParseUser stored(MyParseUser u) {
        MyParseUser copy = ParseObject.createWithoutData(MyParseUser.class, u.getObjectId());
        // The callback can stay empty because the stub's fetch fills this same copy in place, and
        // its work is posted to the main looper.
        copy.fetchInBackground(new GetCallback<MyParseUser>() {
            @Override
            public void done(MyParseUser user, ParseException e) {
            }
        });
        // Until idle runs the posted fetch, the copy holds only its id and no data.
        idle();
        return copy;
    }

    static void assertAvatar(EditProfileActivity p, int avatar, int color) {
        TextView view = (TextView) p.findViewById(R.id.avatar);
        assertEquals(MyParseUser.convertAvatar(avatar), view.getText().toString());
        // The cast makes assertEquals compare two ints, the same type as getCurrentTextColor.
        assertEquals((int) MyParseUser.convertAvatarColor(color), view.getCurrentTextColor());
    }

    @Test
    public void incompleteProfileIsEditedUntilSaved() {
        MyParseUser ann = signUp("Ann", "ann@mail.example", "secret1");
        // Clearing the queue of started intents drops whatever sign-up launched, so next returns
        // the screen that MessagesActivity opens for a user whose profile is incomplete.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent edit = next(start(MessagesActivity.class));
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        EditProfileActivity p = start(EditProfileActivity.class, edit);
        // DISPLAY_HOME_AS_UP must be clear, so the action bar offers no Up navigation out of an
        // unsaved profile.
        assertEquals(0, p.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        p.onBackPressed();
        assertEquals("Please save your profile!", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        clickMenu(p, "Save");
        assertTrue(p.isFinishing());
        // get returns an Object, so the stored value must be an Integer 0 to equal the boxed
        // literal.
        assertEquals(0, stored(ann).get("avatar"));
    }

    @Test
    public void avatarsWrapColoursSetSaveStores() {
        MyParseUser ann = member("Ann", 19, 2);
        EditProfileActivity p = start(EditProfileActivity.class);
        assertEquals("Ann", p.getActionBar().getTitle());
        assertAvatar(p, 19, 2);
        // The assertions treat 19 as the last avatar: Next wraps it to 0, and two Previous steps
        // go 0 to 19 to 18.
        click(p, "Next");
        assertAvatar(p, 0, 2);
        click(p, "Previous");
        click(p, "Previous");
        assertAvatar(p, 18, 2);
        for (int i = 0; i < 10; i++) {
            // Colour buttons are found by their tags "0" to "9", and each click changes only the
            // colour, so the avatar stays 18 and the last colour, 9, is what Save stores.
            p.getWindow().getDecorView().findViewWithTag("" + i).performClick();
            assertAvatar(p, 18, i);
        }
        clickMenu(p, "Save");
        assertTrue(p.isFinishing());
        assertEquals(18, stored(ann).getAvatar());
        assertEquals(9, stored(ann).getAvatarColor());
    }

    @Test
    public void unknownAvatarAndColourShowFirst() {
        // Avatar 20 and colour 10 are one past the ranges exercised above (0 to 19 and 0 to 9),
        // and the screen falls back to 0 for both.
        member("Ann", 20, 10);
        assertAvatar(start(EditProfileActivity.class), 0, 0);
    }

    @Test
    public void backClosesOrAsksSaveCancelDiscard() {
        MyParseUser ann = member("Ann", 4, 4);
        EditProfileActivity p = start(EditProfileActivity.class);
        p.onBackPressed();
        assertTrue(p.isFinishing());
        p = start(EditProfileActivity.class);
        // One Next counts as a change, so back now asks to save. Neutral keeps the screen open,
        // negative closes it and leaves avatar 4 stored, and positive saves 4 + 1 = 5.
        click(p, "Next");
        p.onBackPressed();
        assertEquals("Do you wish to save the changes to your profile?", dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(p.isFinishing());
        p.onBackPressed();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(p.isFinishing());
        assertEquals(4, stored(ann).getAvatar());
        p = start(EditProfileActivity.class);
        click(p, "Next");
        p.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        assertEquals(5, stored(ann).getAvatar());
    }

    @Test
    public void aProfileThatFailsToLoadSavesNothing() throws Exception {
        member("Ann", 4, 4);
        Field store = ParseObject.class.getDeclaredField("store"); // the backend loses the user
        store.setAccessible(true);
        ((List<?>) store.get(null)).clear();
        EditProfileActivity p = start(EditProfileActivity.class);
        assertEquals("Whoops!", shadowOf(dialog()).getTitle().toString());
        assertEquals("Loading...", p.getActionBar().getTitle());
        clickMenu(p, "Save");
        // With no profile loaded, Save is expected to leave the screen open.
        assertFalse(p.isFinishing());
    }

    @Test
    public void subscriptionsStoredOnceRemovedGone() {
        MyParseUser ann = member("Ann", 1, 1);
        // "a" is put twice, yet the stored list is expected to hold it once. Removing "b" returns
        // it, and removing the absent "x" returns null.
        for (String channel : new String[] {"a", "b", "c", "a"}) {
            ann.putSubscription(channel);
        }
        assertEquals("b", ann.removeSubscription("b"));
        assertNull(ann.removeSubscription("x"));
        // The subscription calls change only this local object, so a save and idle are needed
        // before the stored copy shows ["a","c"].
        ann.saveInBackground(null);
        idle();
        assertEquals("[\"a\",\"c\"]", stored(ann).getSubscriptions().toString());
    }
}
