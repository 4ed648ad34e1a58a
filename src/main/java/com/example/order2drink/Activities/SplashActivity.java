/*
 * Shows a splash layout for three seconds, then runs the startup loads on a background thread and
 * opens ScanActivity. The loads run in order: general settings, then the device ID, stored into
 * Common.deviceID, then the restaurants when a connection exists, then the saved user's account
 * and this device's receipts. The delay is posted through a Handler, and onDestroy cancels it.
 */
package com.example.order2drink.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.order2drink.Connection.Connectivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Installation;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;

import java.io.Serializable;

public class SplashActivity extends AppCompatActivity {

    private static final int REQUEST_PHONE_STATE = 0;
    private int gebruikersID;
    private Thread loader;
    /**
     * Created while the activity is constructed on the main thread, so the delayed Runnable runs
     * there and only starts the loader.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as one field so onDestroy can remove exactly the Runnable that was posted.
     */
    private final Runnable start = () -> loader.start();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        loader = new Thread(() -> {
            try{
                DataBaseConnection.GetCurrentAlgemeen();

                String deviceID = Installation.id(SplashActivity.this);
                Common.deviceID = deviceID;

                SharedPreferences preferences = getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
                gebruikersID = preferences.getInt("gebruikersID",0);

                // Without a connection, only the restaurant list is skipped; the toast goes
                // through runOnUiThread because this code runs on the loader thread.
                if (!Connectivity.isConnected(SplashActivity.this)) {
                    this.runOnUiThread(() -> {
                        final Toast toast = Toast.makeText(this, "Je hebt momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG);
                        toast.show();
                    });
                } else {
                    Common.horecas = DataBaseConnection.GetHoreca(); //vul de horecas in
                }


                DataBaseConnection.GetAccount(gebruikersID);

                DataBaseConnection.GetAllReceiptsDevice(deviceID);
            }catch(Exception ex){
                // A failed load still opens the scan screen, with what was loaded
                ex.printStackTrace();
            }

            Intent newActivity = new Intent(SplashActivity.this, ScanActivity.class);


            // The cast selects the putExtra(String, Serializable) overload, since a bare null
            // would match several overloads.
            newActivity.putExtra("account", (Serializable) null);
            newActivity.putExtra("deviceID", Common.deviceID);
            startActivity(newActivity);
            // Finishing removes the splash from the back stack, so Back from the scan screen does
            // not return here.
            finish();
        });
        // Three seconds pass before the loader thread starts.
        handler.postDelayed(start, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash screen that is left or rotated within the three seconds starts nothing
        handler.removeCallbacks(start);
        super.onDestroy();
    }
}
