/*
 * Checks the bill screen for a table with placed rounds: the listed rounds, the service cost of
 * each payment method, the tip field and its rounding, and what paying does. Each test places its
 * rounds through the support class, builds RekeningActivity itself and waits until the bill's list
 * has an adapter before reading any text. Paying by PIN is followed to the waiter call the test
 * backend records, and paying by iDeal to the payment link that is started. The link back from
 * iDeal is opened twice, once unpaid and once with the backend marked paid.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.BetaaldActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Activities.RekeningActivity;
import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The bill of the table's rounds. */
public class RekeningTest extends AppTestSupport {

    /** Table 2 with two rounds: 2 Pils (5.60) and 1 Cola (2.50). */
    private void placeTwoRounds() throws Exception {
        atTable("1-2a");
        // Pils costs 2.80 each, so this round is 5.60; with the Cola round the items come to 8.10,
        // the base of every total below.
        placeRound(cartItem("Pils", 2));
        placeRound(cartItem("Cola", 1));
    }

    /** The bill as the intent opens it, once its rounds are loaded. */
    private static RekeningActivity showBill(Intent intent) {
        RekeningActivity bill = Robolectric.buildActivity(RekeningActivity.class, intent).setup().get();
        // The adapter being set is the sign that loading finished; totals read earlier would not
        // yet hold the rounds.
        waitFor(() -> ((RecyclerView) bill.findViewById(R.id.lst_rekening)).getAdapter() != null);
        return bill;
    }

    private RekeningActivity openBill(Intent intent) throws Exception {
        placeTwoRounds();
        return showBill(intent);
    }

    @Test
    public void theBillListsTheRoundsAndCallsTheWaiter() throws Exception {
        saveBirthDate(1, 1, 1990);
        placeTwoRounds();
        // Both rounds must be on the selected table before the menu opens the bill.
        MainActivity main = openMain(Common.selectedTafel);
        assertEquals(2, Common.selectedTafel.Bestellingen.size());
        shadowOf(main).clickMenuItem(R.id.action_rekening);
        assertStarts(main, RekeningActivity.class);

        // Robolectric only records the started intent, so the bill is built here by hand; an empty
        // intent is the plain menu route, unlike the iDeal return link.
        RekeningActivity bill = showBill(new Intent());
        assertEquals(2, ((RecyclerView) bill.findViewById(R.id.lst_rekening)).getAdapter().getItemCount());
        click(bill, R.id.txt_betaling_extent_pin);
        // PIN adds 1.00 to the 8.10 of items, giving 9.10; the five-Pils test also adds 1.00.
        assertEquals(euro(1.00), text(bill, R.id.txt_service));
        assertEquals(euro(9.10), text(bill, R.id.txt_total));
        click(bill, R.id.bt_afrekenen);
        // The alert must be confirmed before the screen moves on to ScanActivity.
        pressOk(waitForAlert("De ober komt eraan!"));
        assertStarts(bill, ScanActivity.class);
        // The call carries the chosen method and the table number, not the scanned code.
        assertEquals("PIN", backend.waiterCalls.get(0).get("payMethod"));
        assertEquals("2", backend.waiterCalls.get(0).get("tafelNummer"));
    }

    @Test
    public void iDealChargesItsServicePerRoundAndTheTipRoundsUp() throws Exception {
        RekeningActivity bill = openBill(new Intent());
        click(bill, R.id.txt_betaling_extent_iDeal);
        // Two rounds at 0.79 each make 1.58, so the total is 8.10 plus 1.58, which is 9.68.
        assertEquals(euro(1.58), text(bill, R.id.txt_service));
        assertEquals(euro(9.68), text(bill, R.id.txt_total));
        ((CheckBox) bill.findViewById(R.id.cb_tip_afronden)).setChecked(true);
        // Rounding the tip up lifts 9.68 to the next whole euro, 10.00.
        assertEquals(euro(10.00), text(bill, R.id.txt_total));

        click(bill, R.id.bt_afrekenen);
        Intent payment = waitForStart(bill);
        // The link holds the rounded total, so the tip is paid with the rounds; the last test
        // opens a link of this form.
        assertEquals("order2drink://rekening?tafel=2&price=10.00", payment.getDataString());
    }

    @Test
    public void roundsOfTheSameItemKeepTheirOwnAmounts() throws Exception {
        atTable("1-2a");
        placeRound(cartItem("Pils", 2));
        placeRound(cartItem("Pils", 3));
        RekeningActivity bill = showBill(new Intent());
        click(bill, R.id.txt_betaling_extent_pin);
        // Five Pils at 2.80 are 14.00, plus 1.00 for PIN; a bill that kept only one round's amount
        // would show 6.60 or 9.40.
        assertEquals(euro(15.00), text(bill, R.id.txt_total));
    }

    @Test
    public void aTipThatCannotBeReadIsDroppedFromTheTotal() throws Exception {
        RekeningActivity bill = openBill(new Intent());
        click(bill, R.id.txt_betaling_extent_pin);
        EditText tip = bill.findViewById(R.id.et_tip);
        // A comma is read as the decimal sign: 9.10 plus a tip of 1.50 gives 10.60.
        enter(tip, "1,5");
        assertEquals(euro(10.60), text(bill, R.id.txt_total));
        // An empty tip adds nothing, and the field total_price must fall back to 9.10 as well as
        // the shown text.
        enter(tip, "");
        assertEquals(euro(9.10), text(bill, R.id.txt_total));
        assertEquals(9.10, bill.total_price, 0.001);
    }

    @Test
    public void payingNeedsAMethodAndAConnection() throws Exception {
        RekeningActivity bill = openBill(new Intent());
        click(bill, R.id.bt_afrekenen);
        waitForAlert("Je moet een betaalmethode selecteren");
        // Without a chosen method, no waiter call reaches the backend.
        assertTrue(backend.waiterCalls.isEmpty());

        goOffline();
        click(bill, R.id.txt_betaling_extent_pin);
        click(bill, R.id.bt_afrekenen);
        waitForToast("U heeft momenteel geen internet verbinding, probeer het later opnieuw!");
        // The button stays enabled after the offline failure, so the user can try again.
        assertTrue(bill.findViewById(R.id.bt_afrekenen).isEnabled());
    }

    @Test
    public void theReturnFromIDealIsChecked() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("order2drink://rekening?tafel=2&price=10.00"));
        // The manifest must route this VIEW link to RekeningActivity, or the return from the iDeal
        // payment would not reach the bill.
        assertEquals(RekeningActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        openBill(view);
        // The backend answers unpaid at first, so opening the link shows the payment error.
        waitForAlert("Er ging iets mis met de betaling, probeer het later opnieuw of roep de ober");

        backend.paid = true;
        // A new instance with the same link and the backend now paid goes on to BetaaldActivity;
        // the rounds placed above are still on the table.
        RekeningActivity paid = Robolectric.buildActivity(RekeningActivity.class, view).setup().get();
        assertStarts(paid, BetaaldActivity.class);
    }
}
