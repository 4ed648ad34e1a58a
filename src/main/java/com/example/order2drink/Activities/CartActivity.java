/*
 * Shows the cart's items, lets the guest pick one payment method and add a tip, and then places
 * the order. The five pay_ flags, service, tip, total_inc and total_price are shared by every
 * handler, and CalcAndSetTotal rebuilds the totals from Common.CartItems whenever a method is
 * picked. The order button runs a background thread. For iDeal, that thread asks
 * DataBaseConnection.StartPayment for a URL and opens it in a browser; for every other method it
 * calls AddBestelling and moves on to MainActivity or ScanActivity. When the activity is started
 * with an ACTION_VIEW intent, it checks the payment and opens BetaaldActivity if it succeeded.
 */
package com.example.order2drink.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Adapter.CartItemAdapter;
import com.example.order2drink.Connection.Connectivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

/**
 * Reads its venue, table, cart and account from static fields on Common, so those must be filled
 * in before this activity starts. Network calls run on plain threads, and every view change they
 * cause goes back through runOnUiThread.
 */
public class CartActivity extends AppCompatActivity {
    RecyclerView lst_cart;
    CheckBox cb_betaling_extent_iDeal, cb_betaling_extent_pin, cb_betaling_extent_contant, cb_betaling_extent_rekening, cb_betaling_extent_tegoed, cb_tip_afronden;
    public TextView txt_betaling_extent_iDeal, txt_betaling_extent_pin, txt_betaling_extent_contant, txt_betaling_extent_rekening, txt_betaling_extent_tegoed, txt_totaal, txt_tip, txt_fooi, txt_tip_afronden, txt_service;
    public ConstraintLayout cl_betaling_iDeal, cl_betaling_pin, cl_betaling_contant, cl_betaling_rekening, cl_betaling_tegoed, cl_tip, cl_tip_afronden, cl_totaal, cl_transaction;
    LinearLayout ll_betaal_rekening;
    EditText et_comment, et_tip;
    /**
     * Every amount on screen goes through this formatter, so the tip parser has to undo its output
     * (euro sign, decimal comma) when formatted text is read back.
     */
    public NumberFormat numberFormat;
    ProgressBar spinner;
    ConstraintLayout spinnerContainer;
    /**
     * Each handler sets all five flags together, so at most one is true. All false means no method
     * is chosen, and the order button then refuses to send.
     */
    Boolean pay_iDeal = false;
    Boolean pay_PIN = false;
    Boolean pay_Contant = false;
    Boolean pay_Rekening = false;
    Boolean pay_Tegoed = false;

    /**
     * Set by the rounding box or by et_tip, and the newest of the two replaces the other. The
     * et_tip path clamps it at 0, so it is never negative from there.
     */
    public Double tip = 0.0;
    /**
     * The amount sent to the server and compared with account.TeGoed; it is always total_inc plus
     * tip.
     */
    public Double total_price = 0.0;
    /**
     * Cart sum plus service. For example, items 2 x 3.50 and 1 x 2.00 give 9.00, and with a
     * service of 0.29 this becomes 9.29.
     */
    public Double total_inc = 0.0;
    /**
     * The surcharge for the chosen method, set by the method handlers before they call
     * CalcAndSetTotal. It stays 0.0 until a method is picked.
     */
    public Double service = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("ORDER");
        // The locale decides where the symbol goes and which separator is used, but the currency
        // is fixed to EUR, so text can read "€1.50" or "1,50 €" depending on the device.
        numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setCurrency(Currency.getInstance("EUR"));

