package com.ralveto.lexicast;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ralveto.lexicast.parse.MyParseChat;
import com.ralveto.lexicast.parse.MyParseComment;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.tools.Toolbox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        assertTrue(ParseObject.createWithoutData(MyParseMessage.class, "x") instanceof MyParseMessage);
        assertTrue(ParseObject.createWithoutData(MyParseChat.class, "x") instanceof MyParseChat);
        assertTrue(ParseObject.createWithoutData(MyParseComment.class, "x") instanceof MyParseComment);
        assertNull(ParseUser.getCurrentUser());
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertNotNull(welcome.findViewById(R.id.tutorialPages));
    }

    @Test
    public void firstLaunchShowsFourPagesThenLogInEndsTheTutorial() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.tutorialPages);
        PagerAdapter pages = pager.getAdapter();
        assertEquals(4, pages.getCount());
        int[] walks = {R.drawable.walk1_1920, R.drawable.walk2_1920, R.drawable.walk3_1920, R.drawable.walk4_1920};
        View page = null;
        for (int i = 0; i < 4; i++) {
            page = (View) pages.instantiateItem(pager, i);
            ImageView image = (ImageView) page.findViewById(R.id.tutorial_image);
            assertEquals(walks[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(i == 3, find(page, "Sign up") != null);
        }
        assertNull(next(welcome));
        find(page, "Log in").performClick();
        Intent login = next(welcome);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.hasExtra("welcomeSignup"));

        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(later).getComponent().getClassName());
        assertNull(((ViewPager) later.findViewById(R.id.tutorialPages)).getAdapter());
    }
}
