/*
 * Lists the items of Common.currentCategory in a two-column grid, with search, a one-level
 * drill-down into sub-categories, and cart and bill buttons in the action bar. onCreate filters
 * the category once through Shown into filteredItems, and every later return to the top list
 * reuses that list. DisplayMenu and DisplaySubCat swap the adapter and set IsInSub; the Up button
 * reads IsInSub to choose between leaving the screen and going back to the top list. The cart
 * badge is recounted from Common.CartItems whenever the menu is built and on each resume.
 */
package com.example.order2drink.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Adapter.KaartItemAdapter;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class KaartItemActivity extends AppCompatActivity {

    RecyclerView lst_kaart_item;

    /**
     * These stay null until onCreateOptionsMenu runs, which can be after the first onResume;
     * setupBadge checks for that.
     */
    public TextView textCartItemCount, textReceiptItemCount;
    public SearchView searchView;
    public MenuItem searchMenuItem;
    /**
     * Null until DisplayMenu runs in onCreate, so it is set before any menu click reads it.
     */
    public Boolean IsInSub;

    /**
     * Only top-level items are filtered into this list; their SubItems are filtered only when a
     * sub-category is shown or searched.
     */
    public List<KaartItem> filteredItems;
    /** Picasso holds its target only weakly, so the screen keeps it until the background is set. */
    private Target background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaart_item);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Common.currentCategory.Name);

        lst_kaart_item = (RecyclerView)findViewById(R.id.recycler_kaartitem);
        lst_kaart_item.setLayoutManager(new GridLayoutManager(this, 2));
        lst_kaart_item.setHasFixedSize(true);

        final LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
        Picasso.with(KaartItemActivity.this).load(Common.selectedHoreca.BackgroundPath)
                .into(background = new Target() {
                    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ll_main.setBackground(new BitmapDrawable(getResources(), bitmap));
                        } else {
                            ll_main.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override public void onBitmapFailed(Drawable errorDrawable) { }
                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
                });

        // This list is the base for search, for collapsing search, and for leaving a sub-category.
        this.filteredItems = Shown(Common.currentCategory.KaartItems);

        DisplayMenu(filteredItems);
    }

    /**
     * The items that may be shown: only Visible items, and alcohol only when Common.Is18. Every
     * list of items, search results and sub-categories included, goes through this.
     */
    public static List<KaartItem> Shown(List<KaartItem> items) {
        List<KaartItem> shown = new ArrayList<>();
        for(KaartItem item : items) {
            // Both conditions must hold: with Is18 false a visible alcoholic item is left out, and
            // with Is18 true an invisible item is still left out.
            if ((Common.Is18 || !item.IsAlcohol) && (item.Visible)) {
                shown.add(item);
            }
        }
        return shown;
    }

    @Override
    protected void onResume() {
        // Recounting before super.onResume keeps the badge current each time the screen comes
        // back, for instance after the cart screen closes.
        this.setupBadge();
        super.onResume();
    }

    private void DisplayMenu(List<KaartItem> list) {
        // The list is used without Shown because the only list ever passed in is filteredItems,
        // which is already filtered.
        KaartItemAdapter adapter = new KaartItemAdapter(this, this, list);
        lst_kaart_item.setAdapter(adapter);
        IsInSub = false;
    }

    public void DisplaySubCat(List<KaartItem> list) {
        // The list goes through Shown here, and setting IsInSub makes the next Up press return to
        // filteredItems instead of leaving the screen.
        KaartItemAdapter adapter = new KaartItemAdapter(this, this, Shown(list));
        lst_kaart_item.setAdapter(adapter);
        IsInSub = true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_cart);
        View actionView = menuItem.getActionView();
        textCartItemCount = (TextView)actionView.findViewById(R.id.cart_badge);
        setupBadge();
        // A menu item with a custom action view does not forward taps itself, so the view routes
        // them to onOptionsItemSelected by hand.
        actionView.setOnClickListener(v ->  onOptionsItemSelected(menuItem));

        final MenuItem rekeningItem = menu.findItem(R.id.action_rekening);
        View rekeningView = rekeningItem.getActionView();
        textReceiptItemCount = (TextView)rekeningView.findViewById(R.id.rekening_badge);
        // The bill badge is hidden here, and nothing in this class shows it again.
        textReceiptItemCount.setVisibility(View.GONE);
        rekeningView.setOnClickListener(v ->  onOptionsItemSelected(rekeningItem));

        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Without a SearchManager the search view keeps its defaults, but the text and expand
        // listeners below are still attached.
        if(searchManager != null)
        {
            searchView.setIconifiedByDefault(false);
            searchView.requestFocus();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Searching starts at three characters: "col" searches, "co" does not. Deleting
                // text below three characters leaves the last results on screen until the search
                // is collapsed.
                if(s.length() >= 3) {
                    DoSearch(s.toLowerCase());
                }
                // Returning false leaves SearchView's default handling in place.
                return false;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.requestFocus();

                // Show the keyboard
                InputMethodManager inputMethodManager =
                        (InputMethodManager) KaartItemActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // SHOW_FORCED toggles the soft keyboard open when the search expands.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing restores the top-level list without touching IsInSub. If a
                // sub-category was open before the search, the next Up press redraws the top list
                // instead of leaving.
                KaartItemAdapter adapter = new KaartItemAdapter(KaartItemActivity.this, KaartItemActivity.this, filteredItems);
                lst_kaart_item.setAdapter(adapter);
                return true; // Return true to collapse action view
            }
        });

        MenuItem tafelItem = menu.findItem(R.id.tafel);
        // This screen uses the shared main_menu and hides its table and account entries.
        tafelItem.setVisible(false);
        MenuItem accountItem = menu.findItem(R.id.action_account);
        accountItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_cart:
                // An empty cart or bill opens nothing, yet the tap is still reported as handled.
                if(Common.CartItems.size() > 0)
                    ShowCart();
                return true;
            case R.id.action_rekening:
                if(Common.selectedTafel.Bestellingen.size() > 0)
                    ShowReceipt();
                return true;
            case android.R.id.home:
                // Inside a sub-category, Up goes back to the top-level list; only at the top level
                // does it leave the screen.
                if(!IsInSub)
                    onBackPressed();
                else
                    DisplayMenu(filteredItems);
                return  true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Searches only filteredItems, comparing lowercase text against lowercase Name, Description
     * and Info, which must be non-null. An item without SubItems can match itself. An item with
     * SubItems never matches itself; its matching SubItems are listed instead. The results go
     * through Shown, as the top-level list does.
     */
    private void DoSearch(String search) {

        List<KaartItem> items = new ArrayList<>();

        for(KaartItem item : filteredItems) {
            // Only one level of SubItems is searched, and a sub-item listed under two parents is
            // added twice.
            if(item.SubItems.size() == 0) {
                if(item.Name.toLowerCase().contains(search) ||
                        item.Description.toLowerCase().contains(search) ||
                        item.Info.toLowerCase().contains(search)) items.add(item);
            }
            else {
                for(KaartItem subitem : item.SubItems) {
                    if (subitem.Name.toLowerCase().contains(search) ||
                            subitem.Description.toLowerCase().contains(search) ||
                            subitem.Info.toLowerCase().contains(search)) items.add(subitem);
                }
            }
        }

        // Shown is needed here because the SubItems collected above were never filtered; a hidden
        // sub-item can match the text and is still dropped at this step.
        KaartItemAdapter adapter = new KaartItemAdapter(KaartItemActivity.this, KaartItemActivity.this, Shown(items));
        lst_kaart_item.setAdapter(adapter);
    }

    public void ShowCart()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        // The cart opens as a new activity on top of this one; returning from it triggers onResume
        // and so a fresh badge count.
        Intent intent = new Intent(KaartItemActivity.this, CartActivity.class);
        startActivity(intent);
    }

    public void ShowReceipt()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        // The bill opens the same way as the cart.
        Intent intent = new Intent(KaartItemActivity.this, RekeningActivity.class);
        startActivity(intent);
    }

    public void setupBadge() {

        if (textCartItemCount != null) {
            // The count sums Amount rather than entries and skips items named exactly "Glazen": a
            // cart of Cola x2, Glazen x3 and Water x1 shows 3.
            Integer itemcount = 0;
            for(KaartItem item : Common.CartItems) {
                if(!item.Name.equals("Glazen"))
                {
                    itemcount += item.Amount;
                }
            }

            if (itemcount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // The badge text is capped, so 120 items display as 99.
                textCartItemCount.setText(String.valueOf(Math.min(itemcount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
