/*
 * Runs the ordering screen for one table. onCreate takes the device ID and table from the
 * launching intent. It sets Common.Is18 from the birth date saved in "login_prefs" and finds the
 * Horeca in Common.horecas whose ID matches the table's HorecaID. Then it wires the bottom
 * navigation to the nav host. State is shared with other screens through static fields of Common:
 * the selected table, the Horeca, the account and the cart items. Each custom menu action routes
 * its click to onOptionsItemSelected. The table action loads another table on a background thread,
 * posts UI changes back with runOnUiThread and then calls the registered FragmentRefreshListener.
 */
package com.example.order2drink.Activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.example.order2drink.Connection.Connectivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Account;
import com.example.order2drink.Models.Horeca;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    public Account account;
    public Tafel tafel;
    public String deviceID;
    public TextView textCartItemCount, spinnerText, textReceiptItemCount;
    public ActionBar actionBar;
    public SearchView searchView;
    public MenuItem searchMenuItem;
    public LinearLayout ll_main;
    public ProgressBar spinner;
    /**
     * Only one listener is held, and setting a new one replaces the old. It is called from the
     * table lookup's background thread, not the UI thread.
     */
    private FragmentRefreshListener fragmentRefreshListener;


    /**
     * Implemented by whatever wants to reload its content after the table dialog loads a new
     * table.
     */
    public interface FragmentRefreshListener{
        void onRefresh();
    }

    public FragmentRefreshListener getFragmentRefreshListener(){
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener){
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The launcher must supply "tafel", because the Horeca lookup below reads tafel.HorecaID.
        deviceID = (String) getIntent().getSerializableExtra("deviceID");
        tafel = (Tafel) getIntent().getSerializableExtra("tafel");

        SharedPreferences sharedPreferences =
                getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
        // Each part defaults to 0 when no birth date has been saved. A day or month of 0 makes
        // LocalDate.of throw, and the non-lenient Calendar also throws when it is read, so an
        // unset date ends in the alert below.
        Integer geboorteDag = sharedPreferences.getInt("geboorteDag", 0);
        Integer geboorteMaand = sharedPreferences.getInt("geboorteMaand", 0);
        Integer geboorteJaar = sharedPreferences.getInt("geboorteJaar", 0);
        try {
            // java.time is only available from API 26, so older devices compute the age with
            // Calendar instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocalDate geboorteDatum = LocalDate.of(geboorteJaar, geboorteMaand, geboorteDag);
                LocalDate vandaag = LocalDate.now();
                // Only whole years count. Someone born on day 10 of month 5 is still 17 on day 9
                // of month 5 eighteen years later, so Is18 stays false until the birthday itself.
                long leeftijd = ChronoUnit.YEARS.between(geboorteDatum, vandaag);
                if(leeftijd >= 18){
                    Common.Is18 = true;
                }else {
                    Common.Is18 = false;
                }

            } else {
                Calendar geboorteDatum = Calendar.getInstance();
                // Not lenient, so day 0 or month 0 throws below like LocalDate.of does
                geboorteDatum.setLenient(false);
                // Calendar months are zero-based
                geboorteDatum.set(geboorteJaar, geboorteMaand - 1, geboorteDag);
                Calendar vandaag = Calendar.getInstance();
                // Start from the difference in calendar years, then take one off below if this
                // year's birthday (month and day) is still ahead. For example, Y+18 minus Y gives
                // 18, which becomes 17 before the birthday.
                int leeftijd = vandaag.get(Calendar.YEAR) - geboorteDatum.get(Calendar.YEAR);
                if(vandaag.get(Calendar.MONTH) < geboorteDatum.get(Calendar.MONTH) || (vandaag.get(Calendar.MONTH) == geboorteDatum.get(Calendar.MONTH)
                        && vandaag.get(Calendar.DAY_OF_MONTH) < geboorteDatum.get(Calendar.DAY_OF_MONTH))){
                    leeftijd--;
                }
                if(leeftijd >= 18){
                    Common.Is18 = true;
                }else {
                    Common.Is18 = false;
                }
            }
        }catch (Exception e) {
            // An invalid or missing date resets the three saved values to 0 when the alert is
            // confirmed. It then reopens AfterScanActivity with the same account, device ID and
            // table, so the date can be entered again.
            Common.ShowAlert(MainActivity.this,
                    "De geboortedatum die je hebt ingegeven is incorrect, geeft deze opnieuw in!",
                    () -> {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("geboorteDag", 0);
                        editor.putInt("geboorteMaand", 0);
                        editor.putInt("geboorteJaar", 0);
                        editor.apply();

                        Intent myIntent = new Intent(MainActivity.this, AfterScanActivity.class);
                        myIntent.putExtra("account", Common.account);
                        myIntent.putExtra("deviceID", deviceID);
                        myIntent.putExtra("tafel", tafel);
                        startActivity(myIntent);
                        finish();
                        return null;
                    });
        }

        // The table and device ID are published in Common so that other screens can read them.
        Common.selectedTafel = tafel;
        Common.deviceID = deviceID;


        // Clearing this first stops a Horeca from an earlier table from surviving when nothing
        // matches. The first match wins because of the break.
        Common.selectedHoreca = null;
        for (Horeca horeca: Common.horecas) {
            if(horeca.ID.equals(tafel.HorecaID)){
                Common.selectedHoreca = horeca;
                break;
            }
        }
        if (Common.selectedHoreca == null) {
            // No loaded venue has this table, so there is no menu to show: back to scanning
            Intent scan = new Intent(this, ScanActivity.class);
            scan.putExtra("deviceID", deviceID);
            startActivity(scan);
            finish();
            return;
        }
        // An account is kept only if its Horecas list contains the selected Horeca. Otherwise it
        // is cleared, which also hides the account item in onCreateOptionsMenu.
        if(Common.account != null) {
            if (!Common.account.Horecas.contains(Common.selectedHoreca)) {
                Common.account = null;
            }
        }

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        ll_main = findViewById(R.id.ll_main);
        spinner = findViewById(R.id.progress_loader);
        spinner.setVisibility(View.GONE);
        // In master mode "iDeal" is removed from the PayMethods of the shared Horeca object held
        // in Common.horecas, so every later reader sees it removed. The title then asks for a
        // table instead of naming one.
        if(Common.IsMaster){
            Common.selectedHoreca.PayMethods.remove("iDeal");
            actionBar.setTitle("Selecteer tafel");
        }else {
            actionBar.setTitle("Bestellen tafel " + Common.selectedTafel.Number);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the cart count when returning from another screen. On the first resume the
        // badge view may not exist yet, and setupBadge skips it while it is null.
        setupBadge();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.action_cart);
        View view = item.getActionView();
        // The badge lives inside the item's custom action layout and is only reachable after
        // inflation, so setupBadge is also called here.
        textCartItemCount = view.findViewById(R.id.cart_badge);
        setupBadge();

        // A custom action view does not forward its clicks to onOptionsItemSelected by itself, so
        // each custom item below is wired by hand.
        view.setOnClickListener(v -> onOptionsItemSelected(item));

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();

        // The SearchView is expanded and bound to this activity's searchable configuration only
        // when the search service is available.
        if (null != searchManager) {
            searchView.setIconifiedByDefault(false);
            searchView.requestFocus();
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }

        MenuItem rekeningItem = menu.findItem(R.id.action_rekening);
        View rekeningView = rekeningItem.getActionView();
        textReceiptItemCount = rekeningView.findViewById(R.id.rekening_badge);
        textReceiptItemCount.setVisibility(View.GONE);
        rekeningView.setOnClickListener(v -> onOptionsItemSelected(rekeningItem));

        MenuItem tafelItem = menu.findItem(R.id.tafel);
        View tafelView = tafelItem.getActionView();
        tafelView.setOnClickListener(v -> onOptionsItemSelected(tafelItem));

        // The table picker is offered only in master mode, where no table is fixed by the scan.
        if(!Common.IsMaster){
            tafelItem.setVisible(false);
        }
        MenuItem accountItem = menu.findItem(R.id.action_account);
        View accountView = accountItem.getActionView();
        accountView.setOnClickListener(v -> onOptionsItemSelected(accountItem));

        // Which account is present depends on onCreate, which may have cleared an account not
        // linked to this Horeca.
        if(Common.account == null){
            accountItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_cart:
                // With an empty cart the tap does nothing, but it is still consumed by returning
                // true.
                if(Common.CartItems.size() > 0) {
                    ShowCart();
                }
                return true;
            case R.id.action_rekening:
                // The bill screen opens only when the selected table has at least one order.
                if(Common.selectedTafel.Bestellingen.size() > 0) {
                    ShowReceipt();
                }
                return true;
            case R.id.action_account:
                getSupportFragmentManager().beginTransaction().addToBackStack(null);
                Intent myIntent = new Intent(this, AccountActivity.class);
                startActivity(myIntent);
                return true;
            case R.id.tafel:
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Selecteer het tafelnummer");
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(input);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    final Integer tafelNummer;
                    try {
                        // An empty field, or a digit string beyond the int range, throws here, and
                        // the dialog simply closes.
                        tafelNummer = Integer.parseInt(input.getText().toString());
                    } catch (NumberFormatException e) {
                        // No table number typed: nothing to look up
                        return;
                    }
                    // Network access must run off the UI thread, so every view change inside is
                    // posted back with runOnUiThread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(!Connectivity.isConnected(MainActivity.this)){
                                runOnUiThread(() ->
                                        Toast.makeText(MainActivity.this,
                                                "U heeft momenteel geen internet verbinding, probeer het later opnieuw!",
                                                Toast.LENGTH_LONG).show());
                            }else {
                                runOnUiThread(() -> spinner.setVisibility(View.VISIBLE));
                                // On success the title is rebuilt from Common.selectedTafel as it
                                // stands when the posted runnable runs.
                                if(DataBaseConnection.GetTafel(tafelNummer)){
                                    runOnUiThread(() ->
                                            actionBar.setTitle("Bestellen tafel " + Common.selectedTafel.Number));
                                    // The listener runs on this background thread, so any view
                                    // work it does must be posted to the UI thread.
                                    if(getFragmentRefreshListener() != null){
                                        getFragmentRefreshListener().onRefresh();
                                    }
                                }else{
                                    runOnUiThread(() ->
                                            actionBar.setTitle("Er ging iets mis bij het ophalen van de tafel"));
                                }
                                // The spinner is hidden after both success and failure, because it
                                // was shown before the lookup.
                                runOnUiThread(() -> spinner.setVisibility(View.GONE));
                            }
                        }
                    });
                    t.start();
                });
                builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

                builder.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void ShowCart(){
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        Intent myIntent = new Intent(this, CartActivity.class);
        startActivity(myIntent);
    }

    public void ShowReceipt(){
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        Intent myIntent = new Intent(this, RekeningActivity.class);
        startActivity(myIntent);
    }

    /**
     * Sums Amount over the cart items except those named "Glazen", and shows at most 99. For
     * example, amounts 3 and 2 plus a "Glazen" item of 4 show 5, and a total of 120 shows 99. An
     * empty cart, or one holding only "Glazen", hides the badge.
     */
    public void setupBadge() {
        if (textCartItemCount != null) {
            Integer total = 0;
            for (KaartItem item :Common.CartItems) {
                if(!item.Name.equals("Glazen")){
                    total += item.Amount;
                }
            }
            if (total == 0) {
                // Visibility is changed only when it differs, so repeated calls leave the view
                // untouched.
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(total, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // This method is used to hide keyboard when user clicks outside EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on the first touch of a gesture. A press outside the visible screen rectangle
        // of the focused EditText clears its focus and hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touch still reaches the view under the finger.
        return super.dispatchTouchEvent( event );
    }
}
