/*
 * Tests BetaaldActivity, the screen shown after a payment. Opening it empties Common.CartItems.
 * Its scan button then starts ScanActivity and finishes, or in master mode starts MainActivity for
 * the table with ID 0.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.order2drink.Activities.BetaaldActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The screen after a payment. */
public class BetaaldTest extends AppTestSupport {

    @Test
    public void aPaymentEmptiesTheCartAndTheGuestScansAgain() throws Exception {
        atTable("1-2a");
        Common.CartItems.add(cartItem("Pils", 2));
        BetaaldActivity paid = Robolectric.buildActivity(BetaaldActivity.class).setup().get();
        // The cart filled just before is empty as soon as setup has run, before any click.
        assertTrue(Common.CartItems.isEmpty());
        click(paid, R.id.bt_scannen);
        assertStarts(paid, ScanActivity.class);
        assertTrue(paid.isFinishing());
    }

    @Test
    public void inMasterModeItGoesBackToTableZero() {
        atTable("1-2a");
        Common.IsMaster = true;
        BetaaldActivity paid = Robolectric.buildActivity(BetaaldActivity.class).setup().get();
        click(paid, R.id.bt_scannen);
        Intent next = waitForStart(paid);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // In master mode the next screen gets table ID 0 instead of a new scan.
        assertEquals(Integer.valueOf(0), ((Tafel) next.getSerializableExtra("tafel")).ID);
    }
}
