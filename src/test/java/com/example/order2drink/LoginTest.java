/*
 * Tests login, both reached from the scan screen's menu and through the login form alone, with the
 * backend fixture answering the account lookup. typeIn builds a fresh LoginActivity, fills both
 * fields and idles the main looper, so the form's validation has run before any click or
 * assertion. savedUser reads the stored user ID from the login_prefs preferences and returns 0
 * when none was written, which the failure tests use to show nothing was saved.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Activities.ui.login.LoginActivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the scan screen. */
public class LoginTest extends AppTestSupport {

    private LoginActivity typeIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private int savedUser() {
        return app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getInt("gebruikersID", 0);
    }

    @Test
    public void theScanMenuLogsInGreetsAndCloses() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertTrue(optionsMenu(scan).findItem(R.id.action_login).isVisible());
        shadowOf(scan).clickMenuItem(R.id.action_login);
        assertStarts(scan, LoginActivity.class);

        Common.horecas = DataBaseConnection.GetHoreca();
        LoginActivity login = typeIn("Jan", "geheim1");
        // Holding the getAccount call keeps the request pending, so the test can see the activity
        // still open. Counting down the release latch then lets the login finish.
        backend.held = "getAccount";
        click(login, R.id.login);
        assertFalse(login.isFinishing());
        backend.release.countDown();
        waitFor(login::isFinishing);
        assertEquals("Welkom Jan", ShadowToast.getTextOfLatestToast());
        // A successful login stores user ID 7 and loads the account with a balance of 25.0 into
        // Common.account.
        assertEquals(7, savedUser());
        assertEquals(Double.valueOf(25.0), Common.account.TeGoed);

        ScanActivity again = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A new scan screen hides the login item once an account has been stored.
        assertFalse(optionsMenu(again).findItem(R.id.action_login).isVisible());
    }

    @Test
    public void anUnknownNameShowsTheErrorAndStays() {
        LoginActivity login = typeIn("Onbekend", "geheim1");
        click(login, R.id.login);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the JSON parser's message for the missing Code key, and the screen stays
        // open.
        assertEquals("No value for Code", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(0, savedUser());
    }

    @Test
    public void aWrongPasswordDoesNotLogIn() {
        LoginActivity login = typeIn("Jan", "geheim2");
        click(login, R.id.login);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        // A wrong password leaves Common.account null and stores no user ID.
        assertEquals(null, Common.account);
        assertEquals(0, savedUser());
    }

    @Test
    public void thePasswordNeedsMoreThanThreeCharacters() {
        LoginActivity login = typeIn("Jan", " abc ");
        // " abc " has only three characters after trimming, so the button stays disabled with the
        // error shown. "abcd" has four characters and enables it.
        assertFalse(login.findViewById(R.id.login).isEnabled());
        assertEquals(login.getString(R.string.invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        ((EditText) login.findViewById(R.id.password)).setText("abcd");
        assertTrue(((Button) login.findViewById(R.id.login)).isEnabled());
    }
}
