/*
 * Tests CartActivity against the stub backend. openCart scans a table code, loads the venue and
 * menu, fills Common.CartItems from name and amount pairs and opens the cart. lastOrder reads the
 * newest order the backend holds. The tests cover placing an order from MainActivity and in master
 * mode, and service costs per payment method. They also cover the tip checkbox and field, paying
 * from credit and the bill for a table with earlier rounds. The rest cover the checks before an
 * order goes out, the cart rows, and the iDEAL round trip through a return link.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.BetaaldActivity;
import com.example.order2drink.Activities.CartActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Adapter.CartItemAdapter;
import com.example.order2drink.Adapter.CartItemViewHolder;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.Utils.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The cart, its payment methods, tip and total, and placing the order. */
public class CartTest extends AppTestSupport {

    /**
     * The arguments alternate name and amount, so ("Pils", 1, "Cola", 2) gives two lines; an odd
     * count fails on the missing amount.
     */
    private CartActivity openCart(String qrCode, Object... nameAndAmount) throws Exception {
        atTable(qrCode);
        // The cart is cleared first so it holds only the given lines.
        Common.CartItems.clear();
        for (int i = 0; i < nameAndAmount.length; i += 2) {
            Common.CartItems.add(cartItem((String) nameAndAmount[i], (Integer) nameAndAmount[i + 1]));
        }
        return Robolectric.buildActivity(CartActivity.class).setup().get();
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray orders = backend.data.getJSONArray("orders");
        // The newest order is taken as the last element of the backend's orders array.
        return orders.getJSONObject(orders.length() - 1);
    }

    @Test
    public void anOrderIsPlacedAndTheGuestScansAgain() throws Exception {
        saveBirthDate(1, 1, 1990);
        MainActivity main = openMain(scanTable("1-2a"));
        Common.CartItems.add(cartItem("Pils", 2));
        // Robolectric records the started activity without launching it, so the test builds its
        // own CartActivity next.
        shadowOf(main).clickMenuItem(R.id.action_cart);
        assertStarts(main, CartActivity.class);

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        click(cart, R.id.txt_betaling_extent_pin);
        ((EditText) cart.findViewById(R.id.et_comment)).setText("zonder ijs & snel");
        click(cart, R.id.bt_bestellen);
        pressOk(waitForAlert("Je bestelling is geplaatst en wordt zsm gebracht!"));
        assertStarts(cart, ScanActivity.class);

        JSONObject order = lastOrder();
        // The comment keeps "&" and its spaces through the request, and PIN is stored as the pay
        // method.
        assertEquals("zonder ijs & snel", order.getString("Comment"));
        assertEquals("PIN", order.getString("PayMethod"));
        assertEquals(2, order.getJSONArray("Lines").getJSONObject(0).getInt("Quantity"));
        assertTrue(Common.CartItems.isEmpty());
    }

