/*
 * Shows the venue's menu categories in a two-column grid and searches items from the activity's
 * search bar. RunThread loads the menu into Common.kaart on a worker thread, along with the
 * table's orders. DisplayMenu then fills the grid and wires the search and collapse listeners.
 * Loading starts on view creation, on every resume and on each refresh from the activity, each in
 * its own thread with no coordination, so the last load to finish sets the grid. DoSearch and the
 * collapse handler read Common.kaart and so rely on a finished load.
 */
package com.example.order2drink.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.KaartItemActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Adapter.CategoryAdapter;
import com.example.order2drink.Adapter.KaartItemAdapter;
import com.example.order2drink.Connection.Connectivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.KaartCategorie;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private MainActivity mainActivity;
    RecyclerView lst_menu;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        lst_menu = root.findViewById(R.id.lst_menu);
        // Two columns per row. Fixed size tells the grid its own size does not depend on the
        // adapter's contents.
        lst_menu.setLayoutManager(new GridLayoutManager(mainActivity, 2));
        lst_menu.setHasFixedSize(true);
        new Thread(this::RunThread).start();
        // A refresh request from the activity reruns the whole load on a new thread.
        mainActivity.setFragmentRefreshListener(() -> {
            new Thread(this::RunThread).start();
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows the first onCreateView, so the first display starts two loads.
        new Thread(this::RunThread).start();
    }

    private void RunThread() {
        // Without a connection only a toast appears; the spinner, Common.kaart and the grid stay
        // as they were.
        if (!Connectivity.isConnected(mainActivity)) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity, "U heeft momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.spinner.setVisibility(View.VISIBLE);
            }
        });
        // Blocking network calls, hence the worker thread. Common.selectedHoreca and
        // Common.selectedTafel must be set before this runs.
        Common.kaart = DataBaseConnection.GetKaart(Common.selectedHoreca.ID, mainActivity.deviceID, mainActivity);
        // Table "0" is not fetched and keeps whatever Bestellingen it has, such as the empty list
        // from the Tafel constructor.
        if (!Common.selectedTafel.Number.equals("0"))
            Common.selectedTafel.Bestellingen = DataBaseConnection.GetBestellingen(mainActivity, Common.selectedTafel.ID);
        mainActivity.runOnUiThread(() -> {
            mainActivity.spinner.setVisibility(View.GONE);
            // Common.kaart must be non-null here, since its Categorien are read on the UI thread.
            DisplayMenu(Common.kaart.Categorien);
        });
    }

    /**
     * Binds the categories to the grid, loads the background and installs fresh listeners on the
     * activity's shared search view, replacing those set by any earlier call.
     */
    private void DisplayMenu(List<KaartCategorie> categories) {
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, mainActivity, categories);
        lst_menu.setAdapter(categoryAdapter);

        // The loaded image becomes the background of the activity's ll_main; a failed load changes
        // nothing.
        Picasso.with(mainActivity).load(Common.selectedHoreca.BackgroundPath).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mainActivity.ll_main.setBackground(new BitmapDrawable(mainActivity.getResources(), bitmap));
                else
                    mainActivity.ll_main.setBackgroundDrawable(new BitmapDrawable(mainActivity.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        mainActivity.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default handling; results
                // already follow typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Fewer than three characters do nothing, so the grid keeps the last results.
                // Deleting from "wijn" back to "wi" still shows the matches for "wij".
                if (newText.length() >= 3) {
                    // Lowercasing here is what makes DoSearch case-insensitive, since DoSearch
                    // lowercases only the fields it compares.
                    DoSearch(newText.toLowerCase());
                }
                return false;
            }
        });
        mainActivity.searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                mainActivity.searchView.requestFocus();
                InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // SHOW_FORCED opens the keyboard as soon as the search field expands.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing rebuilds the full category grid from Common.kaart and drops the
                // search results.
                CategoryAdapter categoryAdapter = new CategoryAdapter(HomeFragment.this, mainActivity, Common.kaart.Categorien);
                lst_menu.setAdapter(categoryAdapter);
                return true;
            }
        });
    }

    /**
     * A category whose name matches adds all its items. Otherwise plain items are matched on Name,
     * Description or Info. Items with SubItems are never added themselves, only their (matching)
     * sub-items. All three text fields must be non-null.
     */
    private void DoSearch(String searchText) {
        // Results keep menu order: categories in turn, then items and sub-items in their list
        // order.
        List<KaartItem> items = new ArrayList<>();
        for (KaartCategorie categorie : Common.kaart.Categorien) {
            // "wijn" matches a category named "Witte Wijn", which adds every item in it without
            // checking the items' own text.
            if (categorie.Name.toLowerCase().contains(searchText)) {
                // As below, a sub-category entry is not listed itself but through its sub-items
                for (KaartItem kaartItem : categorie.KaartItems) {
                    if (kaartItem.SubItems.size() == 0) items.add(kaartItem);
                    else items.addAll(kaartItem.SubItems);
                }
            } else {
                for (KaartItem kaartItem : categorie.KaartItems) {
                    if (kaartItem.SubItems.size() == 0) {
                        if (kaartItem.Name.toLowerCase().contains(searchText)
                                || kaartItem.Description.toLowerCase().contains(searchText)
                                || kaartItem.Info.toLowerCase().contains(searchText)) {
                            items.add(kaartItem);
                        }
                    } else {
                        for (KaartItem subItem : kaartItem.SubItems) {
                            if (subItem.Name.toLowerCase().contains(searchText)
                                    || subItem.Description.toLowerCase().contains(searchText)
                                    || subItem.Info.toLowerCase().contains(searchText)) {
                                items.add(subItem);
                            }
                        }
                    }
                }
            }
        }
        // The results go through the rule of the category's own screen, and replace the grid's
        // adapter; no matches shows an empty grid.
        KaartItemAdapter adapter = new KaartItemAdapter(null, getContext(), KaartItemActivity.Shown(items));
        lst_menu.setAdapter(adapter);
    }
}
