/*
 * Shows a table's bill, lets the guest pick a payment method and a tip, and then pays or calls a
 * waiter. onCreate loads the table's orders on a background thread and hands them to DisplayMenu.
 * DisplayMenu binds the bill views and tip handlers, and SetClickListeners keeps the three payment
 * flags and checkboxes in step, calling CalcAndSetTotal to recompute the amounts. The double
 * fields tip, total_inc, service and total_price carry amounts between these listeners, and the
 * checkout button reads the flags to start an iDeal payment in a browser or to call the waiter.
 * When the activity is opened by a VIEW intent, it asks the server whether the payment went
 * through.
 */
package com.example.order2drink.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Adapter.BestellingItemAdapter;
import com.example.order2drink.Connection.Connectivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Bestelling;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.NumberFormat;
import java.util.Currency;

public class RekeningActivity extends AppCompatActivity
{
    RecyclerView lst_rekening;
    LinearLayout ll_betaal_rekening;
    /**
     * One checkbox per payment method, plus the checkbox that rounds the total up with a tip.
     */
    CheckBox cb_betaling_extent_iDeal, cb_betaling_extent_pin, cb_betaling_extent_contant, cb_tip_afronden;

    public TextView
            txt_betaling_extent_iDeal,
            txt_betaling_extent_pin,
            txt_betaling_extent_contant,
            txt_tip,
            txt_tip_afronden,
            txt_fooi,
            txt_totaal,
            txt_service;

    EditText et_tip;

    NumberFormat numberFormat;
    ConstraintLayout cl_totaal;
    ConstraintLayout cl_transaction;
    ConstraintLayout cl_betaling_iDeal;
    ConstraintLayout cl_betaling_pin;
    ConstraintLayout cl_betaling_contant;
    ConstraintLayout spinnerContainer;
    ConstraintLayout cl_tip;
    ConstraintLayout cl_tip_afronden;

    ProgressBar spinner;

    /**
     * At most one of these flags is true, because every listener that changes them sets all three
     * together. The checkout thread reads them off the UI thread.
     */
    Boolean pay_iDeal = false;
    Boolean pay_PIN = false;
    Boolean pay_Contant = false;