        final FrameLayout target = (FrameLayout) findViewById(R.id.container);
        // Picasso loads the venue's background image asynchronously and hands the bitmap to this
        // Target, which puts it on the container.
        Picasso.with(this).load(Common.selectedHoreca.BackgroundPath).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // setBackground exists from API 16 on; older devices need the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    target.setBackground(new BitmapDrawable(getResources(), bitmap));
                else
                    target.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }

            // On failure the container keeps the background from its layout.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        // The spinner overlay stays hidden until an order or payment request is actually running.
        spinner = (ProgressBar) findViewById(R.id.progress_loader);
        spinnerContainer = (ConstraintLayout) findViewById(R.id.spinnerContainer);
        spinner.setVisibility(View.GONE);
        spinnerContainer.setVisibility(View.GONE);

        et_comment = (EditText) findViewById(R.id.et_comment);

        // Payment
        ll_betaal_rekening = (LinearLayout) findViewById(R.id.ll_betaal_rekening);

        txt_betaling_extent_iDeal = (TextView) findViewById(R.id.txt_betaling_extent_iDeal);
        txt_betaling_extent_pin = (TextView) findViewById(R.id.txt_betaling_extent_pin);
        txt_betaling_extent_contant = (TextView) findViewById(R.id.txt_betaling_extent_contant);
        txt_betaling_extent_rekening = (TextView) findViewById(R.id.txt_betaling_extent_rekening);
        txt_betaling_extent_tegoed = (TextView) findViewById(R.id.txt_betaling_extent_tegoed);
        cl_tip_afronden = (ConstraintLayout) findViewById(R.id.cl_tip_afronden);
        cl_tip = (ConstraintLayout) findViewById(R.id.cl_tip);
        cl_totaal = (ConstraintLayout) findViewById(R.id.cl_totaal);
        cl_transaction = (ConstraintLayout) findViewById(R.id.cl_transaction);

        cl_betaling_iDeal = (ConstraintLayout) findViewById(R.id.cl_betaling_iDeal);
        cl_betaling_pin = (ConstraintLayout) findViewById(R.id.cl_betaling_pin);
        cl_betaling_contant = (ConstraintLayout) findViewById(R.id.cl_betaling_contant);
        cl_betaling_rekening = (ConstraintLayout) findViewById(R.id.cl_betaling_rekening);
        cl_betaling_tegoed = (ConstraintLayout) findViewById(R.id.cl_betaling_tegoed);

        cb_betaling_extent_iDeal = (CheckBox) findViewById(R.id.cb_betaling_extent_iDeal);
        cb_betaling_extent_pin = (CheckBox) findViewById(R.id.cb_betaling_extent_pin);
        cb_betaling_extent_contant = (CheckBox) findViewById(R.id.cb_betaling_extent_contant);
        cb_betaling_extent_rekening = (CheckBox) findViewById(R.id.cb_betaling_extent_rekening);
        cb_betaling_extent_tegoed = (CheckBox) findViewById(R.id.cb_betaling_extent_tegoed);

        txt_fooi = (TextView) findViewById(R.id.txt_fooi);
        txt_tip_afronden = (TextView) findViewById(R.id.txt_tip_afronden);
        cb_tip_afronden = (CheckBox) findViewById(R.id.cb_tip_afronden);
        txt_tip = (TextView) findViewById(R.id.txt_tip);
        et_tip = (EditText) findViewById(R.id.et_tip);
        txt_totaal = (TextView) findViewById(R.id.txt_total);
        txt_service = (TextView) findViewById(R.id.txt_service);

        lst_cart = findViewById(R.id.lst_cart);
        lst_cart.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself.
        lst_cart.setHasFixedSize(true);

        // Only the iDeal label text is built here. With ShowServiceiDealOnly and ServiceCosts 0.50
        // it reads iDeal (€0.79); the amount actually charged is set in the iDeal handlers.
        Double costs = 0.29;
        if (Common.selectedHoreca.ShowServiceiDealOnly)
            costs += Common.selectedHoreca.ServiceCosts;
        txt_betaling_extent_iDeal.setText("iDeal (" + numberFormat.format(costs) + ")");

        // Must run after the layout manager is set above, or the list has nothing to lay out its
        // rows.
        DisplayMenu();

        // Listeners are attached before the preselection below. Their isPressed guard makes them
        // ignore that code-driven setChecked, so the preselection sets the flags itself.
        SetClickListeners();

        // iDeal is offered only when the venue lists it and the table has no earlier Bestellingen.
        if (Common.selectedHoreca.PayMethods.contains("iDeal") && Common.selectedTafel.Bestellingen.size() == 0) {
            cl_betaling_iDeal.setVisibility(View.VISIBLE);
        } else {
            cl_betaling_iDeal.setVisibility(View.GONE);
        }

        if (Common.selectedHoreca.PayMethods.contains("PIN")) {
            cl_betaling_pin.setVisibility(View.VISIBLE);
        } else {
            cl_betaling_pin.setVisibility(View.GONE);
        }

        if (Common.selectedHoreca.PayMethods.contains("Contant")) {
            cl_betaling_contant.setVisibility(View.VISIBLE);
        } else {
            cl_betaling_contant.setVisibility(View.GONE);
        }

        // Rekening shows when the venue lists it, and it is also forced when the table already has
        // Bestellingen. In that case it is preselected, with its panel open and its totals
        // computed right away.
        if (Common.selectedHoreca.PayMethods.contains("Rekening") || Common.selectedTafel.Bestellingen.size() > 0) {
            cl_betaling_rekening.setVisibility(View.VISIBLE);
            if (Common.selectedTafel.Bestellingen.size() > 0) {
                // setChecked from code does not pass the handlers' isPressed check, so the flags,
                // the service and the totals are set directly below.
                cb_betaling_extent_rekening.setChecked(true);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = true;
                pay_Tegoed = false;
                CalcAndSetTotal();
            }
        } else {
            cl_betaling_rekening.setVisibility(View.GONE);
        }

        // The credit option is judged against the cart's total, also before a method is chosen:
        // CalcAndSetTotal shows or hides it (the Rekening preselection above already called it).
        if (!pay_Rekening) CalcAndSetTotal();

        // Rounding replaces any typed tip rather than adding to it. The rounded total is lifted by
        // one whole euro when Common.round comes out below total_inc. For example, a result of
        // 9.00 for a total_inc of 9.29 becomes 10.00, so tip is 0.71.
        cb_tip_afronden.setOnCheckedChangeListener((checkbox, isChecked) -> {
            if (isChecked) {
                double total_incRounded = Common.round(total_inc, 1);
                if (total_incRounded < total_inc) {
                    total_incRounded = total_incRounded + 1;
                }
                tip = total_incRounded - total_inc;
                total_price = total_incRounded;
                et_tip.setText(numberFormat.format(tip));
                txt_totaal.setText(numberFormat.format(total_price));
                // total_price just changed, so the Tegoed row is judged again. It shows only when
                // the balance is strictly greater than the new total.
                if(Common.account != null) {
                    if(Common.account.TeGoed > total_price) {
                        cl_betaling_tegoed.setVisibility(View.VISIBLE);
                    } else {
                        cl_betaling_tegoed.setVisibility(View.GONE);
                    }
                } else {
                    cl_betaling_tegoed.setVisibility(View.GONE);
                }
            } else {
                // Unchecking drops any tip, including one typed in et_tip after rounding, and goes
                // back to total_inc.
                total_price = total_inc;
                tip = 0.0;
                et_tip.setText(numberFormat.format(tip));
                txt_totaal.setText(numberFormat.format(total_price));
                if(Common.account != null) {
                    if(Common.account.TeGoed > total_price) {
                        cl_betaling_tegoed.setVisibility(View.VISIBLE);
                    } else {
                        cl_betaling_tegoed.setVisibility(View.GONE);
                    }
                } else {
                    cl_betaling_tegoed.setVisibility(View.GONE);
                }
            }
        });
        // Moving focus into et_tip fires its focus listener, which clears the field for fresh
        // input.
        txt_tip.setOnClickListener(click -> {
            et_tip.requestFocus();
        });
        // Focus is lost when the user moves to another field or taps outside it, because
        // dispatchTouchEvent then clears focus. That loss is the moment the typed tip is taken in.
        et_tip.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                try {
                    // Focus gain clears the field, so a plain typed number normally arrives here.
                    // The euro sign is stripped in case formatted text is still present, and a
                    // decimal comma reads as a point: "1,50" is 1.50.
                    tip = Double.parseDouble(et_tip.getText().toString().replace("\u20ac", "").replace(",", "."));
                    // A negative entry such as "-2" becomes 0 and the field is reset to show it.
                    if (tip < 0.0) {
                        tip = 0.0;
                        et_tip.setText(numberFormat.format(tip));
                    }
                    // A typed tip takes the place of any rounding tip; the rounding box itself is
                    // left as it is.
                    total_price = total_inc + tip;
                    if(Common.account != null) {
                        if(Common.account.TeGoed > total_price) {
                            cl_betaling_tegoed.setVisibility(View.VISIBLE);
                        } else {
                            cl_betaling_tegoed.setVisibility(View.GONE);
                        }
                    } else {
                        cl_betaling_tegoed.setVisibility(View.GONE);
                    }
                    // Writes the parsed value back formatted, so typing "1,5" shows as a full
                    // currency amount.
                    et_tip.setText(numberFormat.format(tip));
                    txt_totaal.setText(numberFormat.format(total_price));
                } catch (Exception ex) {
                    // Unreadable text drops the tip from the total and the field alike.
                    tip = 0.0;
                    // Leaving the field empty also lands here, since Double.parseDouble throws
                    // NumberFormatException on an empty string.
                    total_price = total_inc;
                    et_tip.setText(numberFormat.format(tip));
                    txt_totaal.setText(numberFormat.format(total_price));
                }
            } else {
                // Clearing on focus gain means the old tip stays in the tip field (the variable)
                // until focus is lost again.
                et_tip.setText("");
            }
        });
        // Tapping the label only ever checks the box. If it is already checked, no change event
        // fires and the tip stays as it is.
        txt_tip_afronden.setOnClickListener(click -> {
            cb_tip_afronden.setChecked(true);
        });

        // The button shows only if at least one cart item has a positive Amount, so an empty cart
        // or all-zero amounts keep it hidden.
        Button bt_bestellen = (Button) findViewById(R.id.bt_bestellen);
        bt_bestellen.setVisibility(View.GONE);
        for (KaartItem item : Common.CartItems) {
            if (item.Amount > 0) {
                bt_bestellen.setVisibility(View.VISIBLE);
                break;
            }
        }

        // The thread is built on every tap but started only when a method is chosen. The button is
        // disabled while it runs, and the error paths turn it back on.
        bt_bestellen.setOnClickListener(view -> {
            Thread thread = new Thread(() -> {
                // A table without a number stops the order before any connection check or network
                // call.
                if ("".equals(Common.selectedTafel.Number)) {
                    runOnUiThread(() -> {
                        Common.ShowAlert(CartActivity.this, "Je moet eerst een tafel selecteren", () -> {
                            return null;
                        });
                        bt_bestellen.setEnabled(true);
                    });
                    return;
                }

                // Without a connection the order is not sent; the user gets a toast and the button
                // comes back.
                if (!Connectivity.isConnected(CartActivity.this)) {
                    runOnUiThread(() -> {
                        Toast.makeText(CartActivity.this, "U heeft momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG).show();
                        bt_bestellen.setEnabled(true);
                    });
                } else {
                    // The spinner covers the screen while this thread blocks on the server call
                    // below.
                    runOnUiThread(() -> {
                        spinner.setVisibility(View.VISIBLE);
                        spinnerContainer.setVisibility(View.VISIBLE);
                    });

                    // Turns the active flag into the method name sent to the server. The final
                    // else repeats the click handler's check, since the flags are read again on
                    // this thread.
                    String paymentType = "";
                    if (pay_Contant) {
                        paymentType = "Contant";
                    } else if (pay_PIN) {
                        paymentType = "PIN";
                    } else if (pay_Rekening) {
                        paymentType = "Rekening";
                    } else if (pay_iDeal) {
                        paymentType = "iDeal";
                    } else if (pay_Tegoed) {
                        paymentType = "Tegoed";
                    } else {
                        runOnUiThread(() -> {
                            Common.ShowAlert(CartActivity.this, "Je moet een betaalmethode selecteren", () -> {
                                return null;
                            });
                        });
                        return;
                    }

                    // iDeal does not place the order here. StartPayment returns a payment URL, and
                    // an empty string means it failed. The ACTION_VIEW branch at the end of
                    // onCreate handles the outcome when the activity is started again that way.
                    if (pay_iDeal) {
                        String url = DataBaseConnection.StartPayment(total_price, tip, et_comment.getText().toString(), false, paymentType);
                        if (url.equals("")) {
                            runOnUiThread(() -> {
                                Common.ShowAlert(CartActivity.this, "Er ging iets mis met het plaatsen van de order", () -> {
                                    return null;
                                });
                                spinner.setVisibility(View.GONE);
                                spinnerContainer.setVisibility(View.GONE);
                                bt_bestellen.setEnabled(true);
                            });
                        } else {
                            runOnUiThread(() -> {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                                bt_bestellen.setEnabled(true);
                            });
                        }
                    } else {
                        // Every other method places the order directly. total_price already holds
                        // the service and the tip, and service is also passed on its own.
                        if (DataBaseConnection.AddBestelling(CartActivity.this, et_comment.getText().toString(), paymentType, total_price, service)) {
                            runOnUiThread(() -> {
                                Common.ShowAlert(CartActivity.this, "Je bestelling is geplaatst en wordt zsm gebracht!", () -> {
                                    // Runs when the success alert is dismissed. A master device at
                                    // a table other than "0" gets a new Tafel with an empty item
                                    // list and goes back to MainActivity. Every other device goes
                                    // to ScanActivity, and finish takes the cart off the back
                                    // stack either way.
                                    if (Common.IsMaster && !Common.selectedTafel.Number.equals("0")) {
                                        ArrayList<KaartItem> list = new ArrayList<>();
                                        Common.selectedTafel = new Tafel(0, 1, "", "", list, "1-Master-1", 0);
                                        Intent intent = new Intent(CartActivity.this, MainActivity.class);
                                        intent.putExtra("account", Common.account);
                                        intent.putExtra("deviceID", Common.deviceID);
                                        intent.putExtra("horeca", Common.horecas);
                                        intent.putExtra("tafel", Common.selectedTafel);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(CartActivity.this, ScanActivity.class);
                                        intent.putExtra("account", Common.account);
                                        intent.putExtra("deviceID", Common.deviceID);
                                        startActivity(intent);
                                        finish();
                                    }
                                    return null;
                                });
                            });
                        } else {
                            runOnUiThread(() -> {
                                Common.ShowAlert(CartActivity.this, "Er ging iets mis met het plaatsen van de order", () -> {
                                    return null;
                                });
                                spinner.setVisibility(View.GONE);
                                spinnerContainer.setVisibility(View.GONE);
                                bt_bestellen.setEnabled(true);
                            });
                        }
                    }
                }
            });

            // Checked on the UI thread before starting, so a tap with no method only shows the
            // alert and the button stays enabled.
            if (pay_iDeal || pay_PIN || pay_Contant || pay_Rekening || pay_Tegoed) {
                bt_bestellen.setEnabled(false);
                thread.start();
            } else {
                Common.ShowAlert(this, "Je moet een betaalmethode selecteren", () -> {
                    return null;
                });
            }
        });

        Intent intent = getIntent();
        // A launch with ACTION_VIEW means a payment is being returned, so the payment check runs
        // on its own thread and not on the main thread.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent.getData();

            Runnable payment = () -> {
                if (!Connectivity.isConnected(this)) {
                    runOnUiThread(() -> {
                        Toast.makeText(CartActivity.this, "U heeft momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG).show();
                    });
                } else {
                    // True opens BetaaldActivity and closes the cart. False shows an alert, and
                    // dismissing it goes back.
                    boolean check = DataBaseConnection.CheckPayment();
                    runOnUiThread(() -> {
                        if (check) {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            fragmentManager.beginTransaction().addToBackStack(null);
                            Intent betaaldIntent = new Intent(CartActivity.this, BetaaldActivity.class);
                            startActivity(betaaldIntent);
                            finish();
                        } else {
                            Common.ShowAlert(CartActivity.this, "Er ging iets mis met de betaling, probeer het later opnieuw of roep de ober", () -> {
                                onBackPressed();
                                return null;
                            });
                        }
                    });
                }
            };
            new Thread(payment).start();
        }
    }

    /**
     * Each method has two handlers: one for a tap on its label and one for its checkbox. Picking a
     * method unchecks the others, opens ll_betaal_rekening, sets service and the flags, and
     * recalculates. Picking the active one again clears every flag and closes the panel. That path
     * skips CalcAndSetTotal, so the shown total keeps the last method's service.
     */
    public void SetClickListeners() {
        txt_betaling_extent_iDeal.setOnClickListener(view -> {
            if (!pay_iDeal) {
                cb_betaling_extent_iDeal.setChecked(true);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);
                cb_betaling_extent_rekening.setChecked(false);
                cb_betaling_extent_tegoed.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                // iDeal always carries 0.29 on top, and ServiceCosts is added when either venue
                // flag is set. With ServiceCosts 0.50 that gives 0.79.
                if (Common.selectedHoreca.ShowService || Common.selectedHoreca.ShowServiceiDealOnly) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts + 0.29;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.29;
                }
                pay_iDeal = true;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
                CalcAndSetTotal();
            } else {
                // With earlier Bestellingen on the table, the box stays checked even though every
                // flag is cleared.
                if (Common.selectedTafel.Bestellingen.size() == 0) {
                    cb_betaling_extent_iDeal.setChecked(false);
                }
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });
        // isPressed is true only during a user touch. This filters out the setChecked(false) calls
        // that the other handlers make on this box, which would otherwise run this logic a second
        // time.
        cb_betaling_extent_iDeal.setOnCheckedChangeListener((checkBox, isChecked) -> {
            if (!cb_betaling_extent_iDeal.isPressed())
                return;

            // The user's tap has already toggled this box, so only the other boxes are unchecked
            // here.
            if (!pay_iDeal) {
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);
                cb_betaling_extent_rekening.setChecked(false);
                cb_betaling_extent_tegoed.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService || Common.selectedHoreca.ShowServiceiDealOnly) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts + 0.29;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.29;
                }
                pay_iDeal = true;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
                CalcAndSetTotal();
            } else {
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });

        // PIN follows the same pattern as iDeal, but service is ServiceCosts only when ShowService
        // is set and 0 otherwise.
        txt_betaling_extent_pin.setOnClickListener(view -> {
            if (!pay_PIN) {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(true);
                cb_betaling_extent_contant.setChecked(false);
                cb_betaling_extent_rekening.setChecked(false);
                cb_betaling_extent_tegoed.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = true;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
                CalcAndSetTotal();
            } else {
                if (Common.selectedTafel.Bestellingen.size() == 0) {
                    cb_betaling_extent_pin.setChecked(false);
                }
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });
        // Same touch-only guard as the iDeal checkbox, for the same reason.
        cb_betaling_extent_pin.setOnCheckedChangeListener((checkBox, isChecked) -> {
            if (!cb_betaling_extent_pin.isPressed())
                return;

            if (!pay_PIN) {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);
                cb_betaling_extent_rekening.setChecked(false);
                cb_betaling_extent_tegoed.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = true;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
                CalcAndSetTotal();
            } else {
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });

        // Contant: same pattern and the same service rule as PIN.
        txt_betaling_extent_contant.setOnClickListener(view -> {
            if (!pay_Contant) {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(true);
                cb_betaling_extent_rekening.setChecked(false);
                cb_betaling_extent_tegoed.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = true;
                pay_Rekening = false;
                pay_Tegoed = false;
                CalcAndSetTotal();
            } else {
                if (Common.selectedTafel.Bestellingen.size() == 0) {
                    cb_betaling_extent_contant.setChecked(false);
                }
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });
        // Touch-only guard again; programmatic unchecks from other handlers end here.
        cb_betaling_extent_contant.setOnCheckedChangeListener((checkBox, isChecked) -> {
            if (!cb_betaling_extent_contant.isPressed())
                return;

            if (!pay_Contant) {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_rekening.setChecked(false);
                cb_betaling_extent_tegoed.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = true;
                pay_Rekening = false;
                pay_Tegoed = false;
                CalcAndSetTotal();
            } else {
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });

        // Rekening: same pattern and service rule as PIN. It is the method preselected in onCreate
        // when the table has Bestellingen.
        txt_betaling_extent_rekening.setOnClickListener(view -> {
            if (!pay_Rekening) {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);
                cb_betaling_extent_rekening.setChecked(true);
                cb_betaling_extent_tegoed.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = true;
                pay_Tegoed = false;
                CalcAndSetTotal();
            } else {
                if (Common.selectedTafel.Bestellingen.size() == 0) {
                    cb_betaling_extent_rekening.setChecked(false);
                }
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });
        // Touch-only guard, which is also why onCreate's setChecked(true) on this box does not
        // reach here.
        cb_betaling_extent_rekening.setOnCheckedChangeListener((checkBox, isChecked) -> {
            if (!cb_betaling_extent_rekening.isPressed())
                return;

            if (!pay_Rekening) {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);
                cb_betaling_extent_tegoed.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = true;
                pay_Tegoed = false;
                CalcAndSetTotal();
            } else {
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });

        // Tegoed can only be tapped while its row is visible, which CalcAndSetTotal and the tip
        // handlers decide from the account balance.
        txt_betaling_extent_tegoed.setOnClickListener(view -> {
            if (!pay_Tegoed) {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);
                cb_betaling_extent_rekening.setChecked(false);
                cb_betaling_extent_tegoed.setChecked(true);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = true;
                CalcAndSetTotal();
            } else {
                if (Common.selectedTafel.Bestellingen.size() == 0) {
                    cb_betaling_extent_tegoed.setChecked(false);
                }
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });
        // Touch-only guard, like the other four checkboxes.
        cb_betaling_extent_tegoed.setOnCheckedChangeListener((checkBox, isChecked) -> {
            if (!cb_betaling_extent_tegoed.isPressed())
                return;

            if (!pay_Tegoed) {
                cb_betaling_extent_iDeal.setChecked(false);
                cb_betaling_extent_pin.setChecked(false);
                cb_betaling_extent_contant.setChecked(false);
                cb_betaling_extent_rekening.setChecked(false);
                ll_betaal_rekening.setVisibility(View.VISIBLE);
                if (Common.selectedHoreca.ShowService) {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = Common.selectedHoreca.ServiceCosts;
                } else {
                    cl_transaction.setVisibility(View.VISIBLE);
                    service = 0.0;
                }
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = true;
                CalcAndSetTotal();
            } else {
                ll_betaal_rekening.setVisibility(View.GONE);
                pay_iDeal = false;
                pay_PIN = false;
                pay_Contant = false;
                pay_Rekening = false;
                pay_Tegoed = false;
            }
        });
    }

    /**
     * Rebuilds the totals from the cart each time, so changes to item amounts are picked up. The
     * tip is then added, and the Tegoed row is judged against the result.
     */
    public void CalcAndSetTotal() {
        Double total = 0.0;
        for (KaartItem item : Common.CartItems) {
            // Items with Amount 0 add nothing; the sum is a double, and the formatter rounds it to
            // two decimals for display.
            total += item.Amount * item.Price;
        }
        // service must already be set by the chosen method's handler before this runs, or the
        // previous method's surcharge is used.
        total_inc = total + service;

        txt_service.setText(numberFormat.format(service));
        // The tip, from rounding or from et_tip, stays on top when the payment method changes, as
        // et_tip and the rounding box still show it.
        total_price = total_inc + tip;

        txt_totaal.setText(numberFormat.format(total_price));

        // The comparison is strict, so a balance of exactly 10.00 against a total of 10.00 hides
        // the row. With no account signed in, it is hidden too.
        if(Common.account != null) {
            if(Common.account.TeGoed > total_price) {
                cl_betaling_tegoed.setVisibility(View.VISIBLE);
            } else {
                cl_betaling_tegoed.setVisibility(View.GONE);
            }
        } else {
            cl_betaling_tegoed.setVisibility(View.GONE);
        }
    }

    public void DisplayMenu() {
        // The adapter gets the same Common.CartItems list that CalcAndSetTotal sums, so the rows
        // and the totals read the same data.
        CartItemAdapter adapter = new CartItemAdapter(this, Common.CartItems, false, false);
        lst_cart.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow turned on in onCreate acts like the back button.
            case android.R.id.home:
                onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch down outside the focused EditText clears its focus and hides the keyboard. For
        // et_tip, that is what triggers the tip parse.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                // getGlobalVisibleRect gives screen coordinates, matching the getRawX and getRawY
                // used in the test below.
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        // The event is always passed on, so the view that was tapped still gets its click.
        return super.dispatchTouchEvent(event);
    }
}
