/*
 * Drives the QR scanner of ScanActivity with decoded codes and checks where each kind of code
 * leads: verification, the menu, master mode, a toast that only confirms the code, or nothing. The
 * scanner fragment is taken from the navigation host and fed zxing Results directly, so no camera
 * is involved. Venue data goes from DataBaseConnection into Common.horecas, and tests that change
 * opening hours in the backend data reload it before they scan. Login state is set before the
 * scan, either through a saved birth date or through DataBaseConnection.GetAccount.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.order2drink.Activities.AfterScanActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.Utils.Common;
import com.example.order2drink.ui.scan.ScanFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/** A table's QR code scanned, and the Kaart tab. */
public class ScanTest extends AppTestSupport {
    /**
     * Set by openScanner and read by the helpers that wait for the next started screen.
     */
    private ScanActivity scan;

    private ScanFragment openScanner() {
        // Venues are loaded only when the list is empty, so a test that changes the backend's
        // venue data must reload Common.horecas itself, as the opening-hours tests do.
        if (Common.horecas.isEmpty()) Common.horecas = DataBaseConnection.GetHoreca();
        // The deviceID extra is passed the way the splash screen passes it in StartTest.
        scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("deviceID", "device-1")).setup().get();
        // The scanner sits in the nav host's child fragment manager, not in the activity's own
        // manager, and it is the first fragment there.
        return (ScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_scan)
                .getChildFragmentManager().getFragments().get(0);
    }

    /** Scans the code without a saved birth date: the table goes on to verification. */
    private Tafel scanned(String code) {
        // handleResult takes a decoded zxing result in the same form the camera view delivers one.
        openScanner().handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        Intent next = waitForStart(scan);
        assertEquals(AfterScanActivity.class.getName(), next.getComponent().getClassName());
        waitFor(scan::isFinishing); // the scan's worker thread finishes the screen after starting the next
        return (Tafel) next.getSerializableExtra("tafel");
    }

    /** Opening hours "HH:mm-HH:mm" from now plus the given minutes. */
    private void setOpeningHours(int horecaIndex, int fromMinutes, int tillMinutes) throws Exception {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // floorMod keeps the minute within one day when the offset goes below zero or past 1440:
        // at 23:30 (1410), plus 60 gives 30, which is 00:30; at 00:00, minus 1 gives 1439, which
        // is 23:59.
        int from = Math.floorMod(minute + fromMinutes, 1440);
        int till = Math.floorMod(minute + tillMinutes, 1440);
        JSONObject horeca = backend.data.getJSONArray("horecas").getJSONObject(horecaIndex);
        // Written into the second venue's Tijdslot; for example, 570 and 630 give 09:30-10:30.
        horeca.put("Tijdslot", String.format(Locale.ROOT, "%02d:%02d-%02d:%02d", from / 60, from % 60, till / 60, till % 60));
    }

    @Test
    public void aTableCodeOpensVerificationWithoutABirthDate() {
        // The code 1-1a resolves to table ID 1 with number 1.
        Tafel tafel = scanned("1-1a");
        assertEquals(Integer.valueOf(1), tafel.ID);
        assertEquals("1", tafel.Number);
    }

    @Test
    public void aTableCodeOpensTheMenuWithABirthDate() {
        saveBirthDate(1, 1, 1990);
        // A leading # in the code still resolves to table ID 2.
        openScanner().handleResult(new Result("#1-2a", null, null, BarcodeFormat.QR_CODE));
        Intent next = waitForStart(scan);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(2), ((Tafel) next.getSerializableExtra("tafel")).ID);
    }

    @Test
    public void aMasterCodeOpensMasterModeAtTableZero() {
        // The master code gives table ID 0 of venue 2 and sets the master flag in Common.
        Tafel tafel = scanned("2-Master-1");
        assertTrue(Common.IsMaster);
        assertEquals(Integer.valueOf(0), tafel.ID);
        assertEquals(Integer.valueOf(2), tafel.HorecaID);
    }

    @Test
    public void aNoLoginTableIsOnlyConfirmed() {
        openScanner().handleResult(new Result("1-3a", null, null, BarcodeFormat.QR_CODE));
        // This table is only confirmed with a toast, and no next screen is started.
        waitFor(() -> "De gescande QR-Code is geldig!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void anUnknownCodeKeepsScanning() throws Exception {
        openScanner().handleResult(new Result("9-99z", null, null, BarcodeFormat.QR_CODE));
        // An unknown code starts nothing that could be waited for, so the sleep gives the scan's
        // worker thread time to answer before the checks.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(scan).getNextStartedActivity());
        // The screen must stay open so that scanning can go on.
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void aClosedVenueAlertsAndItsAdminMayEnter() throws Exception {
        // The venue opens in an hour and closes in two, so the current time falls outside its
        // hours.
        setOpeningHours(1, 60, 120);
        // Reloaded because openScanner only loads venues when none are held.
        Common.horecas = DataBaseConnection.GetHoreca();
        openScanner().handleResult(new Result("2-1a", null, null, BarcodeFormat.QR_CODE));
        waitForAlert("De kroeg is nog niet open!");
        assertNull(shadowOf(scan).getNextStartedActivity());

        // With this account logged in, the same code passes the closed venue and reaches
        // verification at table ID 4.
        DataBaseConnection.GetAccount("Piet", "tapper99");
        assertEquals(Integer.valueOf(4), scanned("2-1a").ID);
    }

    @Test
    public void openingHoursMayRunPastMidnight() throws Exception {
        // The window runs from now until a minute ago, so it covers all but one minute; except at
        // exactly 00:00, its end is before its start.
        setOpeningHours(1, 0, -1);
        assertEquals(Integer.valueOf(4), scanned("2-1a").ID);
    }

    @Test
    public void fiveTapsOfAnAccessLevelFourAccountOpenTheTestTable() {
        Common.horecas = DataBaseConnection.GetHoreca();
        // With this account logged in, five taps on the scanner view, not a scan, start
        // verification for the test table.
        DataBaseConnection.GetAccount("Beheer", "beheer123");
        openScanner();
        for (int i = 0; i < 5; i++) scan.findViewById(R.id.zxscan).performClick();
        Intent next = waitForStart(scan);
        assertEquals(AfterScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1-TestDBUser-1a", ((Tafel) next.getSerializableExtra("tafel")).QRCode);
    }

    @Test
    public void theKaartTabShowsItsText() {
        openScanner();
        ((BottomNavigationView) scan.findViewById(R.id.nav_view_scan)).setSelectedItemId(R.id.navigation_kaart);
        // Runs the pending fragment switch so the Kaart text is in the view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This is home fragment", ((TextView) scan.findViewById(R.id.text_kaart)).getText().toString());
    }
}
