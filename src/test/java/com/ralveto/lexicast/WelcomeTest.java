/*
 * Checks the launch path. The Robolectric application must be Lexicast, the typeface must be
 * loaded, the Parse subclasses registered, MessagesActivity set as the push target, and nobody
 * logged in. WelcomeActivity must show a four-page tutorial on first launch only. Pages are built
 * by asking the pager's own adapter to instantiate each position, so they can be checked without
 * swiping. Later WelcomeActivity instances in the same test show that once the tutorial has led to
 * LoginActivity, a new launch goes straight there.
 */
package com.ralveto.lexicast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.PushService;
import com.ralveto.lexicast.parse.MyParseChat;
import com.ralveto.lexicast.parse.MyParseComment;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.tools.Toolbox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppCase {
    @Test
    public void startLoadsTheFontAndParseAndOpensTheLauncherScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Lexicast);
        assertNotNull(Toolbox.LexiTypeface);
        // The stub's createWithoutData builds the class registered under the name and throws for
        // an unregistered one, so getting each subclass back proves registration happened at
        // start.
        assertTrue(ParseObject.createWithoutData(MyParseMessage.class, "x") instanceof MyParseMessage);
        assertTrue(ParseObject.createWithoutData(MyParseChat.class, "x") instanceof MyParseChat);
        assertTrue(ParseObject.createWithoutData(MyParseComment.class, "x") instanceof MyParseComment);
        assertNull(ParseUser.getCurrentUser());
        // defaultActivity is read by reflection from the stub PushService's static field.
        assertEquals(MessagesActivity.class, ReflectionHelpers.getStaticField(PushService.class, "defaultActivity"));
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertNotNull(welcome.findViewById(R.id.tutorialPages));
    }

    @Test
    public void firstLaunchShowsFourPagesThenLogInEndsTheTutorial() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        int[] walks = {R.drawable.walk1_1920, R.drawable.walk2_1920, R.drawable.walk3_1920, R.drawable.walk4_1920};
        assertEquals(4, pager(welcome).getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            ImageView image = (ImageView) page(welcome, i).findViewById(R.id.tutorial_image);
            // Each page's image is checked by the drawable resource it was created from, walk1 to
            // walk4 in order.
            assertEquals(walks[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            // Only the last page, index 3, carries the Sign up button.
            assertEquals(i == 3, find(page(welcome, i), "Sign up") != null);
        }
        assertNull(next(welcome));
        find(page(welcome, 3), "Log in").performClick();
        Intent login = next(welcome);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Log in carries no welcomeSignup extra, unlike Sign up in the next test.
        assertFalse(login.hasExtra("welcomeSignup"));

        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(later).getComponent().getClassName());
        // The second WelcomeActivity opens LoginActivity at once and never gets a pager adapter,
        // so the finished tutorial is remembered.
        assertNull(pager(later).getAdapter());
    }

    @Test
    public void signUpOpensLogInWhichOpensSignUpOnce() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        find(page(welcome, 3), "Sign up").performClick();
        Intent intent = next(welcome);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("welcomeSignup", false));

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // Opened with welcomeSignup, LoginActivity starts SignupActivity at once. After a pause
        // and resume it starts nothing more, so the extra is acted on once.
        assertEquals(SignupActivity.class.getName(), next(login.get()).getComponent().getClassName());
        login.pause().resume();
        assertNull(next(login.get()));

        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(later).getComponent().getClassName());
    }

    private static ViewPager pager(WelcomeActivity welcome) {
        return (ViewPager) welcome.findViewById(R.id.tutorialPages);
    }

    /** The tutorial page at the given position, made by the pager's own adapter. */
    private static View page(WelcomeActivity welcome, int position) {
        // The object returned by instantiateItem is cast to View, so the adapter must return the
        // page view itself.
        return (View) pager(welcome).getAdapter().instantiateItem(pager(welcome), position);
    }
}
