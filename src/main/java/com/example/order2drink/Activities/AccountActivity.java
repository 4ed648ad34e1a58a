/*
 * Lets the user edit the name and code of the signed-in account held in Common.account, and shows
 * its balance in euros. onCreate fills the fields from Common.account. The save button writes the
 * edited text back into that shared object, then checks connectivity and calls
 * DataBaseConnection.UpdateAccount on a worker thread. A successful save leaves the screen as if
 * Back were pressed; no connection gives a toast and a failed update gives an alert, both posted
 * to the UI thread.
 */
package com.example.order2drink.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.order2drink.Connection.Connectivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;

import java.text.NumberFormat;
import java.util.Currency;

public class AccountActivity extends AppCompatActivity {

    EditText et_naam, et_code;
    TextView tv_tegoed;
    Button bt_opw, bt_opslaan;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Account");

        et_naam = (EditText)findViewById(R.id.et_naam);
        et_code = (EditText)findViewById(R.id.et_code);
        tv_tegoed = (TextView)findViewById(R.id.tv_tegoed);
        bt_opw = (Button)findViewById(R.id.bt_opwaarderen);
        bt_opslaan = (Button)findViewById(R.id.bt_akkoord);

        et_naam.setText(Common.account.Naam);
        et_code.setText(Common.account.Code);

        // The format follows the device's default locale, with the symbol forced to euro and at
        // most two decimals, so a balance of 7.5 shows as €7.50 under a US English locale.
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setMaximumFractionDigits(2);
        formatter.setCurrency(Currency.getInstance("EUR"));
        String formatted = formatter.format(Common.account.TeGoed);
        tv_tegoed.setText(formatted);

        // Top-up is not offered in the app: the button only shows an alert and changes nothing.
        bt_opw.setOnClickListener(view -> {
            Common.ShowAlert(this, "Het is momenteel nog niet mogelijk om via de app op te waarderen, vraag de ober!", null);
        });

        bt_opslaan.setOnClickListener(view ->
        {
            // Both fields are copied into Common.account before the save thread starts, so the
            // shared object keeps the edits even when there is no connection or the update fails.
            Common.account.Naam = et_naam.getText().toString();
            // Code is kept as typed, as the login keeps it; UpdateAccount sends its DagEncoding form.
            Common.account.Code = et_code.getText().toString();

            //opslaan naar database
            Thread thread = new Thread(() -> {
                // This check runs on the worker thread, and returning here skips UpdateAccount
                // entirely.
                if(!Connectivity.isConnected(this))
                {
                    runOnUiThread(() ->
                            Toast.makeText(this, "U heeft momenteel geen internet verbinding, probeer " +
                                "het later opnieuw!", Toast.LENGTH_LONG).show());
                    return;
                }

                boolean goed = DataBaseConnection.UpdateAccount(getApplicationContext());
                if(goed)
                {
                    // Leaving through onBackPressed is posted to the UI thread because this block
                    // runs on a worker thread.
                    runOnUiThread(this::onBackPressed);
                }
                else
                {
                    runOnUiThread(() -> Common.ShowAlert(this, "Er ging iets mis tijdens het opslaan van het account, probeer het later opnieuw!", null));
                }
            });
            thread.start();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar's Up arrow behaves exactly like the Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
