/*
 * Tests the date-of-birth and terms screen shown after a scan. fillIn scans table code 1-1a and
 * opens AfterScanActivity with that table and a device id. It then types day, month and year, sets
 * the terms box and presses accept. A valid date with agreed terms starts MainActivity with the
 * same table and stores the birth year in login_prefs. A non-numeric month or an unticked box
 * shows an alert, starts nothing and stores no year.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.order2drink.Activities.AfterScanActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Models.Tafel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The verification after a scan. */
public class AfterScanTest extends AppTestSupport {

    private AfterScanActivity fillIn(String day, String month, String year, boolean agreed) {
        Tafel tafel = scanTable("1-1a");
        // The table is passed as the serializable extra "tafel", which the next screen must pass
        // on unchanged.
        Intent intent = new Intent(app, AfterScanActivity.class).putExtra("deviceID", "device-1").putExtra("tafel", tafel);
        AfterScanActivity verify = Robolectric.buildActivity(AfterScanActivity.class, intent).setup().get();
        ((EditText) verify.findViewById(R.id.et_dag)).setText(day);
        ((EditText) verify.findViewById(R.id.et_maand)).setText(month);
        ((EditText) verify.findViewById(R.id.et_jaar)).setText(year);
        ((CheckBox) verify.findViewById(R.id.cb_agreed)).setChecked(agreed);
        click(verify, R.id.bt_akkoord);
        return verify;
    }

    @Test
    public void aBirthDateAndTheTermsOpenTheMenu() {
        AfterScanActivity verify = fillIn("14", "3", "1995", true);
        Intent next = waitForStart(verify);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(1), ((Tafel) next.getSerializableExtra("tafel")).ID);
        // getInt falls back to 0 when no year is stored, so reading 1995 proves the year was
        // saved.
        assertEquals(1995, app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getInt("geboorteJaar", 0));
    }

    @Test
    public void aBadNumberOrUntickedTermsAlert() {
        // A month written as a word instead of a number is rejected as an invalid date.
        AfterScanActivity verify = fillIn("14", "maart", "1995", true);
        waitForAlert("Gelieve een geldige datum in te geven");
        assertNull(shadowOf(verify).getNextStartedActivity());

        verify = fillIn("14", "3", "1995", false);
        waitForAlert("Je moet akkoord gaan met de algemene voorwaarden!");
        assertNull(shadowOf(verify).getNextStartedActivity());
        // After both refused tries the year still reads as the default 0, so neither path saved
        // anything.
        assertEquals(0, app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getInt("geboorteJaar", 0));
    }
}
