/*
 * Drives the item list of one menu category and its add-to-cart dialog through Robolectric, and
 * checks what ends up in Common.CartItems. Each test sets global state in Common, most often Is18,
 * before openCategory builds the activity, so the list it shows reflects that state. Within a test
 * the calls follow a fixed order: openItem opens the dialog, plus raises its counters, add
 * confirms it, and cartLine reads the result back by name. The items field is shared by the
 * helpers and the assertions, and openCategory replaces it on every call.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.example.order2drink.Activities.KaartItemActivity;
import com.example.order2drink.Adapter.KaartItemAdapter;
import com.example.order2drink.Adapter.KaartItemViewHolder;
import com.example.order2drink.Models.KaartCategorie;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The items of a category and the add-to-cart dialog. */
public class ItemsTest extends AppTestSupport {
    /**
     * Replaced on every openCategory call. After a test reopens the category it points to the
     * newest activity, not the first one.
     */
    private KaartItemActivity items;

    private RecyclerView openCategory(String name) {
        atTable("1-2a");
        // Matches the category by exact name. If no category matches, currentCategory keeps its
        // earlier value; if several match, the last one wins.
        for (KaartCategorie cat : Common.kaart.Categorien) if (cat.Name.equals(name)) Common.currentCategory = cat;
        items = Robolectric.buildActivity(KaartItemActivity.class).setup().get();
        // Creates the options menu before any assertion reads the cart badge (textCartItemCount)
        // or uses items.searchView.
        optionsMenu(items);
        return items.findViewById(R.id.recycler_kaartitem);
    }

    private AlertDialog openItem(RecyclerView list, int position) {
        tapRow(list, position);
        // Returns the most recently shown dialog. If the tap opens no dialog, this returns an
        // older dialog or null, not a failure.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void plus(AlertDialog dialog, int id, int times) {
        ElegantNumberButton button = dialog.findViewById(id);
        // Clicks child index 2 of the number button once per requested time. In the first test,
        // two clicks in one dialog and one in the next give Amount 3, so each fresh dialog's count
        // starts at 0.
        for (int i = 0; i < times; i++) ((ViewGroup) button).getChildAt(2).performClick();
    }

    private static void add(AlertDialog dialog) {
        // In this dialog the negative button is the add action. The helper waits for the
        // confirmation alert, so cart assertions run only after the item was added.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForAlert("Je item is toegevoegd aan de 'shoppingcart");
    }

    private static KaartItem cartLine(String name) {
        for (KaartItem item : Common.CartItems) if (item.Name.equals(name)) return item;
        // Throwing AssertionError turns a missing line into a clear test failure instead of a
        // later NullPointerException.
        throw new AssertionError("no cart line " + name);
    }

    @Test
    public void anItemAddedTwiceIsOneCartLineAndTheBadgeCountsIt() {
        Common.Is18 = true;
        RecyclerView list = openCategory("Bier");
        assertEquals("Bier", title(items));
        // With Is18 set there are two rows; alcoholIsShownOnlyFromEighteen sees only one without
        // it.
        assertEquals(2, list.getAdapter().getItemCount());

        AlertDialog dialog = openItem(list, 0);
        plus(dialog, R.id.txt_count, 2);
        add(dialog);
        dialog = openItem(list, 0);
        plus(dialog, R.id.txt_count, 1);
        add(dialog);

        // The same item added twice merges into one line: amounts 2 and 1 become Amount 3, and the
        // badge shows that summed 3.
        assertEquals(1, Common.CartItems.size());
        assertEquals(Integer.valueOf(3), cartLine("Pils").Amount);
        assertEquals("3", items.textCartItemCount.getText().toString());
    }

    @Test
    public void alcoholIsShownOnlyFromEighteen() {
        RecyclerView list = openCategory("Bier");
        assertEquals(1, list.getAdapter().getItemCount());
        // The single remaining row is a sub-category. Entering it shows no items at all while Is18
        // is unset.
        tapRow(list, 0);
        assertTrue(items.IsInSub);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aSubCategoryOpensAndTheUpArrowLeavesIt() {
        Common.Is18 = true;
        RecyclerView list = openCategory("Bier");
        KaartItemAdapter adapter = (KaartItemAdapter) list.getAdapter();
        // Binding position 1 and then position 0 on the same holder checks that rebinding a plain
        // item shows its price again after the other row was bound.
        KaartItemViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.txt_price).getVisibility());

        tapRow(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(items.IsInSub);
        // The home (up) menu item leaves the sub-category and brings back the two top-level rows.
        shadowOf(items).clickMenuItem(android.R.id.home);
        assertEquals(2, list.getAdapter().getItemCount());

        // Searching on the restored list narrows it to one row.
        items.searchView.setQuery("blond", false);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aMixLineIsNamedAndSentByItsChosenDrinks() throws Exception {
        Common.Is18 = true;
        RecyclerView list = openCategory("Sterk");
        AlertDialog dialog = openItem(list, 2);
        ((Spinner) dialog.findViewById(R.id.sp_alcohol)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.sp_fris)).setSelection(1);
        plus(dialog, R.id.txt_count, 1);
        add(dialog);

        KaartItem mix = cartLine("Gin & Tonic");
        // MixSendID joins article IDs with '~'. It holds the mix's own 403, then the IDs picked by
        // the two spinners at position 1, while the line's ID stays 403.
        assertEquals("403~402~202", mix.MixSendID);
        assertEquals(Long.valueOf(403), mix.ID);

        // Rewrites MixFrisIDs of article 403 in the backend data before reopening. The new line is
        // then named Rum and carries only two IDs, which shows the menu is read again on each
        // openCategory.
        backend.data.getJSONObject("kaart").getJSONObject("1").getJSONObject("40").getJSONObject("articles")
                .getJSONObject("403").put("MixFrisIDs", "299;");
        dialog = openItem(openCategory("Sterk"), 2);
        plus(dialog, R.id.txt_count, 1);
        add(dialog);
        assertEquals("403~401", cartLine("Rum").MixSendID);
    }

    @Test
    public void glassesAreAnExtraLine() {
        Common.Is18 = true;
        RecyclerView list = openCategory("Wijn");
        AlertDialog dialog = openItem(list, 1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_suggestions_glass).getVisibility());
        plus(dialog, R.id.txt_count, 1);
        plus(dialog, R.id.glasses_amount, 2);
        add(dialog);

        assertEquals(Integer.valueOf(1), cartLine("Fles rode wijn").Amount);
        assertEquals(Integer.valueOf(2), cartLine("Glazen").Amount);
        // The glasses become a separate cart line with Amount 2 and ID -1, apart from the bottle's
        // own Amount 1.
        assertEquals(Long.valueOf(-1), cartLine("Glazen").ID);
    }

    @Test
    public void aChosenBottleReplacesTheSingleItem() {
        Common.Is18 = true;
        RecyclerView list = openCategory("Wijn");
        AlertDialog dialog = openItem(list, 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_suggestions_fles).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.cb_fles)).setChecked(true);
        plus(dialog, R.id.txt_count, 1);
        add(dialog);

        // Checking the bottle box replaces the single item: exactly one cart line remains, the
        // bottle, flagged IsUpselling.
        assertEquals(1, Common.CartItems.size());
        KaartItem bottle = cartLine("Fles rode wijn");
        assertEquals(Integer.valueOf(1), bottle.Amount);
        assertTrue(bottle.IsUpselling);
    }
}