    /**
     * total_price is always rebuilt as total_inc plus tip. total_inc is the item total plus
     * service once per order, service is the per-order surcharge of the chosen method, and
     * total_service sums that surcharge over all orders.
     */
    public Double tip = 0.0;
    public Double total_price = 0.0;
    public Double total_inc = 0.0;
    public Double service = 0.0;
    public Double total_service = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rekening);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("AFREKENEN");

        // Every amount on screen goes through this euro formatter with two decimals, and the tip
        // handler parses its output back.
        numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setCurrency(Currency.getInstance("EUR"));

        FrameLayout container = (FrameLayout)findViewById(R.id.container);
        // The venue background is loaded into the container. A failed load is ignored and leaves
        // the layout's own background.
        Picasso.with(this).load(Common.selectedHoreca.BackgroundPath).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // setBackground exists from API 16, so older devices fall back to the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    container.setBackground(new BitmapDrawable(getResources(), bitmap));
                else
                    container.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) { }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }
        });

        spinner = (ProgressBar)findViewById(R.id.progress_loader);
        spinnerContainer = (ConstraintLayout)findViewById(R.id.spinnerContainer);

        // The spinner stays hidden until checkout starts a network call.
        spinner.setVisibility(View.GONE);
        spinnerContainer.setVisibility(View.GONE);

        lst_rekening = (RecyclerView) findViewById(R.id.lst_rekening);
        lst_rekening.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lst_rekening.setHasFixedSize(true);

        // The network call runs off the UI thread, and the orders are stored on
        // Common.selectedTafel before DisplayMenu runs, so the adapter and CalcAndSetTotal read
        // the same list. When offline only a toast appears, and DisplayMenu and its payment
        // listeners are never set up.
        new Thread(() -> {

            if(!Connectivity.isConnected(RekeningActivity.this))
            {
                runOnUiThread(() -> Toast.makeText(RekeningActivity.this, "U heeft momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG).show());
            }
            else
            {
                Common.selectedTafel.Bestellingen = DataBaseConnection.GetBestellingen(RekeningActivity.this, Common.selectedTafel.ID);

                runOnUiThread(this::DisplayMenu);
            }

        }).start();

        Button button = (Button)findViewById(R.id.bt_afrekenen);
        button.setOnClickListener(l-> {
            // Disabled at once to block double taps. It is enabled again on each path except a
            // successful waiter call, where the activity finishes.
            button.setEnabled(false);

            Thread t = new Thread(() ->
            {
                if(!Connectivity.isConnected(RekeningActivity.this))
                {
                    runOnUiThread(() -> {
                        Toast.makeText(RekeningActivity.this, "U heeft momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG).show();
                        button.setEnabled(true);
                    });
                }
                else
                {
                    // The name sent to the server. Since at most one flag is true, at most one of
                    // these assignments takes effect.
                    String paymethod = "";

                    if(pay_Contant)
                        paymethod = "Contant";
                    if(pay_PIN)
                        paymethod = "PIN";
                    if(pay_iDeal)
                        paymethod = "iDeal";

                    String finalPaymethod = paymethod;
                    // Views may only be touched on the UI thread, so every visibility change from
                    // this worker is posted through runOnUiThread.
                    runOnUiThread(()-> {
                        spinner.setVisibility(View.VISIBLE);
                        spinnerContainer.setVisibility(View.VISIBLE);
                    });

                    if(pay_iDeal)
                    {
                        // StartPayment gets the rounded or tipped total and the tip, and returns a
                        // link that is opened with ACTION_VIEW. An empty result is shown as a
                        // failed order.
                        String weblauncher = DataBaseConnection.StartPayment(total_price, tip, "", true, finalPaymethod);

                        if(weblauncher.equals(""))
                        {
                            runOnUiThread(()->
                            {
                                Common.ShowAlert(RekeningActivity.this, "Er ging iets mis met het plaatsen van de order", ()->{return null;});
                                spinner.setVisibility(View.GONE);
                                spinnerContainer.setVisibility(View.GONE);
                            });
                        }
                        else
                            runOnUiThread(() ->{
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weblauncher)));
                            });

                        // The button is enabled again whether or not the link opened. After a
                        // successful launch the spinner stays up.
                        runOnUiThread(() -> {
                            button.setEnabled(true);
                        });
                    }
                    else
                    {
                        // PIN and cash both go through CallWaiter. On success the alert's callback
                        // sends the session state in Common back to ScanActivity, and finish
                        // removes the bill from the back stack.
                        if (DataBaseConnection.CallWaiter(finalPaymethod))
                            runOnUiThread(() -> Common.ShowAlert(RekeningActivity.this, "De ober komt eraan!", ()->{
                                Intent home = new Intent(RekeningActivity.this, ScanActivity.class);
                                home.putExtra("account", Common.account);
                                home.putExtra("deviceID", Common.deviceID);
                                home.putExtra("horeca", Common.horecas);
                                home.putExtra("tafel", Common.selectedTafel);
                                startActivity(home);

                                finish();
                                return null;
                            }));
                        else
                            runOnUiThread(()->
                            {
                                Common.ShowAlert(RekeningActivity.this, "Er ging iets mis met het plaatsen van de order", ()->{return null;});
                                spinner.setVisibility(View.GONE);
                                spinnerContainer.setVisibility(View.GONE);
                                button.setEnabled(true);
                            });
                    }
                }
            });

            // The worker thread is built above but only started once a method is chosen. Otherwise
            // an alert appears and the button is enabled again.
            if(!pay_iDeal && !pay_PIN && !pay_Contant)
            {
                Common.ShowAlert(RekeningActivity.this, "Je moet een betaalmethode selecteren", ()->{return null;});
                button.setEnabled(true);
            }
            else
            {
                button.setEnabled(false);
                t.start();
            }
        });

        // Opened via the payment redirect: check whether the payment succeeded
        Intent intent = getIntent();
        // A VIEW action means the payment provider sent the user back here, so the payment state
        // is checked instead of waiting for a new checkout.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri redirectUri = intent.getData();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(!Connectivity.isConnected(RekeningActivity.this))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RekeningActivity.this, "U heeft momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    else
                    {
                        // CheckPayment blocks on this worker thread, and only its boolean result
                        // crosses to the UI thread.
                        boolean hasPaid = DataBaseConnection.CheckPayment();
                        runOnUiThread(()-> {
                            if(hasPaid)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .addToBackStack(null);
                                // finish after opening BetaaldActivity keeps Back from returning
                                // to a bill that is already paid. On failure, the alert's callback
                                // goes back instead.
                                Intent betaald = new Intent(RekeningActivity.this, BetaaldActivity.class);
                                startActivity(betaald);
                                finish();
                            }
                            else
                                Common.ShowAlert(RekeningActivity.this, "Er ging iets mis met de betaling, probeer het later opnieuw of roep de ober", ()->{
                                    RekeningActivity.this.onBackPressed();
                                    return null;
                                });
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the UI thread once the orders are loaded. It must bind every view before
     * SetClickListeners and CalcAndSetTotal use these fields.
     */
    private void DisplayMenu()
    {
        BestellingItemAdapter adapter = new BestellingItemAdapter(RekeningActivity.this, Common.selectedTafel.Bestellingen);
        lst_rekening.setAdapter(adapter);

        ll_betaal_rekening = (LinearLayout)findViewById(R.id.ll_betaal_rekening);
        txt_betaling_extent_iDeal = (TextView)findViewById(R.id.txt_betaling_extent_iDeal);
        txt_betaling_extent_pin = (TextView)findViewById(R.id.txt_betaling_extent_pin);
        txt_betaling_extent_contant = (TextView)findViewById(R.id.txt_betaling_extent_contant);

        cl_tip_afronden = (ConstraintLayout) findViewById(R.id.cl_tip_afronden);
        cl_tip = (ConstraintLayout) findViewById(R.id.cl_tip);
        cl_totaal = (ConstraintLayout) findViewById(R.id.cl_totaal);
        cl_transaction = (ConstraintLayout) findViewById(R.id.cl_transaction);
        cl_betaling_iDeal = (ConstraintLayout) findViewById(R.id.cl_betaling_iDeal);
        cl_betaling_pin = (ConstraintLayout) findViewById(R.id.cl_betaling_pin);
        cl_betaling_contant = (ConstraintLayout) findViewById(R.id.cl_betaling_contant);

        cb_betaling_extent_iDeal = (CheckBox)findViewById(R.id.cb_betaling_extent_iDeal);
        cb_betaling_extent_pin = (CheckBox)findViewById(R.id.cb_betaling_extent_pin);
        cb_betaling_extent_contant = (CheckBox)findViewById(R.id.cb_betaling_extent_contant);

        txt_fooi = (TextView)findViewById(R.id.txt_fooi);
        txt_tip_afronden = (TextView)findViewById(R.id.txt_tip_afronden);
        cb_tip_afronden = (CheckBox)findViewById(R.id.cb_tip_afronden);
        txt_tip = (TextView)findViewById(R.id.txt_tip);
        et_tip = (EditText)findViewById(R.id.et_tip);
        txt_totaal = (TextView)findViewById(R.id.txt_total);
        txt_service = (TextView)findViewById(R.id.txt_service);

        // The iDeal label's fee starts at 0.29, and ServiceCosts is added only when
        // ShowServiceiDealOnly is set. For example, ServiceCosts 0.50 shows as €0.79.
        double iDealservicecosts = 0.29;

        if(Common.selectedHoreca.ShowServiceiDealOnly)
            iDealservicecosts += Common.selectedHoreca.ServiceCosts;

        txt_betaling_extent_iDeal.setText("iDeal (" + numberFormat.format(iDealservicecosts) + ")");

        // Called after all views are found, because the listeners use them.
        SetClickListeners();

        // Each method row is shown only when the venue's PayMethods contains that method's name.
        if(Common.selectedHoreca.PayMethods.contains("iDeal"))
            cl_betaling_iDeal.setVisibility(View.VISIBLE);
        else
            cl_betaling_iDeal.setVisibility(View.GONE);

        if(Common.selectedHoreca.PayMethods.contains("PIN"))
            cl_betaling_pin.setVisibility(View.VISIBLE);
        else
            cl_betaling_pin.setVisibility(View.GONE);

        if(Common.selectedHoreca.PayMethods.contains("Contant"))
            cl_betaling_contant.setVisibility(View.VISIBLE);
        else
            cl_betaling_contant.setVisibility(View.GONE);

        // Rounds from total_inc, which stays 0.0 until a method has been chosen and
        // CalcAndSetTotal has run. For example, if Common.round returned 12.0 for a total of
        // 12.30, that is below it, so round becomes 13.0 and the tip is 0.70.
        cb_tip_afronden.setOnCheckedChangeListener((b, c)->
        {

            if(c)
            {

                double round = Common.round(total_inc, 1);

                if (round < total_inc) {
                    round += 1;
                }

                tip = round - total_inc;
                total_price = round;

                et_tip.setText(numberFormat.format(tip));
                txt_totaal.setText(numberFormat.format(total_price));
            }
            else
            {
                // Unchecking sets the tip to zero, including a tip the user typed.
                total_price = total_inc;
                tip = 0.0;

                et_tip.setText(numberFormat.format(tip));
                txt_totaal.setText(numberFormat.format(total_price));
            }
        });

        txt_tip.setOnClickListener(l->{et_tip.requestFocus();});

        // Gaining focus empties the field so a new amount can be typed. Losing focus parses it and
        // recomputes the total.
        et_tip.setOnFocusChangeListener((v, c)->
        {
            if(!c) {
                try {
                    // The field shows a formatted currency string, so the euro sign is stripped
                    // before parsing, and a decimal comma reads as a point. Any parse failure
                    // drops the tip from the total.
                    tip = Double.parseDouble(et_tip.getText().toString().replace("€", "").replace(",", "."));


                    // A negative tip is clamped to 0.0 before it reaches the total.
                    if (tip < 0)
                    {
                        tip = 0.0;
                        et_tip.setText(numberFormat.format(tip));
                    }

                    // Built from total_inc, not from the old total_price, so tips never stack on
                    // repeated edits.
                    total_price = total_inc + tip;

                    et_tip.setText(numberFormat.format(tip));
                    txt_totaal.setText(numberFormat.format(total_price));

                } catch (Exception exc) {
                    tip = 0.0;
                    total_price = total_inc;
                    et_tip.setText(numberFormat.format(tip));
                    txt_totaal.setText(numberFormat.format(total_price));
                }
            }
            else
            {
                et_tip.setText("");
            }
        });

        // Tapping the rounding label only checks the box and never unchecks it.
        txt_tip_afronden.setOnClickListener(l->{cb_tip_afronden.setChecked(true);});

    }

    /**
     * Each method has a label listener and a checkbox listener with matching logic. Choosing a
     * method sets service and the flags, then recalculates the totals. Choosing it again hides the
     * pay panel and clears every flag, but does not recalculate.
     */
    public void SetClickListeners()
    {
        // The label toggles on pay_iDeal rather than on the checkbox's state.
        txt_betaling_extent_iDeal.setOnClickListener(l->{

            if(!pay_iDeal)
            {
                // These setChecked calls fire the checkbox listeners, which return early because
                // no box is being pressed.
                cb_betaling_extent_iDeal.setChecked(true);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);

                ll_betaal_rekening.setVisibility(View.VISIBLE);

                // With ShowService or ShowServiceiDealOnly, the iDeal surcharge per order is 0.29
                // plus ServiceCosts. For example, 0.50 gives service 0.79. Otherwise it is 0.29.
                double iDealservicecosts = 0.29;

                if(Common.selectedHoreca.ShowService || Common.selectedHoreca.ShowServiceiDealOnly)
                {
                    cl_transaction.setVisibility(View.VISIBLE);
                    iDealservicecosts += Common.selectedHoreca.ServiceCosts;

                    service = iDealservicecosts;
                }
                else
                {
                    cl_transaction.setVisibility(View.VISIBLE);

                    service = 0.29;
                }

                pay_iDeal = true;
                pay_PIN = false;
                pay_Contant = false;

                CalcAndSetTotal();
            }
            else
            {
                // The box is cleared along with the flags.
                cb_betaling_extent_iDeal.setChecked(false);

                ll_betaal_rekening.setVisibility(View.GONE);

                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
            }
        });
        cb_betaling_extent_iDeal.setOnCheckedChangeListener((b, c)->{

            // isPressed is true only for a user touch, so changes made by setChecked elsewhere do
            // not re-run this logic.
            if(!cb_betaling_extent_iDeal.isPressed())
                return;

            if(!pay_iDeal)
            {
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);

                ll_betaal_rekening.setVisibility(View.VISIBLE);

                double iDealservicecosts = 0.29;

                if(Common.selectedHoreca.ShowService || Common.selectedHoreca.ShowServiceiDealOnly)
                {
                    cl_transaction.setVisibility(View.VISIBLE);
                    iDealservicecosts += Common.selectedHoreca.ServiceCosts;

                    service = iDealservicecosts;
                }
                else{
                    cl_transaction.setVisibility(View.VISIBLE);

                    service = 0.29;
                }

                pay_iDeal = true;
                pay_PIN = false;
                pay_Contant = false;

                CalcAndSetTotal();
            }
            else
            {
                ll_betaal_rekening.setVisibility(View.GONE);

                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
            }
        });
        txt_betaling_extent_pin.setOnClickListener(l->{

            if(!pay_PIN)
            {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(true);
                cb_betaling_extent_contant.setChecked(false);

                ll_betaal_rekening.setVisibility(View.VISIBLE);

                // PIN and cash carry ServiceCosts only under ShowService. With
                // ShowServiceiDealOnly alone, their service is 0.0.
                if(Common.selectedHoreca.ShowService)
                {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                }
                else{
                    cl_transaction.setVisibility(View.VISIBLE);

                    service = 0.0;
                }

                pay_iDeal = false;
                pay_PIN = true;
                pay_Contant = false;

                CalcAndSetTotal();
            }
            else
            {
                cb_betaling_extent_pin.setChecked(false);

                ll_betaal_rekening.setVisibility(View.GONE);

                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
            }
        });

        cb_betaling_extent_pin.setOnCheckedChangeListener((b, c)->{

            // The same touch-only guard as for the iDeal box, so the label listeners' setChecked
            // calls pass through.
            if(!cb_betaling_extent_pin.isPressed())
                return;

            if(!pay_PIN)
            {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);

                ll_betaal_rekening.setVisibility(View.VISIBLE);

                if(Common.selectedHoreca.ShowService)
                {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                }
                else{
                    cl_transaction.setVisibility(View.VISIBLE);

                    service = 0.0;
                }

                pay_iDeal = false;
                pay_PIN = true;
                pay_Contant = false;

                CalcAndSetTotal();
            }
            else
            {
                ll_betaal_rekening.setVisibility(View.GONE);

                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
            }
        });

        txt_betaling_extent_contant.setOnClickListener(l->{

            if(!pay_Contant)
            {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(true);

                ll_betaal_rekening.setVisibility(View.VISIBLE);

                if(Common.selectedHoreca.ShowService)
                {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                }
                else{
                    cl_transaction.setVisibility(View.VISIBLE);

                    service = 0.0;
                }

                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = true;

                CalcAndSetTotal();
            }
            else
            {
                cb_betaling_extent_contant.setChecked(false);

                ll_betaal_rekening.setVisibility(View.GONE);

                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
            }

        });

        cb_betaling_extent_contant.setOnCheckedChangeListener((b, c)->{

            // The same touch-only guard as for the other method boxes.
            if(!cb_betaling_extent_contant.isPressed())
                return;

            if(!pay_Contant)
            {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(false);

                ll_betaal_rekening.setVisibility(View.VISIBLE);

                if(Common.selectedHoreca.ShowService)
                {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                }
                else{
                    cl_transaction.setVisibility(View.VISIBLE);

                    service = 0.0;
                }

                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = true;

                CalcAndSetTotal();
            }
            else
            {
                ll_betaal_rekening.setVisibility(View.GONE);

                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
            }

        });
    }

    /**
     * Rebuilds total_inc and total_service from the stored orders each time a method is selected,
     * using the current service field.
     */
    public void CalcAndSetTotal()
    {
        total_inc = 0.0;
        total_service = 0.0;
        // The service cost is charged once per order
        for(Bestelling b : Common.selectedTafel.Bestellingen)
        {
            double price_exc = 0.0;

            for(KaartItem k: b.items)
            {
                // A line of 3 items at 2.50 adds 7.50 to this order's item total.
                price_exc += (k.Amount * k.Price);
            }

            // For example, two orders with service 0.79 give total_service 1.58, added on top of
            // each order's Amount times Price.
            total_inc += price_exc + service;

            total_service += service;
        }

        // Shows only the summed surcharge, apart from the item prices.
        txt_service.setText(numberFormat.format(total_service));

        // The tip stays on top, so switching method keeps the tip that et_tip shows.
        total_price = total_inc + tip;

        txt_totaal.setText(numberFormat.format(total_price));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home, enabled in onCreate, and acts as
        // Back.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
