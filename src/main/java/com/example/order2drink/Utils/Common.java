/*
 * Keeps app-wide state in static fields that screens read and write directly, plus a rounding
 * helper and an alert with clickable links. HomeFragment stores the loaded menu in kaart and reads
 * selectedHoreca and selectedTafel, so those two must be set before it runs.
 */
package com.example.order2drink.Utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.order2drink.Models.Account;
import com.example.order2drink.Models.Bestelling;
import com.example.order2drink.Models.Horeca;
import com.example.order2drink.Models.Kaart;
import com.example.order2drink.Models.KaartCategorie;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Models.Receipt;
import com.example.order2drink.Models.Tafel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Common {
    public static Account account;
    public static String deviceID = "";
    public static Boolean IsMaster = false;

    public static ArrayList<Horeca> horecas = new ArrayList<>();
    public static Kaart kaart = null;
    public static KaartCategorie currentCategory = null;
    public static Tafel selectedTafel = null;
    public static Horeca selectedHoreca = null;
    public static List<KaartItem> CartItems = new ArrayList<>();
    public static List<Bestelling> Bestellingen = new ArrayList<>();
    public static List<Receipt> Receipts = new ArrayList<>();
    public static Integer CurrentVersion = 0;
    public static String ErrorMessage = "";
    public static Boolean Is18 = false;

    /**
     * Rounds to the nearest multiple of places, not to decimal places. round(17.0, 5) goes 3.4 → 3
     * → 15, and a half rounds up, so 12.5 goes 2.5 → 3 → 15. A places of 0 yields 0.
     */
    public static long round(double d, int places) {
        return Math.round(d / places) * places;
    }

    public static void ShowAlert(Context context, String message, final Callable<Void> t) {
        SpannableString s = new SpannableString(message);
        // Web addresses in the message become link spans.
        Linkify.addLinks(s, Linkify.WEB_URLS);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(s)
                .setPositiveButton("OK", (dialog, which) -> {
                    try {
                        // A failing or null callback lands in the catch and is printed; the dialog
                        // still closes.
                        t.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        final AlertDialog alert = dialogBuilder.create();
        alert.show();
        // The message view exists only once the dialog is shown, so the lookup follows show().
        // Without the movement method the links would render but not respond to taps.
        TextView message_text = alert.findViewById(android.R.id.message);
        message_text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
