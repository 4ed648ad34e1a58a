/*
 * Checks the start of the app. SplashActivity waits three seconds, then opens ScanActivity, and on
 * the way it loads the venues, the app version and the saved account into Common. A failed account
 * load must not stop the start. ScanActivity shows the server's error message and an update alert
 * when Common holds them.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Activities.SplashActivity;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start, and the scan screen it opens. */
public class StartTest extends AppTestSupport {

    @Test
    public void splashLoadsTheStartDataAndOpensScanActivity() throws Exception {
        // The version the backend reports, expected back in Common.CurrentVersion.
        backend.data.put("versionAndroid", 15);
        // A saved user ID makes the splash load that account; ID 7 is expected to be Jan.
        app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit().putInt("gebruikersID", 7).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 2.9 seconds nothing has started; the further 0.1 second reaches the splash's three
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = waitForStart(splash);
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, Common.horecas.size());
        assertEquals(Integer.valueOf(15), Common.CurrentVersion);
        assertEquals("Jan", Common.account.Naam);
        assertEquals(Common.deviceID, next.getStringExtra("deviceID"));
        assertFalse(Common.deviceID.isEmpty());
    }

    @Test
    public void aFailedLoadStillOpensScanActivity() throws Exception {
        // A Horecas value with a non-numeric entry makes the account load fail.
        backend.data.getJSONArray("accounts").getJSONObject(0).put("Horecas", "1;x;");
        app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit().putInt("gebruikersID", 7).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(ScanActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
    }

    @Test
    public void scanActivityAlertsTheServerErrorAndAnUpdate() {
        // Set before the screen is built, because ScanActivity shows both dialogs during setup.
        Common.ErrorMessage = "Onderhoud vanavond";
        Common.CurrentVersion = 15;
        Robolectric.buildActivity(ScanActivity.class).setup();
        // The update dialog is the last one shown, so the error dialog is searched among the
        // earlier ones.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(update).startsWith("Er is een nieuwe update beschikbaar!"));
        // The null check skips shown dialogs that have no standard message view.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && dialogText(d).equals("Onderhoud vanavond")));
    }
}
