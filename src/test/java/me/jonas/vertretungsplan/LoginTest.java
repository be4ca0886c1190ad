/*
 * Drives LoginActivity reached from a fresh SplashScreen by typing into its two fields, clicking
 * the button and settling. It checks that empty or wrong input shows the error message and leaves
 * the login flag unset, and that the right pair sets it and opens FirstStartActivity.
 */
package me.jonas.vertretungsplan;

import android.support.design.widget.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private LoginActivity login;

    /**
     * The fields are reached through their TextInputLayouts; settle after the click waits for the
     * login's background work and its posted result.
     */
    private void enter(String user, String password) throws Exception {
        ((TextInputLayout) login.findViewById(R.id.LoginUserName)).getEditText().setText(user);
        ((TextInputLayout) login.findViewById(R.id.LoginPassword)).getEditText().setText(password);
        login.findViewById(R.id.LoginButton).performClick();
        settle();
    }

    @Test
    public void wrongOrEmptyLoginShowsSnackbarAndStoresNothing() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        login = (LoginActivity) launchStarted();
        enter("", "");
        assertTrue(screen(login.getWindow().getDecorView()).contains("Benutzername oder Passwort sind falsch"));
        enter("LOGIN_USER", "falsch");
        // contains rather than getBoolean, so even a stored false fails the check: a failed login
        // writes no flag at all.
        assertFalse(preferences().contains(SplashScreen.LOGINSTATUS));
        // Neither failed attempt started an activity.
        assertNull(launchStarted());
    }

    @Test
    public void checkedLoginIsStoredAndOpensFirstStartGuide() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        login = (LoginActivity) launchStarted();
        enter("LOGIN_USER", "LOGIN_PASSWORD");
        assertTrue(preferences().getBoolean(SplashScreen.LOGINSTATUS, false));
        assertTrue(launchStarted() instanceof FirstStartActivity);
    }
}
