/*
 * Shows the screen where a guest scans a table code, with a bottom navigation bar whose scan and
 * menu destinations both count as top level. On creation it reads the account and device ID from
 * the launching intent, and the saved birthday and user ID from the "login_prefs" preferences. It
 * shows any pending Common.ErrorMessage and compares the installed version code with
 * Common.CurrentVersion. An older install gets a blocking alert that opens the store and ends the
 * process. The options menu hides the login action once a user ID is saved, and routes the login
 * and receipts actions to their activities.
 */
package com.example.order2drink.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.example.order2drink.Activities.ui.login.LoginActivity;
import com.example.order2drink.Models.Account;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ScanActivity extends AppCompatActivity {
    /**
     * Filled from the "account" extra; SplashActivity puts null there, so a scan screen started
     * from the splash holds no account.
     */
    public Account account;
    public String deviceID;
    /**
     * Both stay 0 when "login_prefs" has no saved value; a gebruikersID of 0 keeps the login
     * action visible in the menu.
     */
    public int geboorteDag = 0;
    public int gebruikersID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Scan de QR-code op de tafel om te kunnen bestellen");

        BottomNavigationView navView = findViewById(R.id.nav_view_scan);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_scan, R.id.navigation_kaart)
                .build();
        // The NavController is looked up by its host ID, so this must follow setContentView, which
        // inflates the layout holding that host.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_scan);
        NavigationUI.setupActionBarWithNavController(ScanActivity.this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        account = (Account) getIntent().getSerializableExtra("account");
        // SplashActivity puts Common.deviceID here as a String, which getSerializableExtra returns
        // and the cast restores.
        deviceID = (String) getIntent().getSerializableExtra("deviceID");

        SharedPreferences preferences = getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
        geboorteDag = preferences.getInt("geboorteDag",0);
        // LoginDataSource writes gebruikersID to this same preferences file after a successful
        // login, so a login done since the last visit shows up here.
        gebruikersID = preferences.getInt("gebruikersID",0);

        setTitle("Scan hier uw tafel");

        // A non-empty message is shown with no follow-up action, on each creation of this screen.
        if (!Common.ErrorMessage.equals(""))
            Common.ShowAlert(this, Common.ErrorMessage, null);

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            long versionNumber;
            // getLongVersionCode exists from API 28 (P); older devices only have the int
            // versionCode, which is widened to long.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                versionNumber = pInfo.getLongVersionCode();
            }else{
                versionNumber = pInfo.versionCode;
            }

            // For example, an installed version code of 5 against a CurrentVersion of 6 shows the
            // alert; 6 against 6 does not.
            if (versionNumber < Common.CurrentVersion){
                // The callback opens the store listing for this package and then ends the app, so
                // the outdated build cannot be used further.
                Common.ShowAlert(this, "Er is een nieuwe update beschikbaar! Je kan pas doorgaan als je de app hebt ge\u00fcpdate!", () -> {
                    try {
                        // The market: URI needs an installed store app; when no activity handles
                        // it, ActivityNotFoundException falls back to the web listing.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    // The store activity is already started, so ending this process leaves the
                    // store page in front.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                    return null;
                });
            }

        } catch (PackageManager.NameNotFoundException e){
            // If the package lookup fails, the version check is skipped and the screen stays
            // usable.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu items use custom action views, and clicks on such views do not reach
        // onOptionsItemSelected by themselves, hence the listeners set below.
        getMenuInflater().inflate(R.menu.main_menu_scan, menu);

        MenuItem loginItem = menu.findItem(R.id.action_login);
        View loginView = loginItem.getActionView();

        // A saved, non-zero user ID means someone is logged in, so the login action is hidden.
        if(gebruikersID != 0){
            loginItem.setVisible(false);
        }

        loginView.setOnClickListener(v -> {onOptionsItemSelected(loginItem);});

        MenuItem receiptsItem = menu.findItem(R.id.action_receipts);
        View receiptsView = receiptsItem.getActionView();

        TextView txt_rekening = (TextView) receiptsView.findViewById(R.id.rekening_badge);
        // The receipts badge is never shown on this screen.
        txt_rekening.setVisibility(View.GONE);

        receiptsView.setOnClickListener(v -> {onOptionsItemSelected(receiptsItem);});

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action views forward to this method with their MenuItem, so taps on the views and on
        // the plain items take the same path.
        if (item.getItemId() == R.id.action_login){
            startActivity(new Intent(this, LoginActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_receipts){
            startActivity(new Intent(this, ReceiptsActivity.class));
            return true;
        }

        // Every other item, including the up arrow enabled in onCreate, goes to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
