/*
 * Collects a birth date and acceptance of the terms before ordering continues. The account, device
 * ID and table arrive as intent extras and go unchanged to MainActivity, once the three date
 * fields parse as integers and the checkbox is ticked. The date is saved to the login_prefs
 * preferences first. The terms page is loaded into the web view after a short delay, and touches
 * outside a focused text field close the keyboard.
 */
package com.example.order2drink.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.order2drink.Extensions.TouchyWebView;
import com.example.order2drink.Models.Account;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;

public class AfterScanActivity extends AppCompatActivity {
    Button bt_akkoord;
    EditText et_dag, et_maand, et_jaar;
    TouchyWebView wv_voorwaarden;
    CheckBox cb_agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afterscan);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Verificatie");

        // The extras are read as Serializable and cast, so a missing extra becomes null and is
        // forwarded as null.
        final Account account = (Account) getIntent().getSerializableExtra("account");
        final String deviceId = (String)getIntent().getSerializableExtra("deviceID");
        final Tafel tafel = (Tafel) getIntent().getSerializableExtra("tafel");

        et_dag = (EditText)findViewById(R.id.et_dag);
        et_maand = (EditText)findViewById(R.id.et_maand);
        et_jaar = (EditText)findViewById(R.id.et_jaar);
        cb_agreed = (CheckBox)findViewById(R.id.cb_agreed);
        bt_akkoord = (Button)findViewById(R.id.bt_akkoord);
        wv_voorwaarden = (TouchyWebView)findViewById(R.id.wv_voorwaarden);
        wv_voorwaarden.setWebChromeClient(new WebChromeClient());

        WebSettings settings = wv_voorwaarden.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        // The page load is posted to the web view's queue with a 500 ms delay, so it runs on the
        // UI thread after onCreate has returned.
        wv_voorwaarden.postDelayed(new Runnable() {
            @Override
            public void run() {
                wv_voorwaarden.loadUrl("https://order-app.example/algemenevoorwaarde");
            }
        }, 500);

        bt_akkoord.setOnClickListener(view ->
        {
            try
            {
                // Parsing is the only date check, so any integers pass: day 31, month 2 is stored
                // as given, while empty or non-numeric text throws and reaches the catch. The date
                // is parsed before the checkbox is read, so a bad date shows the date alert even
                // when the terms are unticked.
                int day = Integer.parseInt(et_dag.getText().toString());
                int month = Integer.parseInt(et_maand.getText().toString());
                int year = Integer.parseInt(et_jaar.getText().toString());

                if(cb_agreed.isChecked())
                {
                    SharedPreferences.Editor editor = getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit();
                    editor.putInt("geboorteDag", day);
                    editor.putInt("geboorteMaand", month);
                    editor.putInt("geboorteJaar", year);
                    // apply writes the preferences asynchronously; MainActivity is started without
                    // waiting for the write to finish.
                    editor.apply();

                    Intent intent = new Intent(AfterScanActivity.this, MainActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("deviceID", deviceId);
                    intent.putExtra("tafel", tafel);
                    // This screen is not finished, so Back from MainActivity returns here.
                    startActivity(intent);
                }
                else
                    Common.ShowAlert(this, "Je moet akkoord gaan met de algemene voorwaarden!", () -> null);
            }
            catch (Exception ex)
            {
                Common.ShowAlert(this, "Gelieve een geldige datum in te geven", () -> null);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only the start of a touch is examined; moves and releases pass straight through.
        if (ev.getAction()==MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (v instanceof EditText)
            {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // When the raw touch point lies outside the focused field's visible rectangle,
                // focus is dropped and the keyboard hidden; touches on the field itself leave it
                // open.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY()))
                {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it after the
        // keyboard closes.
        return super.dispatchTouchEvent( ev );
    }

}
