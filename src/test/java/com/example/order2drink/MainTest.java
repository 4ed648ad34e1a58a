/*
 * Tests MainActivity as opened after a scan: its title, which menu items are visible, the age
 * check against a stored birth date, the account item, and master mode. Most tests save a birth
 * date first, because the activity checks it when it opens. Results are read back from Common's
 * static fields and from the activity's title and options menu.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.example.order2drink.Activities.AfterScanActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

/** The venue's screen after the scan. */
public class MainTest extends AppTestSupport {

    @Test
    public void theTablesVenueOpensWithItsMenu() {
        saveBirthDate(1, 1, 1990);
        MainActivity main = openMain(scanTable("1-2a"));
        assertTrue(Common.Is18);
        assertEquals(Integer.valueOf(1), Common.selectedHoreca.ID);
        // The code 1-2a selects venue ID 1, and the title names table 2.
        assertEquals("Bestellen tafel 2", title(main));
        Menu menu = optionsMenu(main);
        // For a guest with no master mode and no account, both the table picker and the account
        // item stay hidden.
        assertFalse(menu.findItem(R.id.tafel).isVisible());
        assertFalse(menu.findItem(R.id.action_account).isVisible());
    }

    @Test
    public void theEighteenthBirthdayCounts() {
        // A birth date exactly eighteen years ago counts as adult, and one day later does not, so
        // the birthday itself already counts.
        LocalDate birthday = LocalDate.now().minusYears(18);
        saveBirthDate(birthday.getDayOfMonth(), birthday.getMonthValue(), birthday.getYear());
        openMain(scanTable("1-2a"));
        assertTrue(Common.Is18);

        LocalDate tomorrow = birthday.plusDays(1);
        saveBirthDate(tomorrow.getDayOfMonth(), tomorrow.getMonthValue(), tomorrow.getYear());
        openMain(scanTable("1-2a"));
        assertFalse(Common.Is18);
    }

    @Test
    public void aBadBirthDateAlertsAndGoesBackToVerification() {
        // The 31st of February is not a valid date. The activity alerts, sends the user back to
        // AfterScanActivity and sets the stored day to 0, which the default of -1 tells apart from
        // an absent value.
        saveBirthDate(31, 2, 2000);
        MainActivity main = openMain(scanTable("1-2a"));
        pressOk(waitForAlert("De geboortedatum die je hebt ingegeven is incorrect, geeft deze opnieuw in!"));
        assertStarts(main, AfterScanActivity.class);
        assertEquals(0, app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getInt("geboorteDag", -1));
    }

    @Test
    public void anAccountOfTheVenueGetsTheAccountMenuAndOthersLoseIt() {
        saveBirthDate(1, 1, 1990);
        Tafel tafel = scanTable("1-2a");
        DataBaseConnection.GetAccount("Jan", "geheim1");
        // The first account makes the account item visible. After the second account, reopening
        // hides the item and leaves Common.account null.
        assertTrue(optionsMenu(openMain(tafel)).findItem(R.id.action_account).isVisible());

        DataBaseConnection.GetAccount("Piet", "tapper99");
        assertFalse(optionsMenu(openMain(tafel)).findItem(R.id.action_account).isVisible());
        assertEquals(null, Common.account);
    }

    @Test
    public void masterModePicksATableByNumber() {
        saveBirthDate(1, 1, 1990);
        Common.horecas = DataBaseConnection.GetHoreca();
        Common.IsMaster = true;
        // With IsMaster set and a table ID of 0, the title asks the user to pick a table, and the
        // venue's pay methods lack that one entry.
        MainActivity main = openMain(new Tafel(0, 1, "", "", new java.util.ArrayList<>(), "1-Master-1", 0));
        assertEquals("Selecteer tafel", title(main));
        assertFalse(Common.selectedHoreca.PayMethods.contains("iDeal"));

        Menu menu = optionsMenu(main);
        assertTrue(menu.findItem(R.id.tafel).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.tafel));
        // Confirming the picker with nothing entered leaves the title unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Selecteer tafel", title(main));
        main.onOptionsItemSelected(menu.findItem(R.id.tafel));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(picker).getView()).setText("2");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Bestellen tafel 2".equals(String.valueOf(title(main))));
        assertEquals(Integer.valueOf(2), Common.selectedTafel.ID);
    }

    @Test
    public void aMasterCodeOfAnUnknownVenueGoesBackToScanning() {
        saveBirthDate(1, 1, 1990);
        Common.horecas = DataBaseConnection.GetHoreca();
        Common.IsMaster = true;
        Intent intent = new Intent(app, MainActivity.class).putExtra("deviceID", "device-1")
                .putExtra("tafel", new Tafel(0, 9, "", "", new java.util.ArrayList<>(), "9-Master-1", 0));
        // An activity that finishes in onCreate goes on to onDestroy, with no onStart.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        // Venue 9 in the master code sends the user back to ScanActivity, and the activity
        // finishes while still in onCreate.
        assertStarts(main, ScanActivity.class);
        assertTrue(main.isFinishing());
    }
}
