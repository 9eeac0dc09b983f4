package com.ralveto.lexicast;

import com.parse.ParseUser;
import com.ralveto.lexicast.tools.Toolbox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WelcomeTest extends AppCase {
    @Test
    public void startLoadsTheFontAndParseAndOpensTheLauncherScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Lexicast);
        assertNotNull(Toolbox.LexiTypeface);
        assertNull(ParseUser.getCurrentUser());
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertNotNull(welcome.findViewById(R.id.tutorialPages));
    }
}
