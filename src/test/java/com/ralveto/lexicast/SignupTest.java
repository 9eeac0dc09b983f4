/*
 * Drives SignupActivity through its form and checks the dialog it shows, the user it leaves as
 * current, and the activity it starts next. form starts a fresh activity, types all three fields
 * and clicks Sign up, so each test reads the outcome from dialog and user state afterwards.
 */
package com.ralveto.lexicast;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.widget.EditText;

import com.parse.ParseUser;
import com.ralveto.lexicast.parse.MyParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupTest extends AppCase {
    @Test
    public void checksRunInOrderUntilTheFirstFailure() {
        // The checks run username, then email, then password. With all three wrong, only the
        // username message shows, and a 5-character password fails only once the other two pass.
        form("", "", "");
        assertEquals("Please enter a username", dialogMessage());
        form("Alice", "", "123");
        assertEquals("Please enter an email address", dialogMessage());
        SignupActivity s = form("Alice", "alice@x.com", "12345");
        assertEquals("Password must be at least 6 characters in length", dialogMessage());
        // A rejected form leaves no current user and starts no activity.
        assertNull(ParseUser.getCurrentUser());
        assertNull(next(s));
    }

    @Test
    public void aGoodFormCreatesTheLowerCasedAccountAndOpensTheFeed() {
        SignupActivity s = form("Alice", "alice@x.com", "123456");
        MyParseUser user = (MyParseUser) ParseUser.getCurrentUser();
        // The username is stored lower-cased, "Alice" becoming "alice", while the typed form is
        // kept as the visible name.
        assertEquals("alice", user.getString("username"));
        assertEquals("Alice", user.getVisibleName());
        assertEquals("alice@x.com", user.getString("email"));
        Dialog verifying = ShadowDialog.getLatestDialog();
        // The latest dialog must be a ProgressDialog that is no longer showing by the time sign-up
        // ends.
        assertTrue(verifying instanceof ProgressDialog && !verifying.isShowing());
        assertEquals(MessagesActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void aTakenUsernameInAnotherCaseFailsToSignUp() {
        MyParseUser alice = signUp("alice", "alice@x.com", "123456");
        // Since usernames are lowered, "ALICE" clashes with the existing "alice", and the failure
        // leaves the first user as current.
        form("ALICE", "other@x.com", "654321");
        assertEquals("Failed to signup", shadowOf(dialog()).getTitle().toString());
        assertEquals("username alice already taken", dialogMessage());
        assertSame(alice, ParseUser.getCurrentUser());
    }

    @Test
    public void showHidePassword() {
        SignupActivity s = start(SignupActivity.class);
        EditText password = (EditText) s.findViewById(R.id.password);
        type(s, R.id.password, "secret");
        click(s, "show password");
        // Showing switches to plain text and keeps the cursor at the end, 6 for "secret". Hiding
        // restores the password variation with the default typeface, and the toggle reads show
        // password again.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        assertEquals(6, password.getSelectionStart());
        click(s, "hide password");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertEquals(Typeface.DEFAULT, password.getTypeface());
        assertNotNull(find(s.getWindow().getDecorView(), "show password"));
    }

    /** Fills in and sends the sign-up form. */
    private static SignupActivity form(String username, String email, String password) {
        SignupActivity s = start(SignupActivity.class);
        type(s, R.id.username, username);
        type(s, R.id.email, email);
        type(s, R.id.password, password);
        click(s, "Sign up");
        return s;
    }
}
