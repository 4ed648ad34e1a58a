/*
 * Tests the venue's category list and its search, and how DataBaseConnection reads the menu and
 * prices placed rounds from the backend fixture. The search swaps the list's adapter: a two-letter
 * query keeps the categories, while three-letter queries show matching items through a
 * KaartItemAdapter.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.KaartItemActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Adapter.CategoryAdapter;
import com.example.order2drink.Adapter.KaartItemAdapter;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Bestelling;
import com.example.order2drink.Models.KaartCategorie;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The venue's menu, and the rules of reading the menu and the rounds. */
public class MenuTest extends AppTestSupport {

    @Test
    public void theMenuShowsCategoriesSearchesAndOpensOne() {
        saveBirthDate(1, 1, 1990);
        MainActivity main = openMain(scanTable("1-2a"));
        RecyclerView list = main.findViewById(R.id.lst_menu);
        assertTrue(list.getAdapter() instanceof CategoryAdapter);
        assertEquals(4, list.getAdapter().getItemCount());

        // Two letters keep the CategoryAdapter; three letters switch the list to item results.
        main.searchView.setQuery("tr", false);
        assertTrue(list.getAdapter() instanceof CategoryAdapter);
        main.searchView.setQuery("tri", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(list.getAdapter() instanceof KaartItemAdapter);
        main.searchView.setQuery("bier", false);
        assertEquals(2, list.getAdapter().getItemCount());
        tapRow(list, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With Is18 cleared, the same beer search finds nothing, so the age filter also applies to
        // search results.
        Common.Is18 = false;
        main.searchView.setQuery("bie", false);
        assertEquals(0, list.getAdapter().getItemCount());

        // Collapsing the search view and idling the looper restores the categories before the row
        // tap opens one.
        main.searchMenuItem.collapseActionView();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(list, 0);
        assertStarts(main, KaartItemActivity.class);
        assertEquals("Bier", Common.currentCategory.Name);
    }

    @Test
    public void aSubCategoryIsAttachedToItsParent() {
        Common.kaart = DataBaseConnection.GetKaart(1, "", app);
        KaartCategorie bier = Common.kaart.Categorien.get(0);
        assertEquals("Bier", bier.Name);
        KaartItem speciaal = bier.KaartItems.get(1);
        assertEquals("Speciaalbier", speciaal.Name);
        // The sub-category keeps its parent's ID 10 in ParentCat and holds its own items in
        // SubItems.
        assertEquals(Long.valueOf(10), speciaal.ParentCat);
        assertEquals("Tripel", speciaal.SubItems.get(0).Name);
    }

    @Test
    public void roundsArePricedFromTheMenuAndUnknownArticlesAreSkipped() {
        Common.horecas = DataBaseConnection.GetHoreca();
        Common.selectedHoreca = Common.horecas.get(0);
        Common.selectedTafel = DataBaseConnection.GetTafel("1-2a");
        Common.kaart = DataBaseConnection.GetKaart(1, "", app);
        KaartItem pils = Common.kaart.Categorien.get(0).KaartItems.get(0);
        pils.Amount = 3;
        // Article 999 is not on the menu, so the stored round keeps only the Pils line.
        KaartItem unknown = new KaartItem(999L, "Weg", "", 1.0, 0.0, 2, "", "", "", false, 0L, false, "", "");
        Common.CartItems.add(pils);
        Common.CartItems.add(unknown);
        assertTrue(DataBaseConnection.AddBestelling(app, "", "PIN", 0.0, 0.0));

        List<Bestelling> rounds = DataBaseConnection.GetBestellingen(app, Common.selectedTafel.ID);
        assertEquals(1, rounds.size());
        assertEquals(1, rounds.get(0).items.size());
        // The price comes from the menu, not from the cart line: three of the first beer total
        // 8.4, which is 2.80 each.
        assertEquals(8.4, rounds.get(0).Price, 0.001);
    }
}
