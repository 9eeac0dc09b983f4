/*
 * Checks the log-in and sign-up screens. Log-in lower-cases the username and can be submitted from
 * the keyboard. Resuming the log-in screen sends a signed-in user to the feed and otherwise drops
 * every push channel. The two forgot dialogs answer by email, and each screen's logo hides while a
 * soft keyboard takes space. forgot() and keyboard() hold the dialog and layout steps that several
 * tests repeat.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.parse.ParseUser;
import com.parse.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppCase {
    @Test
    public void logInLowerCasesTheUsernameAndTheGoKeySubmits() {
        // The account is signed up with a mixed-case name, yet logging in as ALICE finds it and
        // the stored username reads in lower case.
        signUp("Alice", "alice@x.com", "secret");
        ParseUser.logOut();
        LoginActivity login = start(LoginActivity.class);
        shadowOf(login).clearNextStartedActivities();
        type(login, R.id.username, "ALICE");
        type(login, R.id.password, "wrong1");
        click(login, "Log in");
        // A wrong password shows a titled failure dialog and starts no screen.
        assertEquals("Failed to login", shadowOf(dialog()).getTitle().toString());
        assertEquals("invalid login parameters", dialogMessage());
        assertNull(next(login));

        type(login, R.id.password, "secret");
        ((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        assertEquals("alice", ParseUser.getCurrentUser().getString("username"));
        assertEquals(MessagesActivity.class.getName(), next(login).getComponent().getClassName());
        // After a successful log-in the username field is cleared.
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void resumingOpensTheFeedForALoggedInUserElseDropsEveryPushChannel() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        PushService.subscribe(login, "a", MessagesActivity.class);
        PushService.subscribe(login, "b", MessagesActivity.class);
        // Pausing and then resuming runs onResume again with no user signed in, which unsubscribes
        // every channel, two in this case.
        c.pause().resume();
        assertTrue(PushService.getSubscriptions(login).isEmpty());
        assertNull(next(login));

        signUp("bob", "bob@x.com", "secret");
        shadowOf(login).clearNextStartedActivities();
        PushService.subscribe(login, "c", MessagesActivity.class);
        // With a user signed in, the same resume opens the feed instead and leaves the one channel
        // in place.
        c.pause().resume();
        assertEquals(MessagesActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(1, PushService.getSubscriptions(login).size());
    }

    @Test
    public void forgotUsernameFindsTheVisibleNameByEmail() {
        signUp("Bob", "bob@x.com", "secret");
        LoginActivity login = start(LoginActivity.class);
        // The lookup ignores the case of the email but answers with the name exactly as typed at
        // sign-up.
        assertEquals("Your username is: Bob", forgot(login, "Forgot username?", "Bob@X.com"));
        assertEquals("No user found with that email", forgot(login, "Forgot username?", "eve@x.com"));
        // An empty email gets a prompt rather than a lookup result.
        assertTrue(forgot(login, "Forgot username?", "").startsWith("Please enter your email"));
    }

    @Test
    public void forgotPasswordChecksTheEmail() {
        signUp("Bob", "bob@x.com", "secret");
        LoginActivity login = start(LoginActivity.class);
        assertEquals("Please check your email for further instructions", forgot(login, "Forgot password?", "bob@x.com"));
        assertEquals("Could not find that email", forgot(login, "Forgot password?", "eve@x.com"));
    }

    @Test
    public void theLogoHidesWhileTheKeyboardIsUpForAFormField() {
        keyboard(start(LoginActivity.class), R.id.password, R.id.loginLogo);
        keyboard(start(SignupActivity.class), R.id.email, R.id.signupLogo);
    }

    /** Opens a Forgot dialog, types the email, submits it and gives the answer shown. */
    private static String forgot(Activity a, String button, String email) {
        click(a, button);
        ((EditText) shadowOf(dialog()).getView()).setText(email);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return dialogMessage();
    }

    /** Focuses the field, then re-lays out, shrinks (keyboard up) and grows (keyboard down) the layout. */
    private static void keyboard(Activity a, int field, int logo) {
        View layout = a.findViewById(R.id.mainLayout);
        View image = a.findViewById(logo);
        assertTrue(a.findViewById(field).requestFocus());
        // The first two full-height passes must leave the logo visible. The 400 pass stands for
        // the keyboard being up and must hide it, and the last 800 pass must show it again.
        for (int height : new int[] {800, 800, 400, 800}) {
            layout.requestLayout();
            layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 480, height);
            assertEquals(height == 400 ? View.GONE : View.VISIBLE, image.getVisibility());
        }
    }
}
