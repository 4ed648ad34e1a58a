package com.example.order2drink;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Activities.SplashActivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.StubBackend;

/**
 * Starts the app as a user would: the stand-in backend of stubs/backend on a free loopback port,
 * DataBaseConnection.URL pointed at it, then SplashActivity under Robolectric, its three seconds and
 * its loading, and the screen it opens. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubBackend backend = new StubBackend().start(0);
        DataBaseConnection.URL = backend.url();
        System.out.println("Backend stand-in at " + backend.url());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, next).setup().get();
        System.out.println("Opened " + screen.getClass().getSimpleName() + ": \"" + screen.getSupportActionBar().getTitle() + "\"");
        System.out.println("Venues loaded: " + Common.horecas.size() + ", receipts of this device: " + Common.Receipts.size());
        backend.stop();
    }
}