    @Test
    public void aMasterOrderGoesBackToTableZero() throws Exception {
        Common.IsMaster = true;
        CartActivity cart = openCart("1-2a", "Pils", 1);
        click(cart, R.id.txt_betaling_extent_contant);
        click(cart, R.id.bt_bestellen);
        pressOk(waitForAlert("Je bestelling is geplaatst en wordt zsm gebracht!"));
        Intent next = waitForStart(cart);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(0), ((Tafel) next.getSerializableExtra("tafel")).ID);
    }

    @Test
    public void serviceCostsFollowThePaymentMethod() throws Exception {
        CartActivity cart = openCart("1-2a", "Pils", 2);
        click(cart, R.id.txt_betaling_extent_iDeal);
        // From these figures: with the flag set, PIN adds 0.50 and iDEAL 0.79 to the 5.60 that PIN
        // costs with the flag off. With the flag off, iDEAL still adds 0.29.
        assertEquals(euro(0.79), text(cart, R.id.txt_service));
        assertEquals(euro(6.39), text(cart, R.id.txt_total));
        click(cart, R.id.txt_betaling_extent_pin);
        assertEquals(euro(6.10), text(cart, R.id.txt_total));

        // Only carts opened after this change see it, because openCart reloads the venues through
        // scanTable.
        backend.data.getJSONArray("horecas").getJSONObject(0).put("ServiceKostenVisible", 0);
        cart = openCart("1-2a", "Pils", 2);
        click(cart, R.id.txt_betaling_extent_pin);
        assertEquals(euro(5.60), text(cart, R.id.txt_total));
        click(cart, R.id.txt_betaling_extent_iDeal);
        assertEquals(euro(5.89), text(cart, R.id.txt_total));
    }

    @Test
    public void theTipRoundsUpOrIsTypedButNeverNegative() throws Exception {
        CartActivity cart = openCart("1-2a", "Pils", 2);
        click(cart, R.id.txt_betaling_extent_pin);
        ((CheckBox) cart.findViewById(R.id.cb_tip_afronden)).setChecked(true);
        // Rounding up takes 6.10 to the next whole euro, 7.00, and unticking the box restores
        // 6.10.
        assertEquals(euro(7.00), text(cart, R.id.txt_total));
        ((CheckBox) cart.findViewById(R.id.cb_tip_afronden)).setChecked(false);
        assertEquals(euro(6.10), text(cart, R.id.txt_total));

        EditText tip = cart.findViewById(R.id.et_tip);
        // enter focuses, types and then leaves the field, and the typed 1.5 raises 6.10 to 7.60.
        enter(tip, "1.5");
        assertEquals(euro(7.60), text(cart, R.id.txt_total));
        // A negative tip is reset to a zero euro amount in the field, and the total falls back to
        // 6.10.
        enter(tip, "-2");
        assertEquals(euro(0), tip.getText().toString());
        assertEquals(euro(6.10), text(cart, R.id.txt_total));

        // A comma decimal counts like a dot, giving 7.60 again. Switching to iDEAL keeps the tip,
        // 6.39 + 1.50 = 7.89, which total_price also holds.
        enter(tip, "1,5");
        assertEquals(euro(7.60), text(cart, R.id.txt_total));
        click(cart, R.id.txt_betaling_extent_iDeal);
        assertEquals(euro(7.89), text(cart, R.id.txt_total));
        assertEquals(Double.valueOf(7.89), cart.total_price, 0.001);
    }

    @Test
    public void creditIsOfferedAboveTheTotalAndPaysTheOrder() throws Exception {
        // Jan's credit of 25.00 minus the 6.10 for two Pils gives the 18.9 checked below.
        Common.horecas = DataBaseConnection.GetHoreca();
        DataBaseConnection.GetAccount("Jan", "geheim1");
        CartActivity big = openCart("1-2a", "Fles rode wijn", 2);
        // Two bottles of red wine cost more than the credit, so the credit option stays hidden,
        // also after PIN is chosen.
        assertFalse(shown(big, R.id.cl_betaling_tegoed));
        click(big, R.id.txt_betaling_extent_pin);
        assertFalse(shown(big, R.id.cl_betaling_tegoed));

        CartActivity cart = openCart("1-2a", "Pils", 2);
        assertTrue(shown(cart, R.id.cl_betaling_tegoed));
        click(cart, R.id.txt_betaling_extent_tegoed);
        click(cart, R.id.bt_bestellen);
        waitForAlert("Je bestelling is geplaatst en wordt zsm gebracht!");
        assertEquals(18.9, backend.data.getJSONArray("accounts").getJSONObject(0).getDouble("Tegoed"), 0.001);
        assertEquals("Tegoed", lastOrder().getString("PayMethod"));

        CartActivity failing = openCart("1-2a", "Pils", 1);
        click(failing, R.id.txt_betaling_extent_tegoed);
        // With table number 99 the order is expected to fail, and the credit stays at 18.9, so the
        // failed order takes nothing off it.
        Common.selectedTafel.Number = "99";
        click(failing, R.id.bt_bestellen);
        waitForAlert("Er ging iets mis met het plaatsen van de order");
        assertEquals(18.9, Common.account.TeGoed, 0.001);
    }

    @Test
    public void aTableWithRoundsOffersTheBillAndNoIDeal() throws Exception {
        atTable("1-2a");
        placeRound(cartItem("Pils", 1));
        // Reloading the table's rounds after placing one is what gives the cart a table with an
        // open bill.
        Common.selectedTafel.Bestellingen = DataBaseConnection.GetBestellingen(app, Common.selectedTafel.ID);
        Common.CartItems.add(cartItem("Cola", 1));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // With an open bill the bill box starts ticked and iDEAL is hidden, and the order goes out
        // with pay method Rekening.
        assertTrue(((CheckBox) cart.findViewById(R.id.cb_betaling_extent_rekening)).isChecked());
        assertFalse(shown(cart, R.id.cl_betaling_iDeal));
        click(cart, R.id.bt_bestellen);
        waitForAlert("Je bestelling is geplaatst en wordt zsm gebracht!");
        assertEquals("Rekening", lastOrder().getString("PayMethod"));
    }

    @Test
    public void anOrderNeedsAMethodATableAndAConnection() throws Exception {
        CartActivity cart = openCart("1-2a", "Pils", 1);
        // With no payment method chosen, the first check alerts.
        click(cart, R.id.bt_bestellen);
        waitForAlert("Je moet een betaalmethode selecteren");

        Common.selectedTafel.Number = "";
        click(cart, R.id.txt_betaling_extent_pin);
        click(cart, R.id.bt_bestellen);
        waitForAlert("Je moet eerst een tafel selecteren");
        // The backend still holds 3 orders, so neither refused attempt reached it.
        assertEquals(3, backend.data.getJSONArray("orders").length());

        // With no active network the order is refused with a toast, and the button stays enabled
        // for another try.
        goOffline();
        CartActivity offline = openCart("1-2a", "Pils", 1);
        click(offline, R.id.txt_betaling_extent_pin);
        click(offline, R.id.bt_bestellen);
        waitForToast("U heeft momenteel geen internet verbinding, probeer het later opnieuw!");
        assertTrue(offline.findViewById(R.id.bt_bestellen).isEnabled());
    }

    @Test
    public void behindAHiddenFirstLineEachRowShowsAndChangesItsOwnItem() throws Exception {
        CartActivity cart = openCart("1-2a", "Pils", 1, "Cola", 2);
        // A Glazen line with ID -1 is added after Pils and Cola.
        Common.CartItems.add(new KaartItem(-1L, "Glazen", "", 0.0, 0.0, 2, "", "", "", false, 0L, false, "", ""));
        RecyclerView list = cart.findViewById(R.id.lst_cart);
        // The bindings below show position 0 showing Cola and position 1 showing Glazen. Each
        // position p binds list index p + 1, so the first line, Pils, gets no row.
        CartItemAdapter adapter = new CartItemAdapter(cart, Common.CartItems, false, true);
        CartItemViewHolder glazen = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(glazen, 1);
        assertEquals("Glazen", ((TextView) glazen.itemView.findViewById(R.id.txt_cart_product_name)).getText().toString());
        // The Glazen row hides its per-piece price.
        assertEquals(View.GONE, glazen.itemView.findViewById(R.id.txt_price_pp).getVisibility());

        CartItemViewHolder cola = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(cola, 0);
        ViewGroup count = cola.itemView.findViewById(R.id.txt_count);
        // Two taps on the first child of the count view take Cola from 2 to 0 and remove it,
        // leaving Pils and Glazen in their order.
        count.getChildAt(0).performClick();
        count.getChildAt(0).performClick();
        assertEquals("Pils", Common.CartItems.get(0).Name);
        assertEquals("Glazen", Common.CartItems.get(1).Name);
        assertEquals(2, Common.CartItems.size());
    }

    @Test
    public void iDealOpensThePaymentAndItsReturnIsChecked() throws Exception {
        CartActivity cart = openCart("1-2a", "Pils", 2);
        click(cart, R.id.txt_betaling_extent_iDeal);
        click(cart, R.id.bt_bestellen);
        Intent payment = waitForStart(cart);
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        Uri back = payment.getData();
        // The return link carries table number 2 and the iDEAL total 6.39 from the service-cost
        // test.
        assertEquals("order2drink://cart?tafel=2&price=6.39", back.toString());

        Intent view = new Intent(Intent.ACTION_VIEW, back);
        // The app's manifest routes this link back to CartActivity, so returning from the payment
        // reopens the cart.
        assertEquals(CartActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        CartActivity unpaid = Robolectric.buildActivity(CartActivity.class, view).setup().get();
        // While the backend reports the table unpaid, the returned cart shows the payment error
        // alert.
        waitForAlert("Er ging iets mis met de betaling, probeer het later opnieuw of roep de ober");

        // Once the payment counts as paid, the returned cart starts BetaaldActivity and finishes.
        backend.paid = true;
        CartActivity paid = Robolectric.buildActivity(CartActivity.class, view).setup().get();
        assertStarts(paid, BetaaldActivity.class);
        assertTrue(paid.isFinishing());
    }
}
